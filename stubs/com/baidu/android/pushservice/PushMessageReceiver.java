// Stand-in (stubs/) for the Baidu push SDK's receiver base: it turns the broadcast of a tapped notification
// into a call of onNotificationClicked.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.baidu.android.pushservice.action.notification.CLICK".equals(intent.getAction())) {
            onNotificationClicked(context, intent.getStringExtra("title"),
                    intent.getStringExtra("description"), intent.getStringExtra("custom_content"));
        }
    }

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);
}
