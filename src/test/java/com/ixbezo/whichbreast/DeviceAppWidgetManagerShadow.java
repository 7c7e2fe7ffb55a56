package com.ixbezo.whichbreast;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Test host: the device's widget service ignores an update for INVALID_APPWIDGET_ID, which the
 * provider sends for every broadcast that names no widget, where Robolectric's AppWidgetManager
 * throws. Like a launcher, it keeps the views last posted for each widget, for a host view of any
 * size to show. Registered for every test in robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class DeviceAppWidgetManagerShadow extends ShadowAppWidgetManager {

    /**
     * Static, so it is shared by every test in the JVM. Each widget id keeps only the views posted
     * last.
     */
    static final Map<Integer, RemoteViews> POSTED = new HashMap<>();

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        // Skipping the invalid id also keeps it out of POSTED, so only real widgets appear there.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            POSTED.put(appWidgetId, views);
            super.updateAppWidget(appWidgetId, views);
        }
    }
}
