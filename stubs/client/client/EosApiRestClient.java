/*
 * Stand-in for the EOS RPC wrapper (package client) that no registry serves: own code written
 * from its callers in this SDK, with only the members they use.
 */
package client;

import client.domain.common.transaction.SignedPackedTransaction;
import client.domain.response.chain.AbiBinToJson;
import client.domain.response.chain.AbiJsonToBin;
import client.domain.response.chain.Block;
import client.domain.response.chain.ChainInfo;
import client.domain.response.chain.account.Account;
import client.domain.response.chain.transaction.PushedTransaction;
import client.domain.response.history.transaction.Transaction;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls a node's HTTP API: JSON bodies POSTed to v1/..., snake_case on the wire. A node error (not
 * 2xx) throws a RuntimeException carrying the node's answer.
 */
public class EosApiRestClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final String baseUrl;

    EosApiRestClient(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public ChainInfo getChainInfo() {
        return call("v1/chain/get_info", new HashMap<>(), ChainInfo.class);
    }

    public Block getBlock(String blockNumOrId) {
        return call("v1/chain/get_block", body("block_num_or_id", blockNumOrId), Block.class);
    }

    public Account getAccount(String accountName) {
        return call("v1/chain/get_account", body("account_name", accountName), Account.class);
    }

    public AbiJsonToBin abiJsonToBin(String code, String action, Map<String, Object> args) {
        Map<String, Object> body = body("code", code);
        body.put("action", action);
        body.put("args", args);
        return call("v1/chain/abi_json_to_bin", body, AbiJsonToBin.class);
    }

    public AbiBinToJson abiBinToJson(String code, String action, String binargs) {
        Map<String, Object> body = body("code", code);
        body.put("action", action);
        body.put("binargs", binargs);
        return call("v1/chain/abi_bin_to_json", body, AbiBinToJson.class);
    }

    public PushedTransaction pushTransaction(String compression, SignedPackedTransaction transaction) {
        Map<String, Object> unsigned = MAPPER.convertValue(transaction, Map.class);
        unsigned.remove("signatures");
        Map<String, Object> body = body("compression", compression);
        body.put("transaction", unsigned);
        body.put("signatures", transaction.getSignatures());
        return call("v1/chain/push_transaction", body, PushedTransaction.class);
    }

    public Transaction getTransaction(String id) {
        return call("v1/history/get_transaction", body("id", id), Transaction.class);
    }

    private static Map<String, Object> body(String key, Object value) {
        Map<String, Object> body = new HashMap<>();
        body.put(key, value);
        return body;
    }

    private <T> T call(String path, Map<String, Object> body, Class<T> type) {
        try {
            Request request = new Request.Builder().url(baseUrl + path)
                    .post(RequestBody.create(JSON, MAPPER.writeValueAsString(body))).build();
            try (Response response = HTTP.newCall(request).execute()) {
                String text = response.body().string();
                if (!response.isSuccessful()) {
                    throw new RuntimeException("node answered " + response.code() + " on " + path + ": " + text);
                }
                return MAPPER.readValue(text, type);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
