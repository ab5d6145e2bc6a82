package com.galvitia.eos.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.galvitia.eos.chain.vo.TableRows;

import java.math.BigDecimal;
import java.util.List;

/**
 * Input checks. Each answers true when the input must be refused.
 */
public class CheckUtil {
    private CheckUtil() {
    }

    /**
     * An EOS account name: 1 to 12 characters of a-z, 1-5 and '.'.
     */
    private static boolean isNotAccountName(String name) {
        return name == null || !name.matches("[a-z1-5.]{1,12}");
    }

    public static boolean isSender(String sender) {
        return isNotAccountName(sender);
    }

    public static boolean isAccount(String account) {
        return isNotAccountName(account);
    }

    public static boolean isFrom(String from) {
        return isNotAccountName(from);
    }

    public static boolean isTo(String to) {
        return isNotAccountName(to);
    }

    public static boolean isEmptyAccountName(String accountName) {
        return StrUtil.isBlank(accountName);
    }

    /**
     * An amount may carry a symbol after a space ("1.0000 FEE"); only the number before it counts.
     */
    public static boolean isZeroFee(String amount) {
        if (StrUtil.isBlank(amount)) {
            return true;
        }
        String number = StrUtil.subBefore(amount.trim(), " ", false);
        return !NumberUtil.isNumber(number) || new BigDecimal(number).signum() <= 0;
    }

    public static boolean isEmptyToList(List<String> toList) {
        return CollUtil.isEmpty(toList);
    }

    public static boolean isEmptyFeeList(List<String> feeList) {
        return CollUtil.isEmpty(feeList);
    }

    public static boolean isEmptyAccountList(List<String> accounts) {
        return CollUtil.isEmpty(accounts);
    }

    public static boolean isEmptyRows(TableRows rows) {
        return rows == null || CollUtil.isEmpty(rows.getRows());
    }
}
