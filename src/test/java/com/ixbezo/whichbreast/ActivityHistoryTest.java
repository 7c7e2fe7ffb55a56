/*
 * Robolectric tests of the history screen's two tabs: overall, with one row per feed, and daily,
 * with one row per day. Feeds are written through TestData and the screen is opened from the
 * drawer. waitFor then polls until the tabs' background loads have filled their adapters. Rows are
 * read by laying out the RecyclerView and joining each row's texts. The tests cover paging through
 * the end row, selecting and deleting a feed across the database and both tabs, an unparseable
 * stored date, recreation, and leaving while loads are running.
 */
package com.ixbezo.whichbreast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A screen tall enough for every row to be laid out, so the rows on screen can be read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h6000dp")
public class ActivityHistoryTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts with an empty history table.
        TestData.resetDatabase();
        // the adapters' selection and expansion flags are static: each test starts as a new process
        HistoryDailyListAdapter.mExpanded = false;
        HistoryListAdapter.isSelected = false;
        HistoryListAdapter.mSelectedPosition = -10;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Loads finish on other threads, so the condition is polled up to 500 times, 10 ms apart,
        // about five seconds in all, idling the main looper each time so results posted back to it
        // are applied.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // A last second of idle time lets the UI settle after the condition holds; the assert
        // fails the test if it never did.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(done.getAsBoolean());
    }

    static ActivityController<ActivityHistory> open() throws InterruptedException {
        ActivityController<ActivityHistory> controller = Robolectric.buildActivity(ActivityHistory.class,
                MainActivityTest.drawerStarts(R.id.nav_history)).setup().visible();
        ActivityHistory activity = controller.get();
        // The screen counts as ready only once both tabs' fragments and adapters exist and the
        // daily adapter holds more than one item.
        waitFor(() -> activity.fragmentHistoryOverall != null && activity.fragmentHistoryOverall.adapter != null
                && activity.fragmentHistoryDaily != null && activity.fragmentHistoryDaily.adapter != null
                && activity.fragmentHistoryDaily.adapter.getItemCount() > 1);
        return controller;
    }

    /** The rows on screen, top to bottom: each row's texts joined by " | ". */
    static List<String> rowsOnScreen(RecyclerView list) {
        // Measuring and laying out at the list's own size makes the RecyclerView bind children for
        // its current data, so rows changed since the last frame are read fresh.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<String> rows = new ArrayList<>();
        // Children are read in child order, top to bottom; the tall screen in the class config
        // lets every row have a child.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    static String texts(View view) {
        // A TextView's text is returned even when empty, and the parent drops empty parts, so
        // texts "L", "Left breast", "" and "20 min" join to "L | Left breast | 20 min".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder joined = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String text = texts(((android.view.ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    joined.append(joined.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return joined.toString();
    }

    /** What the adapter tells its list about inserted rows: {positionStart, itemCount}. */
    static List<int[]> insertsOf(RecyclerView.Adapter<?> adapter) {
        List<int[]> inserts = new ArrayList<>();
        // Registered before the click, so only inserts that follow it are recorded.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserts.add(new int[]{positionStart, itemCount});
            }
        });
        return inserts;
    }

    static void clickEndRow(RecyclerView list) {
        // The end row is the last child; its end_button starts the load of the next page.
        View end = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.end_button);
        end.performClick();
    }

    /** 35 feeds, one an hour, the newest an hour ago; every seventh lasts 1:05:00. */
    static void addHourlyFeeds(int count) {
        for (int i = 1; i <= count; i++) {
            // The first argument is minutes ago, as the "(1 h, 0 min ago)" row for i = 1 shows;
            // even i are Right and odd i Left, so the newest feed is Left, and i = 7, 14, 21 and
            // so on last 65 min.
            TestData.addFeed(i * 60L, i % 2 == 0 ? "Right" : "Left", i % 7 == 0 ? "1:05:00" : "20:00");
        }
    }

    @Test
    public void overallListsTheNewestThirtyAndTheEndRowLoadsTheRest() throws Exception {
        addHourlyFeeds(35);
        ActivityHistory activity = open().get();
        RecyclerView list = activity.findViewById(R.id.history_list_overall);
        List<String> rows = rowsOnScreen(list);
        // 30 feeds plus the end row.
        assertEquals(31, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("L \\| Left breast \\| .*\\(1 h, 0 min ago\\) \\| 20 min"));
        // Row 6 is feed 7, a Left feed lasting 1:05:00.
        assertTrue(rows.get(6), rows.get(6).matches("L \\| Left breast \\| .*\\(7 h, 0 min ago\\) \\| 65 min"));
        assertEquals(activity.getString(R.string.load_more_results_text), rows.get(30));

        List<int[]> inserts = insertsOf(list.getAdapter());
        clickEndRow(list);
        waitFor(() -> activity.fragmentHistoryOverall.mHistoryData.size() == 35);
        // The five older feeds are appended after the 30 shown, as one insert at position 30
        // rather than a full refresh.
        assertArrayEquals(new int[]{30, 5}, inserts.get(0));
        assertEquals("35 " + activity.getString(R.string.total_feeds_text), ShadowToast.getTextOfLatestToast());
        rows = rowsOnScreen(list);
        assertEquals(36, rows.size());
        String[][] stored = TestData.rows();
        for (int i = 0; i < 35; i++) {
            // The list runs in the reverse order of TestData.rows(), newest first.
            assertTrue(i + ": " + rows.get(i), rows.get(i).contains(stored[34 - i][1] + " breast"));
        }
        // Row 34 is feed 35, a multiple of 7, so it lasts 65 min.
        assertTrue(rows.get(34), rows.get(34).endsWith("65 min"));
    }

    static String day(int daysAgo) {
        // The extra minute matches the feeds, each written one or two minutes past a whole day, so
        // the date formatted is that feed's day; the weekday and medium date are joined as a daily
        // row shows them.
        java.util.Date date = new java.util.Date(System.currentTimeMillis() - daysAgo * 24L * 3600000 - 60000);
        return new java.text.SimpleDateFormat("EEE").format(date) + ", "
                + android.text.format.DateFormat.getMediumDateFormat(TestData.context()).format(date);
    }

    @Test
    public void dailyListsOneRowPerDayAndTheEndRowLoadsTheRest() throws Exception {
        for (int day = 0; day < 25; day++) {
            // One Left feed per day for 25 days; days 0, 5, 10, 15 and 20 also get a Right feed
            // one minute further back.
            TestData.addFeed(day * 24 * 60L + 1, "Left", "10:00");
            if (day % 5 == 0) {
                TestData.addFeed(day * 24 * 60L + 2, "Right", "10:00");
            }
        }
        ActivityHistory activity = open().get();
        ((ViewPager2) activity.findViewById(R.id.viewpager2)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = activity.findViewById(R.id.history_list_daily);
        List<String> rows = rowsOnScreen(list);
        // 20 days plus the end row.
        assertEquals(21, rows.size());
        // Robolectric's DateUtils.getRelativeDateTimeString has no "Today" or "Yesterday" words, so
        // under this host every day shows its weekday and date.
        assertEquals("2 | " + day(0) + " | 1 left, 1 right", rows.get(0));
        assertEquals("1 | " + day(1) + " | 1 left, 0 right", rows.get(1));
        assertTrue(rows.get(2), rows.get(2).matches("1 \\| \\w{3}, .+ \\| 1 left, 0 right"));
        assertEquals(activity.getString(R.string.load_more_days_text), rows.get(20));

        List<int[]> inserts = insertsOf(list.getAdapter());
        clickEndRow(list);
        waitFor(() -> activity.fragmentHistoryDaily.mHistoryData.size() == 25);
        // The remaining five days are appended at position 20.
        assertArrayEquals(new int[]{20, 5}, inserts.get(0));
        rows = rowsOnScreen(list);
        assertEquals(26, rows.size());
        assertEquals("2 | " + day(0) + " | 1 left, 1 right", rows.get(0));
        assertEquals("1 | " + day(24) + " | 1 left, 0 right", rows.get(24));
        // No day is listed twice once the second page is joined.
        assertEquals(25, rows.subList(0, 25).stream().distinct().count());
        assertEquals("1 | " + day(19) + " | 1 left, 0 right", rows.get(19));
        // Day 20, the first of the loaded page, still groups its two feeds.
        assertEquals("2 | " + day(20) + " | 1 left, 1 right", rows.get(20));
        assertEquals("25 " + activity.getString(R.string.total_days_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectingMarksARowAndTrashDeletesItFromTheDatabaseAndBothTabs() throws Exception {
        addHourlyFeeds(35);
        ActivityController<ActivityHistory> controller = open();
        ActivityHistory activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.history_list_overall);
        rowsOnScreen(list);
        // Row 1 is feed 2, a Right feed; clicking it selects the row, shows the trash action and
        // replaces the row's "R" badge.
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.trashItem.isVisible());
        assertFalse(rowsOnScreen(list).get(1).startsWith("R |"));
        // A second click on the same row clears the selection.
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(activity.trashItem.isVisible());
        assertTrue(rowsOnScreen(list).get(1).startsWith("R |"));

        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.trashItem.getActionView().performClick();
        // Cancelling the confirm dialog deletes nothing.
        BreastFeedActivityTest.confirm(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(35, TestData.rows().length);

        activity.trashItem.getActionView().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Entry successfully deleted", InstantSaveTest.snackbar(activity));
        waitFor(() -> activity.fragmentHistoryDaily.adapter.getItemCount() > 1);
        String[][] stored = TestData.rows();
        // Feed 2 is gone, so the last two stored rows, the newest, are feeds 1 and 3, both Left.
        assertEquals(34, stored.length);
        assertEquals("Left", stored[33][1]);
        assertEquals("Left", stored[32][1]);
        List<String> rows = rowsOnScreen(list);
        // 29 feeds plus the end row; row 1 is now feed 3, three hours old.
        assertEquals(30, rows.size());
        assertTrue(rows.get(1), rows.get(1).startsWith("L | Left breast") && rows.get(1).contains("(3 h, 0 min ago)"));
        ((ViewPager2) activity.findViewById(R.id.viewpager2)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int shownOnDaily = 0;
        // The daily tab is refreshed too: the leading counts of its day rows add up to the 34
        // feeds left.
        for (String day : rowsOnScreen(activity.findViewById(R.id.history_list_daily))) {
            shownOnDaily += day.matches("\\d+ \\|.*") ? Integer.parseInt(day.split(" ")[0]) : 0;
        }
        assertEquals(34, shownOnDaily);

        ((ViewPager2) activity.findViewById(R.id.viewpager2)).setCurrentItem(0, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<int[]> inserts = insertsOf(list.getAdapter());
        clickEndRow(list);
        waitFor(() -> activity.fragmentHistoryOverall.mHistoryData.size() == 34);
        // With one feed gone, the second page now starts at position 29.
        assertArrayEquals(new int[]{29, 5}, inserts.get(0));
        rows = rowsOnScreen(list);
        assertEquals(35, rows.size());
        for (int i = 0; i < 34; i++) {
            assertTrue(i + ": " + rows.get(i), rows.get(i).contains(stored[33 - i][1] + " breast"));
        }

        // Pausing the screen leaves an app widget update as the last broadcast sent.
        controller.pause();
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void aStoredDateThatDoesNotParseIsListedAsNow() throws Exception {
        TestData.addFeed(90, "Left", "10:00");
        // Writes a row straight into the "history" table with a date the screen cannot parse.
        SQLiteDatabase db = new HistoryEntriesDbHelper(TestData.context()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("date", "not a date");
        row.put("which_breast", "Right");
        row.put("time", "5:00");
        db.insert("history", null, row);
        db.close();
        ActivityHistory activity = open().get();
        String newest = rowsOnScreen(activity.findViewById(R.id.history_list_overall)).get(0);
        // That row is listed first, with "Just now" in place of an age.
        assertTrue(newest, newest.contains("Right breast | Just now"));
    }

    @Test
    public void afterTheScreenIsRecreatedTheTabsStillSwitch() throws Exception {
        addHourlyFeeds(3);
        ActivityController<ActivityHistory> controller = open();
        controller.recreate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ActivityHistory activity = controller.get();
        ((ViewPager2) activity.findViewById(R.id.viewpager2)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After recreation, switching the pager must still reach the new daily fragment, held as
        // activeFragment.
        assertSame(activity.fragmentHistoryDaily, activity.activeFragment);
    }

    @Test
    public void leavingWhileTheTabsLoadLetsBothLoadsFinish() throws Exception {
        addHourlyFeeds(3);
        ActivityController<ActivityHistory> controller;
        // the loads wait for the database helper until the screen is gone
        synchronized (HistoryEntriesDbHelper.getInstance(TestData.context())) {
            controller = Robolectric.buildActivity(ActivityHistory.class,
                    MainActivityTest.drawerStarts(R.id.nav_history)).setup().visible();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The screen is paused, stopped and destroyed while the lock is held, so both loads
            // are still waiting when it is gone.
            controller.pause().stop().destroy();
        }
        ActivityHistory activity = controller.get();
        // Once the lock is released, both tabs' loads run to the end and set their adapters.
        waitFor(() -> activity.fragmentHistoryOverall.adapter != null
                && activity.fragmentHistoryDaily.recyclerView.getAdapter() != null);
    }
}
