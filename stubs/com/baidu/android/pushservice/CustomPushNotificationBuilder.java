// Stand-in (stubs/) for the Baidu push SDK's builder of notifications with the app's own layout: it keeps the values it is given.
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {
    private final int layout;
    private final int iconId;
    private final int titleId;
    private final int textId;
    private int layoutDrawable;

    public CustomPushNotificationBuilder(int layout, int iconId, int titleId, int textId) {
        this.layout = layout;
        this.iconId = iconId;
        this.titleId = titleId;
        this.textId = textId;
    }

    public void setLayoutDrawable(int drawable) {
        this.layoutDrawable = drawable;
    }

    @Override
    public String toString() {
        return "layout=" + layout + " ids=" + iconId + "," + titleId + "," + textId
                + " drawable=" + layoutDrawable + " " + super.toString();
    }
}
