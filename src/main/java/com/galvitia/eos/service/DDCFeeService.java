/*
 * Declares fee operations: recharging one or many accounts, each with an optional memo,
 * self-recharge, balance reads, and reading, setting or deleting fee rules keyed by business type
 * and function name. Amounts travel as strings such as "1.0000 FEE", and writes return a
 * PushedTransaction.
 */
package com.galvitia.eos.service;

import client.domain.response.chain.transaction.PushedTransaction;

import com.galvitia.eos.enums.BusinessTypeEnum;

import java.util.List;

/**
 * 费用管理
 */
public interface DDCFeeService {

    PushedTransaction recharge(String sender, String to, String amount);

    PushedTransaction recharge(String sender, String to, String amount, String memo);

    PushedTransaction rechargeBatch(String sender, List<String> toList, List<String> valueList);

    PushedTransaction rechargeBatch(String sender, List<String> toList, List<String> valueList, String memo);

    String balanceOf(String account);

    /**
     * Answers one balance per account, in input order.
     */
    List<String> balanceOfBatch(List<String> accounts);

    String queryFee(String sender, BusinessTypeEnum businessTypeEnum, String funcName);

    PushedTransaction selfRecharge(String sender, String amount);

    PushedTransaction setFee(String sender, BusinessTypeEnum businessTypeEnum, String funcName, String amount);

    PushedTransaction delFee(String sender, BusinessTypeEnum businessTypeEnum, String funcName);

    PushedTransaction delDDC(String sender, BusinessTypeEnum businessTypeEnum);
}
