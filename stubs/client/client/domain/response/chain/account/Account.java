/*
 * Stand-in for the EOS RPC wrapper (package client) that no registry serves: own code written
 * from its callers in this SDK, with only the members they use.
 */
package client.domain.response.chain.account;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class Account {
    private String accountName;
    private Long headBlockNum;
    private String headBlockTime;
    private Boolean privileged;
    private String created;
    private String coreLiquidBalance;
    private Long ramQuota;
    private Long ramUsage;
    private Long netWeight;
    private Long cpuWeight;
    private List<Map<String, Object>> permissions;
}
