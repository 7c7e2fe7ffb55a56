/*
 * Seeds feeds into a fresh database, opens StatsActivity with the drawer intent from
 * MainActivityTest, and pages its ViewPager2 to the summary, monthly (page 1) or daily (page 2)
 * view. Those views fill in asynchronously, so open, dailyChart and monthlyChart poll with
 * ActivityHistoryTest.waitFor until their data is present. The tests then compare the figures and
 * chart models with the seeded feeds. setUp clears the database helper singleton and the two
 * fragments' static chart fields, so no chart or database from an earlier test is reused. The last
 * test destroys the screen while its loads are blocked and checks that their threads end without
 * crashing.
 */
package com.ixbezo.whichbreast;

import static com.ixbezo.whichbreast.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    /**
     * Minutes in a day, 24 * 60 = 1440; times 60000 gives milliseconds.
     */
    static final long DAY = 24 * 60;
    Date firstFeed;

    @Before
    public void setUp() throws Exception {
        TestData.resetDatabase();
        DailyStatsFragment.mLine = null;
        MonthlyStatsFragment.mMonthlyChart = null;
    }

    /**
     * Seeds three feeds: Left for 10 minutes 2880 minutes ago, Right for 20 minutes one minute
     * later (2879 minutes ago), and Left for 5 minutes 1440 minutes ago, giving 15 left, 20 right
     * and 35 minutes in all.
     */
    void addTwoDaysOfFeeds() {
        firstFeed = new Date(System.currentTimeMillis() - 2 * DAY * 60000);
        TestData.addFeed(firstFeed, "Left", "10:00");
        TestData.addFeed(2 * DAY - 1, "Right", "20:00");
        TestData.addFeed(DAY, "Left", "5:00");
    }

    static StatsActivity open() throws InterruptedException {
        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class,
                MainActivityTest.drawerStarts(R.id.nav_stats)).setup().visible().get();
        // total_amount stays empty until the summary load has written it, so non-empty text marks
        // the first page as loaded.
        ActivityHistoryTest.waitFor(() -> !text(activity, R.id.total_amount).isEmpty());
        return activity;
    }

    /**
     * Jumps without smooth scrolling, then idles so the page's fragment is created before its
     * views are looked up.
     */
    static void showTab(StatsActivity activity, int tab) {
        ((ViewPager2) activity.findViewById(R.id.viewpager2)).setCurrentItem(tab, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static LineChartView dailyChart(StatsActivity activity) throws InterruptedException {
        showTab(activity, 2);
        LineChartView chart = activity.findViewById(R.id.daily_chart);
        // Waits for both the left and the right line, not just a non-empty model.
        ActivityHistoryTest.waitFor(() -> chart.getLineChartData().getLines().size() == 2);
        return chart;
    }

    static ColumnChartView monthlyChart(StatsActivity activity) throws InterruptedException {
        showTab(activity, 1);
        ColumnChartView chart = activity.findViewById(R.id.monthly_chart);
        // Requires the bottom axis as well as columns, so the chart is returned only once both
        // have been set.
        ActivityHistoryTest.waitFor(() -> chart.getColumnChartData().getColumns().size() > 0
                && chart.getColumnChartData().getAxisXBottom() != null);
        return chart;
    }

    @Test
    public void summaryShowsTheFiguresAsSummaryFragmentRoundsThem() throws Exception {
        addTwoDaysOfFeeds();
        StatsActivity activity = open();
        int[] ids = {R.id.left_num_2, R.id.right_num_2, R.id.total_num_2, R.id.left_num_3, R.id.right_num_3, R.id.total_num_3,
                R.id.left_avg_3, R.id.right_avg_3, R.id.total_avg_3, R.id.left_avg_day_4, R.id.right_avg_day_4, R.id.total_avg_day_4};
        // The averages come out rounded half up: left 15/2 = 7.5 shows 8, total 35/3 ≈ 11.7 shows
        // 12, and total per day 35/2 = 17.5 shows 18.
        String[] expected = {"2", "1", "3", "1", "1", "2", "8 mins", "20 mins", "12 mins", "8 mins", "10 mins", "18 mins"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(activity, ids[i]));
        }
        // The start date is the first feed's date in medium format, followed by the span of days
        // the seeded feeds cover.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(firstFeed) + " (2 days)", text(activity, R.id.start_date));
        assertEquals("0 hours, 35 mins", text(activity, R.id.total_amount));
        assertEquals("0h, 15m", text(activity, R.id.left_minutes));
        assertEquals("0h, 20m", text(activity, R.id.right_minutes));
    }

    @Test
    public void dailyChartHasALeftAndARightLineWithAPointPerDay() throws Exception {
        addTwoDaysOfFeeds();
        List<Line> lines = dailyChart(open()).getLineChartData().getLines();
        // Rows are lines (left, right) and columns are day indexes 0 and 1; the right line has a 0
        // point on the day with no right feed, so both lines keep one point per day.
        float[][] expected = {{10, 5}, {20, 0}};
        for (int line = 0; line < 2; line++) {
            assertEquals(2, lines.get(line).getValues().size());
            for (int day = 0; day < 2; day++) {
                assertEquals(day, lines.get(line).getValues().get(day).getX(), 0);
                assertEquals(expected[line][day], lines.get(line).getValues().get(day).getY(), 0);
            }
        }
    }

    @Test
    public void monthlyChartHasOneColumnWithTheMonthsLeftAndRightMinutes() throws Exception {
        addTwoDaysOfFeeds();
        List<Column> columns = monthlyChart(open()).getColumnChartData().getColumns();
        assertEquals(1, columns.size());
        // Value 0 of the column is the left total (10 + 5 = 15) and value 1 is the right total
        // (20).
        assertEquals(15, columns.get(0).getValues().get(0).getValue(), 0);
        assertEquals(20, columns.get(0).getValues().get(1).getValue(), 0);
    }

    @Test
    public void menuItemsAndChartSettings() throws Exception {
        addTwoDaysOfFeeds();
        StatsActivity activity = open();
        LineChartView daily = dailyChart(activity);
        assertTrue(daily.isZoomEnabled());
        assertTrue(daily.getLineChartData().getLines().get(0).hasLabels());
        // Viewport(left 0, top 5, right 0.5, bottom 0) stands for a zoomed-in view; the zoom
        // action must bring back the maximum viewport, and the two-second idle lets that posted
        // change run.
        daily.setCurrentViewport(new Viewport(0, 5, 0.5f, 0));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_zoom));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(daily.getMaximumViewport(), daily.getCurrentViewport());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // getNextStartedActivity pops the intent the settings item started, which must target the
        // preferences screen.
        assertEquals(ActivityMyPreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Both switches are stored before the screen is reopened, because a new activity and its
        // charts read them when they are built.
        TestData.setting("key_labels_switch_preference", false);
        TestData.setting("key_zoom_switch_preference", false);
        activity = open();
        daily = dailyChart(activity);
        assertFalse(daily.isZoomEnabled());
        assertFalse(daily.getLineChartData().getLines().get(0).hasLabels());
        ColumnChartView monthly = monthlyChart(activity);
        assertFalse(monthly.isZoomEnabled());
        assertFalse(monthly.getColumnChartData().getColumns().get(0).hasLabels());
    }

    @Test
    public void noFeedsShowsZeros() throws Exception {
        // With no feeds the daily chart still gets its two lines, which dailyChart waits for, but
        // the left line has no points.
        StatsActivity activity = open();
        assertEquals("0", text(activity, R.id.total_num_2));
        assertEquals("0 mins", text(activity, R.id.total_avg_3));
        assertEquals("0 hours, 0 mins", text(activity, R.id.total_amount));
        assertEquals(0, dailyChart(activity).getLineChartData().getLines().get(0).getValues().size());
    }

    /**
     * Counts live threads whose names start with "pool-", the prefix the Executors default thread
     * factory gives its threads, so the same count can be compared before and after.
     */
    static long loadingThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void leavingWhileTheStatsLoadLeavesNoThreadAndNoCrash() throws Exception {
        addTwoDaysOfFeeds();
        long threadsBefore = loadingThreads();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Background-thread exceptions would not fail the test by themselves, so they are
        // collected here; the old handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // the loads wait for the database helper until the screen is gone
            synchronized (HistoryEntriesDbHelper.getInstance(TestData.context())) {
                ActivityController<StatsActivity> controller = Robolectric.buildActivity(StatsActivity.class,
                        MainActivityTest.drawerStarts(R.id.nav_stats)).setup().visible();
                // Starting the monthly page while the helper is locked leaves its load waiting
                // too, so it is still pending when the screen is destroyed.
                showTab(controller.get(), 1);
                controller.pause().stop().destroy();
            }
            // Waits until the blocked loads have run and their threads have ended.
            ActivityHistoryTest.waitFor(() -> loadingThreads() <= threadsBefore);
            // a monthly load that ended first still draws its chart, on a thread of its own
            ActivityHistoryTest.waitFor(() -> loadingThreads() <= threadsBefore);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing with an empty list makes a failure print the collected throwables.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }
}
