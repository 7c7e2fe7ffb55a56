/*
 * Robolectric tests of the breastfeeding timer screen, opened from the home screen's buttons, from
 * a launcher shortcut or from the running-feed notification. Each test moves the chronometer on by
 * idling the main looper for simulated time. It then saves, switches, discards, pauses or leaves
 * the screen, and checks the chronometer text, the feed rows written, the notification and the
 * values kept in the app's own preferences file. setUp fixes the minimum-duration and session-time
 * settings, so the suggestions depend on those values and not on defaults. The static helpers are
 * also used by the other test classes.
 */
package com.ixbezo.whichbreast;

import static com.ixbezo.whichbreast.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BreastFeedActivityTest {

    @Before
    public void setUp() throws Exception {
        TestData.resetDatabase();
        TestData.setting("key_min_threshold_preference", "10");
        TestData.setting("key_last_threshold_preference", "0");
    }

    /** The home screen's button, as the user presses it; returns the timer that it starts. */
    static ActivityController<BreastFeedActivity> pressHomeButton(int button) {
        MainActivity home = MainActivityTest.start().get();
        home.findViewById(button).performClick();
        // 300 ms let the click handler start the timer before the started intent is read; the
        // assertion fails if the button opened any other screen.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent timer = shadowOf(home).getNextStartedActivity();
        assertEquals(BreastFeedActivity.class.getName(), timer.getComponent().getClassName());
        return open(timer);
    }

    static ActivityController<BreastFeedActivity> open(Intent timer) {
        ActivityController<BreastFeedActivity> controller = Robolectric.buildActivity(BreastFeedActivity.class, timer).setup().visible();
        // Gives the screen window focus, as a device would after showing it, before the looper
        // runs the posted work.
        controller.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles one second so the button's action, such as a save or a finish, completes before
        // the caller checks anything.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static SharedPreferences saved() {
        Context context = TestData.context();
        // The app's named preferences file, which is separate from the default preferences the
        // settings screen writes.
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    @Test
    public void homeButtonOpensTheTimerOnTheSuggestedBreastRunning() {
        // A 12 minute right feed an hour ago meets the 10 minute minimum, so the suggested breast,
        // and the timer's breast, is the left one.
        TestData.addFeed(60, "Right", "12:00");
        BreastFeedActivity timer = pressHomeButton(R.id.fab).get();
        assertEquals("Left breast", text(timer, R.id.current_breast));
        // 65 simulated seconds show as 01:05, so the timer is already running on open, with no
        // further press.
        ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
        assertEquals("01:05", text(timer, R.id.chronometer));
    }

    @Test
    public void pauseStopsTheTimeAndResumeGoesOnFromIt() {
        BreastFeedActivity timer = open(new Intent(TestData.context(), BreastFeedActivity.class)
                .putExtra(MainActivity.EXTRA_MESSAGE, "Left")).get();
        // After 30.5 s the feed is paused; the display truncates to 00:30 and stays there through
        // the paused minute.
        ShadowLooper.idleMainLooper(30500, TimeUnit.MILLISECONDS);
        timer.findViewById(R.id.pause_button).performClick();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("00:30", text(timer, R.id.chronometer));
        timer.findViewById(R.id.timer_circle_button).performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // After resuming and 10 s more, the time since the chronometer base is 30.5 + 10 = 40.5 s,
        // give or take half a second, so the paused minute is not counted.
        assertEquals(40.5, (SystemClock.elapsedRealtime() - ((Chronometer) timer.findViewById(R.id.chronometer)).getBase()) / 1000.0, 0.5);
    }

    @Test
    public void saveWritesOneRowAndHomeFollowsTheMinimumDuration() {
        TestData.addFeed(60, "Right", "12:00");
        BreastFeedActivity timer = pressHomeButton(R.id.fab).get();
        // The start is taken from the intent home sent, so the row's start can be checked against
        // it.
        String start = TestData.format(new Date(timer.getIntent().getLongExtra(MainActivity.EXTRA_TIME_MILLI, 0)));
        // 723 s is 12:03; the check only requires 12:0, because a few seconds of drift can change
        // the last digit.
        ShadowLooper.idleMainLooper(12 * 60 + 3, TimeUnit.SECONDS);
        String shown = text(timer, R.id.chronometer);
        assertTrue(shown, shown.startsWith("12:0"));
        timer.findViewById(R.id.fab).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertTrue(timer.isFinishing());
        // The older row stays first, and the new, later feed comes second.
        String[][] rows = TestData.rows();
        assertEquals(2, rows.length);
        assertEquals(start, rows[1][0]);
        assertEquals("Left", rows[1][1]);
        assertEquals(shown, rows[1][2]);
        // The saved 12 minute left feed meets the 10 minute minimum, so home now suggests Right.
        assertEquals("Right", MainActivityTest.text(MainActivityTest.start().get(), R.id.which_breast_text));
    }

    @Test
    public void saveAndSwitchStoresTheFeedAndTimesTheOtherBreastFromZero() {
        TestData.addFeed(60, "Right", "12:00");
        BreastFeedActivity timer = pressHomeButton(R.id.fab).get();
        // 303 s gives about 05:03 before switching.
        ShadowLooper.idleMainLooper(5 * 60 + 3, TimeUnit.SECONDS);
        String shown = text(timer, R.id.chronometer);
        assertTrue(shown, shown.startsWith("05:0"));
        timer.findViewById(R.id.change_breasts).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        // Confirming the switch saves the left feed with the time that was shown.
        assertEquals(shown, TestData.rows()[1][2]);
        assertEquals("Left", TestData.rows()[1][1]);
        // The switch starts a new timer for the other breast, which must begin from zero.
        BreastFeedActivity next = open(shadowOf(timer).getNextStartedActivity()).get();
        assertEquals("Right breast", text(next, R.id.current_breast));
        assertTrue(text(next, R.id.chronometer).startsWith("00:0"));
    }

    @Test
    public void discardWritesNothingEvenAfterTheTimerWasLeftAndReopened() {
        TestData.addFeed(60, "Right", "12:00");
        ActivityController<BreastFeedActivity> controller = pressHomeButton(R.id.fab);
        // Leaving the screen records the running feed's breast under saved_intent_breast.
        controller.pause().stop();
        assertEquals("Left", saved().getString(TestData.context().getString(R.string.saved_intent_breast), ""));
        // The same instance is brought back and given focus again, as on a device.
        controller.restart().start().resume();
        controller.windowFocusChanged(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Discards through the delete_entry menu item, then confirms.
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.delete_entry));
        confirm(AlertDialog.BUTTON_POSITIVE);
        controller.pause().stop();
        assertTrue(controller.get().isFinishing());
        assertEquals(1, TestData.rows().length);
        // After a discard, home hides the still-breastfeeding label, so no running feed is left to
        // resume.
        assertEquals(View.GONE, MainActivityTest.start().get().findViewById(R.id.still_breastfeeding_label).getVisibility());
    }

    @Test
    public void aFeedLeftRunningPostsANotificationAndHomeResumesIt() {
        TestData.addFeed(60, "Right", "12:00");
        ActivityController<BreastFeedActivity> controller = pressHomeButton(R.id.fab);
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        // The base is kept to show later that the resumed timer continues the same feed rather
        // than starting over.
        long base = ((Chronometer) controller.get().findViewById(R.id.chronometer)).getBase();
        controller.pause().stop();
        NotificationManager notifications = TestData.context().getSystemService(NotificationManager.class);
        // Stopping the screen while the timer runs posts notification 1.
        assertNotNull(shadowOf(notifications).getNotification(1));
        assertEquals("Left", saved().getString(TestData.context().getString(R.string.saved_intent_breast), ""));

        // 30 more seconds pass while away, yet the resumed chronometer has the same base, so that
        // time is counted.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        BreastFeedActivity resumed = pressHomeButton(R.id.still_breastfeeding_label).get();
        assertEquals("Left breast", text(resumed, R.id.current_breast));
        assertEquals(base, ((Chronometer) resumed.findViewById(R.id.chronometer)).getBase());
        // Resuming the feed removes the notification.
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void aShortcutsFeedSavedFromItsNotificationKeepsTheFeedsStart() throws Exception {
        // Index 1 is the right-breast shortcut; its intent is opened as a launcher would open it.
        ShortcutInfo right = MainActivityTest.start().get().getSystemService(ShortcutManager.class).getDynamicShortcuts().get(1);
        ActivityController<BreastFeedActivity> controller = open(right.getIntent());
        // startTimeMillis is read directly from the activity as the feed's start.
        String start = TestData.format(new Date(controller.get().startTimeMillis));
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        controller.pause().stop();
        // Waits over a second of real time before the feed is resumed and saved, so a matching
        // start in the row cannot come from a time taken at save.
        Thread.sleep(1100);
        NotificationManager notifications = TestData.context().getSystemService(NotificationManager.class);
        // The saved intents of the notification's content intent are what a tap would start; the
        // last one opens the timer.
        Intent[] tapped = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntents();
        open(tapped[tapped.length - 1]).get().findViewById(R.id.fab).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        // The history was empty, so the saved feed is row 0 and keeps the shortcut feed's original
        // start.
        assertEquals(start, TestData.rows()[0][0]);
    }

    @Test
    public void aFeedLeftPausedComesBackPausedAtTheSameTime() {
        TestData.addFeed(60, "Right", "12:00");
        ActivityController<BreastFeedActivity> controller = pressHomeButton(R.id.fab);
        ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
        // Paused at 45 s before the screen is left.
        controller.get().findViewById(R.id.pause_button).performClick();
        controller.pause().stop();
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        // Ten minutes later, home's label reopens the feed.
        BreastFeedActivity resumed = pressHomeButton(R.id.still_breastfeeding_label).get();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // 30 s after reopening it still shows 00:45, so it came back paused.
        assertEquals("00:45", text(resumed, R.id.chronometer));
        resumed.findViewById(R.id.pause_button).performClick();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // Pressing pause again resumes the feed: 45 + 15 = 60 s from the base.
        assertEquals(60, (SystemClock.elapsedRealtime() - ((Chronometer) resumed.findViewById(R.id.chronometer)).getBase()) / 1000.0, 0.5);
    }
}
