/*
 * Stand-in for the EOS RPC wrapper (package client) that no registry serves: own code written
 * from its callers in this SDK, with only the members they use.
 */
package client.domain.response.history.transaction;

import client.domain.common.ActionTrace;

import java.util.List;

import lombok.Data;

@Data
public class Transaction {
    private String id;
    private Long blockNum;
    private String blockTime;
    private List<ActionTrace> traces;
}
