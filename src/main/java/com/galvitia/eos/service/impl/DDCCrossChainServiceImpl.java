/*
 * Builds and pushes DDC contract actions for cross-chain setup, transfers, status updates and
 * header checks, and decodes a finished cross-chain transfer into a CrossChainTransferEventInfo.
 * Each write method screens the sender, fills a parameter map keyed by the contract's field names,
 * and passes it to pushTransaction, which authorizes the sender with the configured permission.
 * getTransferEvent reads a transaction's action traces and the global cross-chain table, then
 * calls deserializeTxArgs. That method walks the txData ints with NextVarUint, bytes2BigInt,
 * ParsingBytesToCharacters, ParsingBytesTo16 and bytes2hexFirst, carrying a running offset from
 * one read to the next.
 */
package com.galvitia.eos.service.impl;

import client.EosApiRestClient;
import client.domain.common.ActionTrace;
import client.domain.response.chain.transaction.PushedTransaction;
import client.domain.response.history.transaction.Transaction;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONUtil;

import com.galvitia.eos.chain.BaseChainConfig;
import com.galvitia.eos.chain.ChainClient;
import com.galvitia.eos.chain.ChainConfig;
import com.galvitia.eos.chain.ChainUtil;
import com.galvitia.eos.chain.vo.TableRows;
import com.galvitia.eos.chain.vo.TableRowsReq;
import com.galvitia.eos.dto.CrossChainTransferEventInfo;
import com.galvitia.eos.listener.SignEventListener;
import com.galvitia.eos.service.DDCCrossChainService;
import com.galvitia.eos.utils.CheckUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.block.eosiojava.models.rpcProvider.Authorization;

public class DDCCrossChainServiceImpl extends BaseService implements DDCCrossChainService {
    /**
     * The no-argument and listener-only constructors build a fresh default BaseChainConfig; config
     * and listener go to BaseService, and this class reads them back as the inherited
     * baseChainConfig and signEventListener.
     */
    public DDCCrossChainServiceImpl() {
        super(new BaseChainConfig());
    }

    public DDCCrossChainServiceImpl(BaseChainConfig baseChainConfig) {
        super(baseChainConfig);
    }

    public DDCCrossChainServiceImpl(SignEventListener signEventListener) {
        super(new BaseChainConfig(), signEventListener);
    }

    public DDCCrossChainServiceImpl(BaseChainConfig baseChainConfig, SignEventListener signEventListener) {
        super(baseChainConfig, signEventListener);
    }

    @Override
    public PushedTransaction crossInit(String sender, String ccmAccount, String activePerm, BigInteger fromChainID) {
        // When CheckUtil.isSender(sender) is true the method returns null and pushes nothing;
        // every write method in this class opens with this same check.
        if(CheckUtil.isSender(sender)){
            return null;
        }
        // Keys are sent as the action's field names, so their spelling must match the contract
        // exactly.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("ccmAccount", ccmAccount);
        parameters.put("activePerm", activePerm);
        parameters.put("fromChainID", fromChainID);
        return pushTransaction("crossinit",parameters,sender);
    }

    @Override
    public PushedTransaction upddcType(String sender, BigInteger chainID, BigInteger erc721, BigInteger erc1155) {
        if(CheckUtil.isSender(sender)){
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("chainID", chainID);
        // The upper-case ERC721 and ERC1155 keys differ in style from the other actions' keys but
        // must stay as written to match the action's fields.
        parameters.put("ERC721", erc721);
        parameters.put("ERC1155", erc1155);
        return pushTransaction("upddctype",parameters,sender);
    }

    @Override
    public PushedTransaction setCSwitcher(String sender, boolean crossChainSwitch) {
        if(CheckUtil.isSender(sender)){
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        // The switch travels as a plain boolean under is_crosschain_open.
        parameters.put("is_crosschain_open", crossChainSwitch);
        return pushTransaction("setcswitcher",parameters,sender);
    }

    @Override
    public PushedTransaction crossTrans(String sender, BigInteger businessType, int[] signer, int[] to, BigInteger ddcId, String memo, BigInteger toChainId, int[] toCrossChainAddr, String funcName) {
        if(CheckUtil.isSender(sender)){
            return null;
        }
        // The memo is sent under the key data, and signer, to and toCrossChainAddr go in as int
        // arrays; the map is pre-sized at 16 for its nine entries.
        Map<String, Object> parameters = new HashMap<>(16);
        parameters.put("sender", sender);
        parameters.put("business_type", businessType);
        parameters.put("signer", signer);
        parameters.put("to", to);
        parameters.put("ddc_id", ddcId);
        parameters.put("data", memo);
        parameters.put("to_chain_id", toChainId);
        parameters.put("to_crosschain_addr", toCrossChainAddr);
        parameters.put("func_name", funcName);

        System.out.println(parameters);
        return pushTransaction("crosstrans",parameters,sender);
    }

    @Override
    public PushedTransaction upDCCStatus(String sender, BigInteger ddcId, BigInteger businessType, BigInteger status) {
        if(CheckUtil.isSender(sender)){
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        parameters.put("ddc_id", ddcId);
        parameters.put("business_type", businessType);
        parameters.put("status", status);
        return pushTransaction("updccstatus",parameters,sender);
    }

    @Override
    public PushedTransaction initGenBlock(String sender, int[] rawHeader, int[] pubKeyList) {
        if(CheckUtil.isSender(sender)){
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        // Header and key arguments are handed over as int arrays under camelCase keys, unlike the
        // snake_case keys of crosstrans.
        parameters.put("sender", sender);
        parameters.put("rawHeader", rawHeader);
        parameters.put("pubKeyList", pubKeyList);
        return pushTransaction("initgenblock",parameters,sender);
    }

    @Override
    public PushedTransaction chBookKeeper(String sender, int[] rawHeader, int[] pubKeyList, int[] sigList) {
        if(CheckUtil.isSender(sender)){
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        parameters.put("rawHeader", rawHeader);
        parameters.put("pubKeyList", pubKeyList);
        parameters.put("sigList", sigList);
        // chbookkeeper sends the same header and key fields as initgenblock plus the signature
        // list.
        return pushTransaction("chbookkeeper",parameters,sender);
    }

    @Override
    public PushedTransaction verifyexetx(String sender, int[] proof, int[] rawHeader, int[] headerProof, int[] curRawHeader, int[] headerSig) {
        if(CheckUtil.isSender(sender)){
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        parameters.put("proof", proof);
        parameters.put("rawHeader", rawHeader);
        parameters.put("headerProof", headerProof);
        parameters.put("curRawHeader", curRawHeader);
        parameters.put("headerSig", headerSig);
        // All five proof and header arrays are pushed unchanged; nothing here checks their lengths
        // or contents.
        return pushTransaction("verifyexetx",parameters,sender);
    }

    @Override
    public CrossChainTransferEventInfo getTransferEvent(String txId) {
        // The trace list must hold at least five entries, because indices 0 to 4 are read below;
        // with fewer, List.get throws.
        EosApiRestClient apiClient=ChainClient.getEosApiRestClient();
        Transaction transaction=apiClient.getTransaction(txId);
        List<ActionTrace> tracesList=transaction.getTraces();

        // The source chain id comes from the first row of the global cross-chain table, named
        // through the static ChainConfig fields rather than baseChainConfig; an empty table makes
        // get(0) throw.
        TableRowsReq tableRowsReq=new TableRowsReq(ChainConfig.ddcContractAndAccount,
                ChainConfig.ccinitglobalTable,ChainConfig.ddcContractAndAccount);
        TableRows rows=ChainUtil.getInstance().getTableRows(tableRowsReq);
        int fromChainId=Integer.parseInt(rows.getRows().get(0).get("fromChainID").toString());

        // Traces are picked by position, not by action name: trace 0 gives to_chain_id and
        // to_crosschain_addr, trace 2 the fee, trace 3 the encoded txData and trace 4 the caller.
        Map<String,Object> data0Map=JSONUtil.parseObj(tracesList.get(0).getAct().getData());

        Map<String,Object> data1Map=JSONUtil.parseObj(tracesList.get(1).getAct().getData());
        Map<String,Object> data2Map=JSONUtil.parseObj(tracesList.get(2).getAct().getData());
        Map<String,Object> data3Map=JSONUtil.parseObj(tracesList.get(3).getAct().getData());
        Map<String,Object> data4Map=JSONUtil.parseObj(tracesList.get(4).getAct().getData()) ;
        Object txData=data3Map.get("txData");
        // txData arrives as a JSON array of numbers and is decoded purely by position in
        // deserializeTxArgs.
        JSONArray txDataArray =JSONUtil.parseArray(txData);
        CrossChainTransferEventInfo chainTransferEventInfo=deserializeTxArgs(txDataArray);
        chainTransferEventInfo.setFromChainID(BigInteger.valueOf(fromChainId));
        // to_chain_id is parsed through Integer, so a value outside the int range throws
        // NumberFormatException.
        chainTransferEventInfo.setToChainID(BigInteger.valueOf(Integer.valueOf(data0Map.get("to_chain_id").toString())));
        chainTransferEventInfo.setFromCCAddr(data4Map.get("caller").toString());
        // The fee text loses its last four characters, is scaled by 10000 and is rounded to the
        // nearest unit. For example, "1.5000 ABC" keeps "1.5000", which gives 15000.
        String fee=data2Map.get("fee").toString();
        Double scaledFee=Double.valueOf(fee.substring(0,fee.length()-4))*10000;
        chainTransferEventInfo.setCrossChainFee(BigInteger.valueOf(Math.round(scaledFee)));
        Object toCAddr=data0Map.get("to_crosschain_addr");
        JSONArray json=JSONUtil.parseArray(toCAddr);
        // The destination address ints become a lowercase 0x-prefixed hex string, two digits per
        // element.
        chainTransferEventInfo.setToCCAddr(bytes2hexFirst(json.toBean(int[].class)));
        return  chainTransferEventInfo;
    }


    private PushedTransaction pushTransaction(String funcName, Map<String, Object> parameters) {
        return pushTransaction(funcName, parameters, baseChainConfig.getDdcContractAndAccount());
    }

    /**
     * Builds one authorization of sender plus the configured permission and pushes action funcName
     * on the DDC contract account, handing the config, the parameter map and the listener to
     * ChainUtil.pushTransaction2.
     */
    private PushedTransaction pushTransaction(String funcName, Map<String, Object> parameters, String sender) {
        List<Authorization> authorizations = new ArrayList<>();
        authorizations.add(new Authorization(sender,baseChainConfig.getPermission()));
        return ChainUtil.getInstance().pushTransaction2(baseChainConfig.getDdcContractAndAccount(), funcName,baseChainConfig, authorizations, parameters,signEventListener);
    }

    // 从txData字节数组中解析跨链转移参数
    public static CrossChainTransferEventInfo deserializeTxArgs(JSONArray json){
        CrossChainTransferEventInfo chainTransferEventInfo = new CrossChainTransferEventInfo();
       // Order read: crossChainId (8 bytes in a 32-wide slot), a length-prefixed UTF-8 operator,
       // one ddcType element, length-prefixed signer and to as hex, ddcId and amount (each 8 bytes
       // in a 32-wide slot), then a length-prefixed UTF-8 URI.
       int off=0;
        int[] b = json.toBean(int[].class);
        // Only the first 8 of the 32 slot elements are read, so a slot starting 5,0,0,0,0,0,0,0
        // gives id 5.
        int crossChainId=bytes2BigInt(b,8,off);
        off+=32;
        chainTransferEventInfo.setCrossChainId(BigInteger.valueOf(crossChainId));
        Map mapResult = ParsingBytesToCharacters(b,off);
        String from = mapResult.get("result").toString();
        chainTransferEventInfo.setOperator(from);
        // NextVarUint reports off as the data start and len as the data length, so their sum is
        // the index just past the string; a prefix 3 at index 32 gives off 33, len 3, next read at
        // 36.
        off = Integer.valueOf(mapResult.get("len").toString()) + Integer.valueOf(mapResult.get("off").toString());
        // ddcType is one raw element with no length prefix, hence the single-step advance.
        int ddcType=b[off];
        off++;
        chainTransferEventInfo.setDdcType(BigInteger.valueOf(ddcType));
        mapResult = ParsingBytesTo16(b,off);
        String signer = mapResult.get("result").toString();
        off = Integer.valueOf(mapResult.get("len").toString()) + Integer.valueOf(mapResult.get("off").toString());
        chainTransferEventInfo.setSigner(signer);
        mapResult = ParsingBytesTo16(b,off);
        String to = mapResult.get("result").toString();
        off = Integer.valueOf(mapResult.get("len").toString()) + Integer.valueOf(mapResult.get("off").toString());
        chainTransferEventInfo.setTo(to);
        int ddcId=bytes2BigInt(b,8,off);
        off += 32;
        chainTransferEventInfo.setDdcId(BigInteger.valueOf(ddcId));
        int amount = bytes2BigInt(b,8, off);
        off += 32;
        chainTransferEventInfo.setAmount(BigInteger.valueOf(amount));
        // The URI is the last field, so off is not advanced after it.
        mapResult = ParsingBytesToCharacters(b,off);
        String ddcURI = mapResult.get("result").toString();
        chainTransferEventInfo.setDdcURI(ddcURI);
        return chainTransferEventInfo;

    }

    /**
     * Copies len ints from off and combines them little-endian; the copy makes arraycopy throw
     * when the range runs past the array end. Since Java takes an int shift modulo 32, (i + 8 <<
     * 3) puts element i at bit 8 * (i % 4): {0x34, 0x12} with len 2 gives 0x1234. The first
     * element is not masked with 0xFF.
     */
    public static int bytes2BigInt(int[] bytes,int len,int off){
        int result=0;
        int[] tempby=new int[len];
        System.arraycopy(bytes,off,tempby,0,len);
        for ( int i = 0; i < len; i++) {
            result |= (i == 0 ? tempby[i] : tempby[i] & 0xFF) << (i + 8 << 3);
        }
        return result;
    }

    /**
     * Returns the NextVarUint map with result added, so callers get len, the data start off and
     * the decoded text from one map.
     */
    public static Map ParsingBytesToCharacters(int[] bytes,int off){
        Map map = NextVarUint(bytes,off);
        int len = Integer.parseInt(map.get("len").toString());
        off = Integer.parseInt(map.get("off").toString());
        // The ints are the text's UTF-8 bytes.
        byte[] tempby=new byte[len];
        for (int i = 0; i < len; i++) {
            tempby[i] = (byte) bytes[off + i];
        }
        map.put("result", new String(tempby, StandardCharsets.UTF_8));
        return map;
    }

    /**
     * Same as ParsingBytesToCharacters but renders the data as hex: {2, 0x0a, 0xff} at off 0 gives
     * len 2, off 1 and result "0x0aff".
     */
    public static Map ParsingBytesTo16(int[] bytes,int off){
        Map map = NextVarUint(bytes,off);
        int len = Integer.parseInt(map.get("len").toString());
        off = Integer.parseInt(map.get("off").toString());
        int[] tempby=new int[len];
        System.arraycopy(bytes,off,tempby,0,len);
        map.put("result", bytes2hexFirst(tempby));
        return map;
    }

    /**
     * The returned off is the index of the first data element after the length prefix, not the end
     * of the data; callers add len themselves.
     */
    public static Map NextVarUint(int[] bytes,int off){
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        int len = bytes[off];
        switch (len) {
            // 0xfd, 0xfe and 0xff announce a 2, 4 or 8-byte length after the prefix byte; the
            // data follows that length.
            case 0xfd:
                // For example 0xfd, 0x00, 0x01 reads the two length elements little-endian, giving
                // len 256 and moving off forward by 3.
                len = bytes2BigInt(bytes,2,off + 1);
                off += 3;
                break;
            case 0xfe:
                len = bytes2BigInt(bytes,4,off + 1);
                off += 5;
                break;
            case 0xff:
                len = bytes2BigInt(bytes,8,off + 1);
                off += 9;
                break;
            default:
                // Any prefix below 0xfd is the length itself: bytes[off] = 5 gives len 5 and off +
                // 1.
                len = bytes2BigInt(bytes,1,off);
                off += 1;
                break;
        }
        result.put("len",len);
        result.put("off",off);
        return result;
    }
    /**
     * Each int contributes only its low 8 bits; {10, 255} gives "0x0aff", and an empty array gives
     * just "0x".
     */
    public static String bytes2hexFirst(int[] bytes) {
        final String HEX = "0123456789abcdef";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // 将字节数组中每个字节拆解成2位16进制整数
        for (int b: bytes) {
            sb.append(HEX.charAt((b >> 4) & (0x0f)));//高4位
            sb.append(HEX.charAt(b & (0x0f)));//低4位
        }
        return "0x" + sb;
    }
}
