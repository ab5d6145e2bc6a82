/*
 * Pushes each fee action through DDCFeeServiceImpl to the node TestChain starts and checks the
 * decoded data that landed returns. It also checks balance and fee-rule reads against values the
 * test node is expected to hold.
 */
package com.galvitia.eos;

import static com.galvitia.eos.TestChain.landed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvitia.eos.enums.BusinessTypeEnum;
import com.galvitia.eos.service.DDCFeeService;
import com.galvitia.eos.service.impl.DDCFeeServiceImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class DDCFeeServiceTest {
    private static final DDCFeeService SERVICE = new DDCFeeServiceImpl();
    private static final List<String> TO = Arrays.asList("consumer1111", "platform1111");
    private static final List<String> VALUES = Arrays.asList("1.0000 FEE", "2.0000 FEE");

    @BeforeClass
    public static void startNode() throws Exception {
        TestChain.start();
    }

    @Test
    public void feesAreRecharged() {
        Map<String, Object> data = landed(SERVICE.recharge("platform1111", "consumer1111", "3.0000 FEE"), "recharge");
        // The sender is recorded under from.
        assertEquals("platform1111", data.get("from"));
        assertEquals("consumer1111", data.get("to"));
        assertEquals("3.0000 FEE", data.get("value"));
        // The memo variants push separate actions, recharge2 and rechargebat2, rather than adding
        // a field to the plain ones.
        assertEquals("top up", landed(SERVICE.recharge("platform1111", "consumer1111", "3.0000 FEE", "top up"), "recharge2").get("memo"));
        data = landed(SERVICE.rechargeBatch("platform1111", TO, VALUES), "rechargebat");
        assertEquals(TO, data.get("to_list"));
        assertEquals(VALUES, data.get("value_list"));
        assertEquals("batch", landed(SERVICE.rechargeBatch("platform1111", TO, VALUES, "batch"), "rechargebat2").get("memo"));
        assertEquals("9.0000 FEE", landed(SERVICE.selfRecharge("platform1111", "9.0000 FEE"), "selfrecharge").get("value"));

        // A zero amount is refused and null comes back.
        assertNull(SERVICE.recharge("platform1111", "consumer1111", "0.0000 FEE"));
    }

    @Test
    public void balancesComeFromFeeaccountsInInputOrder() {
        // Balances come back as the same amount-and-symbol strings that are pushed.
        assertEquals("25.5000 FEE", SERVICE.balanceOf("consumer1111"));
        // operator1111 has no balance, so its slot holds null while the others keep input order.
        assertEquals(Arrays.asList("1000.0000 FEE", null, "25.5000 FEE"),
                SERVICE.balanceOfBatch(Arrays.asList("platform1111", "operator1111", "consumer1111")));
        // An empty account list gives null, not an empty list.
        assertNull(SERVICE.balanceOfBatch(Collections.emptyList()));
    }

    @Test
    public void feeRulesAreReadAndChanged() {
        assertEquals("0.0500 FEE", SERVICE.queryFee("operator1111", BusinessTypeEnum.ERC721, "transfer"));
        assertEquals("0.2000 FEE", SERVICE.queryFee("operator1111", BusinessTypeEnum.ERC1155, "mint"));
        // ERC1155 has no rule for transfer, so queryFee gives null.
        assertNull(SERVICE.queryFee("operator1111", BusinessTypeEnum.ERC1155, "transfer"));

        Map<String, Object> data = landed(SERVICE.setFee("operator1111", BusinessTypeEnum.ERC1155, "burn", "0.0200 FEE"), "setfee");
        // ERC1155 is sent as business type 2, and ERC721 as 1 in the deleteddc check below.
        assertEquals(2, data.get("business_type"));
        assertEquals("burn", data.get("func_name"));
        assertEquals("0.0200 FEE", data.get("value"));
        // The delete action is named deletefee.
        assertEquals("burn", landed(SERVICE.delFee("operator1111", BusinessTypeEnum.ERC1155, "burn"), "deletefee").get("func_name"));
        assertEquals(1, landed(SERVICE.delDDC("operator1111", BusinessTypeEnum.ERC721), "deleteddc").get("business_type"));
    }
}
