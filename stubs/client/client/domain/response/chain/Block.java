/*
 * Stand-in for the EOS RPC wrapper (package client) that no registry serves: own code written
 * from its callers in this SDK, with only the members they use.
 */
package client.domain.response.chain;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class Block {
    private String id;
    private Long blockNum;
    private Long refBlockPrefix;
    @JsonProperty("timestamp")
    private String timeStamp;
}
