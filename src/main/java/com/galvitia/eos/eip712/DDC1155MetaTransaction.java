/*
 * Builds digests for meta-transactions on an id-and-amount token contract. Each method takes the
 * SHA-256 hex of a fixed operation string and appends the call's fields after it in a fixed order,
 * with no delimiters. It also appends the ERC1155 business code. The resulting string and a
 * separator, built from the contract name, the configured chain id and the contract account, go to
 * MetaTrxConfig.getDigest. The methods keep no instance state and read only static config. A
 * caller gets a digest, turns it into bytes, then passes them to generateSignature.
 */
package com.galvitia.eos.eip712;

import cn.hutool.crypto.digest.DigestUtil;

import com.galvitia.eos.chain.ChainConfig;
import com.galvitia.eos.chain.MetaTrxConfig;
import com.galvitia.eos.enums.BusinessTypeEnum;

import io.jafka.jeos.util.KeyUtil;

import java.math.BigInteger;
import java.util.List;

public class DDC1155MetaTransaction {

    /**
     * Fields are appended in this order: operation hash, sender, from, to, amount, URI, business
     * code, memo, nonce, deadline. Moving any field changes the digest.
     */
    public String getSafeMintDigest(String sender, String from, String to, BigInteger amount, String ddcURI, String memo, BigInteger nonce, BigInteger deadline) {
        // Hex SHA-256 of the fixed operation string, so each operation kind starts its preimage
        // with a different 64-character prefix.
        String hash = DigestUtil.sha256Hex(MetaTrxConfig.META_SAFE_MINT);

        StringBuilder sb = new StringBuilder();
        sb.append(hash);
        sb.append(sender);
        sb.append(from);
        sb.append(to);
        // A BigInteger appends in decimal form, so an amount of 10 adds "10". A null String
        // argument such as memo or URI appends the text "null" instead of failing.
        sb.append(amount);
        sb.append(ddcURI);
        sb.append(BusinessTypeEnum.ERC1155.getCode());
        sb.append(memo);
        sb.append(nonce);
        sb.append(deadline);

        // The separator comes from static config as well as the contract name, so the digest
        // depends on that config and not only on the arguments.
        String separator = MetaTrxConfig.getSeparator(MetaTrxConfig.DDC1155_NAME, MetaTrxConfig.getChainId(), ChainConfig.ddcContractAndAccount);
        return MetaTrxConfig.getDigest(sb.toString(), separator);
    }

    /**
     * Each list is flattened by appending its elements with no delimiter, so amounts [5, 10]
     * contribute "510". An empty list contributes nothing, and a null list throws
     * NullPointerException in its loop.
     */
    public String getSafeMintBatchDigest(String sender, String from, String to, List<BigInteger> amounts, List<String> ddcURIs, String memo, BigInteger nonce, BigInteger deadline) {
        String hash = DigestUtil.sha256Hex(MetaTrxConfig.META_SAFE_MINT_BATCH);

        StringBuilder sbAmounts = new StringBuilder();
        for (BigInteger amount : amounts) {
            sbAmounts.append(amount);
        }

        StringBuilder sbDDCURIs = new StringBuilder();
        for (String ddcURI : ddcURIs) {
            sbDDCURIs.append(ddcURI);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(hash);
        sb.append(sender);
        sb.append(from);
        sb.append(to);
        sb.append(sbAmounts);
        sb.append(sbDDCURIs);
        sb.append(BusinessTypeEnum.ERC1155.getCode());
        sb.append(memo);
        sb.append(nonce);
        sb.append(deadline);

        String separator = MetaTrxConfig.getSeparator(MetaTrxConfig.DDC1155_NAME, MetaTrxConfig.getChainId(), ChainConfig.ddcContractAndAccount);
        return MetaTrxConfig.getDigest(sb.toString(), separator);
    }

    /**
     * Here memo comes before the business code, the reverse of the mint layout.
     */
    public String getSafeTransferFromDigest(String sender, String from, String to, BigInteger ddcId, BigInteger amount, String memo, BigInteger nonce, BigInteger deadline) {
        String hash = DigestUtil.sha256Hex(MetaTrxConfig.META_SAFE_TRANSFER_FROM);
        StringBuilder sb = new StringBuilder();
        sb.append(hash);
        sb.append(sender);
        sb.append(from);
        sb.append(to);
        sb.append(ddcId);
        sb.append(amount);
        sb.append(memo);
        sb.append(BusinessTypeEnum.ERC1155.getCode());
        sb.append(nonce);
        sb.append(deadline);
        String separator = MetaTrxConfig.getSeparator(MetaTrxConfig.DDC1155_NAME, MetaTrxConfig.getChainId(), ChainConfig.ddcContractAndAccount);
        return MetaTrxConfig.getDigest(sb.toString(), separator);
    }

    /**
     * All ids are appended before all amounts, not interleaved: ids [1, 2] with amounts [3, 4]
     * give "12" then "34".
     */
    public String getSafeBatchTransferFromDigest(String sender, String from, String to, List<BigInteger> ddcIds, List<BigInteger> amounts, String memo, BigInteger nonce, BigInteger deadline) {
        String hash = DigestUtil.sha256Hex(MetaTrxConfig.META_SAFE_BATCH_TRANSFER_FROM);

        StringBuilder sbDDCIDs = new StringBuilder();
        for (BigInteger ddcId : ddcIds) {
            sbDDCIDs.append(ddcId);
        }

        StringBuilder sbAmounts = new StringBuilder();
        for (BigInteger amount : amounts) {
            sbAmounts.append(amount);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(hash);
        sb.append(sender);
        sb.append(from);
        sb.append(to);
        sb.append(sbDDCIDs);
        sb.append(sbAmounts);
        sb.append(memo);
        sb.append(BusinessTypeEnum.ERC1155.getCode());
        sb.append(nonce);
        sb.append(deadline);

        String separator = MetaTrxConfig.getSeparator(MetaTrxConfig.DDC1155_NAME, MetaTrxConfig.getChainId(), ChainConfig.ddcContractAndAccount);
        return MetaTrxConfig.getDigest(sb.toString(), separator);
    }

    /**
     * The burn preimage is operation hash, sender, owner, id, business code, nonce and deadline,
     * with no memo or amount.
     */
    public String getBurnDigest(String sender, String owner, BigInteger ddcId, BigInteger nonce, BigInteger deadline) {
        String hash = DigestUtil.sha256Hex(MetaTrxConfig.META_BURN);

        StringBuilder sb = new StringBuilder();
        sb.append(hash);
        sb.append(sender);
        sb.append(owner);
        sb.append(ddcId);
        sb.append(BusinessTypeEnum.ERC1155.getCode());
        sb.append(nonce);
        sb.append(deadline);

        String separator = MetaTrxConfig.getSeparator(MetaTrxConfig.DDC1155_NAME, MetaTrxConfig.getChainId(), ChainConfig.ddcContractAndAccount);
        return MetaTrxConfig.getDigest(sb.toString(), separator);
    }

    public String getBurnBatchDigest(String sender, String owner, List<BigInteger> ddcIds, BigInteger nonce, BigInteger deadline) {
        String hash = DigestUtil.sha256Hex(MetaTrxConfig.META_BURN_BATCH);

        StringBuilder sbDDCIDs = new StringBuilder();
        for (BigInteger ddcId : ddcIds) {
            sbDDCIDs.append(ddcId);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(hash);
        sb.append(sender);
        sb.append(owner);
        sb.append(sbDDCIDs);
        sb.append(BusinessTypeEnum.ERC1155.getCode());
        sb.append(nonce);
        sb.append(deadline);

        String separator = MetaTrxConfig.getSeparator(MetaTrxConfig.DDC1155_NAME, MetaTrxConfig.getChainId(), ChainConfig.ddcContractAndAccount);
        return MetaTrxConfig.getDigest(sb.toString(), separator);
    }

    /**
     * Signs raw digest bytes with the given private key through KeyUtil.signHash. The String
     * digests above must be converted to bytes by the caller first.
     */
    public String generateSignature(String privateKey, byte[] digest) {
        return KeyUtil.signHash(privateKey, digest);
    }
}
