package com.melnezo.tests;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnezo.components.ChinaMobileSMSBillingFacade;
import com.melnezo.components.HttpFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Plays the host game's native side: each native callback is printed and kept in {@link #received}. */
public class NativeShadows {
    public static final List<String> received = new CopyOnWriteArrayList<String>();

    static void receive(String call) {
        System.out.println("native " + call);
        received.add(call);
    }

    /** The messages logged under the tag, after the main looper has run. */
    public static List<String> log(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until a native callback arrives, for at most ten seconds. */
    public static String awaitCall() throws InterruptedException {
        idleUntil(() -> !received.isEmpty());
        return received.isEmpty() ? null : received.remove(0);
    }

    @Implements(HttpFacade.class)
    public static class ShadowHttpFacade extends ShadowPausedAsyncTask<String, Void, Void> {
        @Implementation
        protected void httpResponseCallback(int code, String body, String message) {
            receive("httpResponseCallback(" + code + ", " + body + ", " + message + ")");
        }
    }

    @Implements(ChinaMobileSMSBillingFacade.class)
    public static class ShadowBillingFacade {
        @Implementation
        protected void provideProductCallback(String productID, String orderId, String uniqueId) {
            receive("provideProductCallback(" + productID + ", " + orderId + ", " + uniqueId + ")");
        }

        @Implementation
        protected void cancelPaymentCallback() {
            receive("cancelPaymentCallback()");
        }
    }
}
