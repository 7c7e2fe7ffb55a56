/*
 * Robolectric tests of saving a feed straight from the home button, without the timer, using the
 * default length from settings. setUp sets the instant switch to false, the default length to 15
 * minutes, the minimum to 10 and the session time to 0. pressHomeButton returns the dialog the
 * press opened, or null when none appeared. The tests then choose its buttons and check the
 * snackbar, the stored rows and how home refreshes.
 */
package com.ixbezo.whichbreast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InstantSaveTest {

    @Before
    public void setUp() throws Exception {
        TestData.resetDatabase();
        TestData.setting("key_insta_switch_preference", false);
        TestData.setting("key_default_time_preference", "15");
        TestData.setting("key_min_threshold_preference", "10");
        TestData.setting("key_last_threshold_preference", "0");
    }

    static String snackbar(android.app.Activity activity) {
        // Reads the Material snackbar's message view; fails with a NullPointerException if no
        // snackbar is shown.
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    static AlertDialog pressHomeButton(MainActivity home) {
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog latest = ShadowDialog.getLatestDialog();
        // getLatestDialog keeps returning an older dialog, so only a different one counts as
        // opened by this press.
        return latest == before ? null : (AlertDialog) latest;
    }

    @Test
    public void saveStoresAFeedOfTheDefaultLengthAndHomeRefreshes() {
        TestData.addFeed(60, "Right", "12:00");
        MainActivity home = MainActivityTest.start().get();
        assertEquals("Left", MainActivityTest.text(home, R.id.which_breast_text));
        // The first 16 characters of the formatted time are taken before and after the press, so
        // the check holds even if that prefix changes during the save.
        String before = TestData.format(new java.util.Date()).substring(0, 16);
        pressHomeButton(home).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String after = TestData.format(new java.util.Date()).substring(0, 16);
        // A short idle lets the snackbar be read before the longer wait that lets the save finish.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Saved breastfeed on LEFT breast", snackbar(home));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        String[] row = TestData.rows()[1];
        assertTrue(row[0], row[0].startsWith(before) || row[0].startsWith(after));
        assertEquals("Left", row[1]);
        // The 15 minute default is stored as 15:00; home then suggests Right and lists the feed as
        // 15 min.
        assertEquals("15:00", row[2]);
        assertEquals("Right", MainActivityTest.text(home, R.id.which_breast_text));
        assertEquals("15 min", MainActivityTest.text(home, R.id.prev_time_1));
    }

    @Test
    public void anHourIsStoredInTheHourForm() {
        TestData.setting("key_default_time_preference", "60");
        TestData.addFeed(60, "Right", "12:00");
        MainActivity home = MainActivityTest.start().get();
        pressHomeButton(home).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // 60 minutes are stored as 1:00:00, not 60:00.
        assertEquals("1:00:00", TestData.rows()[1][2]);
    }

    @Test
    public void theDialogsChoicesSkipCancelAndOpenSettings() {
        TestData.addFeed(60, "Right", "12:00");
        MainActivity home = MainActivityTest.start().get();
        // The negative button stores nothing.
        pressHomeButton(home).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, TestData.rows().length);

        pressHomeButton(home).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The neutral button opens settings and stores nothing.
        assertEquals(ActivityMyPreferences.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, TestData.rows().length);

        // A fresh home is needed, since the last one started the settings screen.
        home = MainActivityTest.start().get();
        AlertDialog confirm = pressHomeButton(home);
        ((CheckBox) confirm.findViewById(R.id.skip)).setChecked(true);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2, TestData.rows().length);
        // Once skip is checked, the next press opens no dialog and still saves, giving a third
        // row.
        assertNull(pressHomeButton(home));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(3, TestData.rows().length);
    }

    @Test
    public void noBreastChosenIsRefused() {
        // An unparseable duration leaves no breast chosen, so the press opens no dialog, shows a
        // snackbar and writes nothing.
        TestData.addFeed(5, "Left", "a20:00");
        MainActivity home = MainActivityTest.start().get();
        assertNull(pressHomeButton(home));
        assertTrue(snackbar(home).startsWith("Please select a breast"));
        assertEquals(1, TestData.rows().length);
    }
}
