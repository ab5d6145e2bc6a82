/*
 * Stand-in for the EOS RPC wrapper (package client) that no registry serves: own code written
 * from its callers in this SDK, with only the members they use.
 */
package client.domain.response.chain;

import lombok.Data;

@Data
public class ChainInfo {
    private String chainId;
    private String headBlockId;
    private Long headBlockNum;
    private String headBlockTime;
}
