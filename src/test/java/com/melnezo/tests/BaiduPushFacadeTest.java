/*
 * Checks how BaiduPushFacade sets up push for its host. It covers which PushManager calls are made
 * for a VerdeActivity and for another activity, how a tapped notification reaches getAPNType, and
 * that cancelAllNotifications empties the notification manager. The push calls are read back from
 * the log under the PushManager tag. Resource ids are looked up by name, so the expected lines
 * follow whatever values the build assigns.
 */
package com.melnezo.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.apportable.activity.VerdeActivity;
import com.melnezo.components.BaiduPushFacade;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BaiduPushFacadeTest {
    /**
     * Expected first log line in both set-up tests: startWork with login type 0 and the facade's
     * API key.
     */
    private static final String START = "startWork 0 YOUR_BAIDU_PUSH_API_KEY";

    /**
     * getIdentifier returns 0 for an unknown name, so the assert fails with the resource's name
     * instead of silently building an expected line around 0.
     */
    private static int id(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        assertNotEquals(name, 0, id);
        return id;
    }

    @Test
    public void startsPushWithDefaultBuilderOnVerdeActivity() {
        VerdeActivity activity = Robolectric.buildActivity(VerdeActivity.class).setup().get();
        // Drops anything logged while the activity was built, so the assertion sees only the
        // facade's calls.
        ShadowLog.clear();
        new BaiduPushFacade(activity, "zh");
        // With a VerdeActivity at construction, the default builder is set and its status bar icon
        // is the notification_icon drawable.
        assertEquals(List.of(START, "setDefaultNotificationBuilder flags=16 defaults=3 icon="
                + id(activity, "notification_icon", "drawable")), NativeShadows.log("PushManager"));
    }

    @Test
    public void verdeActivityCreatedLaterGetsCustomBuilder() {
        new BaiduPushFacade(Robolectric.buildActivity(Activity.class).setup().get(), "en");
        // A plain Activity leads to no push call at all.
        assertEquals(List.of(), NativeShadows.log("PushManager"));
        // Only create() runs here, yet the log then holds startWork and a custom builder under id
        // 1. This shows the set-up follows the later VerdeActivity rather than the constructor.
        // Its status bar icon is the application's icon, not notification_icon.
        VerdeActivity activity = Robolectric.buildActivity(VerdeActivity.class).create().get();
        assertEquals(List.of(START, "setNotificationBuilder 1 layout=" + id(activity, "notification_custom_builder", "layout")
                + " ids=" + id(activity, "notification_icon", "id") + "," + id(activity, "notification_title", "id")
                + "," + id(activity, "notification_text", "id") + " drawable=" + id(activity, "simple_notification_icon", "drawable")
                + " flags=16 defaults=3 icon=" + activity.getApplicationInfo().icon), NativeShadows.log("PushManager"));
    }

    @Test
    public void tappedNotificationIsHandedToTheHostOnce() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
                .putExtra("title", "Daily bonus").putExtra("custom_content", "{\"apn\":\"bonus\"}"));
        // Delivers the broadcast to its receiver, which stores the custom content.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"apn\":\"bonus\"}", BaiduPushFacade.getAPNType());
        // The second read is null, so the value is handed over once and then cleared.
        assertNull(BaiduPushFacade.getAPNType());
    }

    @Test
    public void cancelAllNotificationsClearsThem() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 1; i <= 2; i++) {
            // A small icon is set because a notification is built with one; ids 1 and 2 give two
            // separate entries.
            manager.notify(i, new Notification.Builder(context, "push").setSmallIcon(id(context, "notification_icon", "drawable")).build());
        }
        assertEquals(2, shadowOf(manager).size());
        BaiduPushFacade.cancelAllNotifications(context);
        assertEquals(0, shadowOf(manager).size());
    }
}
