/*
 * Drives WhichBreastWidgetProvider through Robolectric's ShadowAppWidgetManager, which here plays
 * the home screen. Widgets are created with newWidget and read with breast, and tap clicks their
 * views. The expanded layout is inflated from the RemoteViews recorded in
 * DeviceAppWidgetManagerShadow.POSTED. What a widget shows is set up beforehand by storing
 * preferences through BreastFeedActivityTest.saved() and adding feeds through TestData. started()
 * drains Robolectric's queue of started intents to find the activity a tap opened. setUp resets
 * the database helper so each test begins with no feeds.
 */
package com.ixbezo.whichbreast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.SizeF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WhichBreastWidgetProviderTest {

    @Before
    public void setUp() throws Exception {
        TestData.resetDatabase();
    }

    static ShadowAppWidgetManager launcher() {
        return shadowOf(AppWidgetManager.getInstance(TestData.context()));
    }

    static int newWidget() {
        // createWidget returns the new widget id and updates it at once, so preferences and feeds
        // must be stored before this call to appear in the widget.
        return launcher().createWidget(WhichBreastWidgetProvider.class, R.layout.widget_layout);
    }

    /** Writes a key of the app's own preferences file, as the home screen and timer do. */
    static void store(int key, Object value) {
        // key is a string resource id, and its text is the preference name.
        String name = TestData.context().getString(key);
        // Long values go through putLong; any other value is cast to String, so another type would
        // throw ClassCastException.
        if (value instanceof Long) {
            BreastFeedActivityTest.saved().edit().putLong(name, (Long) value).commit();
        } else {
            BreastFeedActivityTest.saved().edit().putString(name, (String) value).commit();
        }
    }

    static String breast(int widget) {
        return ((TextView) launcher().getViewFor(widget).findViewById(R.id.widget_breast_button)).getText().toString();
    }

    static void tap(int widget, int view) {
        launcher().getViewFor(widget).findViewById(view).performClick();
        // Idles the main looper so the work the click posted, such as a widget update, has run
        // before the view is read again.
        ShadowLooper.idleMainLooper();
    }

    /** The widget as a launcher shows it when it is 110 by 150 dp. */
    static View expanded(int widget) {
        // Applies the posted RemoteViews with no interaction handler at the given size, so the
        // size-dependent expanded layout is inflated.
        return DeviceAppWidgetManagerShadow.POSTED.get(widget).apply(TestData.context(),
                new FrameLayout(TestData.context()), null, new SizeF(110f, 150f));
    }

    /** The activity that a tap started, past the parent stack that comes with it. */
    static Intent started(Class<?> activity) {
        // Each poll removes an intent from the queue, so intents before the match are dropped, and
        // null comes back when no queued intent names the class.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(activity.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void aNewWidgetShowsTheStoredSuggestionAndTheExpandedOneTheLastFeedsAge() {
        // With no stored suggestion a new widget shows Left.
        assertEquals("Left", breast(newWidget()));
        store(R.string.saved_breast, "Right");
        // The older feed is 300 minutes back and the newer one 30 minutes back, so the age shown
        // must come from the newer one.
        TestData.addFeed(300, "Left", "12:00");
        Date last = new Date(System.currentTimeMillis() - 30 * 60000);
        TestData.addFeed(last, "Right", "10:00");
        int widget = newWidget();
        assertEquals("Right", breast(widget));

        View expanded = expanded(widget);
        TextView age = expanded.findViewById(R.id.history_result);
        assertNotNull(age);
        // Drops the milliseconds, e.g. 12345 ms becomes 12000, and the expected age string is
        // built from that value.
        long feed = last.getTime() / 1000 * 1000;
        // Minute resolution, a one-week transition resolution and abbreviated relative text must
        // match what the widget shows.
        assertEquals(DateUtils.getRelativeDateTimeString(TestData.context(), feed, DateUtils.MINUTE_IN_MILLIS,
                DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString(), age.getText().toString());
    }

    @Test
    public void tappingTheBreastTogglesItStoresItAndShowsIt() {
        store(R.string.saved_breast, "Left");
        int widget = newWidget();
        // Each tap flips the breast, and the first tap also stores the new value under
        // saved_breast.
        tap(widget, R.id.widget_breast_button);
        assertEquals("Right", breast(widget));
        assertEquals("Right", BreastFeedActivityTest.saved().getString(TestData.context().getString(R.string.saved_breast), null));
        tap(widget, R.id.widget_breast_button);
        assertEquals("Left", breast(widget));
    }

    @Test
    public void withTwoWidgetsTheFirstOnesBreastButtonRefreshesTheFirst() {
        store(R.string.saved_breast, "Left");
        int first = newWidget();
        // A second widget now exists, so the tap must refresh the widget it came from, not just
        // the newest one.
        newWidget();
        tap(first, R.id.widget_breast_button);
        assertEquals("Right", breast(first));
    }

    @Test
    public void tappingTheFeedIconStartsOrResumesAFeed() {
        store(R.string.saved_breast, "Right");
        int widget = newWidget();
        tap(widget, R.id.feed_icon);
        Intent feed = started(BreastFeedActivity.class);
        assertEquals("Right", feed.getStringExtra(MainActivity.EXTRA_MESSAGE));
        // With no stored feed in progress the tap starts a new one whose start time is now, within
        // five seconds.
        assertTrue(Math.abs(System.currentTimeMillis() - feed.getLongExtra(MainActivity.EXTRA_TIME_MILLI, 0)) < 5000);

        // Stores a feed in progress that began an hour ago; the next tap must resume it with the
        // stored breast, time and start.
        long start = System.currentTimeMillis() - 60 * 60000;
        store(R.string.saved_intent_breast, "Left");
        store(R.string.saved_intent_time, 12345L);
        store(R.string.saved_intent_milli, start);
        tap(widget, R.id.feed_icon);
        feed = started(BreastFeedActivity.class);
        assertEquals("Left", feed.getStringExtra(MainActivity.EXTRA_MESSAGE));
        assertEquals(12345L, feed.getLongExtra(MainActivity.EXTRA_TIME, 0));
        assertEquals(start, feed.getLongExtra(MainActivity.EXTRA_TIME_MILLI, 0));

        // A stored start 241 minutes back is expected not to be resumed: the tap starts a new feed
        // with the suggested Right instead of the stored Left.
        store(R.string.saved_intent_milli, System.currentTimeMillis() - 241 * 60000);
        tap(widget, R.id.feed_icon);
        assertEquals("Right", started(BreastFeedActivity.class).getStringExtra(MainActivity.EXTRA_MESSAGE));
    }

    @Test
    public void tappingTheHistorySectionOpensTheApp() {
        int widget = newWidget();
        View expanded = expanded(widget);
        // The history section exists only in the expanded layout, so it is clicked there rather
        // than through getViewFor.
        expanded.findViewById(R.id.history_section_widget).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(started(MainActivity.class));
    }

    @Test
    public void theHomeScreensSuggestionReachesTheWidget() {
        store(R.string.saved_breast, "Left");
        int widget = newWidget();
        // The threshold is stored as a string; after a 12-minute Left feed an hour ago, starting
        // the home screen is expected to push Right to the already created widget.
        TestData.setting("key_min_threshold_preference", "10");
        TestData.addFeed(60, "Left", "12:00");
        MainActivityTest.start();
        ShadowLooper.idleMainLooper();
        assertEquals("Right", breast(widget));
    }
}
