/*
 * Declares cross-chain operations. Every write method takes a sender and returns a
 * PushedTransaction. getTransferEvent works the other way, reading a transaction by id and
 * decoding its transfer into a CrossChainTransferEventInfo. Headers, key and signature lists,
 * proofs and addresses travel as int arrays.
 */
package com.galvitia.eos.service;

import client.domain.response.chain.transaction.PushedTransaction;

import com.galvitia.eos.dto.CrossChainTransferEventInfo;

import java.math.BigInteger;

/**
 * 跨链管理
 */
public interface DDCCrossChainService {

    PushedTransaction crossInit(String sender, String ccmAccount, String activePerm, BigInteger fromChainID);

    PushedTransaction upddcType(String sender, BigInteger chainID, BigInteger erc721, BigInteger erc1155);

    PushedTransaction setCSwitcher(String sender, boolean crossChainSwitch);

    PushedTransaction crossTrans(String sender, BigInteger businessType, int[] signer, int[] to, BigInteger ddcId, String memo, BigInteger toChainId, int[] toCrossChainAddr, String funcName);

    PushedTransaction upDCCStatus(String sender, BigInteger ddcId, BigInteger businessType, BigInteger status);

    PushedTransaction initGenBlock(String sender, int[] rawHeader, int[] pubKeyList);

    PushedTransaction chBookKeeper(String sender, int[] rawHeader, int[] pubKeyList, int[] sigList);

    PushedTransaction verifyexetx(String sender, int[] proof, int[] rawHeader, int[] headerProof, int[] curRawHeader, int[] headerSig);

    CrossChainTransferEventInfo getTransferEvent(String txId);
}
