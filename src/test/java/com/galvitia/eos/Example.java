/*
 * Sets the static chain configuration in a fixed order, then uses the fee service and ChainUtil;
 * the gateway URL goes first because the chain id lookup on the following lines contacts that
 * node.
 */
package com.galvitia.eos;

import client.domain.response.chain.transaction.PushedTransaction;

import com.galvitia.eos.chain.ChainClient;
import com.galvitia.eos.chain.ChainConfig;
import com.galvitia.eos.chain.ChainUtil;
import com.galvitia.eos.chain.MetaTrxConfig;
import com.galvitia.eos.service.impl.DDCFeeServiceImpl;

import io.jafka.jeos.util.KeyUtil;

import java.util.Map;

/**
 * The README's example: reads a fee balance, pushes a recharge and confirms it, against the node
 * whose URL is the first argument.
 */
public class Example {
    public static void main(String[] args) {
        ChainConfig.setGatewayUrl(args[0]);
        ChainConfig.setDdcContractAndAccount("ddccontract1");
        ChainConfig.setPk(KeyUtil.createPrivateKey());
        // MetaTrxConfig needs the chain id, and it is asked of the node rather than typed in.
        MetaTrxConfig.setChainId(ChainClient.getChainInfo().getChainId());

        DDCFeeServiceImpl fees = new DDCFeeServiceImpl();
        System.out.println("balance: " + fees.balanceOf("consumer1111"));
        PushedTransaction pushed = fees.recharge("platform1111", "consumer1111", "1.0000 FEE");
        Map<String, Object> trx = ChainUtil.getInstance().parseTrxResp(pushed);
        System.out.println("pushed: " + trx);
        // checkTrxId takes the parsed map, not the raw push answer.
        System.out.println("in block: " + ChainUtil.getInstance().checkTrxId(trx));
    }
}
