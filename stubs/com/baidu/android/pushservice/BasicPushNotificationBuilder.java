// Stand-in (stubs/) for the Baidu push SDK's default notification builder: it keeps the values it is given.
package com.baidu.android.pushservice;

public class BasicPushNotificationBuilder {
    protected int flags;
    protected int defaults;
    protected int statusbarIcon;

    public void setNotificationFlags(int flags) {
        this.flags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        this.defaults = defaults;
    }

    public void setStatusbarIcon(int icon) {
        this.statusbarIcon = icon;
    }

    @Override
    public String toString() {
        return "flags=" + flags + " defaults=" + defaults + " icon=" + statusbarIcon;
    }
}
