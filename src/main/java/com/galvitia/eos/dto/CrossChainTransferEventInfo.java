/*
 * One cross-chain transfer event, as getTransferEvent and deserializeTxArgs fill it; Lombok's
 * @Data generates the accessors, equals, hashCode and toString.
 */
package com.galvitia.eos.dto;

import java.math.BigInteger;
import lombok.Data;

@Data
public class CrossChainTransferEventInfo {
    private BigInteger crossChainId;
    private String operator;
    private BigInteger ddcType;
    private String signer;
    private String to;
    private BigInteger ddcId;
    private BigInteger amount;
    private String ddcURI;
    private BigInteger fromChainID;
    private BigInteger toChainID;
    private String fromCCAddr;
    private String toCCAddr;
    private BigInteger crossChainFee;
}
