/*
 * Stand-in for the EOS RPC wrapper (package client) that no registry serves: own code written
 * from its callers in this SDK, with only the members they use.
 */
package client.domain.common.transaction;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import lombok.Data;

/**
 * A transaction before signing. expiration is kept as UTC text (yyyy-MM-ddTHH:mm:ss); the epoch
 * seconds setter writes the same text.
 */
@Data
public class PackedTransaction {
    private String expiration;
    private String refBlockNum;
    private String refBlockPrefix;
    private String max_net_usage_words;
    private Integer maxCpuUsageMs;
    private Long delaySec;
    private String region;
    private List<TransactionAction> actions;

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setExpiration(long epochSeconds) {
        this.expiration = LocalDateTime.ofEpochSecond(epochSeconds, 0, ZoneOffset.UTC)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }
}
