/*
 * Builds the SHA-256 hex hashes that meta-transaction signatures are computed over. getSeparator
 * derives a per-contract domain separator from a contract name, chain id and contract address.
 * getDigest combines that separator with the hash of a parameter string to give the value to be
 * signed. The string constants hold the contract names and the typed signature text of each meta
 * action. chainId is shared, mutable static state set through setChainId, and getSeparator does
 * not read it but takes its chain id as an argument.
 */
package com.galvitia.eos.chain;

import cn.hutool.crypto.digest.DigestUtil;

public class MetaTrxConfig {

    // 合约名称
    public static final String DDC721_NAME = "DDC721";
    public static final String DDC1155_NAME = "DDC1155";

    // 链Id，用于计算签名的时候使用
    public static String chainId;

    /**
     * Joined as the four-character text "0x19", not as one byte, and placed first in the digest
     * input.
     */
    public static final String DIGEST_PART_ONE = "0x19";

    public static final String DIGEST_PART_TWO = "0x01";

    // EIP712的domain类型
    public static final String EIP712_DOMAIN = "EIP712Domain(string name,string version,string chainId,string verifyingContract)";

    // 元交易 mint
    public static final String META_SAFE_MINT = "metamint(name sender,name from,name to,uint64_t amount,std::string ddc_uri,uint64_t business_type,std::string memo,uint64_t nonce,uint64_t deadline,signature signature)";
    public static final String META_SAFE_MINT_BATCH = "metamintbatc(name sender,name from,name to,std::vector<uint64_t> amounts,std::vector<std::string> ddc_uris,uint64_t business_type,std::string memo,uint64_t nonce,uint64_t deadline,signature signature)";

    // 元交易 转账
    public static final String META_SAFE_TRANSFER_FROM = "metatransfer(name sender,name from,name to,uint64_t ddc_id,uint64_t amount,std::string memo,uint64_t business_type,uint64_t nonce,uint64_t deadline,signature signature)";
    public static final String META_SAFE_BATCH_TRANSFER_FROM = "metatransbat(name sender,name from,name to,std::vector<uint64_t> ddc_ids,std::vector<uint64_t> amounts,std::string memo,uint64_t business_type,uint64_t nonce,uint64_t deadline,signature signature)";

    // 元交易 销毁
    public static final String META_BURN = "metaburn(name sender,name owner,uint64_t ddc_id,uint64_t business_type,uint64_t nonce,uint64_t deadline,signature signature)";
    public static final String META_BURN_BATCH = "metaburnbatc(name sender,name owner,std::vector<uint64_t> ddc_ids,uint64_t business_type,uint64_t nonce,uint64_t deadline,signature signature)";

    // 计算domain separator
    public static String getSeparator(String ddcName,String chainId,String contractAddress){

        // 获得domainType的hash
        String domainTypeHash = DigestUtil.sha256Hex(EIP712_DOMAIN);
        // 获得name的hash
        String nameHash = DigestUtil.sha256Hex(ddcName);
        // 版本固定为2.0
        String versionHash = DigestUtil.sha256Hex("2.0");
        // The order is domain type, name, version, chain id, address, with no separators between
        // them, so changing the order changes every separator; chainId and contractAddress go in
        // raw, not hashed.
        StringBuilder sb = new StringBuilder();
        sb.append(domainTypeHash);
        sb.append(nameHash);
        sb.append(versionHash);
        sb.append(chainId);
        sb.append(contractAddress);
        // Returns 64 lowercase hex characters, which getDigest takes as its separator.
        return DigestUtil.sha256Hex(sb.toString());
    }

    // 计算Digest
    public static String getDigest(String parameters,String separator){
        // 获得parameters的hash
        String parametersDigest = DigestUtil.sha256Hex(parameters);
        // 把上述数据连接起来
        String digest = DIGEST_PART_ONE + DIGEST_PART_TWO + separator + parametersDigest;
        // With a 64-character separator, the hashed text is 4 + 4 + 64 + 64 = 136 characters, and
        // the result is again 64 hex characters.
        return DigestUtil.sha256Hex(digest);
    }

    public static String getChainId() {
        return chainId;
    }

    /**
     * Static and unsynchronized, so one value is shared by every caller in the JVM.
     */
    public static void setChainId(String chainId) {
        MetaTrxConfig.chainId = chainId;
    }
}
