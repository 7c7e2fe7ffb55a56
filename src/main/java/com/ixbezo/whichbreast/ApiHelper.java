/*
 * Static one-line wrappers around platform constructors and calls from newer API levels:
 * notification channels, launcher shortcut builders, size-mapped remote views, class-based system
 * service lookup and the permission rationale check. Callers must check the device's API level
 * before calling them.
 */
package com.ixbezo.whichbreast;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.widget.RemoteViews;

import java.util.Map;

public final class ApiHelper {
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    public static ShortcutInfo.Builder createShortcutBuilder(Context c, String id) {
        return new ShortcutInfo.Builder(c, id);
    }

    public static RemoteViews createRemoteViews(Map sizeMap) {
        return new RemoteViews(sizeMap);
    }

    /**
     * Uses the Class-based lookup, which needs API 23, and casts nothing, so the caller casts the
     * result to the service type it asked for.
     */
    public static Object getSystemService(MainActivity activity, Class service) {
        return activity.getSystemService(service);
    }

    public static boolean shouldShowPermissionRationale(BreastFeedActivity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
