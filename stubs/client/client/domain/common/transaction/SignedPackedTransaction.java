/*
 * Stand-in for the EOS RPC wrapper (package client) that no registry serves: own code written
 * from its callers in this SDK, with only the members they use.
 */
package client.domain.common.transaction;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SignedPackedTransaction extends PackedTransaction {
    private List<String> signatures;
}
