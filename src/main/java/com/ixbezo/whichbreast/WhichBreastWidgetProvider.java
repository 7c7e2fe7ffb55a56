/*
 * An app home-screen widget that shows which side is next, flips that side, opens the feeding
 * screen and, in its tall layout, shows how long ago the newest history entry was made. Each
 * button is wired in updateWidgetViews to a broadcast back to this provider. onReceive branches on
 * the broadcast's action and then rebuilds the views for the widget id the intent carries. The
 * only lasting state is in the shared preferences file named by preference_file_key. Every path
 * that reads the instance fields sets them first in the same call, so they carry nothing between
 * broadcasts. A compact 110x40 layout and an expanded 110x150 layout are built together: from
 * Android 12 the host picks one by size, and earlier versions get only the compact one.
 */
package com.ixbezo.whichbreast;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.SizeF;
import android.widget.RemoteViews;

import androidx.collection.ArrayMap;
import androidx.core.app.TaskStackBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of App Widget functionality.
 */
public class WhichBreastWidgetProvider extends AppWidgetProvider {

    /**
     * Extra keys handed to BreastFeedActivity: EXTRA_TIME holds an elapsedRealtime start,
     * EXTRA_TIME_MILLI a wall-clock start in epoch millis, and PAUSE_TIME the stored pause value.
     */
    public static final String EXTRA_MESSAGE = "com.ixbezo.whichbreast.MESSAGE";
    public static final String EXTRA_TIME = "com.ixbezo.whichbreast.TIME";
    public static final String EXTRA_TIME_MILLI = "com.ixbezo.whichbreast.MILLI";
    private static final String PAUSE_TIME = "com.ixbezo.whichbreast.PAUSE_TIME";
    /**
     * Actions set on the click broadcasts in updateWidgetViews and matched by string equality in
     * onReceive.
     */
    public static final String FEED_ACTION = "com.ixbezo.whichbreast.FEED_ACTION";
    public static final String BREAST_ACTION = "com.ixbezo.whichbreast.BREAST_ACTION";
    public static final String HISTORY_ACTION = "com.ixbezo.whichbreast.HISTORY_ACTION";
    public static final String EXTRA_ITEM = "com.ixbezo.whichbreast.EXTRA_ITEM";
    private String existingBreast;
    private long existingStartTime;
    private long existingStartTimeMillis;
    private long existingPauseTime;
    private String newBreastText = "";
    private String defaultValue = "";


//checks to see if notification is showing
    private boolean notificationIsVisible(Context context) {
        boolean isVisible = true;
        Intent checkActivityIntent = new Intent(context, BreastFeedActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, checkActivityIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent == null) {
            isVisible = false;
        }

        return isVisible;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Each click broadcast built in updateWidgetViews carries its widget's id here, which is
        // the id the final rebuild targets; intents without it yield INVALID_APPWIDGET_ID.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        int mAppWidgetId = intent.getIntExtra(EXTRA_ITEM, 0);


        if (intent.getAction().equals(FEED_ACTION)) {
            Intent intent_feed = new Intent(context, BreastFeedActivity.class);
            // The in-progress feeding is saved under four keys; a missing side reads as the empty
            // string and missing times read as 0, which the check below treats as no feeding.
            existingBreast = getMyPreferences(context, context.getString(R.string.saved_intent_breast), "");
            existingStartTime = getMyLongPreferences(context, context.getString(R.string.saved_intent_time), 0);
            existingStartTimeMillis = getMyLongPreferences(context, context.getString(R.string.saved_intent_milli), 0);
            existingPauseTime = getMyLongPreferences(context, context.getString(R.string.saved_intent_pause), 0);

            Date now = Calendar.getInstance().getTime();
            // Wall-clock minutes since the saved start: a start 3h30 ago gives 210 and is resumed,
            // and one 4h01 ago gives 241 and starts a new feeding. With no saved start the
            // difference is counted from the epoch and is far past 240.
            long timeInMinutes = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - existingStartTimeMillis);

            //if there is no in progress feeding or if the in progress feeding is older than 4 hours, start the feedActivity as if a new feeding
            if (!existingBreast.equals("") && existingStartTime != 0 && existingStartTimeMillis != 0 && (timeInMinutes <= 240)) {
                // Resume: pass the saved side, both start clocks and the pause time so the
                // activity can continue the running timer rather than restart it.
                intent_feed.putExtra(EXTRA_MESSAGE, existingBreast);
                intent_feed.putExtra(EXTRA_TIME, existingStartTime);
                intent_feed.putExtra(EXTRA_TIME_MILLI, existingStartTimeMillis);
                intent_feed.putExtra(PAUSE_TIME, existingPauseTime);
                intent_feed.putExtra("com.ixbezo.whichbreast.CALLEDACTIVITY", "UNKNOWN");
                intent_feed.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {

                // New feeding: the side is the saved next side, or left if none is saved. Both
                // start clocks are taken now, and the caller is marked as MainActivity rather than
                // UNKNOWN.
                defaultValue = context.getString(R.string.left_string);
                newBreastText = getMyPreferences(context, context.getString(R.string.saved_breast), defaultValue);
                intent_feed.putExtra(EXTRA_MESSAGE, newBreastText);
                intent_feed.putExtra(EXTRA_TIME, SystemClock.elapsedRealtime());
                intent_feed.putExtra(EXTRA_TIME_MILLI, Calendar.getInstance().getTimeInMillis());
                intent_feed.putExtra("com.ixbezo.whichbreast.CALLEDACTIVITY", "MainActivity");
                intent_feed.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            // The stack puts the parent activities declared for BreastFeedActivity under it, so
            // back navigation leads to a parent instead of leaving the app. startActivities
            // launches the whole stack from the broadcast context.
            TaskStackBuilder st = TaskStackBuilder.create(context);
            st.addParentStack(BreastFeedActivity.class);
            st.addNextIntent(intent_feed);
            context.startActivities(st.getIntents());

        } else if (intent.getAction().equals(BREAST_ACTION)) {
            // This toggles the side. A stored left, or a missing value, which the widget shows as
            // left, becomes right, and anything else becomes left.
            newBreastText = context.getString(R.string.left_string);
            defaultValue = context.getString(R.string.left_string);
            String recentBreast = getMyPreferences(context, context.getString(R.string.saved_breast), defaultValue);

            if (recentBreast.equalsIgnoreCase(context.getString(R.string.left_string))) {
                newBreastText = context.getString(R.string.right_string);
            }
            // commit writes synchronously, so updateWidgetViews at the end of onReceive reads the
            // new side rather than the old one.
            saveToPreferences(context, context.getString(R.string.saved_breast), newBreastText);

            // Shows the new side at once. The updateWidgetViews call at the end of onReceive then
            // replaces these views with a full set that also carries the click handlers.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            RemoteViews expandedViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_expanded);
            views.setTextViewText(R.id.widget_breast_button, newBreastText);
            expandedViews.setTextViewText(R.id.widget_breast_button, newBreastText);

            ArrayMap<SizeF, RemoteViews> map = new ArrayMap<>();
            map.put(new SizeF(110f, 40f), views);
            map.put(new SizeF(110f, 150f), expandedViews);

            // RemoteViews(map) needs Android 12 (S) or later; older hosts get only the compact
            // layout.
            appWidgetManager.updateAppWidget(appWidgetId, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new RemoteViews(map) : views);
        } else if (intent.getAction().equals(HISTORY_ACTION)) {
            // History opens MainActivity. CLEAR_TOP and REORDER_TO_FRONT reuse an instance already
            // in the task rather than stacking another copy.
            Intent intent_feed = new Intent(context, MainActivity.class);
            intent_feed.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            TaskStackBuilder st = TaskStackBuilder.create(context);
            st.addParentStack(MainActivity.class);
            st.addNextIntent(intent_feed);
            context.startActivities(st.getIntents());
        }
        // Runs after every branch and after any other broadcast, so the side text and click
        // handlers are restored each time. super.onReceive then dispatches the standard widget
        // broadcasts, such as updates that reach onUpdate.
        updateWidgetViews(context, appWidgetId, appWidgetManager);
        super.onReceive(context, intent);
    }

    //code to refresh the widget page only
    private void updateWidgetViews(Context context, int appWidgetId, AppWidgetManager appWidgetManager) {
        // Construct the RemoteViews object
        defaultValue = context.getString(R.string.left_string);
        // Every rebuild takes the side from preferences, so the button label always matches the
        // stored next side.
        newBreastText = getMyPreferences(context, context.getString(R.string.saved_breast), defaultValue);

        // Create an Intent to launch MainActivity
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);


        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        RemoteViews expandedViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_expanded);

        // Broadcast back to this provider to start a feeding
        Intent feedIntent = new Intent(context, WhichBreastWidgetProvider.class);
        // A broadcast to this provider rather than a direct activity start, so onReceive can
        // choose between resuming and starting a feeding.
        feedIntent.setAction(FEED_ACTION);
        feedIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The three broadcasts have different actions, so they stay separate PendingIntents.
        // Extras do not count toward intent equality, so the widget id is also the request code:
        // each widget gets its own PendingIntent per action, carrying its own id.
        PendingIntent feedPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, feedIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.feed_icon, feedPendingIntent);
        expandedViews.setOnClickPendingIntent(R.id.feed_icon, feedPendingIntent);

        //Intent for History section
        Intent historyIntent = new Intent(context, WhichBreastWidgetProvider.class);
        historyIntent.setAction(HISTORY_ACTION);
        historyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent historyPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, historyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Only the expanded layout has a history section, so the compact layout gets no history
        // click.
        expandedViews.setOnClickPendingIntent(R.id.history_section_widget, historyPendingIntent);

        Intent breastIntent = new Intent(context, WhichBreastWidgetProvider.class);
        breastIntent.setAction(BREAST_ACTION);
        breastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent breastPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, breastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_breast_button, breastPendingIntent);
        // The compact and expanded layouts share the same breast PendingIntent, so either size
        // flips the side the same way.
        expandedViews.setOnClickPendingIntent(R.id.widget_breast_button, breastPendingIntent);

        views.setTextViewText(R.id.widget_breast_button, newBreastText);
        expandedViews.setTextViewText(R.id.widget_breast_button, newBreastText);

        try {
            HistoryEntriesDbHelper dbHelper = HistoryEntriesDbHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The row count is taken as the key of the newest entry: with 5 rows, entry 5 is
            // fetched, so this relies on entries being numbered 1 to n without gaps.
            int latestEntry = (int) DatabaseUtils.queryNumEntries(db, "history");
            // Element 0 of the returned entry must be a date string in the date_format pattern,
            // since it is parsed below.
            String[] latestEntryFormatted = dbHelper.getEntry(context, db, latestEntry);
            SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.date_format));
            Date todayDate = new Date();
            CharSequence relativeHistoryTime;

            try {
                long historyDateInMillis = format.parse(latestEntryFormatted[0]).getTime();
                // Minute resolution; entries older than a week fall back to a date rather than a
                // relative phrase.
                relativeHistoryTime = DateUtils.getRelativeDateTimeString(context, historyDateInMillis, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                expandedViews.setTextViewText(R.id.history_result, relativeHistoryTime);
            } catch (ParseException e) {
                // leave the history text unchanged
            }
        } catch (Exception e) {
            // leave the history text unchanged
        }

        // Same size buckets as in onReceive; the expanded views carry the history text and the
        // history click.
        ArrayMap<SizeF, RemoteViews> map = new ArrayMap<>();
        map.put(new SizeF(110f, 40f), views);
        map.put(new SizeF(110f, 150f), expandedViews);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new RemoteViews(map) : views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each widget id gets its own rebuild, so each one's PendingIntents carry its own id
            // as request code and extra.
            updateWidgetViews(context, appWidgetId, appWidgetManager);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Stores a string in the app's private preferences file; the same file is read by both getters
     * below.
     */
    public void saveToPreferences(Context context, String prefKeyString, String prefValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(prefKeyString, prefValue);
        editor.commit();
    }

    /**
     * Returns the stored string, or defaultValue when the key is absent.
     */
    public String getMyPreferences(Context context, String prefKeyString, String defaultValue) {
        String savedPref = defaultValue;
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        savedPref = sharedPref.getString(prefKeyString, defaultValue);
        return savedPref;
    }

    /**
     * Returns the stored long, or defaultValue when the key is absent; the feed path passes 0 so
     * that an absent value means no feeding in progress.
     */
    public long getMyLongPreferences(Context context, String prefKeyString, long defaultValue) {
        long savedPref = defaultValue;
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        savedPref = sharedPref.getLong(prefKeyString, defaultValue);
        return savedPref;
    }
}
