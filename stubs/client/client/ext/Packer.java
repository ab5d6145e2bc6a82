/*
 * Stand-in for the EOS RPC wrapper (package client) that no registry serves: own code written
 * from its callers in this SDK, with only the members they use.
 */
package client.ext;

import client.domain.common.transaction.PackedTransaction;
import client.domain.common.transaction.TransactionAction;
import client.domain.common.transaction.TransactionAuthorization;

import io.jafka.jeos.util.Raw;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializes a transaction for signing by handing it on to jeos's Packer.
 */
public class Packer {
    private Packer() {
    }

    public static Raw packPackedTransaction(String chainId, PackedTransaction t) {
        io.jafka.jeos.core.common.transaction.PackedTransaction packed = new io.jafka.jeos.core.common.transaction.PackedTransaction();
        packed.setExpiration(LocalDateTime.parse(t.getExpiration()));
        packed.setRefBlockNum(Long.valueOf(t.getRefBlockNum()));
        packed.setRefBlockPrefix(Long.valueOf(t.getRefBlockPrefix()));
        packed.setMaxNetUsageWords(Integer.valueOf(t.getMax_net_usage_words()));
        packed.setMaxCpuUsageMs(t.getMaxCpuUsageMs());
        packed.setDelaySec(t.getDelaySec().intValue());
        packed.setRegion(t.getRegion());
        List<io.jafka.jeos.core.common.transaction.TransactionAction> actions = new ArrayList<>();
        for (TransactionAction action : t.getActions()) {
            List<io.jafka.jeos.core.common.transaction.TransactionAuthorization> authorizations = new ArrayList<>();
            for (TransactionAuthorization authorization : action.getAuthorization()) {
                authorizations.add(new io.jafka.jeos.core.common.transaction.TransactionAuthorization(
                        authorization.getActor(), authorization.getPermission()));
            }
            actions.add(new io.jafka.jeos.core.common.transaction.TransactionAction(
                    action.getAccount(), action.getName(), authorizations, action.getData()));
        }
        packed.setActions(actions);
        return io.jafka.jeos.convert.Packer.packPackedTransaction(chainId, packed);
    }
}
