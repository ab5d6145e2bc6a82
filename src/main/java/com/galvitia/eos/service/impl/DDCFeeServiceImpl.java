/*
 * Manages DDC fee balances and fee rules. Write methods screen their inputs with CheckUtil, put
 * contract field names into a parameter map and push the named action through pushTransaction with
 * the sender's configured permission. Read methods query the contract's fee-account and fee-rule
 * tables on the configured gateway and pull single values out of the returned rows. balanceOfBatch
 * repeats balanceOf for each account, and queryFee scans every rule row for a business type and
 * function name.
 */
package com.galvitia.eos.service.impl;

import client.domain.response.chain.transaction.PushedTransaction;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.galvitia.eos.chain.BaseChainConfig;
import com.galvitia.eos.chain.ChainConfig;
import com.galvitia.eos.chain.ChainUtil;
import com.galvitia.eos.chain.vo.TableRows;
import com.galvitia.eos.chain.vo.TableRowsReq;
import com.galvitia.eos.enums.BusinessTypeEnum;
import com.galvitia.eos.listener.SignEventListener;
import com.galvitia.eos.service.DDCFeeService;
import com.galvitia.eos.utils.CheckUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.block.eosiojava.models.rpcProvider.Authorization;

public class DDCFeeServiceImpl extends BaseService implements DDCFeeService {
    /**
     * As in the cross-chain service, the no-argument and listener-only constructors build a
     * default BaseChainConfig.
     */
    public DDCFeeServiceImpl() {
        super(new BaseChainConfig());
    }

    public DDCFeeServiceImpl(BaseChainConfig baseChainConfig) {
        super(baseChainConfig);
    }

    public DDCFeeServiceImpl(SignEventListener signEventListener) {
        super(new BaseChainConfig(), signEventListener);
    }

    public DDCFeeServiceImpl(BaseChainConfig baseChainConfig, SignEventListener signEventListener) {
        super(baseChainConfig, signEventListener);
    }

    @Override
    public PushedTransaction recharge(String sender, String to, String amount) {
        // Returns null and pushes nothing when any of the sender, recipient or amount checks is
        // true; the amount string is passed on unchanged.
        if(CheckUtil.isSender(sender)||CheckUtil.isTo(to)||CheckUtil.isZeroFee(amount)){
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("from", sender);
        parameters.put("to", to);
        parameters.put("value", amount);
        return pushTransaction("recharge",parameters,sender);
    }

    @Override
    public PushedTransaction recharge(String sender, String to, String amount, String memo) {
        if(CheckUtil.isSender(sender)||CheckUtil.isTo(to)||CheckUtil.isZeroFee(amount)){
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("from", sender);
        parameters.put("to", to);
        parameters.put("value", amount);
        parameters.put("memo", memo);
        // The memo overload pushes recharge2 instead of recharge; the other keys are the same.
        return pushTransaction("recharge2",parameters,sender);
    }

    @Override
    public PushedTransaction rechargeBatch(String sender, List<String> toList, List<String> valueList) {
        // Both lists are passed as given; nothing here compares their sizes or pairs entries by
        // position.
        if(CheckUtil.isSender(sender)||CheckUtil.isEmptyToList(toList)||CheckUtil.isEmptyFeeList(valueList)){
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("from", sender);
        parameters.put("to_list", toList);
        parameters.put("value_list", valueList);
        return pushTransaction("rechargebat",parameters,sender);
    }

    @Override
    public PushedTransaction rechargeBatch(String sender, List<String> toList, List<String> valueList, String memo) {
        if(CheckUtil.isSender(sender)||CheckUtil.isEmptyToList(toList)||CheckUtil.isEmptyFeeList(valueList)){
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("from", sender);
        parameters.put("to_list", toList);
        parameters.put("value_list", valueList);
        parameters.put("memo", memo);
        // The memo overload pushes rechargebat2 instead of rechargebat.
        return pushTransaction("rechargebat2",parameters,sender);
    }

    @Override
    public String balanceOf(String account) {
        if(CheckUtil.isAccount(account)){
            return null;
        }
        TableRowsReq tableRowsReq=new TableRowsReq(
                baseChainConfig.getDdcContractAndAccount(),ChainConfig.feeaccountsTable,
                baseChainConfig.getDdcContractAndAccount());
        // Equal lower and upper bounds with limit 1 ask for just this account's row; code and
        // scope are both the DDC contract account.
        tableRowsReq.setLower_bound(account);
        tableRowsReq.setUpper_bound(account);
        tableRowsReq.setLimit(1);
        TableRows rows = ChainUtil.getInstance().getTableRows(tableRowsReq,baseChainConfig.getGatewayUrl());

        if(CheckUtil.isEmptyRows(rows)){
            return null;
        }
        Map<String, Object> rowMap = rows.getRows().get(0);
        // String concatenation turns a missing balance field into the text "null", not a null
        // return.
        return rowMap.get("balance") + "";
    }

    @Override
    public List<String> balanceOfBatch(List<String> accounts) {
        if(CheckUtil.isEmptyAccountList(accounts)){
            return null;
        }
        // One table query per account, in input order; an entry is null where balanceOf rejected
        // the account or found no row.
        ArrayList<String> list = new ArrayList<>();
        for (String account : accounts) {
            list.add(balanceOf(account));
        }
        return list;
    }

    @Override
    public String queryFee(String sender, BusinessTypeEnum businessTypeEnum, String funcName) {
        if(CheckUtil.isSender(sender)){
            return null;
        }
        TableRowsReq tableRowsReq=new TableRowsReq(
                baseChainConfig.getDdcContractAndAccount(),ChainConfig.feerulesTable,
                baseChainConfig.getDdcContractAndAccount());
        // The whole fee-rule table is read with no bounds; sender only gates the call and is not
        // used in the query.
        TableRows rows = ChainUtil.getInstance().getTableRows(tableRowsReq,baseChainConfig.getGatewayUrl());
        if(CheckUtil.isEmptyRows(rows)){
            return null;
        }
        for (Map<String, Object> rowMap : rows.getRows()) {
            // equals compares the row value with getCode() as objects, so both must match in type
            // as well as value.
            if(rowMap.get("business_type").equals(businessTypeEnum.getCode())) {
                // func_fee holds key/value objects; the first key equal to funcName wins, and a
                // null key throws from equals.
                JSONArray jsonArray = (JSONArray)rowMap.get("func_fee");
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String key=jsonObject.getStr("key");
                    if(key.equals(funcName)){
                        return jsonObject.getStr("value");
                    }
                }
            }
        }
        // null here means no row matched both the business type and the function name.
        return null;
    }

    @Override
    public PushedTransaction selfRecharge(String sender, String amount) {
        if(CheckUtil.isSender(sender)||CheckUtil.isZeroFee(amount)){
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        parameters.put("value", amount);
        return pushTransaction("selfrecharge",parameters,sender);
    }

    @Override
    public PushedTransaction setFee(String sender, BusinessTypeEnum businessTypeEnum, String funcName, String amount) {
        // setFee screens only sender and amount; funcName is pushed unchecked.
        if(CheckUtil.isSender(sender)||CheckUtil.isZeroFee(amount)){
            return null;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        parameters.put("business_type", businessTypeEnum.getCode());
        parameters.put("func_name", funcName);
        parameters.put("value", amount);
        return pushTransaction("setfee",parameters,sender);
    }

    @Override
    public PushedTransaction delFee(String sender, BusinessTypeEnum businessTypeEnum, String funcName) {
        // Unlike the other write methods, delFee and delDDC run no CheckUtil checks and push
        // whatever they receive.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        parameters.put("business_type", businessTypeEnum.getCode());
        parameters.put("func_name", funcName);
        return pushTransaction("deletefee",parameters,sender);
    }

    @Override
    public PushedTransaction delDDC(String sender, BusinessTypeEnum businessTypeEnum) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sender", sender);
        parameters.put("business_type", businessTypeEnum.getCode());
        return pushTransaction("deleteddc",parameters,sender);
    }

    /**
     * Same authorization and push path as in the cross-chain service: the sender signs with the
     * configured permission against the DDC contract account.
     */
    private PushedTransaction pushTransaction(String funcName, Map<String, Object> parameters, String sender) {
        List<Authorization> authorizations = new ArrayList<>();
        authorizations.add(new Authorization(sender,baseChainConfig.getPermission()));
        return ChainUtil.getInstance().pushTransaction2(baseChainConfig.getDdcContractAndAccount(), funcName,baseChainConfig, authorizations, parameters,signEventListener);
    }
}
