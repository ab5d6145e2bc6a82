package com.galvitia.eos.service.impl;

import com.galvitia.eos.chain.BaseChainConfig;
import com.galvitia.eos.listener.SignEventListener;

/**
 * Holds a service's chain settings and, when the caller signs, its sign listener.
 */
public class BaseService {
    protected BaseChainConfig baseChainConfig;
    protected SignEventListener signEventListener;

    public BaseService(BaseChainConfig baseChainConfig) {
        this.baseChainConfig = baseChainConfig;
    }

    public BaseService(BaseChainConfig baseChainConfig, SignEventListener signEventListener) {
        this.baseChainConfig = baseChainConfig;
        this.signEventListener = signEventListener;
    }
}
