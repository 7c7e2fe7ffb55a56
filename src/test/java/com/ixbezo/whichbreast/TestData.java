package com.ixbezo.whichbreast;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Feeds and settings for the tests, written the way the app writes them. */
final class TestData {

    private TestData() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The helper is a static singleton: each test starts with one on its own fresh database. */
    static void resetDatabase() throws Exception {
        // Dropping the cached instance makes the next use create a new helper, instead of one from
        // an earlier test.
        Field helper = HistoryEntriesDbHelper.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** A feed that started minutesAgo minutes before now, with its duration as the app stores it. */
    static void addFeed(long minutesAgo, String breast, String duration) {
        // Minutes to milliseconds: 90 minutes ago is 5,400,000 ms before now.
        addFeed(new Date(System.currentTimeMillis() - minutesAgo * 60000), breast, duration);
    }

    static void addFeed(Date start, String breast, String duration) {
        SQLiteDatabase db = new HistoryEntriesDbHelper(context()).getWritableDatabase();
        HistoryEntriesDbHelper.addEntry(context(), db, format(start), breast, duration);
        db.close();
    }

    static String format(Date date) {
        // Dates are written with the app's own date_format, so the app reads them back like its
        // own entries.
        return new SimpleDateFormat(context().getString(R.string.date_format)).format(date);
    }

    static void setting(String key, Object value) {
        if (value instanceof Boolean) {
            // commit writes synchronously, so the value is in place before the next step reads it.
            PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context()).edit().putString(key, (String) value).commit();
        }
    }

    static String[][] rows() {
        HistoryEntriesDbHelper helper = new HistoryEntriesDbHelper(context());
        SQLiteDatabase db = helper.getReadableDatabase();
        int count = (int) android.database.DatabaseUtils.queryNumEntries(db, "history");
        String[][] rows = new String[count][];
        for (int i = 0; i < count; i++) {
            // Entries are read by id 1 to count. This holds only while ids run from 1 without
            // gaps, as on a fresh database.
            rows[i] = helper.getEntry(context(), db, i + 1).clone();
        }
        db.close();
        return rows;
    }
}
