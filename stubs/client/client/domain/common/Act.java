/*
 * Stand-in for the EOS RPC wrapper (package client) that no registry serves: own code written
 * from its callers in this SDK, with only the members they use.
 */
package client.domain.common;

import client.domain.common.transaction.TransactionAuthorization;

import java.util.List;

import lombok.Data;

@Data
public class Act {
    private String account;
    private String name;
    private List<TransactionAuthorization> authorization;
    private Object data;
    private String hexData;
}
