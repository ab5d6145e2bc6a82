/*
 * Builds and sends permission-management actions for the DDC contract, and reads its permission
 * tables. Each write method first runs its CheckUtil checks and returns null, with nothing pushed,
 * when any check returns true. Otherwise it packs the arguments into a map keyed by the contract's
 * field names and hands the action name and map to one of two private pushTransaction helpers.
 * Those helpers authorize with either the given sender or the contract account itself, using the
 * permission from the shared BaseChainConfig and the inherited signEventListener. Read methods
 * query a table on the contract account through the configured gateway and turn the first row into
 * a result.
 */
package com.galvitia.eos.service.impl;

import client.domain.response.chain.transaction.PushedTransaction;

import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.digest.DigestUtil;

import com.galvitia.eos.chain.BaseChainConfig;
import com.galvitia.eos.chain.ChainConfig;
import com.galvitia.eos.chain.ChainUtil;
import com.galvitia.eos.chain.MetaTrxConfig;
import com.galvitia.eos.chain.vo.TableRows;
import com.galvitia.eos.chain.vo.TableRowsReq;
import com.galvitia.eos.dto.AccountInfo;
import com.galvitia.eos.enums.AccountStateEnum;
import com.galvitia.eos.enums.BusinessTypeEnum;
import com.galvitia.eos.enums.HashTypeEnum;
import com.galvitia.eos.enums.RoleEnum;
import com.galvitia.eos.listener.SignEventListener;
import com.galvitia.eos.service.DDCPermissionService;
import com.galvitia.eos.utils.AccountInfoUtil;
import com.galvitia.eos.utils.CheckUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.block.eosiojava.models.rpcProvider.Authorization;

/**
 * @description:  权限管理
 **/
public class DDCPermissionServiceImpl  extends BaseService implements DDCPermissionService {

    /**
     * Builds a fresh BaseChainConfig, which then supplies the contract account, gateway and
     * permission for every call this instance makes.
     */
    public DDCPermissionServiceImpl(){
        super(new BaseChainConfig());
    }
    /**
     * 初始化
     *
     * @param baseChainConfig
     */
    public DDCPermissionServiceImpl(BaseChainConfig baseChainConfig) {
        super(baseChainConfig);
    }

    /**
     * The listener given here is passed into every pushTransaction2 call this service makes.
     */
    public DDCPermissionServiceImpl(SignEventListener signEventListener){
       super(new BaseChainConfig(),signEventListener);
    }

    public DDCPermissionServiceImpl(BaseChainConfig baseChainConfig,SignEventListener signEventListener){
        super(baseChainConfig,signEventListener);
    }

    /**
     * 添加注册 DDC 平台的运维人员。
     *
     * @param operatorName 运维人员名称
     * @param accountName  账户名称
     * @param accountDID
     * @return 调用智能合约交易事务结构
     */
    @Override
    public PushedTransaction addOperator(String operatorName, String accountName, String accountDID) {
        // Only the account name is checked; operatorName and accountDID go out as given. The
        // action is authorized by the contract account through the two-argument helper, since this
        // method takes no sender.
        if (CheckUtil.isEmptyAccountName(accountName)) {
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("operator_name", operatorName);
        parameters.put("account_name", accountName);
        parameters.put("account_did", accountDID);
        return pushTransaction("addoperator", parameters);
    }

    /**
     * 运维添加账户操作。
     *
     * @param sender 调用此接口的账户名称
     * @param account 结点的账户名
     * @param accountName 账户名称
     * @param accountDID
     * @param leaderDID 所属组织结构
     * @return 调用智能合约交易事务结构
     */
    @Override
    public PushedTransaction addAccountByOperator(String sender, String account, String accountName, String accountDID, String leaderDID) {
        // Returns null with nothing pushed if any of the three checks returns true; accountDID and
        // leaderDID are not checked.
        if (CheckUtil.isSender(sender) || CheckUtil.isAccount(account) || CheckUtil.isEmptyAccountName(accountName)) {
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        parameters.put("account", account);
        parameters.put("account_name", accountName);
        parameters.put("account_did", accountDID);
        parameters.put("leader_did", leaderDID);
        // The sender both appears in the action data and authorizes the transaction.
        return pushTransaction("operatoradd", parameters, sender);
    }

    /**
     * 运维批量添加账户。
     *
     * @param sender 调用此接口的账户名称
     * @param accounts 结点的账户名
     * @param accountNames 账户名称集合
     * @param accountDIDs
     * @param leaderDIDs 所属组织结构
     * @return 调用智能合约交易事务结构
     */
    @Override
    public PushedTransaction addBatchAccountByOperator(String sender, List<String> accounts, List<String> accountNames, List<String> accountDIDs, List<String> leaderDIDs) {
        // Only sender and the accounts list are checked; accountNames, accountDIDs and leaderDIDs
        // go out unchanged, so lists of differing length are not caught here.
        if (CheckUtil.isSender(sender) || CheckUtil.isEmptyAccountList(accounts)) {
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        parameters.put("accounts", accounts);
        parameters.put("account_names", accountNames);
        parameters.put("account_dids", accountDIDs);
        parameters.put("leader_dids", leaderDIDs);
        return pushTransaction("operaddbat", parameters, sender);
    }

    /**
     * 平台添加账户操作。
     *
     * @param sender 调用此接口的账户名称
     * @param account 结点的账户名
     * @param accountName 账户名称
     * @param accountDID
     * @return 调用智能合约交易事务结构
     */
    @Override
    public PushedTransaction addAccountByPlatform(String sender, String account, String accountName, String accountDID) {
        // Same checks as addAccountByOperator, but there is no leaderDID and the action differs.
        if (CheckUtil.isSender(sender) || CheckUtil.isAccount(account) || CheckUtil.isEmptyAccountName(accountName)) {
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        parameters.put("account", account);
        parameters.put("account_name", accountName);
        parameters.put("account_did", accountDID);
        return pushTransaction("manageradd", parameters, sender);
    }

    /**
     * 平台批量添加账户。
     * @param sender 调用此接口的账户名称
     * @param accounts 结点的账户名
     * @param accountNames 账户名称集合
     * @param accountDIDs
     * @return 调用智能合约交易事务结构
     */
    @Override
    public PushedTransaction addBatchAccountByPlatform(String sender, List<String> accounts, List<String> accountNames, List<String> accountDIDs) {
        // As in the operator batch, only sender and accounts are checked before sending.
        if (CheckUtil.isSender(sender) || CheckUtil.isEmptyAccountList(accounts)) {
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        parameters.put("accounts", accounts);
        parameters.put("account_names", accountNames);
        parameters.put("account_dids", accountDIDs);
        return pushTransaction("managaddbat", parameters, sender);
    }

    /**
     * 查询账户信息
     *
     * @param account 账户
     * @return 账户信息
     */
    @Override
    public AccountInfo getAccount(String account) {
        if (CheckUtil.isAccount(account)) {
            return null;
        }
        // Reads the permaccounts table, with the contract account passed as both the first and the
        // third constructor argument.
        TableRowsReq tableRowsReq = new TableRowsReq(baseChainConfig.getDdcContractAndAccount(), ChainConfig.permaccountsTable,baseChainConfig.getDdcContractAndAccount());
        // Equal lower and upper bounds with limit 1 narrow the query to the single row keyed by
        // account; for example, account "alice" reads only the row for "alice".
        tableRowsReq.setLower_bound(account);
        tableRowsReq.setUpper_bound(account);
        tableRowsReq.setLimit(1);
        TableRows rows = ChainUtil.getInstance().getTableRows(tableRowsReq,baseChainConfig.getGatewayUrl());
        // When no row matches, the method returns null, the same result as a failed account check.
        if (CheckUtil.isEmptyRows(rows)) {
            return null;
        }
        Map rowMap = rows.getRows().get(0);
        // Turning the raw row map into an AccountInfo is left to AccountInfoUtil.
        return AccountInfoUtil.toObj(rowMap);
    }

    /**
     * 修改账户(节点)状态
     *
     * @param sender                调用此接口的账户名称
     * @param account               账户名称
     * @param state                 状态
     * @param changePlatformState   是否修改平台侧节点的状态
     */
    @Override
    public PushedTransaction updateAccState(String sender, String account, AccountStateEnum state, boolean changePlatformState) {
        if (CheckUtil.isSender(sender) || CheckUtil.isAccount(account)) {
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        parameters.put("account", account);
        // The enum's code is sent rather than the enum itself, so state must be non-null or this
        // line throws NullPointerException.
        parameters.put("state", state.getCode());
        parameters.put("change_platform_state", changePlatformState);
        return pushTransaction("updateaccsta", parameters, sender);
    }

    /**
     * 添加功能到权限表中
     *
     * @param sender          调用此接口的账户名称
     * @param accountRole     账户角色
     * @param businessType    业务类型
     * @param funcName        函数的名称
     */
    @Override
    public PushedTransaction addFunction(String sender, RoleEnum accountRole, BusinessTypeEnum businessType, String funcName) {
        if (CheckUtil.isSender(sender)) {
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        // accountRole and businessType are sent as their codes, so both must be non-null; funcName
        // is not checked.
        parameters.put("account_role", accountRole.getCode());
        parameters.put("business_type", businessType.getCode());
        parameters.put("func_name", funcName);
        return pushTransaction("addfunction", parameters, sender);
    }

    /**
     * 删除权限表中的功能
     *
     * @param sender 调用此接口的账户名称
     * @param accountRole 账户角色
     * @param businessType 业务类型
     * @param funcName 函数的名称
     */
    @Override
    public PushedTransaction delFunction(String sender, RoleEnum accountRole, BusinessTypeEnum businessType,String funcName) {
        if (CheckUtil.isSender(sender)) {
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        // Sends the same fields as addFunction; only the action name tells the contract to remove
        // rather than add.
        parameters.put("account_role", accountRole.getCode());
        parameters.put("business_type", businessType.getCode());
        parameters.put("func_name", funcName);
        return pushTransaction("delfunction", parameters, sender);
    }

    /**
     * 跨平台子节点审批操作。
     *
     * @param sender 调用此接口的账户名称
     * @param from 需要审批的子节点名称
     * @param to 子节点所属的平台，平台的名称作为参数
     * @param approved 审批结果，true表示通过审批，false表示不通过
     */
    @Override
    public PushedTransaction crossAppr(String sender, String from, String to, boolean approved) {
        // from and to each go through their own check; approved is sent as a plain boolean.
        if (CheckUtil.isSender(sender) || CheckUtil.isFrom(from) || CheckUtil.isTo(to)) {
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        parameters.put("from", from);
        parameters.put("to", to);
        parameters.put("approved", approved);
        return pushTransaction("crossappr", parameters, sender);
    }

    /**
     * 获取平台开启/关闭权限的总开关的状态。
     * @return 平台总开关的状态
     */
    @Override
    public Boolean switcherStateOfPlatform() {
        // Reads the permglobal table; limit 1 takes only the first row returned.
        TableRowsReq tableRowsReq = new TableRowsReq(baseChainConfig.getDdcContractAndAccount(), ChainConfig.permglobalTable,baseChainConfig.getDdcContractAndAccount());
        tableRowsReq.setLimit(1);
        TableRows rows = ChainUtil.getInstance().getTableRows(tableRowsReq,baseChainConfig.getGatewayUrl());
        if (CheckUtil.isEmptyRows(rows)) {
            return null;
        }
        Map rowMap = rows.getRows().get(0);
        // The field must arrive as an Integer for this cast: 1 gives true and any other number
        // gives false, so 0 gives false. An empty table gives null rather than false.
        int is_platform_open = (int) rowMap.get("is_platform_open");
        return is_platform_open == 1;
    }

    /**
     * 平台开启/关闭权限的总开关按钮。
     *
     * @param sender 调用此接口的账户名称
     * @param isOpen true表示开启，false表示关闭
     */
    @Override
    public PushedTransaction setSwitcherStateOfPlatform(String sender, boolean isOpen) {
        if (CheckUtil.isSender(sender)) {
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        // The flag is written as a boolean, while the read side compares an integer field with 1.
        parameters.put("is_platform_open", isOpen);
        return pushTransaction("setswitcher", parameters, sender);
    }

    /**
     * “设置方法/函数hash值”：该操作用于增加或删除已有的 Hash 值。
     *
     * @param hashType 操作类型
     * @param func 函数
     */
    @Override
    public PushedTransaction setMetaTHash(HashTypeEnum hashType, String func) {
        // Only func is checked: a null or empty func returns null with nothing pushed, and
        // hashType must be non-null because its code is read.
        if (StrUtil.isEmpty(func)) {
            return null;
        }
        // The contract receives the SHA-256 digest of func as a 64-character hex string, never the
        // function text itself.
        String hashValue = DigestUtil.sha256Hex(func);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("hashType", hashType.getCode());
        parameters.put("hashValue", hashValue);
        // No sender is given, so the contract account authorizes its own action.
        return pushTransaction("setmetathash", parameters);
    }

    /**
     * “设置业务签名的密钥”：该操作用于签名相关业务。
     *
     * @param businessType 业务类型
     * @param ddcName ddc名称
     * @param chainId 链ID
     * @param contractAddress 合约地址
     */
    @Override
    public PushedTransaction setMetaSeparator(BusinessTypeEnum businessType, String ddcName, String chainId, String contractAddress) {
        if (StrUtil.isEmpty(ddcName) || StrUtil.isEmpty(chainId) || StrUtil.isEmpty(contractAddress)) {
            return null;
        }
        // MetaTrxConfig derives the separator from all three inputs, and only the separator is
        // sent, stored under the business type's code.
        String separator = MetaTrxConfig.getSeparator(ddcName, chainId, contractAddress);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("business_type", businessType.getCode());
        parameters.put("separator", separator);
        return pushTransaction("setmetasepar", parameters);
    }

    /**
     * 注册新用户到权限表中，并绑定 metamask 公钥。
     *
     * @param sender 调用此接口的账户名称
     * @param account 账户名称
     * @param pubKey 公钥
     */
    @Override
    public PushedTransaction addMetaUser(String sender, String account, String pubKey) {
        if (CheckUtil.isSender(sender) || CheckUtil.isAccount(account)) {
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        parameters.put("account", account);
        // pubKey is not checked before sending.
        parameters.put("pubKey", pubKey);
        return pushTransaction("addmetauser", parameters , sender);
    }

    /**
     * 批量注册新用户到权限表中，并绑定 metamask 公钥。
     *
     * @param sender 调用此接口的账户名称
     * @param accounts 账户名称
     * @param pubKeys 公钥
     */
    @Override
    public PushedTransaction addBatchMetaUser(String sender, List<String> accounts, List<String> pubKeys) {
        if (CheckUtil.isSender(sender) || CheckUtil.isEmptyAccountList(accounts)) {
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        parameters.put("accounts", accounts);
        // pubKeys is not checked, so its length may differ from that of accounts.
        parameters.put("pubKeys", pubKeys);
        return pushTransaction("addmetausers", parameters , sender);
    }

    /**
     * 获取租赁版权限主开关状态。
     * @return Boolean
     */
    @Override
    public Boolean rentSwitcherStateOfPlatform() {
        // Follows the same read pattern as switcherStateOfPlatform, but against the rent global
        // table and its is_rent_open field, with 1 meaning open.
        TableRowsReq tableRowsReq = new TableRowsReq(baseChainConfig.getDdcContractAndAccount(), ChainConfig.rentglobalTable,baseChainConfig.getDdcContractAndAccount());
        tableRowsReq.setLimit(1);
        TableRows rows = ChainUtil.getInstance().getTableRows(tableRowsReq,baseChainConfig.getGatewayUrl());
        if (CheckUtil.isEmptyRows(rows)) {
            return null;
        }
        Map rowMap = rows.getRows().get(0);
        int is_rent_open = (int) rowMap.get("is_rent_open");
        return is_rent_open == 1;
    }

    /**
     * 设置租赁版主开关状态。
     *
     * @param sender 调用此接口的账户名称
     * @param isOpen true表示打开，false表示关闭
     */
    @Override
    public PushedTransaction setRentSwitcherStateOfPlatform(String sender, boolean isOpen) {
        if (CheckUtil.isSender(sender)) {
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        parameters.put("is_rent_open", isOpen);
        // The boolean isOpen is written, while rentSwitcherStateOfPlatform reads the field back as
        // an integer.
        return pushTransaction("setrentsw", parameters , sender);
    }

    /**
     * Used by the actions that take no sender argument: the contract account authorizes its own
     * action.
     */
    private PushedTransaction pushTransaction(String actionName, Map<String, Object> parameters) {
        return pushTransaction(actionName, parameters, baseChainConfig.getDdcContractAndAccount());
    }

    /**
     * Builds a single authorization of sender at the configured permission. Every action targets
     * the contract account and goes through pushTransaction2 with the shared config and listener,
     * and its result is returned unchanged.
     */
    private PushedTransaction pushTransaction(String actionName, Map<String, Object> parameters, String sender) {
        List<Authorization> authorizations = new ArrayList<>();
        authorizations.add(new Authorization(sender, baseChainConfig.getPermission()));
        return ChainUtil.getInstance().pushTransaction2(baseChainConfig.getDdcContractAndAccount(), actionName, baseChainConfig, authorizations, parameters,signEventListener);
    }


}
