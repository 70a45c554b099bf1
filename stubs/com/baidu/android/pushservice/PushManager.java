// Stand-in (stubs/) for the Baidu push service's client: it reaches no push server, it logs what it is given.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i(TAG, "startWork " + loginType + " " + apiKey);
    }

    public static void setDefaultNotificationBuilder(Context context, BasicPushNotificationBuilder builder) {
        Log.i(TAG, "setDefaultNotificationBuilder " + builder);
    }

    public static void setNotificationBuilder(Context context, int id, BasicPushNotificationBuilder builder) {
        Log.i(TAG, "setNotificationBuilder " + id + " " + builder);
    }
}
