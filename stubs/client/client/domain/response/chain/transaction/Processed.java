/*
 * Stand-in for the EOS RPC wrapper (package client) that no registry serves: own code written
 * from its callers in this SDK, with only the members they use.
 */
package client.domain.response.chain.transaction;

import client.domain.common.ActionTrace;

import java.util.List;

import lombok.Data;

@Data
public class Processed {
    private String id;
    private Long blockNum;
    private String blockTime;
    private List<ActionTrace> actionTraces;
}
