/*
 * Creates one shared EOS REST client when the class is first loaded, using ChainConfig.gatewayUrl
 * as it is at that moment; later changes to that setting are not seen.
 */
package com.galvitia.eos.chain;

import client.EosApiClientFactory;
import client.EosApiRestClient;
import client.domain.response.chain.ChainInfo;

public class ChainClient {
    private ChainClient(){}
    private static EosApiRestClient eosApiRestClient;

    static {
        eosApiRestClient = EosApiClientFactory.newInstance(ChainConfig.gatewayUrl).newRestClient();
    }

    public static EosApiRestClient getEosApiRestClient() {
        return eosApiRestClient;
    }

    //获取链信息
    public static ChainInfo getChainInfo() {
        return eosApiRestClient.getChainInfo();
    }
}
