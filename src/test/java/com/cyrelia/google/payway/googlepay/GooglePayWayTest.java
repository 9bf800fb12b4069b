/*
 * Runs Google Play purchases end to end through the demo activity's pay button and a repeated
 * init. BillingClient test hooks set product prices, whether the next flow pays, the purchases
 * already owned and whether consume fails. setUp registers a fast account and saves it as the
 * current user so orders can be placed. The tests check when an owned purchase is delivered and
 * consumed and when it stays owned. They also check the AppsFlyer events and the
 * OfficialPayHttpUtil order path.
 */
package com.cyrelia.google.payway.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.android.billingclient.api.Purchase;
import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.base.HttpCallBack;
import com.cyrelia.common.net.sq.Response;
import com.cyrelia.common.net.sq.SqRequestBean;
import com.cyrelia.function.SqSdkHttpUtil;
import com.cyrelia.google.database.observer.PurchaseObservable;
import com.cyrelia.mycard.api.OfficialPayHttpUtil;
import com.cyrelia.platform37.Platform;
import com.sq.sdk.tool.util.SpUtils;

import java.util.List;

import org.junit.Before;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.SdkTestBase;

public class GooglePayWayTest extends SdkTestBase {
    private static final String SKU = "com.tg.ysczgm.60"; // the demo's pay button product
    /**
     * Second product, bought with no uuid stored for it.
     */
    private static final String SKU2 = "com.tg.ysczgm.30";

    private Recording main;

    @Before
    public void setUp() throws Exception {
        // Starting the demo activity inits the SDK. last(0) holds the init result, and its element
        // 1 must be 0.
        main = startMain();
        assertEquals(0, main.last(0)[1]);
        Response[] reg = new Response[1];
        // REG_FAST with no params creates a new account, whose data becomes the current user.
        SqRequestBean.builder().build().post(UrlSqPlatform.REG_FAST, callback(reg));
        await(() -> reg[0] != null);
        SpUserInfo.saveFromJson(reg[0].getData(), SqSdkCommonDataRam.getInstance().getUserInfo());
    }

    private static HttpCallBack<Response> callback(Response[] out) {
        return new HttpCallBack<Response>() {
            @Override
            public void onRequestSuccess(Response response) {
                out[0] = response;
            }

            @Override
            public void onRequestError(String error) {
                throw new AssertionError(error);
            }
        };
    }

    private Object[] payButton() {
        // Clearing old results makes last(2) wait for this pay call's own result.
        main.results.clear();
        main.pay(null);
        await(() -> main.last(2) != null);
        return main.last(2);
    }

    private int reinit() {
        main.results.clear();
        // Init again with the same key; the tests show owned, unconsumed purchases are delivered
        // at this point.
        Platform.getInstance().init(main, "YOUR_APP_KEY", main);
        await(() -> main.last(0) != null);
        // Element 1 of the init result is the code, with 0 meaning success.
        return (int) main.last(0)[1];
    }

    private List<Purchase> owned() {
        // Purchases still owned in the test Play store; an empty list means all were consumed.
        return GooglePayHelper.getInstance(main).queryPurchases().getPurchasesList();
    }

    @Test
    public void unpaidPayFails_ownedPurchasesDeliveredAtInit() {
        // Nothing sells by default: the server orders are made, the Play step fails.
        assertEquals(1, payButton()[1]);
        // Making the order stored a uuid under the product id in GooglePayWay's preferences file,
        // even though the Play step then failed.
        assertTrue(SpUtils.getInstance().getString(GooglePayWay.SP_FILE_NAME, SKU) != null);

        // Owned purchase with the uuid stored by that order: delivered and consumed at init.
        BillingClient.setProductForTest(SKU, "6.00", "HKD");
        BillingClient.setProductForTest(SKU2, "3.00", "HKD");
        BillingClient.addOwnedPurchaseForTest(SKU);
        assertEquals(0, reinit());
        assertTrue(owned().isEmpty());

        // No stored uuid and no server order for the product: init passes, the purchase stays owned.
        BillingClient.addOwnedPurchaseForTest(SKU2);
        assertEquals(0, reinit());
        assertEquals(1, owned().size());

        // Once the game has ordered it, findOrder finds the order and the purchase is delivered.
        Response[] order = new Response[1];
        // Places a server order for SKU2 as the game would, with order id B1 and 3 HKD.
        SqSdkHttpUtil.mPayOrder(new SqPayBean().setOrderId("B1").setProductId(SKU2).setMoney(3F)
                .setCurrencyName("HKD").setExtend("B1"), callback(order));
        await(() -> order[0] != null);
        assertEquals(0, order[0].getState());
        assertEquals(0, reinit());
        // The SKU2 purchase has now been delivered and consumed.
        assertTrue(owned().isEmpty());
    }

    @Test
    public void paidPurchaseDeliveredOnceConsumedAndReported() {
        BillingClient.setProductForTest(SKU, "6.00", "HKD");
        // The next purchase flow succeeds.
        BillingClient.payNextFlowForTest();
        Object[] result = payButton();
        assertEquals(0, result[1]);
        // The pay result bundle carries dext, which must be A followed by digits.
        assertTrue(((Bundle) result[2]).getString("dext").matches("A\\d+"));
        assertTrue(owned().isEmpty());
        // After delivery and consume, nothing is left in the local purchase store.
        assertTrue(PurchaseObservable.queryPurchases().isEmpty());
        // AppsFlyerLib.SENT records the logged events. Both the checkout start and the purchase of
        // 6.0 HKD must be there.
        assertTrue(AppsFlyerLib.SENT.containsAll(java.util.Arrays.asList("af_initiated_checkout {}",
                "af_purchase {af_currency=HKD, af_revenue=6.0}")));

        // A second purchase against the delivered order: the server refuses it (30078), so init
        // passes but the purchase is left unconsumed.
        BillingClient.addOwnedPurchaseForTest(SKU);
        assertEquals(0, reinit());
        assertEquals(1, owned().size());
    }

    @Test
    public void consumeFailureFailsPay_nextInitConsumes() {
        BillingClient.setProductForTest(SKU, "6.00", "HKD");
        BillingClient.payNextFlowForTest();
        // The server delivers the purchase, but the failed consume makes pay report 1 and leaves
        // the purchase owned.
        BillingClient.setConsumeFailsForTest(true);
        assertEquals(1, payButton()[1]);
        assertEquals(1, owned().size());

        // The delivered purchase comes back at init: the server answers it as delivered, so it is consumed.
        BillingClient.setConsumeFailsForTest(false);
        assertEquals(0, reinit());
        assertTrue(owned().isEmpty());
        // A new paid flow for the same product now succeeds.
        BillingClient.payNextFlowForTest();
        assertEquals(0, payButton()[1]);
    }

    @Test
    public void myCardOrderNeedsTheGamesMOrder() throws Exception {
        Response[] order = new Response[1];
        // An order in TWD; its data carries the moid that sPay needs.
        SqSdkHttpUtil.mPayOrder(new SqPayBean().setOrderId("C1").setProductId(SKU).setMoney(6F)
                .setCurrencyName("TWD").setExtend("C1"), callback(order));
        await(() -> order[0] != null);
        Response[] paid = new Response[1];
        // Pays against the game's order by its moid; a known moid returns a non-empty paid field.
        OfficialPayHttpUtil.sPay(main, new JSONObject(order[0].getData()).getString("moid"), "vt", callback(paid));
        await(() -> paid[0] != null);
        assertTrue(new JSONObject(paid[0].getData()).getString("paid").length() > 0);
        Response[] unknown = new Response[1];
        // An unknown order comes back through onRequestSuccess with a non-zero state, not as an
        // error callback.
        OfficialPayHttpUtil.sPay(main, "no-such-order", "vt", callback(unknown));
        await(() -> unknown[0] != null);
        assertTrue(unknown[0].getState() != 0);
    }
}
