/*
 * Robolectric tests of the settings screen. Each test opens the screen the way the home drawer
 * does and drives its preferences through real clicks and list dialogs. It then checks the
 * summaries, the values stored in the default shared preferences, and the effect on the home
 * screen, the stats chart and the feed history. The static helpers are shared: open builds the
 * screen, and click and pick act on a preference by key. Each then lets the main looper run for a
 * second, so dialogs, fragment work and listeners settle before anything is read.
 */
package com.ixbezo.whichbreast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyPreferencesTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so feeds added by one test never reach the next.
        TestData.resetDatabase();
    }

    static PreferenceFragmentCompat open() {
        // The intent comes from picking Settings in the home drawer, so the screen starts with the
        // same intent the app itself sends.
        ActivityMyPreferences activity = Robolectric.buildActivity(ActivityMyPreferences.class,
                MainActivityTest.drawerStarts(R.id.nav_settings)).setup().visible().get();
        // Lets the pending fragment work run; without it findFragmentById may not find the
        // preference fragment yet.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.preference_fragment);
    }

    static String summary(PreferenceFragmentCompat settings, String key) {
        // Throws a NullPointerException if the key has no preference or the preference has no
        // summary, so a wrong key fails at once.
        return settings.findPreference(key).getSummary().toString();
    }

    static String stored(String key) {
        // Reads the list value as a string; gives null when nothing has been stored under the key
        // yet.
        return PreferenceManager.getDefaultSharedPreferences(TestData.context()).getString(key, null);
    }

    /** Opens a list preference's dialog and taps the entry at index, as a finger would. */
    static void pick(PreferenceFragmentCompat settings, String key, int index) {
        click(settings, key);
        // The dialog just opened by the click is the latest one Robolectric has recorded.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position and id are both given as the index, and no view is passed.
        dialog.getListView().performItemClick(null, index, index);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static void click(PreferenceFragmentCompat settings, String key) {
        settings.findPreference(key).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void eachListShowsItsChoiceAndAPickIsStored() {
        PreferenceFragmentCompat settings = open();
        // Before any pick, the summaries show the starting values.
        assertEquals("20 minutes", summary(settings, "key_default_time_preference"));
        assertEquals("10 minutes", summary(settings, "key_min_threshold_preference"));
        assertTrue(summary(settings, "key_last_threshold_preference").startsWith("Session time set to 30 minutes"));

        // Index 2 stores "15" and index 6 shows "1 hour", so the summary follows each pick without
        // reopening the screen.
        pick(settings, "key_default_time_preference", 2);
        assertEquals("15", stored("key_default_time_preference"));
        assertEquals("15 minutes", summary(settings, "key_default_time_preference"));
        pick(settings, "key_default_time_preference", 6);
        assertEquals("1 hour", summary(settings, "key_default_time_preference"));
        // Index 0 stores "0", and the summary then shows the no_min_duration_set text.
        pick(settings, "key_min_threshold_preference", 0);
        assertEquals("0", stored("key_min_threshold_preference"));
        assertEquals(settings.getString(R.string.no_min_duration_set), summary(settings, "key_min_threshold_preference"));
        pick(settings, "key_last_threshold_preference", 3);
        assertEquals("60", stored("key_last_threshold_preference"));
        assertTrue(summary(settings, "key_last_threshold_preference").contains("within an hour"));
    }

    @Test
    public void theSettingsChangeWhatHomeRecordsAndSuggests() {
        // Two feeds 30 minutes apart: the older on the right breast, the newer on the left; the
        // picks below change how home reads these same two rows.
        TestData.addFeed(90, "Right", "5:00");
        TestData.addFeed(60, "Left", "12:00");
        PreferenceFragmentCompat settings = open();
        pick(settings, "key_min_threshold_preference", 3);
        pick(settings, "key_last_threshold_preference", 0);
        // Home is started afresh after each set of picks, so it reads the new values when it is
        // created.
        MainActivity home = MainActivityTest.start().get();
        assertEquals("Left", MainActivityTest.text(home, R.id.which_breast_text));
        assertEquals("", MainActivityTest.text(home, R.id.prev_breast_2));

        pick(settings, "key_min_threshold_preference", 2);
        pick(settings, "key_last_threshold_preference", 2);
        home = MainActivityTest.start().get();
        assertEquals("Right", MainActivityTest.text(home, R.id.which_breast_text));
        assertEquals("Right breast", MainActivityTest.text(home, R.id.prev_breast_2));

        // Toggling the instant switch and picking index 1 for the default time makes the home
        // button open a dialog. Confirming it stores a feed of that length, "10:00", on the
        // suggested right breast as the third row.
        click(settings, "key_insta_switch_preference");
        pick(settings, "key_default_time_preference", 1);
        home = MainActivityTest.start().get();
        // Kept so a dialog opened by the press can be told apart from ones left over by earlier
        // steps.
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getLatestDialog() != before);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two seconds let the save finish before the rows are read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("10:00", TestData.rows()[2][2]);
        assertEquals("Right", TestData.rows()[2][1]);
    }

    @Test
    public void theZoomSwitchReachesAShownChart() throws Exception {
        TestData.addFeed(60, "Left", "12:00");
        StatsActivity stats = StatsActivityTest.open();
        // Zoom starts enabled on the daily chart.
        assertTrue(StatsActivityTest.dailyChart(stats).isZoomEnabled());
        PreferenceFragmentCompat settings = open();
        click(settings, "key_zoom_switch_preference");
        // The chart already on screen is checked through the static DailyStatsFragment.mLine,
        // without reopening the stats screen.
        assertFalse(DailyStatsFragment.mLine.isZoomEnabled());
        click(settings, "key_labels_switch_preference");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(TestData.context()).getBoolean("key_labels_switch_preference", true));
        // Labels are checked on a freshly opened stats screen, whose first line now has none.
        assertFalse(StatsActivityTest.dailyChart(StatsActivityTest.open()).getLineChartData().getLines().get(0).hasLabels());
    }

    @Test
    public void eraseClearsTheHistoryOnlyWhenConfirmed() {
        TestData.addFeed(60, "Left", "12:00");
        PreferenceFragmentCompat settings = open();
        click(settings, "erase_data_preference");
        // Cancelling the erase dialog keeps the one row.
        BreastFeedActivityTest.confirm(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, TestData.rows().length);

        click(settings, "erase_data_preference");
        BreastFeedActivityTest.confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, TestData.rows().length);
        // With no history left, home shows a dash.
        assertEquals("-", MainActivityTest.text(MainActivityTest.start().get(), R.id.which_breast_text));
    }

    @Test
    public void theVersionPreferenceShowsTheVersionName() {
        Preference version = open().findPreference("version_preference");
        assertNotNull(version);
        assertEquals("Version 1.0", version.getTitle().toString());
    }
}
