/*
 * Integration tests for ChainUtil and ChainClient against a local node that TestChain starts once
 * per class. The returned URL feeds the overloads that take an explicit endpoint, while the plain
 * calls use the default configuration. push sends one selfrecharge action authorised as
 * consumer1111@active through pushTransaction2; a null listener means the configured key signs.
 * The tests cover chain info, account lookup, paged table reads, push results and id checks,
 * signing by the caller, and block fetches through both the chain and trace APIs.
 */
package com.galvitia.eos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import client.domain.common.Act;
import client.domain.common.ActionTrace;
import client.domain.response.chain.ChainInfo;
import client.domain.response.chain.account.Account;
import client.domain.response.chain.transaction.Processed;
import client.domain.response.chain.transaction.PushedTransaction;

import cn.hutool.core.util.HexUtil;

import com.galvitia.eos.chain.BaseChainConfig;
import com.galvitia.eos.chain.ChainClient;
import com.galvitia.eos.chain.ChainUtil;
import com.galvitia.eos.chain.vo.TableRows;
import com.galvitia.eos.chain.vo.TableRowsReq;
import com.galvitia.eos.listener.SignEventListener;
import com.galvitia.eos.service.impl.SystemServiceImpl;

import io.jafka.jeos.util.KeyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.block.eosiojava.models.rpcProvider.Authorization;
import one.block.eosiojava.models.rpcProvider.response.GetBlockResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChainUtilTest {
    private static final ChainUtil CHAIN = ChainUtil.getInstance();
    private static String url;

    @BeforeClass
    public static void startNode() throws Exception {
        url = TestChain.start();
    }

    private static PushedTransaction push(Map<String, Object> parameters, SignEventListener listener) {
        List<Authorization> authorization = Collections.singletonList(new Authorization("consumer1111", "active"));
        return CHAIN.pushTransaction2(TestChain.CONTRACT, "selfrecharge", new BaseChainConfig(), authorization, parameters, listener);
    }

    private static Map<String, Object> parameters() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", "consumer1111");
        parameters.put("value", "2.0000 FEE");
        return parameters;
    }

    @Test
    public void chainInfoHasTheNodesChainIdAndHeadBlock() {
        ChainInfo info = ChainClient.getChainInfo();
        assertEquals("5c1a3f0e9b7d2468ace13579bdf02468ace13579bdf02468ace13579bdf02468", info.getChainId());
        assertTrue(info.getHeadBlockNum() >= 1);
        // A block id starts with its block number as eight big-endian hex digits, so head block
        // 300 gives an id beginning 0000012c.
        assertTrue(info.getHeadBlockId().startsWith(String.format("%08x", info.getHeadBlockNum())));
    }

    @Test
    public void systemServiceLooksUpAccounts() {
        Account account = new SystemServiceImpl().getAccount("platform1111");
        assertEquals("platform1111", account.getAccountName());
        assertEquals(Long.valueOf(8192), account.getRamQuota());
        // An invalid name gives null instead of throwing.
        assertNull(new SystemServiceImpl().getAccount("Not-A-Name"));
    }

    @Test
    public void tableRowsAreFilteredByBoundsAndLimit() throws Exception {
        TableRowsReq req = new TableRowsReq(TestChain.CONTRACT, "permaccounts", TestChain.CONTRACT);
        req.setLower_bound("operator1111");
        req.setLimit(1);
        TableRows rows = CHAIN.getTableRows(req);
        // Rows come back in account order. A lower bound of operator1111 with limit 1 therefore
        // returns that row alone, sets more, and names platform1111 as the next key, where the
        // following page starts.
        assertEquals(1, rows.getRows().size());
        assertEquals("operator1111", rows.getRows().get(0).get("account"));
        assertTrue(rows.getMore());
        assertEquals("platform1111", rows.getNext_key());

        // With the upper bound equal to the lower one only operator1111 qualifies, so even limit
        // 10 returns one row and more is false.
        req.setUpper_bound("operator1111");
        req.setLimit(10);
        rows = CHAIN.getTableRows(req, url);
        assertEquals(1, rows.getRows().size());
        assertFalse(rows.getMore());
        // An unreachable endpoint yields null, not an exception.
        assertNull(CHAIN.getTableRows(req, TestChain.deadUrl()));
    }

    @Test
    public void pushSignedWithTheConfiguredKeyLandsAndDecodes() {
        PushedTransaction pushed = push(parameters(), null);
        // The id is a 32-byte hash written as 64 hex characters.
        assertEquals(64, pushed.getTransactionId().length());
        assertTrue(pushed.getProcessed().getBlockNum() > 1);
        // landed decodes the action data stored on chain, which must equal the map that was sent.
        assertEquals(parameters(), TestChain.landed(pushed, "selfrecharge"));

        Map<String, Object> trx = CHAIN.parseTrxResp(push(parameters(), null), new BaseChainConfig());
        assertEquals(Boolean.TRUE, CHAIN.checkTrxId(trx, new BaseChainConfig()));
        // Overwriting the first two hex characters with 00 makes an id the block does not contain,
        // so the check answers FALSE.
        trx.put("transactionId", "00" + trx.get("transactionId").toString().substring(2));
        assertEquals(Boolean.FALSE, CHAIN.checkTrxId(trx));
        // Block 1 holds deferred receipts whose trx is a plain id; they are skipped.
        trx.put("blockNum", 1);
        assertEquals(Boolean.FALSE, CHAIN.checkTrxId(trx));
        assertEquals(Boolean.FALSE, CHAIN.checkTrxId(trx, new BaseChainConfig()));
        // With no block number to search the answer is null, a third outcome distinct from FALSE.
        trx.put("blockNum", 0);
        assertNull(CHAIN.checkTrxId(trx));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pushSignedByTheCallerCarriesTheListenersSignature() {
        // A fresh key used nowhere else in the test, so a matching signature can only have come
        // from the listener.
        String key = KeyUtil.createPrivateKey();
        List<String> encoded = new ArrayList<>();
        PushedTransaction pushed = push(parameters(), event -> {
            encoded.add(event.getEncodeTransaction());
            return KeyUtil.signHash(key, HexUtil.decodeHex(event.getEncodeTransaction()));
        });
        String chainId = ChainClient.getChainInfo().getChainId();
        assertTrue(encoded.get(0).startsWith(chainId));
        // 33 copies of "00" make the 66-character hex tail.
        assertTrue(encoded.get(0).endsWith(String.join("", Collections.nCopies(33, "00"))));

        GetBlockResponse block = CHAIN.getBlock(pushed.getProcessed().getBlockNum().toString());
        Map<String, Object> trx = (Map<String, Object>) block.getTransactions().get(0).get("trx");
        // Signing the recorded bytes again must give the stored signature, which holds only
        // because signHash gives the same output for the same key and bytes.
        String expected = KeyUtil.signHash(key, HexUtil.decodeHex(encoded.get(0)));
        assertEquals(Collections.singletonList(expected), trx.get("signatures"));
    }

    @Test
    public void pushedTransactionParseDecodesActionData() {
        PushedTransaction parsed = CHAIN.pushedTransactionParse(push(parameters(), null));
        // pushedTransactionParse fills the trace's act data by decoding it back to the map that
        // was sent.
        assertEquals(parameters(), parsed.getProcessed().getActionTraces().get(0).getAct().getData());
        parsed = CHAIN.pushedTransactionParse(push(parameters(), null), new BaseChainConfig());
        assertEquals(parameters(), parsed.getProcessed().getActionTraces().get(0).getAct().getData());
    }

    @Test
    public void inlineTracesAreHoistedBeforeTheirParentWhenHexDataIsPresent() {
        ActionTrace inline = trace("inline", null);
        ActionTrace parent = trace("parent", "0a");
        parent.setInlineTraces(new ArrayList<>(Collections.singletonList(inline)));
        PushedTransaction pushed = new PushedTransaction();
        pushed.setProcessed(new Processed());
        pushed.getProcessed().setActionTraces(Collections.singletonList(parent));

        // Parsing a trace with hex data lifts its inline traces into the top-level list ahead of
        // it: [parent{inline}] becomes [inline, parent], and the parent's inline list is set to
        // null.
        List<ActionTrace> traces = CHAIN.pushedTransactionParse(pushed).getProcessed().getActionTraces();
        assertEquals(Arrays.asList(inline, parent), traces);
        assertNull(parent.getInlineTraces());
    }

    private static ActionTrace trace(String name, String hexData) {
        Act act = new Act();
        act.setName(name);
        act.setHexData(hexData);
        ActionTrace trace = new ActionTrace();
        trace.setAct(act);
        // A mutable empty list, so the inline trace also has a non-null list of its own.
        trace.setInlineTraces(new ArrayList<>());
        return trace;
    }

    @Test
    public void blocksComeWithTheirTransactions() throws Exception {
        PushedTransaction pushed = push(parameters(), null);
        String num = pushed.getProcessed().getBlockNum().toString();
        GetBlockResponse block = CHAIN.getBlock(num, url);
        assertEquals(num, block.getBlockNum().toString());
        // Fetching by block id returns the same block as fetching by number.
        assertEquals(block.getId(), CHAIN.getBlock(block.getId()).getId());
        // The trace API's version of the block lists the same transactions as the chain API's.
        assertEquals(block.getTransactions(), CHAIN.getTraceBlock(num).getTransactions());
        assertEquals(block.getId(), CHAIN.getTraceBlock(num, url).getId());
        assertNull(CHAIN.getBlock(num, TestChain.deadUrl()));
    }
}
