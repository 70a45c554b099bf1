/*
 * Stores the custom content of a tapped push notification in BaiduPushFacade's static apnType,
 * where the host reads it later.
 */
package com.melnezo.components;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

public class BaiduPushReceiver extends PushMessageReceiver {

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        BaiduPushFacade.apnType = customContentString;
    }
}
