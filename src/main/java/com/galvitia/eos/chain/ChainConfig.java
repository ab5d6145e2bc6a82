/*
 * Process-wide mutable defaults for gateway, block gateway, API key, signing key, contract and
 * permission, plus fixed names of contract tables and actions. ChainUtil and ChainClient read the
 * public static fields directly, and every BaseChainConfig getter falls back to them, so they
 * should be set before the first chain call. ChainClient in particular captures gatewayUrl only
 * once, at class load.
 */
package com.galvitia.eos.chain;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 基础链对接配置
 * 1、指定gatewayUrl网关
 * 2、指定gatewayApiKey
 * 3、指定调用网关使用的账户私钥pk
 * 4、指定网关使用的账户权限
 * 5、合约账户
 */
public class ChainConfig {

    public static String gatewayUrl;
    /**
     * Read by ChainUtil.getTraceBlock, which uses gatewayUrl instead while this stays null.
     */
    public static String blockGatewayUrl;
    public static String gatewayApiKey;

    /**
     * Fallback private key for BaseChainConfig.getPk, which pushTransaction2 passes to sign when
     * no SignEventListener is given.
     */
    public static String pk;
    /**
     * Passed as the code argument to abiJsonToBin and abiBinToJson when encoding action parameters
     * and decoding action data.
     */
    public static String ddcContractAndAccount;//contract:account

    /**
     * The default for every BaseChainConfig that sets no permission of its own.
     */
    public static String permission = "active";

    //日志级别
    public static HttpLoggingInterceptor.Level lever = HttpLoggingInterceptor.Level.NONE;


    //系统
    public static final String permethodsTable = "permethods";
    public static final String permaccountsTable = "permaccounts";
    public static final String feeaccountsTable = "feeaccounts";
    public static final String feerulesTable = "feerules";

    //ERC721
    public static final String s21infoTable = "s21info";
    public static final String s21balanceTable = "s21balance";
    public static final String s21accountTable = "s21account";
    public static final String s21ddcapprTable = "s21ddcappr";
    public static final String s21userapprTable = "s21userappr";
    //ERC1155
    public static final String t1155infoTable = "1155info";
    public static final String t1155accountTable = "1155account";
    public static final String t1155userapprTable = "1155userappr";
    //租赁
    public static final String rentinfoTable = "rentinfo";
    public static final String ercglobalTable = "ercglobal";
    public static final String permglobalTable = "permglobal";
    public static final String rentglobalTable = "rentglobal";
    public static final String feeglobalTable = "feeglobal";
    public static final String permapprsTable = "permapprs";
    //公共
    public static final String metauserinfoTable = "metauserinfo";
    public static final String metainitinfoTable = "metainitinfo";
    public static final String extradataTable = "extradata";
    public static final String ccinitglobalTable = "ccinitglobal";

    //基础
    public static final String FUNCTION_FREEZE = "freeze";
    /**
     * The FUNCTION_ values are action names of the kind pushTransaction2 takes as funcName, where
     * the same string both selects the ABI entry for encoding and names the action.
     */
    public static final String FUNCTION_UNFREEZE = "unfreeze";
    public static final String FUNCTION_APPROVALALL = "approvalall";
    public static final String FUNCTION_APPROVE = "approve";

    public static final String FUNCTION_BURN = "burn";
    public static final String FUNCTION_MINT = "mint";
    public static final String FUNCTION_SETURI = "seturi";
    public static final String FUNCTION_TRANSFER = "transfer";
    public static final String FUNCTION_MINTBATCH = "mintbatch";

    public static final String FUNCTION_BATCHTRANS = "batchtrans";
    public static final String FUNCTION_BURNBATCH = "burnbatch";
    //租赁
    public static final String FUNCTION_SETUSER = "setuser";

    /**
     * Only the logging level has a getter; the other settings are read straight from the public
     * fields.
     */
    public static HttpLoggingInterceptor.Level getLever() {
        return lever;
    }

    public static void setLever(HttpLoggingInterceptor.Level lever) {
        ChainConfig.lever = lever;
    }

    /**
     * Setters replace shared static state, affecting every caller and every BaseChainConfig that
     * leaves that item null.
     */
    public static void setGatewayUrl(String gatewayUrl) {
        ChainConfig.gatewayUrl = gatewayUrl;
    }


    public static void setGatewayApiKey(String gatewayApiKey) {
        ChainConfig.gatewayApiKey = gatewayApiKey;
    }

    public static void setPk(String pk) {
        ChainConfig.pk = pk;
    }

    public static void setDdcContractAndAccount(String ddcContractAndAccount) {
        ChainConfig.ddcContractAndAccount = ddcContractAndAccount;
    }

    public static void setPermission(String permission) {
        ChainConfig.permission = permission;
    }

    public static void setBlockGatewayUrl(String blockGatewayUrl) {
        ChainConfig.blockGatewayUrl = blockGatewayUrl;
    }
}
