/*
 * Checks ChinaMobileSMSBillingFacade against the SMS purchase SDK. It covers the set-up calls and
 * their init report, the fallback for a blank id and key, the unpaid and paid order paths to the
 * native callbacks, and the channel id the facade loads. SDK calls are read from the SMSPurchase
 * and SMSIAPListener log tags; callbacks are read with NativeShadows.awaitCall.
 */
package com.melnezo.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.apportable.activity.VerdeActivity;
import com.melnezo.components.ChinaMobileSMSBillingFacade;

import java.util.List;

import mm.sms.purchasesdk.SMSPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private VerdeActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(VerdeActivity.class).setup().get();
        // received is static, so a callback left from an earlier test would otherwise be taken by
        // awaitCall.
        NativeShadows.received.clear();
    }

    @After
    public void tearDown() {
        // paid is a static flag in SMSPurchase; resetting it keeps a paid test from making orders
        // paid in later tests.
        SMSPurchase.setPaidForTest(false);
    }

    @Test
    public void setUpReachesTheSdkOnceAndReportsInit() {
        ChinaMobileSMSBillingFacade billing = new ChinaMobileSMSBillingFacade(activity, "app1", "key1", true);
        billing.refreshConfig("app1", "key1", true);
        // refreshConfig with unchanged values adds no second setAppInfo or smsInit, and init code
        // 100 is reported once.
        assertEquals(List.of("setAppInfo app1 key1 2", "smsInit app1 key1"), NativeShadows.log("SMSPurchase"));
        assertEquals(List.of("Init finish, status code = 100"), NativeShadows.log("SMSIAPListener"));
    }

    @Test
    public void blankIdAndKeyFallBackToDefaults() {
        // A space-only id counts as blank, just like an empty key.
        new ChinaMobileSMSBillingFacade(activity, " ", "", true);
        assertEquals("setAppInfo YOUR_CM_APP_ID YOUR_CM_APP_KEY 2", NativeShadows.log("SMSPurchase").get(0));
    }

    @Test
    public void unpaidOrderCancelsPayment() throws Exception {
        new ChinaMobileSMSBillingFacade(activity, "app1", "key1", true).paymentWithProductPaycode("PC1");
        assertEquals("cancelPaymentCallback()", NativeShadows.awaitCall());
    }

    @Test
    public void paidOrderProvidesProductWithTradeId() throws Exception {
        SMSPurchase.setPaidForTest(true);
        new ChinaMobileSMSBillingFacade(activity, "app1", "key1", true).paymentWithProductPaycode("PC1");
        String call = NativeShadows.awaitCall();
        List<String> log = NativeShadows.log("SMSPurchase");
        // The trade id is cut from the SDK's last log line, "smsOrder PC1 paid <id>", so the
        // callback can be checked against that same id.
        String tradeId = log.get(log.size() - 1).replace("smsOrder PC1 paid ", "");
        assertEquals("provideProductCallback(PC1, " + tradeId + ", null)", call);
        // Rules out an empty or trivial id passing the equality check.
        assertTrue(tradeId.length() > 10);
    }

    @Test
    public void loadsChannelIdFromMmiapXml() {
        assertEquals("0000000000", ChinaMobileSMSBillingFacade.LoadChannelID(activity));
    }
}
