/*
 * Mutable account record; Lombok generates accessors, equals, hashCode and toString over every
 * field below.
 */
package com.galvitia.eos.dto;

import com.galvitia.eos.enums.AccountStateEnum;
import com.galvitia.eos.enums.RoleEnum;
import lombok.Data;

@Data
public class AccountInfo {
    private String accountDID;
    private String accountName;
    private RoleEnum accountRole;

    private String leaderDID;
    /**
     * Two separate states, both of the same enum type.
     */
    private AccountStateEnum platformState;
    private AccountStateEnum operatorState;
}
