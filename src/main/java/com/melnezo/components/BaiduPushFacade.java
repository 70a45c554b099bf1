/*
 * Starts the Baidu push service and installs its notification builders once a VerdeActivity
 * exists. The constructor stores the locale in a static field and registers an application-wide
 * lifecycle callback. If the given activity is already the VerdeActivity, the constructor starts
 * push work at once and sets a default builder with auto-cancel, vibration, sound and the
 * notification_icon drawable. Otherwise it returns early, and the callback does the same start
 * when a VerdeActivity is created, then registers a custom-layout builder under id 1. getAPNType
 * hands out the static apnType once, and cancelAllNotifications clears this app's notifications.
 */
package com.melnezo.components;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.baidu.android.pushservice.BasicPushNotificationBuilder;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;

public class BaiduPushFacade {

    private Context context;
    /**
     * Static, so every instance shares it, and each constructor call overwrites it with the newest
     * locale.
     */
    public static String locale = "en";
    /**
     * Nothing in this class sets it; getAPNType returns it once and then resets it to null.
     */
    public static String apnType = null;
    
    public BaiduPushFacade (Activity context, String locale) {
        this.context = context;

        // The callbacks are registered on the Application, so they see every activity's lifecycle.
        // Each construction adds another callback instance.
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        
        this.locale = locale;
        
        // Only the VerdeActivity starts push here; for any other activity the lifecycle callback
        // starts it when a VerdeActivity is created.
        if (context.getLocalClassName().equals("com.apportable.activity.VerdeActivity") == false) {
            System.out.println("Attempted to start BaiduPush but VerdeActivity not ready yet");           
            return;
        }
        
        // Passes 0 and the same key string as the lifecycle callback, so both start paths
        // configure the service alike.
        PushManager.startWork(context.getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        BasicPushNotificationBuilder bBuilder = new BasicPushNotificationBuilder();
        bBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        bBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        // getIdentifier returns 0 when the app has no drawable named notification_icon, and that 0
        // is then passed as the icon.
        bBuilder.setStatusbarIcon(resources.getIdentifier("notification_icon", "drawable", packageName));
        PushManager.setDefaultNotificationBuilder(context.getApplicationContext(), bBuilder);
    }
    
    /**
     * Read-once: it returns the stored value and clears it, so a second call before the value is
     * set again gets null.
     */
    public static String getAPNType() {
        String savedAPN = apnType;
        apnType = null;
        return savedAPN;
    }
    
    public static void cancelAllNotifications(Context context) {
        // Cancels all notifications this app has previously posted through NotificationManager.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();        
    }

   
    /**
     * Logs every lifecycle event; only onActivityCreated does any work, and only for the
     * VerdeActivity.
     */
    private static final class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.e("MyActivityLifecycleCallbacks", "onActivityCreated:" + activity.getLocalClassName());
            if (activity.getLocalClassName().equals("com.apportable.activity.VerdeActivity")) {
                PushManager.startWork(activity.getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
                Resources resources = activity.getResources();
                String packageName = activity.getPackageName();
                // Built from the notification_custom_builder layout and the icon, title and text
                // view ids inside it; any name the app lacks resolves to 0.
                CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                        resources.getIdentifier("notification_custom_builder", "layout", packageName),
                        resources.getIdentifier("notification_icon", "id", packageName),
                        resources.getIdentifier("notification_title", "id", packageName),
                        resources.getIdentifier("notification_text", "id", packageName));
                cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
                cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
                // Uses the app's launcher icon for the status bar, unlike the default builder,
                // which uses the notification_icon drawable.
                cBuilder.setStatusbarIcon(activity.getApplicationInfo().icon);
                cBuilder.setLayoutDrawable(resources.getIdentifier("simple_notification_icon", "drawable", packageName));
                // Registered under id 1 and given the activity, whereas the constructor's builder
                // is set as the default on the application context.
                PushManager.setNotificationBuilder(activity, 1, cBuilder);
            }
        }

        public void onActivityDestroyed(Activity activity) {
            Log.e("MyActivityLifecycleCallbacks", "onActivityDestroyed:" + activity.getLocalClassName());
        }

        public void onActivityPaused(Activity activity) {
            Log.e("MyActivityLifecycleCallbacks", "onActivityPaused:" + activity.getLocalClassName());
        }

        public void onActivityResumed(Activity activity) {
            Log.e("MyActivityLifecycleCallbacks", "onActivityResumed:" + activity.getLocalClassName());
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.e("MyActivityLifecycleCallbacks", "onActivitySaveInstanceState:" + activity.getLocalClassName());
        }

        public void onActivityStarted(Activity activity) {
            Log.e("MyActivityLifecycleCallbacks", "onActivityStarted:" + activity.getLocalClassName());
        }

        public void onActivityStopped(Activity activity) {
            Log.e("MyActivityLifecycleCallbacks", "onActivityStopped:" + activity.getLocalClassName());
        }
    }
}
