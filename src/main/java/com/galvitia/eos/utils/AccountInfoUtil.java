/*
 * Static helper that turns one raw table row into an AccountInfo, copying string fields as they
 * are and converting role and state codes through the enums' getByCode.
 */
package com.galvitia.eos.utils;

import cn.hutool.core.map.MapUtil;

import com.galvitia.eos.dto.AccountInfo;
import com.galvitia.eos.enums.AccountStateEnum;
import com.galvitia.eos.enums.RoleEnum;

import java.util.Map;

public class AccountInfoUtil {
    private AccountInfoUtil() {
    }

    /**
     * Maps a permaccounts row, keyed by the field names the permission actions send.
     */
    public static AccountInfo toObj(Map row) {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountDID(MapUtil.getStr(row, "account_did"));
        accountInfo.setAccountName(MapUtil.getStr(row, "account_name"));
        // Codes with no match give null rather than an error; an operator_state of 9, for example,
        // leaves operatorState null.
        accountInfo.setAccountRole(RoleEnum.getByCode(MapUtil.getInt(row, "account_role")));
        accountInfo.setLeaderDID(MapUtil.getStr(row, "leader_did"));
        accountInfo.setPlatformState(AccountStateEnum.getByCode(MapUtil.getInt(row, "platform_state")));
        accountInfo.setOperatorState(AccountStateEnum.getByCode(MapUtil.getInt(row, "operator_state")));
        return accountInfo;
    }
}
