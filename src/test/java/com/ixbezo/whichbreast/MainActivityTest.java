/*
 * Robolectric tests of the home screen. They cover the breast it suggests from the last feeds and
 * the minimum-duration and session-time settings, and how it lists those feeds. They also cover
 * the left and right buttons that override the suggestion, and the drawer, menu, launcher
 * shortcuts and notification channel it sets up. The static helpers start, text and drawerStarts
 * are also used by the other test classes to reach home or another screen as a user would. setUp
 * resets the history and fixes the minimum at 10 minutes and the session time at 0 before each
 * test.
 */
package com.ixbezo.whichbreast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestData.resetDatabase();
        TestData.setting("key_min_threshold_preference", "10");
        TestData.setting("key_last_threshold_preference", "0");
    }

    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // One second lets the work posted during creation run before the caller reads the screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }

    static String text(android.app.Activity activity, int id) {
        // Throws if the id is missing or does not belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The home screen's drawer, as the user picks an item in it; returns the intent it starts. */
    static Intent drawerStarts(int item) {
        return drawerStarts(start().get(), item);
    }

    /** Any screen's drawer, the same way. */
    static Intent drawerStarts(android.app.Activity activity, int item) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer opens and closes without animation, so its state changes at once; the started
        // intent is read only after it closes.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).setCheckedItem(item);
        drawer.closeDrawer(GravityCompat.START, false);
        // Null if the pick started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void emptyHistoryAsksWhichBreastToStartWith() {
        MainActivity activity = start().get();
        // With no history, home opens a dialog; its negative button starts with Left.
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        welcome.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Left", text(activity, R.id.which_breast_text));
    }

    @Test
    public void lastFeedShowsAndTheMinimumDurationDecidesTheSuggestion() {
        // A 12 minute left feed 90 minutes ago shows as 12 min and 1 h, 30 min ago. It meets the
        // 10 minute minimum, so home suggests Right.
        TestData.addFeed(90, "Left", "12:00");
        MainActivity activity = start().get();
        assertEquals("Left breast", text(activity, R.id.prev_breast_1));
        assertEquals("12 min", text(activity, R.id.prev_time_1));
        assertTrue(text(activity, R.id.prev_date_1), text(activity, R.id.prev_date_1).endsWith("(1 h, 30 min ago)"));
        assertEquals("Right", text(activity, R.id.which_breast_text));

        // A newer 5 minute left feed is under the minimum, and the suggestion is Left.
        TestData.addFeed(20, "Left", "05:00");
        activity = start().get();
        assertEquals("5 min", text(activity, R.id.prev_time_1));
        assertEquals("Left", text(activity, R.id.which_breast_text));

        // A 1:05:00 right feed shows as 65 min; one minute ago reads Just now, and home suggests
        // Left.
        TestData.addFeed(1, "Right", "1:05:00");
        activity = start().get();
        assertEquals("65 min", text(activity, R.id.prev_time_1));
        assertEquals("Just now", text(activity, R.id.prev_date_1));
        assertEquals("Left", text(activity, R.id.which_breast_text));
    }

    @Test
    public void twoFeedsWithinTheSessionTimeShowSideBySide() {
        // With a 60 minute session time, feeds 50 and 20 minutes ago are both listed; the newest
        // comes first with an empty date.
        TestData.setting("key_last_threshold_preference", "60");
        TestData.addFeed(50, "Right", "10:00");
        TestData.addFeed(20, "Left", "12:00");
        MainActivity activity = start().get();
        assertEquals("Left breast", text(activity, R.id.prev_breast_1));
        assertEquals("Right breast", text(activity, R.id.prev_breast_2));
        assertEquals("10 min", text(activity, R.id.prev_time_2));
        assertEquals("", text(activity, R.id.prev_date_1));
        assertTrue(text(activity, R.id.prev_date_2).endsWith("(50 min ago)"));
        // The newest feed sits at the parent's right edge.
        RelativeLayout.LayoutParams newest = (RelativeLayout.LayoutParams) activity.findViewById(R.id.prev_breast_1).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, newest.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);

        // With a 15 minute session time, the older feed is no longer listed.
        TestData.setting("key_last_threshold_preference", "15");
        activity = start().get();
        assertEquals("", text(activity, R.id.prev_breast_2));
    }

    @Test
    public void aDurationThatDoesNotParseShowsADash() {
        // a20:00 cannot be parsed, so both the time and the suggestion show a dash.
        TestData.addFeed(5, "Left", "a20:00");
        MainActivity activity = start().get();
        assertEquals("-", text(activity, R.id.prev_time_1));
        assertEquals("-", text(activity, R.id.which_breast_text));
    }

    @Test
    public void buttonsOverrideTheSuggestionWhichIsStoredAndSentToTheWidgets() {
        TestData.addFeed(90, "Left", "12:00");
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        Context context = TestData.context();
        // The suggestion is stored as saved_breast in the app's preferences file.
        assertEquals("Right", BreastFeedActivityTest.saved().getString(context.getString(R.string.saved_breast), null));
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The last broadcast is a widget update aimed at WhichBreastWidgetProvider.
        Intent update = broadcasts.get(broadcasts.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(WhichBreastWidgetProvider.class.getName(), update.getComponent().getClassName());

        ((Button) activity.findViewById(R.id.button_left)).performClick();
        assertEquals("Left", text(activity, R.id.which_breast_text));
        // The chosen Left survives a stop and restart and is stored, so the button overrides the
        // suggestion itself and not just the display.
        controller.pause().stop().restart().start().resume();
        assertEquals("Left", text(activity, R.id.which_breast_text));
        assertEquals("Left", BreastFeedActivityTest.saved().getString(context.getString(R.string.saved_breast), null));
        ((Button) activity.findViewById(R.id.button_right)).performClick();
        assertEquals("Right", text(activity, R.id.which_breast_text));
    }

    @Test
    public void buttonsStillWorkAfterTheActivityIsRecreated() {
        TestData.addFeed(90, "Left", "12:00");
        ActivityController<MainActivity> controller = start();
        // After recreate, the buttons of the new instance must still respond.
        controller.recreate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MainActivity activity = controller.get();
        ((Button) activity.findViewById(R.id.button_left)).performClick();
        assertEquals("Left", text(activity, R.id.which_breast_text));
    }

    @Test
    public void drawerItemsAndTheSettingsMenuStartTheOtherScreens() {
        TestData.addFeed(90, "Left", "12:00");
        // The two arrays are matched by index: each drawer item to the screen it must start.
        int[] items = {R.id.nav_add, R.id.nav_history, R.id.nav_stats, R.id.nav_growth, R.id.nav_settings};
        Class<?>[] screens = {ActivityAddManual.class, ActivityHistory.class, StatsActivity.class,
                ActivityGrowthCharts.class, ActivityMyPreferences.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i].getName(), drawerStarts(items[i]).getComponent().getClassName());
        }

        MainActivity activity = start().get();
        // The settings action in the options menu opens the settings screen.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ActivityMyPreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeInTheOtherScreensDrawersStartsTheHomeScreenOnce() {
        int[] items = {R.id.nav_add, R.id.nav_history, R.id.nav_growth, R.id.nav_settings};
        Class<?>[] screens = {ActivityAddManual.class, ActivityHistory.class, ActivityGrowthCharts.class, ActivityMyPreferences.class};
        for (int i = 0; i < items.length; i++) {
            // Each screen is built from the intent its own drawer item produces; then its drawer
            // picks Home.
            android.app.Activity screen = Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class),
                    drawerStarts(items[i])).setup().get();
            assertEquals(MainActivity.class.getName(), drawerStarts(screen, R.id.nav_home).getComponent().getClassName());
            // No second start may follow the one for home.
            assertNull(screens[i].getSimpleName(), shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void launcherShortcutsAndTheNotificationChannelAreSet() {
        MainActivity activity = start().get();
        List<ShortcutInfo> shortcuts = activity.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        // Two dynamic shortcuts, left then right; the right one's intent carries Right as
        // EXTRA_MESSAGE.
        assertEquals(2, shortcuts.size());
        assertEquals(activity.getString(R.string.start_left_shortcut_long_label), shortcuts.get(0).getLongLabel());
        assertEquals(activity.getString(R.string.start_right_shortcut_long_label), shortcuts.get(1).getLongLabel());
        assertEquals("Right", shortcuts.get(1).getIntent().getStringExtra(MainActivity.EXTRA_MESSAGE));
        // The notification channel named by channel_id exists once home has started.
        assertNotNull(activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(activity.getString(R.string.channel_id)));
    }
}
