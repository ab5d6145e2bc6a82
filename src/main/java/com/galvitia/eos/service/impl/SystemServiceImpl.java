/*
 * Looks up an account's on-chain details through the EOS REST API at the configured gateway. It
 * returns null without any network call when the CheckUtil account check returns true.
 */
package com.galvitia.eos.service.impl;

import client.EosApiClientFactory;
import client.EosApiRestClient;
import client.domain.response.chain.account.Account;

import com.galvitia.eos.chain.BaseChainConfig;
import com.galvitia.eos.listener.SignEventListener;
import com.galvitia.eos.service.SystemService;
import com.galvitia.eos.utils.CheckUtil;

/**
 * @description: EOS 系统查询接口类
 */
public class SystemServiceImpl extends BaseService implements SystemService {

    public SystemServiceImpl(){
        super(new BaseChainConfig());
    }
    /**
     * 初始化
     *
     * @param baseChainConfig
     */
    public SystemServiceImpl(BaseChainConfig baseChainConfig) {
        super(baseChainConfig);
    }

    public SystemServiceImpl(SignEventListener signEventListener){
        super(new BaseChainConfig(),signEventListener);
    }

    public SystemServiceImpl(BaseChainConfig baseChainConfig,SignEventListener signEventListener){
        super(baseChainConfig,signEventListener);
    }

    /**
     * 查询账号的账号信息
     * @param account 被查询账户
     * @return 账户信息
     */
    @Override
    public Account getAccount(String account) {
        if (CheckUtil.isAccount(account)) {
            return null;
        }
        // A new REST client is built on every call from the gateway URL in baseChainConfig; no
        // client is kept between calls.
        EosApiRestClient eosApiRestClient = EosApiClientFactory.newInstance(baseChainConfig.getGatewayUrl()).newRestClient();
        // Returns the Account from the REST client as-is, with no conversion here.
        return eosApiRestClient.getAccount(account);
    }

}
