/*
 * Pushes each cross-chain action through DDCCrossChainServiceImpl to the node TestChain starts and
 * checks the decoded action data that landed returns. It then reads a known transfer back with
 * getTransferEvent and feeds deserializeTxArgs a hand-framed byte list. Field names in the action
 * data switch between camelCase and snake_case from action to action, so each assertion names the
 * exact key.
 */
package com.galvitia.eos;

import static com.galvitia.eos.TestChain.landed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;

import com.galvitia.eos.dto.CrossChainTransferEventInfo;
import com.galvitia.eos.service.DDCCrossChainService;
import com.galvitia.eos.service.impl.DDCCrossChainServiceImpl;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class DDCCrossChainServiceTest {
    private static final DDCCrossChainService SERVICE = new DDCCrossChainServiceImpl();
    /**
     * Small arbitrary arrays whose values only need to arrive unchanged.
     */
    private static final int[] HEADER = {1, 2, 3};
    private static final int[] KEYS = {4, 5};

    @BeforeClass
    public static void startNode() throws Exception {
        TestChain.start();
    }

    @Test
    public void crossChainIsAdministered() {
        Map<String, Object> data = landed(SERVICE.crossInit("operator1111", "ccmaccount11", "active", BigInteger.valueOf(7)), "crossinit");
        assertEquals("ccmaccount11", data.get("ccmAccount"));
        // Decoded numbers arrive as Integer, so the BigInteger 7 is compared with the int 7.
        assertEquals(7, data.get("fromChainID"));
        data = landed(SERVICE.upddcType("operator1111", BigInteger.valueOf(5), BigInteger.ONE, BigInteger.valueOf(2)), "upddctype");
        assertEquals(5, data.get("chainID"));
        // The erc1155 argument lands under the key ERC1155.
        assertEquals(2, data.get("ERC1155"));
        assertEquals(true, landed(SERVICE.setCSwitcher("operator1111", true), "setcswitcher").get("is_crosschain_open"));
        data = landed(SERVICE.upDCCStatus("operator1111", BigInteger.valueOf(42), BigInteger.ONE, BigInteger.valueOf(3)), "updccstatus");
        assertEquals(3, data.get("status"));
        data = landed(SERVICE.initGenBlock("operator1111", HEADER, KEYS), "initgenblock");
        assertEquals(Arrays.asList(1, 2, 3), data.get("rawHeader"));
        data = landed(SERVICE.chBookKeeper("operator1111", HEADER, KEYS, new int[] {6}), "chbookkeeper");
        assertEquals(Arrays.asList(6), data.get("sigList"));
        data = landed(SERVICE.verifyexetx("operator1111", new int[] {7}, HEADER, new int[] {8}, new int[] {9}, new int[] {10}), "verifyexetx");
        assertEquals(Arrays.asList(8), data.get("headerProof"));
        assertEquals(Arrays.asList(10), data.get("headerSig"));

        // A blank sender is refused and null comes back instead of a transaction.
        assertNull(SERVICE.setCSwitcher(" ", true));
    }

    @Test
    public void crossChainTransferIsPushed() {
        // The memo lands under the data key and ddcId under ddc_id; the int arrays come back as
        // lists of the same values.
        Map<String, Object> data = landed(SERVICE.crossTrans("consumer1111", BigInteger.ONE, new int[] {10, 11}, new int[] {222},
                BigInteger.valueOf(42), "memo", BigInteger.valueOf(5), new int[] {171, 205}, "transfer"), "crosstrans");
        assertEquals("consumer1111", data.get("sender"));
        assertEquals(Arrays.asList(10, 11), data.get("signer"));
        assertEquals(42, data.get("ddc_id"));
        assertEquals("memo", data.get("data"));
        assertEquals(5, data.get("to_chain_id"));
        assertEquals(Arrays.asList(171, 205), data.get("to_crosschain_addr"));
        assertEquals("transfer", data.get("func_name"));
    }

    @Test
    public void transferEventIsReadFromTracesAndCcinitglobal() {
        CrossChainTransferEventInfo event = SERVICE.getTransferEvent("3f5e8a1c7b2d4e6f8091a2b3c4d5e6f708192a3b4c5d6e7f8091a2b3c4d5e6f7");
        assertEquals(BigInteger.valueOf(9), event.getCrossChainId());
        assertEquals("operator1111", event.getOperator());
        assertEquals(BigInteger.ONE, event.getDdcType());
        assertEquals("0x0a0b0c", event.getSigner());
        assertEquals("0xdeadbeef", event.getTo());
        assertEquals(BigInteger.valueOf(42), event.getDdcId());
        assertEquals(BigInteger.ONE, event.getAmount());
        // A multi-byte UTF-8 URI must decode intact.
        assertEquals("ipfs://证书/7", event.getDdcURI());
        assertEquals(BigInteger.valueOf(7), event.getFromChainID());
        assertEquals(BigInteger.valueOf(5), event.getToChainID());
        assertEquals("ddccontract1", event.getFromCCAddr());
        assertEquals("0xabcd0102", event.getToCCAddr());
        // "0.0029 FEE" is 29 units, not the 28 a truncated double gives.
        assertEquals(BigInteger.valueOf(29), event.getCrossChainFee());
    }

    @Test
    public void txDataFramingReadsShortAndLongLengthPrefixes() {
        // Six plus 294 characters gives a 300-byte URI, too long for a one-byte length, so it
        // needs the long prefix added below.
        String uri = "ddc://" + StrUtil.repeat('u', 294);
        List<Integer> txData = new ArrayList<>();
        addNumber(txData, 3);
        addBytes(txData, "op".getBytes(StandardCharsets.UTF_8));
        // The ddc type is framed as one bare byte, neither a 32-byte number nor length-prefixed.
        txData.add(2);
        addBytes(txData, new byte[] {(byte) 0xff, 0x01});
        // An empty byte string still carries its zero length and decodes to "0x".
        addBytes(txData, new byte[0]);
        addNumber(txData, 300);
        addNumber(txData, 1);
        // 0xfd marks a two-byte little-endian length: 0x2c + 0x01 * 256 = 300, matching the URI.
        txData.addAll(Arrays.asList(0xfd, 0x2c, 0x01));
        for (byte b : uri.getBytes(StandardCharsets.UTF_8)) {
            // Masking with 0xff turns Java's signed bytes into values 0 to 255.
            txData.add(b & 0xff);
        }
        CrossChainTransferEventInfo event = DDCCrossChainServiceImpl.deserializeTxArgs(new JSONArray(txData));
        assertEquals(BigInteger.valueOf(3), event.getCrossChainId());
        assertEquals("op", event.getOperator());
        assertEquals(BigInteger.valueOf(2), event.getDdcType());
        assertEquals("0xff01", event.getSigner());
        assertEquals("0x", event.getTo());
        assertEquals(BigInteger.valueOf(300), event.getDdcId());
        assertEquals(BigInteger.ONE, event.getAmount());
        assertEquals(uri, event.getDdcURI());
    }

    private static void addNumber(List<Integer> txData, int value) {
        for (int i = 0; i < 32; i++) {
            // A 32-byte little-endian number built from the int's four low bytes: 300 becomes
            // 0x2c, 0x01 and thirty zero bytes.
            txData.add(i < 4 ? (value >> (8 * i)) & 0xff : 0);
        }
    }

    private static void addBytes(List<Integer> txData, byte[] bytes) {
        // A one-byte length prefix, which is why the 300-byte URI gets its prefix by hand.
        txData.add(bytes.length);
        for (byte b : bytes) {
            txData.add(b & 0xff);
        }
    }
}
