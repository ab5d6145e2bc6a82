/*
 * Checks that a service built with its own BaseChainConfig uses those settings and falls back to
 * the static ChainConfig for the rest. It also exercises CheckUtil and AccountInfoUtil on
 * hand-made inputs. The service test reads pushed transactions back from the node that TestChain
 * starts, and authorization pulls out of that block the permission the action was signed under.
 */
package com.galvitia.eos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import client.domain.response.chain.transaction.PushedTransaction;

import com.galvitia.eos.chain.BaseChainConfig;
import com.galvitia.eos.chain.ChainConfig;
import com.galvitia.eos.chain.ChainUtil;
import com.galvitia.eos.chain.vo.TableRows;
import com.galvitia.eos.dto.AccountInfo;
import com.galvitia.eos.enums.AccountStateEnum;
import com.galvitia.eos.enums.RoleEnum;
import com.galvitia.eos.service.impl.DDCFeeServiceImpl;
import com.galvitia.eos.utils.AccountInfoUtil;
import com.galvitia.eos.utils.CheckUtil;

import io.jafka.jeos.util.KeyUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.block.eosiojava.models.rpcProvider.response.GetBlockResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigAndUtilsTest {
    private static String url;

    @BeforeClass
    public static void startNode() throws Exception {
        url = TestChain.start();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> authorization(PushedTransaction pushed) {
        // Takes the first transaction, action and authorization, so it relies on the push being
        // first in its block.
        GetBlockResponse block = ChainUtil.getInstance().getBlock(pushed.getProcessed().getBlockNum().toString());
        Map<String, Object> trx = (Map<String, Object>) block.getTransactions().get(0).get("trx");
        Map<String, Object> transaction = (Map<String, Object>) trx.get("transaction");
        Map<String, Object> action = ((List<Map<String, Object>>) transaction.get("actions")).get(0);
        return ((List<Map<String, Object>>) action.get("authorization")).get(0);
    }

    @Test
    public void serviceSettingsWinAndUnsetOnesFallBackToChainConfig() throws Exception {
        // Own node URL, a fresh key and the permission "owner"; the two nulls are settings left to
        // ChainConfig.
        BaseChainConfig own = new BaseChainConfig(url, null, null, KeyUtil.createPrivateKey(), TestChain.CONTRACT, "owner");
        PushedTransaction pushed = new DDCFeeServiceImpl(own).selfRecharge("consumer1111", "1.0000 FEE");
        assertEquals("owner", authorization(pushed).get("permission"));

        own.setGatewayUrl(TestChain.deadUrl());
        // Pointing only this config at a dead gateway makes balanceOf return null, so the service
        // really reads through its own URL.
        assertNull(new DDCFeeServiceImpl(own).balanceOf("consumer1111"));

        ChainConfig.setPermission("delegated");
        try {
            pushed = new DDCFeeServiceImpl().selfRecharge("consumer1111", "1.0000 FEE");
            assertEquals("delegated", authorization(pushed).get("permission"));
        } finally {
            // Restores the global permission, since other tests push as active.
            ChainConfig.setPermission("active");
        }
    }

    @Test
    public void accountChecksRefuseWhatIsNotAnAccountName() {
        assertFalse(CheckUtil.isSender("a.b12345"));
        // Twelve characters is the most an account name may have; the thirteen-character name
        // after it is refused.
        assertFalse(CheckUtil.isAccount("abcdefghijkl"));
        assertTrue(CheckUtil.isAccount("abcdefghijklm"));
        assertTrue(CheckUtil.isFrom("Upper"));
        assertTrue(CheckUtil.isTo("digit6"));
        assertTrue(CheckUtil.isSender(""));
        assertTrue(CheckUtil.isAccount(null));
        assertTrue(CheckUtil.isEmptyAccountName(" "));
        // Display names are only checked for blankness, so spaces and capitals pass.
        assertFalse(CheckUtil.isEmptyAccountName("Consumer One"));
    }

    @Test
    public void feeAndListChecksRefuseEmptyOrNonPositiveInput() {
        assertFalse(CheckUtil.isZeroFee("0.0001 FEE"));
        // With no space there is no symbol to strip, and the whole string is parsed as the number.
        assertFalse(CheckUtil.isZeroFee("12"));
        assertTrue(CheckUtil.isZeroFee("0.0000 FEE"));
        assertTrue(CheckUtil.isZeroFee("-1.0000 FEE"));
        assertTrue(CheckUtil.isZeroFee(" "));
        assertTrue(CheckUtil.isEmptyToList(null));
        assertTrue(CheckUtil.isEmptyFeeList(Collections.emptyList()));
        assertFalse(CheckUtil.isEmptyAccountList(Collections.singletonList("consumer1111")));
        assertTrue(CheckUtil.isEmptyRows(null));
        // A fresh TableRows has null rows, which counts as empty.
        assertTrue(CheckUtil.isEmptyRows(new TableRows()));
    }

    @Test
    public void accountInfoMapsRoleAndStatesByCode() {
        Map<String, Object> row = new HashMap<>();
        row.put("account_role", 1);
        row.put("platform_state", 1);
        row.put("operator_state", 9);
        AccountInfo info = AccountInfoUtil.toObj(row);
        assertEquals(RoleEnum.Operator, info.getAccountRole());
        assertEquals(AccountStateEnum.Frozen, info.getPlatformState());
        // Code 9 matches no state, so getByCode leaves operator state null; the absent string keys
        // likewise map to null.
        assertNull(info.getOperatorState());
    }
}
