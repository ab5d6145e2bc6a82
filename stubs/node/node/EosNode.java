/*
 * Stand-in EOS node: a plain HTTP server on loopback that answers the few nodeos API calls this
 * SDK makes, from a data file it loads at start (stubs/node/chain.json) and what it is sent. It is
 * no chain: it checks no signature, runs no contract and keeps its state in memory.
 */
package node;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.HexUtil;
import cn.hutool.crypto.digest.DigestUtil;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EosNode {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

    private final String chainId;
    private final Map<String, Object> accounts;
    private final Map<String, Map<String, List<Map<String, Object>>>> tables;
    private final Map<String, Object> transactions = new HashMap<>();
    private final List<Map<String, Object>> blocks = new ArrayList<>();
    private final HttpServer server;

    @SuppressWarnings("unchecked")
    public EosNode(int port, String dataFile) throws IOException {
        Map<String, Object> data = MAPPER.readValue(new File(dataFile), Map.class);
        chainId = (String) data.get("chain_id");
        accounts = (Map<String, Object>) data.get("accounts");
        tables = (Map<String, Map<String, List<Map<String, Object>>>>) data.get("tables");
        // The data file's transactions stand in block 1 as deferred receipts, which name the trx by id alone.
        List<Map<String, Object>> deferred = new ArrayList<>();
        for (Map<String, Object> transaction : (List<Map<String, Object>>) data.get("transactions")) {
            transactions.put((String) transaction.get("id"), transaction);
            deferred.add(receipt(transaction.get("id")));
        }
        addBlock(deferred);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Usage: EosNode PORT DATA_FILE (port 0 takes a free one); prints the node's URL.
     */
    public static void main(String[] args) throws IOException {
        System.out.println(new EosNode(Integer.parseInt(args[0]), args[1]).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] received = IoUtil.readBytes(exchange.getRequestBody(), false);
        int status = 200;
        Object answer;
        try {
            Map<String, Object> request = received.length == 0 ? new HashMap<>() : MAPPER.readValue(received, Map.class);
            answer = answer(exchange.getRequestURI().getPath(), request, received);
        } catch (Exception e) {
            status = 500;
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("name", e.getClass().getSimpleName());
            error.put("what", e.getMessage());
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("code", 500);
            body.put("message", "Internal Service Error");
            body.put("error", error);
            answer = body;
        }
        byte[] out = MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @SuppressWarnings("unchecked")
    private Object answer(String path, Map<String, Object> request, byte[] received) throws Exception {
        switch (path) {
            // Only four fields come back here, whereas nodeos's get_info also reports others such
            // as the last irreversible block and the server version.
            case "/v1/chain/get_info":
                Map<String, Object> head = blocks.get(blocks.size() - 1);
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("chain_id", chainId);
                info.put("head_block_num", head.get("block_num"));
                info.put("head_block_id", head.get("id"));
                info.put("head_block_time", head.get("timestamp"));
                return info;
            case "/v1/chain/get_block":
                return block(String.valueOf(request.get("block_num_or_id")));
            // The trace API gets the same block map as v1/chain/get_block, not the trace-shaped
            // block that nodeos's trace API returns.
            case "/v1/trace_api/get_block":
                return block(String.valueOf(request.get("block_num")));
            case "/v1/chain/get_account":
                return known(accounts.get(String.valueOf(request.get("account_name"))), "account", request.get("account_name"));
            case "/v1/chain/abi_json_to_bin":
                // Arguments are packed as the hex of their JSON text, and abi_bin_to_json below
                // reverses only that; nodeos packs them into the contract ABI's binary format, so
                // hex from this stub won't decode on a real node and real binary won't decode
                // here.
                return Collections.singletonMap("binargs", HexUtil.encodeHexStr(MAPPER.writeValueAsBytes(request.get("args"))));
            case "/v1/chain/abi_bin_to_json":
                return Collections.singletonMap("args", fromHex((String) request.get("binargs")));
            case "/v1/chain/push_transaction":
                return push(request, received);
            case "/v1/history/get_transaction":
                return known(transactions.get(String.valueOf(request.get("id"))), "transaction", request.get("id"));
            case "/v1/chain/get_table_rows":
                return tableRows(request);
            default:
                throw new IllegalArgumentException("no such endpoint: " + path);
        }
    }

    private static Object known(Object value, String what, Object key) {
        if (value == null) {
            throw new IllegalArgumentException("unknown " + what + ": " + key);
        }
        return value;
    }

    private Map<String, Object> block(String numOrId) {
        for (Map<String, Object> block : blocks) {
            if (numOrId.equals(String.valueOf(block.get("block_num"))) || numOrId.equals(block.get("id"))) {
                return block;
            }
        }
        throw new IllegalArgumentException("unknown block: " + numOrId);
    }

    private Map<String, Object> addBlock(List<Map<String, Object>> transactionsInBlock) throws IOException {
        int num = blocks.size() + 1;
        String previous = blocks.isEmpty() ? "" : (String) blocks.get(blocks.size() - 1).get("id");
        String timestamp = LocalDateTime.now(ZoneOffset.UTC).format(TIME);
        String id = String.format("%08x", num)
                + DigestUtil.sha256Hex(previous + num + timestamp + MAPPER.writeValueAsString(transactionsInBlock)).substring(8);
        long prefix = 0;
        for (int i = 3; i >= 0; i--) {
            prefix = (prefix << 8) | Long.parseLong(id.substring(16 + 2 * i, 18 + 2 * i), 16);
        }
        Map<String, Object> block = new LinkedHashMap<>();
        block.put("id", id);
        block.put("block_num", num);
        block.put("ref_block_prefix", prefix);
        block.put("timestamp", timestamp);
        block.put("previous", previous);
        block.put("producer", "eosio");
        block.put("transactions", transactionsInBlock);
        blocks.add(block);
        return block;
    }

    private static Map<String, Object> receipt(Object trx) {
        Map<String, Object> receipt = new LinkedHashMap<>();
        receipt.put("status", "executed");
        receipt.put("trx", trx);
        return receipt;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> push(Map<String, Object> request, byte[] received) throws Exception {
        // The id is the SHA-256 of the whole request body, while nodeos hashes only the
        // transaction itself, so a resend with other signatures or compression gets a new id here
        // but keeps its id on a real node.
        String id = DigestUtil.sha256Hex(received);
        Map<String, Object> trx = new LinkedHashMap<>();
        trx.put("id", id);
        trx.put("signatures", request.get("signatures"));
        trx.put("compression", request.get("compression"));
        trx.put("transaction", request.get("transaction"));
        Map<String, Object> block = addBlock(Collections.singletonList(receipt(trx)));

        List<Map<String, Object>> actionTraces = new ArrayList<>();
        List<Map<String, Object>> historyTraces = new ArrayList<>();
        for (Map<String, Object> action : (List<Map<String, Object>>) ((Map<String, Object>) request.get("transaction")).get("actions")) {
            // Traces in the push answer carry data as the hex that was sent, with no hex_data,
            // whereas nodeos decodes it through the contract ABI.
            actionTraces.add(trace(action, action.get("data"), null));
            historyTraces.add(trace(action, fromHex((String) action.get("data")), action.get("data")));
        }
        Map<String, Object> processed = new LinkedHashMap<>();
        processed.put("id", id);
        processed.put("block_num", block.get("block_num"));
        processed.put("block_time", block.get("timestamp"));
        processed.put("action_traces", actionTraces);

        Map<String, Object> history = new LinkedHashMap<>(processed);
        history.remove("action_traces");
        history.put("traces", historyTraces);
        transactions.put(id, history);

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("transaction_id", id);
        answer.put("processed", processed);
        return answer;
    }

    private static Map<String, Object> trace(Map<String, Object> action, Object data, Object hexData) {
        Map<String, Object> act = new LinkedHashMap<>();
        act.put("account", action.get("account"));
        act.put("name", action.get("name"));
        act.put("authorization", action.get("authorization"));
        act.put("data", data);
        if (hexData != null) {
            act.put("hex_data", hexData);
        }
        Map<String, Object> trace = new LinkedHashMap<>();
        trace.put("act", act);
        trace.put("inline_traces", new ArrayList<>());
        return trace;
    }

    /**
     * Rows of code's table whose first field lies within the bounds, at most limit of them.
     */
    private Map<String, Object> tableRows(Map<String, Object> request) {
        // An unknown code or table yields no rows here, where nodeos answers with an error.
        List<Map<String, Object>> all = tables.getOrDefault(request.get("code"), Collections.emptyMap())
                .getOrDefault(request.get("table"), Collections.emptyList());
        Object lower = request.get("lower_bound");
        Object upper = request.get("upper_bound");
        int limit = request.get("limit") == null ? 10 : ((Number) request.get("limit")).intValue();
        List<Map<String, Object>> rows = new ArrayList<>();
        String nextKey = "";
        for (Map<String, Object> row : all) {
            Object key = row.values().iterator().next();
            if ((lower != null && compare(key, lower) < 0) || (upper != null && compare(key, upper) > 0)) {
                continue;
            }
            if (rows.size() == limit) {
                nextKey = String.valueOf(key);
                break;
            }
            rows.add(row);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("rows", rows);
        answer.put("more", !nextKey.isEmpty());
        answer.put("next_key", nextKey);
        return answer;
    }

    private static int compare(Object key, Object bound) {
        String a = String.valueOf(key);
        String b = String.valueOf(bound);
        if (a.matches("-?\\d+") && b.matches("-?\\d+")) {
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        }
        return a.compareTo(b);
    }

    private static Object fromHex(String hex) throws IOException {
        return MAPPER.readValue(HexUtil.decodeHex(hex), Object.class);
    }
}
