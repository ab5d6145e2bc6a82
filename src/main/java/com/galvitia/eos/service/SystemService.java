/*
 * Looks up an on-chain EOS account by name, returning its Account record.
 */
package com.galvitia.eos.service;

import client.domain.response.chain.account.Account;

/**
 * EOS 系统查询接口
 */
public interface SystemService {

    Account getAccount(String account);
}
