/*
 * Stand-in for the EOS RPC wrapper (package client) that no registry serves: own code written
 * from its callers in this SDK, with only the members they use.
 */
package client.domain.common.transaction;

import java.util.List;

import lombok.Data;

/**
 * One action; data holds its binary arguments as hex.
 */
@Data
public class TransactionAction {
    private String account;
    private String name;
    private List<TransactionAuthorization> authorization;
    private String data;
}
