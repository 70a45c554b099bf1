/*
 * Calls each facade once, in the order a host game would: push set-up, an analytics session and
 * event, the device queries, an SMS payment, then one HTTP request. Nothing is asserted and the
 * values are printed. Each awaitCall blocks until the native callback of that asynchronous step
 * has been printed, or until ten seconds have passed.
 */
package com.melnezo.example;

import com.apportable.activity.VerdeActivity;
import com.melnezo.components.BaiduPushFacade;
import com.melnezo.components.ChinaMobileSMSBillingFacade;
import com.melnezo.components.HttpFacade;
import com.melnezo.components.UtilsFacade;
import com.melnezo.tests.NativeShadows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the host game's part under Robolectric and prints what it gets back; the native callbacks are printed by
 * the shadows in NativeShadows. Run: mvn -q test -Dtest=GameHostExample -Durl=http://127.0.0.1:8000/
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {
    @Test
    public void playTheHostGame() throws Exception {
        VerdeActivity activity = Robolectric.buildActivity(VerdeActivity.class).setup().get();

        new BaiduPushFacade(activity, "zh");
        System.out.println("getAPNType: " + BaiduPushFacade.getAPNType());

        UtilsFacade.startSession(activity, "YOUR_APSALAR_KEY", "YOUR_APSALAR_SECRET");
        UtilsFacade.logEvent("level_start", "{\"level\":1}");
        // log first idles the main looper, then returns the messages that the analytics SDK logged
        // under the Apsalar tag.
        System.out.println("analytics: " + NativeShadows.log("Apsalar"));
        System.out.println("getCarrierInfo: " + UtilsFacade.getCarrierInfo(activity));
        System.out.println("getAndroidUDID: " + UtilsFacade.getAndroidUDID(activity));
        System.out.println("getAndroidMACAddress: " + UtilsFacade.getAndroidMACAddress(activity));
        System.out.println("getAndroidIMEISerialID: " + UtilsFacade.getAndroidIMEISerialID(activity));

        // Empty app id and key make the facade fall back to its default pair, as
        // BillingTest.blankIdAndKeyFallBackToDefaults shows.
        ChinaMobileSMSBillingFacade billing = new ChinaMobileSMSBillingFacade(activity, "", "", true);
        System.out.println("LoadChannelID: " + ChinaMobileSMSBillingFacade.LoadChannelID(activity));
        // Nothing here calls SMSPurchase.setPaidForTest(true), so the order ends unpaid and the
        // callback that arrives is cancelPaymentCallback.
        billing.paymentWithProductPaycode("YOUR_CM_PAYCODE");
        NativeShadows.awaitCall();

        // Uses a local server when no -Durl property is given.
        String url = System.getProperty("url", "http://127.0.0.1:8000/");
        System.out.println("GET " + url);
        new HttpFacade(url, "GET").run(activity);
        // If no callback comes within ten seconds, awaitCall returns null and the run simply ends.
        NativeShadows.awaitCall();
    }
}
