package com.galvitia.eos;

import static org.junit.Assert.assertEquals;

import client.domain.response.chain.transaction.PushedTransaction;

import com.galvitia.eos.chain.ChainClient;
import com.galvitia.eos.chain.ChainConfig;
import com.galvitia.eos.chain.ChainUtil;
import com.galvitia.eos.chain.MetaTrxConfig;

import io.jafka.jeos.util.KeyUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import node.EosNode;

/**
 * The one stand-in node of the test run (ChainClient binds its URL once), and ChainConfig set up
 * as a user would.
 */
public final class TestChain {
    public static final String CONTRACT = "ddccontract1";
    public static final String PK = KeyUtil.createPrivateKey();
    private static EosNode node;

    private TestChain() {
    }

    public static synchronized String start() throws IOException {
        if (node == null) {
            node = new EosNode(0, "stubs/node/chain.json");
            ChainConfig.setGatewayUrl(node.url());
            ChainConfig.setPk(PK);
            ChainConfig.setDdcContractAndAccount(CONTRACT);
            MetaTrxConfig.setChainId(ChainClient.getChainInfo().getChainId());
        }
        return node.url();
    }

    /**
     * A loopback URL where nothing listens.
     */
    public static String deadUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /**
     * Checks that the pushed action is in its block and carries the given name; returns its
     * decoded data.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> landed(PushedTransaction pushed, String action) {
        Map<String, Object> trx = ChainUtil.getInstance().parseTrxResp(pushed);
        assertEquals(Boolean.TRUE, ChainUtil.getInstance().checkTrxId(trx));
        Map<String, Object> trace = ((List<Map<String, Object>>) trx.get("actionTraces")).get(0);
        assertEquals(action, trace.get("actName"));
        return (Map<String, Object>) trace.get("actData");
    }
}
