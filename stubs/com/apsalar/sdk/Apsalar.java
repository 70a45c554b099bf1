// Stand-in (stubs/) for the Apsalar analytics SDK: it sends nothing, it logs the session and each event.
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Apsalar {
    private static final String TAG = "Apsalar";

    public static void startSession(Context context, String apiKey, String secret) {
        Log.i(TAG, "startSession " + apiKey + " " + secret);
    }

    public static void event(String name) {
        Log.i(TAG, "event " + name);
    }

    public static void event(String name, JSONObject attributes) {
        Log.i(TAG, "event " + name + " " + attributes);
    }
}
