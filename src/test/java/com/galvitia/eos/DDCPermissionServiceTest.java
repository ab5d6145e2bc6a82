/*
 * Drives each write of the permission service against the loopback node that TestChain.start
 * brings up once for the whole run. landed requires every pushed transaction to sit in a block
 * under the expected action name before its decoded arguments are compared. Blank or malformed
 * input is expected to give null instead of a transaction. Reads are checked against rows from the
 * node's data file. Since the node only records pushes and never changes its tables, no test
 * depends on another test's writes or on test order.
 */
package com.galvitia.eos;

import static com.galvitia.eos.TestChain.landed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvitia.eos.chain.BaseChainConfig;
import com.galvitia.eos.dto.AccountInfo;
import com.galvitia.eos.enums.AccountStateEnum;
import com.galvitia.eos.enums.BusinessTypeEnum;
import com.galvitia.eos.enums.HashTypeEnum;
import com.galvitia.eos.enums.RoleEnum;
import com.galvitia.eos.service.DDCPermissionService;
import com.galvitia.eos.service.impl.DDCPermissionServiceImpl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class DDCPermissionServiceTest {
    /**
     * Built at class load, before startNode runs; every call on it happens only after
     * TestChain.start has set the gateway, key and contract.
     */
    private static final DDCPermissionService SERVICE = new DDCPermissionServiceImpl();
    /**
     * The batch calls get this list beside name, DID and leader lists of the same length and
     * order, and the answers are compared against those lists unchanged.
     */
    private static final List<String> ACCOUNTS = Arrays.asList("consumer1111", "platform1111");

    @BeforeClass
    public static void startNode() throws Exception {
        TestChain.start();
    }

    @Test
    public void operatorsAndAccountsAreRegistered() {
        Map<String, Object> data = landed(SERVICE.addOperator("Op", "operator1111", "did:op"), "addoperator");
        assertEquals("operator1111", data.get("account_name"));
        assertEquals("did:op", data.get("account_did"));
        data = landed(SERVICE.addAccountByOperator("operator1111", "consumer1111", "C1", "did:c1", "did:p1"), "operatoradd");
        assertEquals("did:p1", data.get("leader_did"));
        assertEquals("consumer1111", data.get("account"));
        data = landed(SERVICE.addBatchAccountByOperator("operator1111", ACCOUNTS, Arrays.asList("C1", "P1"),
                Arrays.asList("did:c1", "did:p1"), Arrays.asList("did:p1", "did:op")), "operaddbat");
        assertEquals(ACCOUNTS, data.get("accounts"));
        assertEquals(Arrays.asList("did:p1", "did:op"), data.get("leader_dids"));
        data = landed(SERVICE.addAccountByPlatform("platform1111", "consumer1111", "C1", "did:c1"), "manageradd");
        assertEquals("platform1111", data.get("sender"));
        data = landed(SERVICE.addBatchAccountByPlatform("platform1111", ACCOUNTS, Arrays.asList("C1", "P1"),
                Arrays.asList("did:c1", "did:p1")), "managaddbat");
        assertEquals(Arrays.asList("did:c1", "did:p1"), data.get("account_dids"));

        // A blank account name is expected to give null.
        assertNull(SERVICE.addOperator("Op", " ", "did:op"));
    }

    @Test
    public void accountInfoComesFromItsPermaccountsRow() {
        AccountInfo info = SERVICE.getAccount("consumer1111");
        // These values come from the node's permaccounts data, not from the adds above, which
        // leave its tables as loaded.
        assertEquals("did:ddc:consumer", info.getAccountDID());
        assertEquals("Consumer One", info.getAccountName());
        assertEquals(RoleEnum.Consumer, info.getAccountRole());
        assertEquals("did:ddc:platform", info.getLeaderDID());
        // The same account is Active on the platform side and Frozen on the operator side, so
        // swapping the two states fails here.
        assertEquals(AccountStateEnum.Active, info.getPlatformState());
        assertEquals(AccountStateEnum.Frozen, info.getOperatorState());
        // An account with no row gives null rather than throwing.
        assertNull(SERVICE.getAccount("nobody111111"));
    }

    @Test
    public void accountStateIsChanged() {
        Map<String, Object> data = landed(SERVICE.updateAccState("operator1111", "consumer1111", AccountStateEnum.Frozen, true), "updateaccsta");
        assertEquals(1, data.get("state"));
        assertEquals(true, data.get("change_platform_state"));
        assertNull(SERVICE.updateAccState("Operator!", "consumer1111", AccountStateEnum.Frozen, true));
    }

    @Test
    public void functionsAreGrantedAndRevoked() {
        Map<String, Object> data = landed(SERVICE.addFunction("operator1111", RoleEnum.PlatformManager, BusinessTypeEnum.ERC1155, "mint"), "addfunction");
        // Enums travel as numbers: PlatformManager as role 2 and ERC1155 as business type 2;
        // below, Consumer is 3 and ERC721 is 1.
        assertEquals(2, data.get("account_role"));
        assertEquals(2, data.get("business_type"));
        assertEquals("mint", data.get("func_name"));
        data = landed(SERVICE.delFunction("operator1111", RoleEnum.Consumer, BusinessTypeEnum.ERC721, "burn"), "delfunction");
        assertEquals(3, data.get("account_role"));
        assertEquals(1, data.get("business_type"));
    }

    @Test
    public void crossPlatformAccountIsApproved() {
        Map<String, Object> data = landed(SERVICE.crossAppr("operator1111", "consumer1111", "platform1111", true), "crossappr");
        assertEquals("platform1111", data.get("to"));
        assertEquals(true, data.get("approved"));
        assertNull(SERVICE.crossAppr("operator1111", "consumer1111", " ", true));
    }

    @Test
    public void platformAndRentSwitchesAreReadAndSet() {
        // Read from the node's data, where the platform switch is on and the rent switch off; the
        // sets below push actions but change neither read.
        assertTrue(SERVICE.switcherStateOfPlatform());
        assertFalse(SERVICE.rentSwitcherStateOfPlatform());
        assertEquals(false, landed(SERVICE.setSwitcherStateOfPlatform("operator1111", false), "setswitcher").get("is_platform_open"));
        assertEquals(true, landed(SERVICE.setRentSwitcherStateOfPlatform("operator1111", true), "setrentsw").get("is_rent_open"));

        // A contract account with no tables in the node's data makes the switch read find no row,
        // which gives null rather than an error.
        BaseChainConfig noTables = new BaseChainConfig();
        noTables.setDdcContractAndAccount("emptycode111");
        assertNull(new DDCPermissionServiceImpl(noTables).switcherStateOfPlatform());
    }

    @Test
    public void metaTransactionsAreSetUp() {
        Map<String, Object> data = landed(SERVICE.setMetaTHash(HashTypeEnum.BURN, "erc721.mint"), "setmetathash");
        // BURN travels as hash type 5; the hash value is pinned as the fixed digest expected for
        // the text erc721.mint.
        assertEquals(5, data.get("hashType"));
        assertEquals("e9eb78195ab83e299cb9313ecac0cef02fa264c34dbdfb5b3aa0f74392ef5a99", data.get("hashValue"));
        data = landed(SERVICE.setMetaSeparator(BusinessTypeEnum.ERC721, "DDC721", "chain9", "ddccontract1"), "setmetasepar");
        // The same separator serves as a known input in MetaTransactionTest, which ties that
        // digest check to this action.
        assertEquals("efea2802b94ecc1d9825bd942d65cec71026895ceb21d3d95ee60890b2345a4c", data.get("separator"));
        data = landed(SERVICE.addMetaUser("operator1111", "consumer1111", "PUB_K1_a"), "addmetauser");
        assertEquals("PUB_K1_a", data.get("pubKey"));
        data = landed(SERVICE.addBatchMetaUser("operator1111", ACCOUNTS, Arrays.asList("PUB_K1_a", "PUB_K1_b")), "addmetausers");
        assertEquals(Arrays.asList("PUB_K1_a", "PUB_K1_b"), data.get("pubKeys"));
        // Empty function text is expected to give null.
        assertNull(SERVICE.setMetaTHash(HashTypeEnum.MINT, ""));
    }
}
