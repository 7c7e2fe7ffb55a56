/*
 * Robolectric tests of the manual-entry screen. Each test opens it from the drawer and drives the
 * breast toggle, the Material date and time pickers and the duration number picker through their
 * real views. It then saves through a confirm dialog and reads the stored rows back through
 * TestData. The default zone is moved west of UTC for every test and restored afterwards. The date
 * is picked by clicking a day cell, so the picker's UTC-midnight value goes through the screen's
 * own conversion.
 */
package com.ixbezo.whichbreast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.timepicker.MaterialTimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityAddManualTest {

    /**
     * The zone in force before the test, put back in tearDown so later test classes see the host
     * zone again.
     */
    TimeZone zone;

    /** A zone west of UTC, where the date picker's UTC midnight is still the day before. */
    @Before
    public void setUp() throws Exception {
        // Each test starts from an empty history table.
        TestData.resetDatabase();
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    static ActivityAddManual open() {
        // drawerStarts supplies the launch intent for the Add entry, and setup().visible() runs
        // the lifecycle to resumed and attaches the window so dialogs and clicks work.
        ActivityAddManual activity = Robolectric.buildActivity(ActivityAddManual.class,
                MainActivityTest.drawerStarts(R.id.nav_add)).setup().visible().get();
        // Runs whatever the screen posted while starting, before the test touches it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Clicks day 5 of the current month in the date picker's month grid, as a finger would. */
    static void pickFifth(View root) {
        // Only a grid whose adapter is a ListAdapter is scanned as a month page; any other view
        // group is searched child by child in tree order.
        if (root instanceof GridView && ((GridView) root).getAdapter() instanceof android.widget.ListAdapter) {
            GridView month = (GridView) root;
            // The picker's day items are UTC-midnight millis, so the current month is also taken
            // in UTC; near a month boundary the local month could differ from the one the picker
            // shows.
            Calendar today = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            for (int p = 0; p < month.getAdapter().getCount(); p++) {
                Object day = month.getAdapter().getItem(p);
                // Items that are not Long values are skipped.
                if (day instanceof Long) {
                    Calendar c = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
                    c.setTimeInMillis((Long) day);
                    if (c.get(Calendar.MONTH) == today.get(Calendar.MONTH) && c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                            && c.get(Calendar.DAY_OF_MONTH) == 5) {
                        // performItemClick runs the grid's item listener as a tap would, with no
                        // child view; the return ends the scan of this grid once day 5 is chosen.
                        month.performItemClick(null, p, 0);
                        return;
                    }
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                pickFifth(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    static void click(View view) {
        view.performClick();
        // One second of idle time lets the click's posted work, such as dialogs opening and
        // fragment transactions, run before the next step.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static void saveAndConfirm(ActivityAddManual activity, int button) {
        click(activity.findViewById(R.id.save_button));
        BreastFeedActivityTest.confirm(button);
    }

    @Test
    public void pickedBreastDateTimeAndDurationAreStored() {
        ActivityAddManual activity = open();
        // The screen starts on Left, as the untouched-save test shows, so one click makes this
        // entry Right.
        click(activity.findViewById(R.id.breast_icon));

        click(activity.findViewById(R.id.date_picker_button));
        DialogFragment datePicker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
        pickFifth(datePicker.getDialog().getWindow().getDecorView());
        click(datePicker.getDialog().findViewById(com.google.android.material.R.id.confirm_button));

        click(activity.findViewById(R.id.time_picker_button));
        MaterialTimePicker timePicker = (MaterialTimePicker) activity.getSupportFragmentManager().findFragmentByTag("timePicker");
        timePicker.setHour(9);
        timePicker.setMinute(5);
        click(timePicker.getDialog().findViewById(com.google.android.material.R.id.material_timepicker_ok_button));

        click(activity.findViewById(R.id.duration_picker));
        AlertDialog durationPicker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) durationPicker.findViewById(R.id.number_picker)).setValue(15);
        click(durationPicker.getButton(AlertDialog.BUTTON_POSITIVE));
        // 15 on the picker shows as "15 mins", and the row stores it as "15:00", in minutes and
        // seconds.
        assertEquals("15 mins", ((TextView) activity.findViewById(R.id.duration_picker)).getText().toString());

        saveAndConfirm(activity, AlertDialog.BUTTON_POSITIVE);
        // Rebuilds the expected start in the default zone: year and month come from UTC, as
        // pickFifth chose them, with day 5 at 09:05 local time; comparing 16 characters ignores
        // the seconds.
        Calendar picked = Calendar.getInstance();
        Calendar shownMonth = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        picked.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), 5, 9, 5);
        String[] row = TestData.rows()[0];
        assertEquals(TestData.format(picked.getTime()).substring(0, 16), row[0].substring(0, 16));
        assertArrayEquals(new String[]{"Right", "15:00"}, new String[]{row[1], row[2]});
        assertEquals("Entry added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelStoresNothingAndUntouchedSaveStoresLeftNowTwentyMinutes() {
        // Reading the minute before opening and after saving brackets the save, so the test still
        // passes if the clock crosses a minute meanwhile.
        String before = TestData.format(new Date()).substring(0, 16);
        ActivityAddManual activity = open();
        // The negative button of the confirm dialog must write nothing, and the screen stays open
        // for the second save.
        saveAndConfirm(activity, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, TestData.rows().length);

        saveAndConfirm(activity, AlertDialog.BUTTON_POSITIVE);
        String after = TestData.format(new Date()).substring(0, 16);
        String[] row = TestData.rows()[0];
        assertTrue(row[0], row[0].startsWith(before) || row[0].startsWith(after));
        // Fields left untouched save Left with 20 minutes.
        assertArrayEquals(new String[]{"Left", "20:00"}, new String[]{row[1], row[2]});
    }
}
