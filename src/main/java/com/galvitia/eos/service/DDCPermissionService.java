/*
 * Declares account and permission administration: registering operators, accounts and meta users
 * singly or in batches, reading and changing account state, granting or removing functions per
 * role and business type, approvals between a from and a to account, and platform switches with a
 * getter and a setter each. Write methods return a PushedTransaction, while getAccount and the two
 * switcher getters only read.
 */
package com.galvitia.eos.service;

import client.domain.response.chain.transaction.PushedTransaction;

import com.galvitia.eos.dto.AccountInfo;
import com.galvitia.eos.enums.AccountStateEnum;
import com.galvitia.eos.enums.BusinessTypeEnum;
import com.galvitia.eos.enums.HashTypeEnum;
import com.galvitia.eos.enums.RoleEnum;

import java.util.List;

/**
 * 权限管理
 */
public interface DDCPermissionService {

    /**
     * addOperator, setMetaTHash and setMetaSeparator are the only writes without a sender
     * argument.
     */
    PushedTransaction addOperator(String operatorName, String accountName, String accountDID);

    /**
     * Accounts added by an operator carry a leaderDID, while those added by a platform below do
     * not.
     */
    PushedTransaction addAccountByOperator(String sender, String account, String accountName, String accountDID, String leaderDID);

    PushedTransaction addBatchAccountByOperator(String sender, List<String> accounts, List<String> accountNames, List<String> accountDIDs, List<String> leaderDIDs);

    PushedTransaction addAccountByPlatform(String sender, String account, String accountName, String accountDID);

    PushedTransaction addBatchAccountByPlatform(String sender, List<String> accounts, List<String> accountNames, List<String> accountDIDs);

    AccountInfo getAccount(String account);

    PushedTransaction updateAccState(String sender, String account, AccountStateEnum state, boolean changePlatformState);

    PushedTransaction addFunction(String sender, RoleEnum accountRole, BusinessTypeEnum businessType, String funcName);

    PushedTransaction delFunction(String sender, RoleEnum accountRole, BusinessTypeEnum businessType, String funcName);

    PushedTransaction crossAppr(String sender, String from, String to, boolean approved);

    Boolean switcherStateOfPlatform();

    PushedTransaction setSwitcherStateOfPlatform(String sender, boolean isOpen);

    PushedTransaction setMetaTHash(HashTypeEnum hashType, String func);

    PushedTransaction setMetaSeparator(BusinessTypeEnum businessType, String ddcName, String chainId, String contractAddress);

    PushedTransaction addMetaUser(String sender, String account, String pubKey);

    PushedTransaction addBatchMetaUser(String sender, List<String> accounts, List<String> pubKeys);

    Boolean rentSwitcherStateOfPlatform();

    PushedTransaction setRentSwitcherStateOfPlatform(String sender, boolean isOpen);
}
