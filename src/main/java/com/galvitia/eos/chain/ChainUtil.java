/*
 * Talks to an EOSIO-style chain over HTTP: it reads contract tables and blocks, builds, signs and
 * pushes single-action transactions, turns push results into decoded traces or plain maps, and
 * confirms that a transaction sits in its reported block. Each method builds a fresh RPC or REST
 * client per call. Settings come either from the ChainConfig statics or from a BaseChainConfig
 * whose getters fall back to them. A typical flow is pushTransaction2, then parseTrxResp on its
 * result, then checkTrxId on that map, which reads the keys parseTrxResp writes.
 */
package com.galvitia.eos.chain;

import client.EosApiClientFactory;
import client.EosApiRestClient;
import client.domain.common.Act;
import client.domain.common.ActionTrace;
import client.domain.common.transaction.PackedTransaction;
import client.domain.common.transaction.SignedPackedTransaction;
import client.domain.common.transaction.TransactionAction;
import client.domain.common.transaction.TransactionAuthorization;
import client.domain.response.chain.AbiBinToJson;
import client.domain.response.chain.AbiJsonToBin;
import client.domain.response.chain.Block;
import client.domain.response.chain.ChainInfo;
import client.domain.response.chain.transaction.Processed;
import client.domain.response.chain.transaction.PushedTransaction;
import client.ext.Packer;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.galvitia.eos.chain.ext.ExtEosioJavaRpcProviderImpl;
import com.galvitia.eos.chain.ext.ExtGetBlockRequest;
import com.galvitia.eos.chain.vo.TableRows;
import com.galvitia.eos.chain.vo.TableRowsReq;
import com.galvitia.eos.listener.SignEvent;
import com.galvitia.eos.listener.SignEventListener;

import io.jafka.jeos.util.KeyUtil;
import io.jafka.jeos.util.Raw;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import one.block.eosiojava.error.rpcProvider.GetBlockRpcError;
import one.block.eosiojava.models.rpcProvider.Authorization;
import one.block.eosiojava.models.rpcProvider.request.GetBlockRequest;
import one.block.eosiojava.models.rpcProvider.response.GetBlockResponse;
import one.block.eosiojavarpcprovider.error.EosioJavaRpcProviderInitializerError;
import one.block.eosiojavarpcprovider.implementations.EosioJavaRpcProviderImpl;

import org.jetbrains.annotations.NotNull;

public class ChainUtil {
    private ChainUtil() {
    }

    /**
     * The instance holds no state; getInstance only gives callers an object to call the methods
     * on.
     */
    private static final ChainUtil INSTANCE = new ChainUtil();

    public static ChainUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Serializes the request to JSON with Hutool, posts it through the extended provider's
     * table-rows call at ChainConfig.gatewayUrl and maps the reply onto TableRows. Any exception,
     * including a bad URL or an unparsable reply, is printed and null is returned.
     */
    public TableRows getTableRows(TableRowsReq tableRowsReq) {
        try {
            ExtEosioJavaRpcProviderImpl rpcProvider = new ExtEosioJavaRpcProviderImpl(ChainConfig.gatewayUrl);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    JSONUtil.toJsonStr(tableRowsReq));
            String response = rpcProvider.getTableRows(requestBody);
            return JSONUtil.toBean(response, TableRows.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as the one-argument form, but against the given gateway instead of
     * ChainConfig.gatewayUrl.
     */
    public TableRows getTableRows(TableRowsReq tableRowsReq, String gatewayUrl) {
        try {
            ExtEosioJavaRpcProviderImpl rpcProvider = new ExtEosioJavaRpcProviderImpl(gatewayUrl);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    JSONUtil.toJsonStr(tableRowsReq));
            String response = rpcProvider.getTableRows(requestBody);
            return JSONUtil.toBean(response, TableRows.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches a block by number or id with the stock provider. Errors are printed and turn into a
     * null result, which checkTrxId treats as unknown.
     */
    public GetBlockResponse getBlock(String blockNumOrId) {
        try {
            EosioJavaRpcProviderImpl rpcProvider = new EosioJavaRpcProviderImpl(ChainConfig.gatewayUrl);
            GetBlockRequest getBlockRequest = new GetBlockRequest(blockNumOrId);
            return rpcProvider.getBlock(getBlockRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gateway-specific form, used by the BaseChainConfig overload of checkTrxId.
     */
    public GetBlockResponse getBlock(String blockNumOrId, String gatewayUrl) {
        try {
            EosioJavaRpcProviderImpl rpcProvider = new EosioJavaRpcProviderImpl(gatewayUrl);
            GetBlockRequest getBlockRequest = new GetBlockRequest(blockNumOrId);
            return rpcProvider.getBlock(getBlockRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getBlock, this goes through the extended provider and request type and lets
     * initialization and RPC errors propagate to the caller.
     */
    public GetBlockResponse getTraceBlock(String blockNumOrId) throws EosioJavaRpcProviderInitializerError, GetBlockRpcError {
        // Prefers the dedicated block gateway and falls back to the main gateway only when it is
        // null; an empty string would still be used.
        String baseURL = ChainConfig.blockGatewayUrl == null ? ChainConfig.gatewayUrl : ChainConfig.blockGatewayUrl;
        ExtEosioJavaRpcProviderImpl rpcProvider = new ExtEosioJavaRpcProviderImpl(baseURL);
        ExtGetBlockRequest getBlockRequest = new ExtGetBlockRequest(blockNumOrId);
        return rpcProvider.getBlock(getBlockRequest);
    }

    /**
     * Uses the given gateway directly, with no block-gateway fallback.
     */
    public GetBlockResponse getTraceBlock(String blockNumOrId, String gatewayUrl) throws EosioJavaRpcProviderInitializerError, GetBlockRpcError {
        ExtEosioJavaRpcProviderImpl rpcProvider = new ExtEosioJavaRpcProviderImpl(gatewayUrl);
        ExtGetBlockRequest getBlockRequest = new ExtGetBlockRequest(blockNumOrId);
        return rpcProvider.getBlock(getBlockRequest);
    }

    /**
     * Builds one action, signs it and pushes it. The parameters are encoded to binary through the
     * gateway, the head block supplies the reference block and base time, and the expiration is
     * set 1200 s after that time. The signature comes either from the configured key or from the
     * listener. The account argument becomes the action's account, while the ABI used for encoding
     * comes from getDdcContractAndAccount. Errors from the REST calls are not caught here.
     */
    public PushedTransaction pushTransaction2(@NotNull String account, @NotNull String funcName,
                                              @NotNull BaseChainConfig baseChainConfig, @NotNull List<Authorization> authorization,
                                              @NotNull Map<String, Object> parameters, SignEventListener signEventListener) {

        EosApiRestClient eosApiRestClient = EosApiClientFactory.newInstance(baseChainConfig.getGatewayUrl()).newRestClient();

        // Encoding happens on the gateway, so parameter names and types must match the contract's
        // ABI for funcName.
        AbiJsonToBin abiJsonToBin = eosApiRestClient.abiJsonToBin(baseChainConfig.getDdcContractAndAccount(), funcName, parameters);
        ChainInfo chainInfo = eosApiRestClient.getChainInfo();
        // The head block's number and prefix go into the transaction as its reference block.
        Block block = eosApiRestClient.getBlock(chainInfo.getHeadBlockId());
        TransactionAuthorization transactionAuthorization = new TransactionAuthorization();
        // Only the first authorization is used; further entries are ignored and an empty list
        // throws IndexOutOfBoundsException.
        transactionAuthorization.setActor(authorization.get(0).getActor());
        transactionAuthorization.setPermission(authorization.get(0).getPermission());

        TransactionAction transactionAction = new TransactionAction();
        transactionAction.setAccount(account);
        transactionAction.setName(funcName);
        transactionAction.setData(abiJsonToBin.getBinargs());
        transactionAction.setAuthorization(Collections.singletonList(transactionAuthorization));

        SignedPackedTransaction t = new SignedPackedTransaction();
        t.setRefBlockPrefix(block.getRefBlockPrefix().toString());
        t.setRefBlockNum(block.getBlockNum().toString());

        // Block timestamps are read as UTC; DateFormat.parse stops after the seconds, so any
        // fractional part in the text is ignored.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date headBlockTime = null;
        try {
            headBlockTime = dateFormatter.parse(block.getTimeStamp());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Milliseconds are truncated to whole seconds before adding 1200 s (20 minutes): a head
        // time of 5,999 ms gives 5 + 1200 = 1205.
        long expTime = (headBlockTime.getTime() / 1000) + 1200L;
        // The numeric expiration must be in place before packing, since the signature covers the
        // packed bytes; it is replaced by a text form only after signing.
        t.setExpiration(expTime);

        // These header values are packed as zero and so are also covered by the signature.
        t.setRegion("0");
        t.setMax_net_usage_words("0");
        t.setMaxCpuUsageMs(0);
        t.setDelaySec(0L);

        t.setActions(Collections.singletonList(transactionAction));

        // Receives the signature string from either path; the transaction carries exactly one.
        String hash = "";
        if (signEventListener == null) {
            // Local path: signs with getPk(), fetching chain info again for the chain id.
            hash = sign(baseChainConfig.getPk(), eosApiRestClient.getChainInfo().getChainId(), t);
        } else {
            // External path: packs the same bytes sign() would (chain id, then transaction, then
            // the 33-byte zero block) and passes their string form to the listener, which must
            // return the finished signature.
            Raw raw = Packer.packPackedTransaction(
                    eosApiRestClient.getChainInfo().getChainId(),
                    t);
            raw.pack(ByteBuffer.allocate(33).array());
            SignEvent signEvent = new SignEvent();
            signEvent.setEncodeTransaction(raw.toString());
            hash = signEventListener.signEvent(signEvent);
        }
        t.setSignatures(Arrays.asList(hash));
        // After signing, the expiration is rewritten as a UTC text timestamp in the same pattern
        // used to parse the head block time. 1000 * expTime is long arithmetic, so it does not
        // overflow an int.
        t.setExpiration(dateFormatter.format(new Date(1000 * expTime)));

        return eosApiRestClient.pushTransaction("none", t);
    }

    /**
     * Packs the chain id and transaction, appends a zero-filled 33-byte block and signs the
     * resulting bytes with KeyUtil.signHash. The listener path in pushTransaction2 builds the
     * identical byte sequence, so both must change together.
     */
    public String sign(String privateKey, String chainId, PackedTransaction t) {
        Raw raw = Packer.packPackedTransaction(chainId, t);
        raw.pack(ByteBuffer.allocate(33).array());
        return KeyUtil.signHash(privateKey, raw.bytes());
    }

    /**
     * 给事务结果反序列化
     */
    public PushedTransaction pushedTransactionParse(PushedTransaction pushedTransaction) {
        // Rewrites the result in place and returns the same object. For each top-level trace whose
        // hexData is null, the data is still raw: its string form is saved as hexData and replaced
        // by the JSON args that abiBinToJson decodes with ChainConfig's contract. A trace that
        // already has hexData instead has its inline traces moved into the list just ahead of it.
        // For [A without hexData, B with inline C and D] the new list is [A decoded, C, D, B]; the
        // moved traces are not decoded.
        EosApiRestClient eosApiRestClient = EosApiClientFactory.newInstance(ChainConfig.gatewayUrl).newRestClient();
        Processed processed = pushedTransaction.getProcessed();
        List<ActionTrace> oldActionTraces = processed.getActionTraces();

        List<ActionTrace> newActionTraces = new ArrayList();

        for (ActionTrace actionTrace : oldActionTraces) {
            Act act = actionTrace.getAct();
            if (act.getHexData() == null) {
                Object actData = act.getData();
                // String concatenation turns the raw data into text; a null data would become the
                // string "null".
                act.setHexData(actData + "");
                AbiBinToJson data = eosApiRestClient.abiBinToJson(ChainConfig.ddcContractAndAccount,
                        act.getName(), actData + "");
                act.setData(data.getArgs());
                actionTrace.setAct(act);

            } else {
                List<ActionTrace> inlineTraces = actionTrace.getInlineTraces();
                // Only one level is flattened: inline traces of the moved traces stay nested
                // inside them.
                if (inlineTraces.size() > 0) {
                    newActionTraces.addAll(inlineTraces);
                    // Clearing the parent's list keeps the moved traces from appearing twice, once
                    // nested and once flat.
                    actionTrace.setInlineTraces(null);
                }
            }
            newActionTraces.add(actionTrace);
        }
        processed.setActionTraces(newActionTraces);
        pushedTransaction.setProcessed(processed);
        return pushedTransaction;
    }

    /**
     * 给事务结果反序列化
     */
    public PushedTransaction pushedTransactionParse(PushedTransaction pushedTransaction,
                                                    BaseChainConfig baseChainConfig) {
        // Same rewrite as the one-argument form, but the gateway and decoding contract come from
        // baseChainConfig, falling back to ChainConfig only for null items.
        EosApiRestClient eosApiRestClient = EosApiClientFactory.newInstance(baseChainConfig.getGatewayUrl()).newRestClient();
        Processed processed = pushedTransaction.getProcessed();
        List<ActionTrace> oldActionTraces = processed.getActionTraces();

        List<ActionTrace> newActionTraces = new ArrayList();

        for (ActionTrace actionTrace : oldActionTraces) {
            Act act = actionTrace.getAct();
            if (act.getHexData() == null) {
                Object actData = act.getData();
                act.setHexData(actData + "");
                AbiBinToJson data = eosApiRestClient.abiBinToJson(baseChainConfig.getDdcContractAndAccount(),
                        act.getName(), actData + "");
                act.setData(data.getArgs());
                actionTrace.setAct(act);

            } else {
                List<ActionTrace> inlineTraces = actionTrace.getInlineTraces();
                if (inlineTraces.size() > 0) {
                    newActionTraces.addAll(inlineTraces);
                    actionTrace.setInlineTraces(null);
                }
            }
            newActionTraces.add(actionTrace);
        }
        processed.setActionTraces(newActionTraces);
        pushedTransaction.setProcessed(processed);
        return pushedTransaction;
    }

    /**
     * 反序列化
     */
    public Map<String, Object> parseTrxResp(PushedTransaction pt) {
        // Returns a map with transactionId, blockNum, blockTime and actionTraces, the last being a
        // list of maps holding each trace's actAccount, actName and actData. Traces are decoded
        // and flattened exactly as in pushedTransactionParse. The acts and inline lists inside pt
        // are changed along the way, but pt's own trace list is not replaced.
        Map<String, Object> trxMap = new HashMap<String, Object>();
        trxMap.put("transactionId", pt.getTransactionId());
        Processed processed = pt.getProcessed();
        trxMap.put("blockNum", processed.getBlockNum());
        trxMap.put("blockTime", processed.getBlockTime());
        EosApiRestClient eosApiRestClient = EosApiClientFactory.newInstance(ChainConfig.gatewayUrl).newRestClient();
        //返回数据转化
        List<ActionTrace> oldActionTraces = processed.getActionTraces();
        List<ActionTrace> newActionTraces = new ArrayList();

        for (ActionTrace actionTrace : oldActionTraces) {
            Act act = actionTrace.getAct();
            if (act.getHexData() == null) {
                Object actData = act.getData();
                act.setHexData(actData + "");
                AbiBinToJson data = eosApiRestClient.abiBinToJson(ChainConfig.ddcContractAndAccount,
                        act.getName(), actData + "");
                act.setData(data.getArgs());
                actionTrace.setAct(act);

            } else {
                List<ActionTrace> inlineTraces = actionTrace.getInlineTraces();
                if (inlineTraces.size() > 0) {
                    newActionTraces.addAll(inlineTraces);
                    actionTrace.setInlineTraces(null);
                }
            }
            newActionTraces.add(actionTrace);
        }
        // Only the account, name and decoded data are kept per trace; other trace fields are
        // dropped.
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        for (ActionTrace actionTrace : newActionTraces) {
            Map<String, Object> map = new HashMap<String, Object>();
            Act act = actionTrace.getAct();
            map.put("actAccount", act.getAccount());
            map.put("actName", act.getName());
            map.put("actData", act.getData());
            mapList.add(map);
        }
        trxMap.put("actionTraces", mapList);
        return trxMap;
    }

    /**
     * 反序列化
     */
    public Map<String, Object> parseTrxResp(PushedTransaction pt, BaseChainConfig baseChainConfig) {
        // BaseChainConfig form of parseTrxResp; the gateway and contract come from its getters.
        Map<String, Object> trxMap = new HashMap<String, Object>();
        trxMap.put("transactionId", pt.getTransactionId());
        Processed processed = pt.getProcessed();
        trxMap.put("blockNum", processed.getBlockNum());
        trxMap.put("blockTime", processed.getBlockTime());
        EosApiRestClient eosApiRestClient = EosApiClientFactory.newInstance(baseChainConfig.getGatewayUrl()).newRestClient();
        //返回数据转化
        List<ActionTrace> oldActionTraces = processed.getActionTraces();
        List<ActionTrace> newActionTraces = new ArrayList();

        for (ActionTrace actionTrace : oldActionTraces) {
            Act act = actionTrace.getAct();
            if (act.getHexData() == null) {
                Object actData = act.getData();
                act.setHexData(actData + "");
                AbiBinToJson data = eosApiRestClient.abiBinToJson(baseChainConfig.getDdcContractAndAccount(),
                        act.getName(), actData + "");
                act.setData(data.getArgs());
                actionTrace.setAct(act);

            } else {
                List<ActionTrace> inlineTraces = actionTrace.getInlineTraces();
                if (inlineTraces.size() > 0) {
                    newActionTraces.addAll(inlineTraces);
                    actionTrace.setInlineTraces(null);
                }
            }
            newActionTraces.add(actionTrace);
        }
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        for (ActionTrace actionTrace : newActionTraces) {
            Map<String, Object> map = new HashMap<String, Object>();
            Act act = actionTrace.getAct();
            map.put("actAccount", act.getAccount());
            map.put("actName", act.getName());
            map.put("actData", act.getData());
            mapList.add(map);
        }
        trxMap.put("actionTraces", mapList);
        return trxMap;
    }

    /**
     * 校验交易,查询当前区块判断
     */
    public Boolean checkTrxId(Map<String, Object> trxMap) {
        // Gives a three-way answer. It returns true if the block named by blockNum lists a
        // transaction whose trx.id equals transactionId, and false if the block was fetched but
        // has no match. It returns null when blockNum is not positive, the id is blank, or
        // getBlock failed. The map is expected in parseTrxResp's shape: a missing key throws
        // NullPointerException and a non-numeric blockNum throws NumberFormatException.
        int blockNum = Integer.parseInt(trxMap.get("blockNum").toString());
        String trxId = trxMap.get("transactionId").toString();
        if (blockNum <= 0 || StrUtil.isBlank(trxId)) {
            return null;
        }
        GetBlockResponse blockResponse = getInstance().getBlock(Integer.toString(blockNum));
        if (blockResponse != null) {
            List<Map> transactions = blockResponse.getTransactions();
            if (transactions != null && transactions.size() > 0) {
                for (Map map : transactions) {
                    Object trxValue = map.get("trx");
                    // Entries whose trx value is not a map carry no id to compare and are skipped.
                    Map<String, Object> trx = trxValue instanceof Map ? (Map<String, Object>) trxValue : null;
                    if (trx != null) {
                        String id = (String) trx.get("id");
                        // Ids are compared as exact, case-sensitive strings.
                        if (trxId.equals(id)) {
                            return true;
                        }
                    }
                }
            }
            // Reached for an empty or absent transaction list as well as for no match.
            return false;
        }
        return null;
    }

    /**
     * 校验交易,查询当前区块判断
     */
    public Boolean checkTrxId(Map<String, Object> trxMap, BaseChainConfig baseChainConfig) {
        // Same check, against the gateway from baseChainConfig.
        int blockNum = Integer.parseInt(trxMap.get("blockNum").toString());
        String trxId = trxMap.get("transactionId").toString();
        if (blockNum <= 0 || StrUtil.isBlank(trxId)) {
            return null;
        }
        GetBlockResponse blockResponse = getInstance().getBlock(Integer.toString(blockNum), baseChainConfig.getGatewayUrl());
        if (blockResponse != null) {
            List<Map> transactions = blockResponse.getTransactions();
            if (transactions != null && transactions.size() > 0) {
                for (Map map : transactions) {
                    Object trxValue = map.get("trx");
                    Map<String, Object> trx = trxValue instanceof Map ? (Map<String, Object>) trxValue : null;
                    if (trx != null) {
                        String id = (String) trx.get("id");
                        if (trxId.equals(id)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return null;
    }

}
