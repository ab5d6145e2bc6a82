package com.galvitia.eos.listener;

import lombok.Data;

@Data
public class SignEvent {
    /**
     * Hex of the chain id, the packed transaction and 33 zero bytes: the bytes to sign.
     */
    private String encodeTransaction;
}
