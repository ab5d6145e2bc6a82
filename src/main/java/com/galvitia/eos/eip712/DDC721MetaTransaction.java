/*
 * Builds meta-transaction digests for single-copy tokens the same way as the id-and-amount
 * builder. It starts with a SHA-256 hex of a fixed operation string, then appends the fields with
 * no delimiters and the ERC721 business code. A separator from the DDC721 contract name, chain id
 * and contract account goes to MetaTrxConfig.getDigest with that string. Where the other builder
 * takes an amount, this one inserts the constant "1", keeping the same preimage layout.
 * generateSignature signs the caller's byte form of a digest.
 */
package com.galvitia.eos.eip712;

import cn.hutool.crypto.digest.DigestUtil;

import com.galvitia.eos.chain.ChainConfig;
import com.galvitia.eos.chain.MetaTrxConfig;
import com.galvitia.eos.enums.BusinessTypeEnum;

import io.jafka.jeos.util.KeyUtil;

import java.math.BigInteger;
import java.util.List;

public class DDC721MetaTransaction {
    /**
     * Fixed amount used in every amount slot. It is a String, so it appends as "1".
     */
    private final String amount = "1";

    public String getSafeMintDigest(String sender, String from, String to, String ddcURI, String memo, BigInteger nonce, BigInteger deadline) {
        String hash = DigestUtil.sha256Hex(MetaTrxConfig.META_SAFE_MINT);

        StringBuilder sb = new StringBuilder();
        sb.append(hash);
        sb.append(sender);
        sb.append(from);
        sb.append(to);
        sb.append(this.amount);
        sb.append(ddcURI);
        sb.append(BusinessTypeEnum.ERC721.getCode());
        sb.append(memo);
        sb.append(nonce);
        sb.append(deadline);

        String separator = MetaTrxConfig.getSeparator(MetaTrxConfig.DDC721_NAME, MetaTrxConfig.getChainId(), ChainConfig.ddcContractAndAccount);
        return MetaTrxConfig.getDigest(sb.toString(), separator);
    }

    public String getSafeMintBatchDigest(String sender, String from, String to, List<String> ddcURIs, String memo, BigInteger nonce, BigInteger deadline) {
        String hash = DigestUtil.sha256Hex(MetaTrxConfig.META_SAFE_MINT_BATCH);

        StringBuilder sbAmounts = new StringBuilder();
        StringBuilder sbDDCURIs = new StringBuilder();
        for (String ddcURI : ddcURIs) {
            sbDDCURIs.append(ddcURI);
            // One "1" is appended per URI, keeping amount and URI counts equal: three URIs give
            // amounts "111".
            sbAmounts.append(this.amount);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(hash);
        sb.append(sender);
        sb.append(from);
        sb.append(to);
        sb.append(sbAmounts);
        sb.append(sbDDCURIs);
        sb.append(BusinessTypeEnum.ERC721.getCode());
        sb.append(memo);
        sb.append(nonce);
        sb.append(deadline);

        String separator = MetaTrxConfig.getSeparator(MetaTrxConfig.DDC721_NAME, MetaTrxConfig.getChainId(), ChainConfig.ddcContractAndAccount);
        return MetaTrxConfig.getDigest(sb.toString(), separator);
    }

    /**
     * The amount slot follows the id, and memo comes before the business code, as in the transfer
     * layout.
     */
    public String getSafeTransferFromDigest(String sender, String from, String to, BigInteger ddcId, String memo, BigInteger nonce, BigInteger deadline) {
        String hash = DigestUtil.sha256Hex(MetaTrxConfig.META_SAFE_TRANSFER_FROM);

        StringBuilder sb = new StringBuilder();
        sb.append(hash);
        sb.append(sender);
        sb.append(from);
        sb.append(to);
        sb.append(ddcId);
        sb.append(this.amount);
        sb.append(memo);
        sb.append(BusinessTypeEnum.ERC721.getCode());
        sb.append(nonce);
        sb.append(deadline);

        String separator = MetaTrxConfig.getSeparator(MetaTrxConfig.DDC721_NAME, MetaTrxConfig.getChainId(), ChainConfig.ddcContractAndAccount);
        return MetaTrxConfig.getDigest(sb.toString(), separator);
    }

    /**
     * There is no amount slot: burning hashes operation hash, sender, owner, id, business code,
     * nonce and deadline.
     */
    public String getBurnDigest(String sender, String owner, BigInteger ddcId, BigInteger nonce, BigInteger deadline) {
        String hash = DigestUtil.sha256Hex(MetaTrxConfig.META_BURN);

        StringBuilder sb = new StringBuilder();
        sb.append(hash);
        sb.append(sender);
        sb.append(owner);
        sb.append(ddcId);
        sb.append(BusinessTypeEnum.ERC721.getCode());
        sb.append(nonce);
        sb.append(deadline);

        String separator = MetaTrxConfig.getSeparator(MetaTrxConfig.DDC721_NAME, MetaTrxConfig.getChainId(), ChainConfig.ddcContractAndAccount);
        return MetaTrxConfig.getDigest(sb.toString(), separator);
    }

    /**
     * Signs a digest already in byte form with the given private key via KeyUtil.signHash.
     */
    public String generateSignature(String privateKey, byte[] digest) {
        return KeyUtil.signHash(privateKey, digest);
    }
}
