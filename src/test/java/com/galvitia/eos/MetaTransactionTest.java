/*
 * Checks each digest method of the two meta-transaction classes against a digest that expected()
 * rebuilds from the same inputs, and checks that signing a digest yields a SIG_K1_ string. The
 * node must be started first, because the class setup sets the chain id from it and expected()
 * asks it again for every separator.
 */
package com.galvitia.eos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.hutool.core.util.HexUtil;
import cn.hutool.crypto.digest.DigestUtil;

import com.galvitia.eos.chain.ChainClient;
import com.galvitia.eos.chain.MetaTrxConfig;
import com.galvitia.eos.eip712.DDC1155MetaTransaction;
import com.galvitia.eos.eip712.DDC721MetaTransaction;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class MetaTransactionTest {
    /**
     * Nonce 3 and deadline 1900000000 end every field string below, in that order.
     */
    private static final BigInteger NONCE = BigInteger.valueOf(3);
    private static final BigInteger DEADLINE = BigInteger.valueOf(1900000000);

    @BeforeClass
    public static void startNode() throws Exception {
        TestChain.start();
    }

    /**
     * The reference input is the SHA-256 hex of the signature constant followed by the call's
     * fields written back to back, hashed with a separator built from ddcName, the node's chain id
     * and TestChain.CONTRACT.
     */
    private static String expected(String ddcName, String signature, String fields) {
        String separator = MetaTrxConfig.getSeparator(ddcName, ChainClient.getChainInfo().getChainId(), TestChain.CONTRACT);
        return MetaTrxConfig.getDigest(DigestUtil.sha256Hex(signature) + fields, separator);
    }

    @Test
    public void digestAndSeparatorMatchAVectorComputedOutside() {
        // sha256sum of "0x190x01" + separator + sha256sum("params").
        assertEquals("6a7190f8ef841625eaa83c51fba67b35221383cf9a65bd858a1e3a284f4ad612",
                MetaTrxConfig.getDigest("params", "efea2802b94ecc1d9825bd942d65cec71026895ceb21d3d95ee60890b2345a4c"));
    }

    @Test
    public void ddc721DigestsAndSignature() {
        DDC721MetaTransaction meta = new DDC721MetaTransaction();
        String mint = meta.getSafeMintDigest("sender", "from", "to", "uri", "memo", NONCE, DEADLINE);
        // Fields join with no delimiter, as sender, from, to, uri and memo show here, so any
        // change in their order or number formatting changes the digest.
        assertEquals(expected("DDC721", MetaTrxConfig.META_SAFE_MINT, "senderfromto1uri1memo31900000000"), mint);
        // A list flattens to its elements in order: a and b become ab.
        assertEquals(expected("DDC721", MetaTrxConfig.META_SAFE_MINT_BATCH, "senderfromto11ab1memo31900000000"),
                meta.getSafeMintBatchDigest("sender", "from", "to", Arrays.asList("a", "b"), "memo", NONCE, DEADLINE));
        assertEquals(expected("DDC721", MetaTrxConfig.META_SAFE_TRANSFER_FROM, "senderfromto421memo131900000000"),
                meta.getSafeTransferFromDigest("sender", "from", "to", BigInteger.valueOf(42), "memo", NONCE, DEADLINE));
        assertEquals(expected("DDC721", MetaTrxConfig.META_BURN, "senderowner42131900000000"),
                meta.getBurnDigest("sender", "owner", BigInteger.valueOf(42), NONCE, DEADLINE));
        // The hex digest is decoded to its bytes before signing; only the SIG_K1_ prefix is
        // checked, not that the signature verifies.
        assertTrue(meta.generateSignature(TestChain.PK, HexUtil.decodeHex(mint)).startsWith("SIG_K1_"));
    }

    @Test
    public void ddc1155DigestsAndSignature() {
        DDC1155MetaTransaction meta = new DDC1155MetaTransaction();
        String mint = meta.getSafeMintDigest("sender", "from", "to", BigInteger.TEN, "uri", "memo", NONCE, DEADLINE);
        // DDC1155 builds a different separator from DDC721, so the same signature constants give
        // different digests for the two kinds.
        assertEquals(expected("DDC1155", MetaTrxConfig.META_SAFE_MINT, "senderfromto10uri2memo31900000000"), mint);
        assertEquals(expected("DDC1155", MetaTrxConfig.META_SAFE_MINT_BATCH, "senderfromto520ab2memo31900000000"),
                meta.getSafeMintBatchDigest("sender", "from", "to", Arrays.asList(BigInteger.valueOf(5), BigInteger.valueOf(20)),
                        Arrays.asList("a", "b"), "memo", NONCE, DEADLINE));
        assertEquals(expected("DDC1155", MetaTrxConfig.META_SAFE_TRANSFER_FROM, "senderfromto4210memo231900000000"),
                meta.getSafeTransferFromDigest("sender", "from", "to", BigInteger.valueOf(42), BigInteger.TEN, "memo", NONCE, DEADLINE));
        // Ids 1 and 2 and then amounts 5 and 20 run together as 12520.
        assertEquals(expected("DDC1155", MetaTrxConfig.META_SAFE_BATCH_TRANSFER_FROM, "senderfromto12520memo231900000000"),
                meta.getSafeBatchTransferFromDigest("sender", "from", "to", Arrays.asList(BigInteger.ONE, BigInteger.valueOf(2)),
                        Arrays.asList(BigInteger.valueOf(5), BigInteger.valueOf(20)), "memo", NONCE, DEADLINE));
        assertEquals(expected("DDC1155", MetaTrxConfig.META_BURN, "senderowner42231900000000"),
                meta.getBurnDigest("sender", "owner", BigInteger.valueOf(42), NONCE, DEADLINE));
        assertEquals(expected("DDC1155", MetaTrxConfig.META_BURN_BATCH, "senderowner12231900000000"),
                meta.getBurnBatchDigest("sender", "owner", Arrays.asList(BigInteger.ONE, BigInteger.valueOf(2)), NONCE, DEADLINE));
        assertTrue(meta.generateSignature(TestChain.PK, HexUtil.decodeHex(mint)).startsWith("SIG_K1_"));
    }
}
