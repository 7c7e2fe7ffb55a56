/*
 * Robolectric tests of the growth-charts screen with its weight, height and head tabs. Helpers
 * drive the FAB and its mini buttons, fill the add and details dialogs, and type dates into the
 * Material date picker's text mode. The tests then check the plotted points, the snackbar text and
 * the JSON arrays kept in shared preferences under package-prefixed keys. Birth details are either
 * entered through the dialog or written straight to preferences before the screen opens. Ages on
 * the x axis are months of 30.4375 days, and the default zone is UTC unless a test changes it.
 */
package com.ixbezo.whichbreast;

import static com.ixbezo.whichbreast.InstantSaveTest.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class ActivityGrowthChartsTest {

    /**
     * Prefix of the screen's preference keys; stored and the direct writes append the key name to
     * it.
     */
    static final String KEYS = "com.ixbezo.whichbreast.";
    static final long JAN_1 = 1767225600000L;   // 2026-01-01 00:00 UTC
    static final long MAR_1 = 1772323200000L;   // 2026-03-01 00:00 UTC
    TimeZone zone;

    @Before
    public void setUp() throws Exception {
        TestData.resetDatabase();
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // mFabIsTrash is static, so a point selected in an earlier test would leave the FAB in
        // delete mode; reflection sets it back to false before each test.
        Field trash = ActivityGrowthCharts.class.getDeclaredField("mFabIsTrash");
        trash.setAccessible(true);
        trash.set(null, false);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    static ActivityGrowthCharts open() {
        ActivityGrowthCharts activity = Robolectric.buildActivity(ActivityGrowthCharts.class,
                MainActivityTest.drawerStarts(R.id.nav_growth)).setup().visible().get();
        // One second of idle time lets the tabs and charts finish building before the test reads
        // them.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    static void click(ActivityGrowthCharts activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the date into the date picker's text field, as a user who switches it to text does. */
    static void pickDate(ActivityGrowthCharts activity, AlertDialog dialog, String monthDayYear) {
        // The dialog's own button opens the picker fragment, which the activity's fragment manager
        // holds under the tag "datePicker".
        dialog.findViewById(R.id.date_picker_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
        // The header toggle switches the picker from the calendar to a text field, so a date can
        // be typed instead of found in a grid.
        picker.getDialog().findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextInputLayout field = picker.getDialog().findViewById(com.google.android.material.R.id.mtrl_picker_text_input_date);
        // Callers pass month/day/year text such as "03/01/2026".
        field.getEditText().setText(monthDayYear);
        picker.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Opens the add mini FAB's dialog and saves the value on the date, on the tab shown. */
    static void add(ActivityGrowthCharts activity, String value, String monthDayYear) {
        // The main FAB opens its mini buttons; the upper one opens the add dialog for the tab
        // shown.
        click(activity, R.id.fab);
        click(activity, R.id.fab_small_upper);
        AlertDialog add = dialog();
        ((TextInputLayout) add.findViewById(R.id.weight_text)).getEditText().setText(value);
        pickDate(activity, add, monthDayYear);
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The save's posted work runs here before the caller reads the snackbar or the chart.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    static void details(ActivityGrowthCharts activity, boolean firstUse, String name, boolean girl, String born) {
        click(activity, R.id.fab);
        // Before any details exist, the upper mini button opens the details dialog; afterwards the
        // details sit on the middle one.
        click(activity, firstUse ? R.id.fab_small_upper : R.id.fab_small_mid);
        AlertDialog details = dialog();
        ((TextInputLayout) details.findViewById(R.id.name_text)).getEditText().setText(name);
        ((RadioButton) details.findViewById(girl ? R.id.radioGirl : R.id.radioBoy)).setChecked(true);
        // With no date given, the dialog keeps the birth date it already holds.
        if (born != null) {
            pickDate(activity, details, born);
        }
        details.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the first fragment of the requested class among the activity's fragments; if none is
     * found, the test fails with the class in the message.
     */
    static <T extends Fragment> T chart(ActivityGrowthCharts activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type);
    }

    static LineChartView view(Fragment chart) {
        return chart.getView().findViewById(R.id.growth_chart);
    }

    static List<PointValue> babyLine(Fragment chart) {
        // The baby's measurements are the chart line at index 5; the curves at indexes 0 and 2 are
        // read separately by the tests.
        return view(chart).getLineChartData().getLines().get(5).getValues();
    }

    /**
     * Tab 0 is weight, 1 height and 2 head, as the tests use them.
     */
    static void showTab(ActivityGrowthCharts activity, int tab) {
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static String stored(String key) {
        // A key never written reads as "[]", the same text an emptied array is stored as.
        return BreastFeedActivityTest.saved().getString(KEYS + key, "[]");
    }

    static void bornAdaOnJanuaryFirst() {
        // Writes the details straight into preferences, with commit so they are in place before
        // the screen reads them; the screen then opens past the first-use dialog with a girl born
        // at JAN_1, midnight UTC.
        BreastFeedActivityTest.saved().edit().putString(KEYS + "BABY_NAME_KEY", "Ada")
                .putString(KEYS + "BABY_GENDER_KEY", "GIRL").putLong(KEYS + "DATE_OF_BIRTH_KEY", JAN_1).commit();
    }

    @Test
    public void firstUseAsksForTheBabysDetailsAndStoresThem() {
        // west of UTC, where the date picker's UTC midnight is still the day before
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        ActivityGrowthCharts activity = open();
        details(activity, true, "Ada", true, "01/01/2026");
        assertEquals("Ada", BreastFeedActivityTest.saved().getString(KEYS + "BABY_NAME_KEY", null));
        assertEquals("GIRL", BreastFeedActivityTest.saved().getString(KEYS + "BABY_GENDER_KEY", null));
        // In January New York is five hours behind UTC, so local midnight on 01/01/2026 is JAN_1
        // plus 5 × 3 600 000 ms: the stored birth date is local midnight, not the picker's UTC
        // midnight.
        assertEquals(JAN_1 + 5 * 3600000, BreastFeedActivityTest.saved().getLong(KEYS + "DATE_OF_BIRTH_KEY", 0));
        assertEquals("Saved - Ada born on Jan 1, 2026", snackbar(activity));
    }

    @Test
    public void weightsArePlottedAgainstTheGirlsCurvesAndBadEntriesAreRefused() throws Exception {
        bornAdaOnJanuaryFirst();
        ActivityGrowthCharts activity = open();
        add(activity, "3.5", "01/01/2026");
        assertEquals("Entry saved: 3.5 kg", snackbar(activity));
        add(activity, "5.0", "03/01/2026");
        ActivityGrowthCharts.WeightChartFragment weight = chart(activity, ActivityGrowthCharts.WeightChartFragment.class);
        List<PointValue> baby = babyLine(weight);
        assertEquals(2, baby.size());
        // The birth-day point sits at age 0; the second is 59 days later (Jan 1 to Mar 1), and 59
        // / 30.4375 ≈ 1.938 months.
        assertEquals(0, baby.get(0).getX(), 0.001);
        assertEquals(3.5, baby.get(0).getY(), 0.001);
        assertEquals(1.938, baby.get(1).getX(), 0.001);
        assertEquals(5.0, baby.get(1).getY(), 0.001);
        // A reference curve's first value for a girl; the boy test checks that the same place
        // changes.
        assertEquals(3.232, view(weight).getLineChartData().getLines().get(2).getValues().get(0).getY(), 0.001);
        assertEquals("GIRL weight for age", ((TextView) weight.getView().findViewById(R.id.chart_title)).getText().toString());

        // A weight on a date that already has one is refused, as are a date before birth and an
        // empty value; none of the three changes the stored arrays or the plotted points.
        add(activity, "4.0", "03/01/2026");
        assertTrue(snackbar(activity), snackbar(activity).contains("already exists"));
        add(activity, "3.0", "12/31/2025");
        assertTrue(snackbar(activity), snackbar(activity).contains("before birth date"));
        add(activity, "", "04/01/2026");
        assertTrue(snackbar(activity), snackbar(activity).contains("invalid weight value"));
        assertEquals(2, new JSONArray(stored("BABY_WEIGHTS_ARRAY_KEY")).length());
        // Dates are stored as UTC millis, the first being exactly JAN_1.
        assertEquals(JAN_1, new JSONArray(stored("BABY_DATES_ARRAY_KEY")).getLong(0));
        assertEquals(2, babyLine(weight).size());
    }

    @Test
    public void heightAndHeadGoOnTheirTabsAndImperialUnitsAreConverted() throws Exception {
        bornAdaOnJanuaryFirst();
        ActivityGrowthCharts activity = open();
        showTab(activity, 1);
        add(activity, "50", "01/01/2026");
        assertEquals("Entry saved: 50.0 cm", snackbar(activity));
        assertEquals(50, babyLine(chart(activity, ActivityGrowthCharts.HeightChartFragment.class)).get(0).getY(), 0.001);

        showTab(activity, 2);
        click(activity, R.id.fab);
        click(activity, R.id.fab_small_upper);
        AlertDialog add = dialog();
        // The unit icon switches the field to inches, so 14 is saved as 14 × 2.54 = 35.56 cm and
        // shown rounded to one decimal as "35.6 cm".
        add.findViewById(R.id.weight_icon).performClick();
        ((TextInputLayout) add.findViewById(R.id.weight_text)).getEditText().setText("14");
        pickDate(activity, add, "01/01/2026");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Entry saved: 35.6 cm", snackbar(activity));
        assertEquals(35.56, new JSONArray(stored("BABY_HEAD_SIZE_ARRAY_KEY")).getDouble(0), 0.01);
        assertEquals(35.56, babyLine(chart(activity, ActivityGrowthCharts.HeadChartFragment.class)).get(0).getY(), 0.01);
        // The head value goes to its own array; the weight array stays unwritten.
        assertEquals("[]", stored("BABY_WEIGHTS_ARRAY_KEY"));
    }

    @Test
    public void editingTheDetailsToBoySwitchesTheCurvesAndTitles() {
        bornAdaOnJanuaryFirst();
        ActivityGrowthCharts activity = open();
        // This is not first use, so the middle mini button opens the edit dialog; the boy button
        // is set and the birth date is left as stored.
        details(activity, false, "Ada", false, null);
        assertEquals("BOY", BreastFeedActivityTest.saved().getString(KEYS + "BABY_GENDER_KEY", null));
        ActivityGrowthCharts.WeightChartFragment weight = chart(activity, ActivityGrowthCharts.WeightChartFragment.class);
        // Saving the gender redraws at once: the same reference point now holds the boy value, and
        // each tab's title follows.
        assertEquals(3.346, view(weight).getLineChartData().getLines().get(2).getValues().get(0).getY(), 0.001);
        assertEquals("BOY weight for age", ((TextView) weight.getView().findViewById(R.id.chart_title)).getText().toString());
        assertEquals("BOY height for age", ((TextView) chart(activity, ActivityGrowthCharts.HeightChartFragment.class)
                .getView().findViewById(R.id.chart_title)).getText().toString());
    }

    @Test
    public void aTappedPointIsDeletedTheChartIsEmptiedAndZoomFramesTheData() throws Exception {
        bornAdaOnJanuaryFirst();
        ActivityGrowthCharts activity = open();
        add(activity, "3.5", "01/01/2026");
        add(activity, "5.0", "03/01/2026");
        add(activity, "6.0", "04/01/2026");
        ActivityGrowthCharts.WeightChartFragment weight = chart(activity, ActivityGrowthCharts.WeightChartFragment.class);
        LineChartView chart = view(weight);

        // A viewport away from the data (left 10, top 20, right 20, bottom 10), so the zoom action
        // has to move it.
        chart.setCurrentViewport(new Viewport(10, 20, 20, 10));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_zoom));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Viewport framed = chart.getCurrentViewport();
        assertEquals(9.0, framed.top, 0.01);
        // Zoom frames the data with a margin: the right edge is the last point's age plus 3, that
        // age being 90 days from Jan 1 to Apr 1 / 30.4375 ≈ 2.96 months; the top is expected at
        // 9.0.
        assertEquals(90 / 30.4375 + 3, framed.right, 0.01);

        // Selecting point 1 of the baby's line (the 5.0 kg entry), as a tap would, turns the FAB
        // into a delete button for that point.
        chart.getOnValueTouchListener().onValueSelected(5, 1, babyLine(weight).get(1));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(activity, R.id.fab);
        assertEquals(activity.getString(R.string.delete_weight), ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Confirming removes that point from both the chart and the stored arrays, leaving 3.5 and
        // 6.0.
        BreastFeedActivityTest.confirm(AlertDialog.BUTTON_POSITIVE);
        List<PointValue> baby = babyLine(weight);
        assertEquals(2, baby.size());
        assertEquals(3.5, baby.get(0).getY(), 0.001);
        assertEquals(6.0, baby.get(1).getY(), 0.001);
        // Stripping quotes and ".0" lets the check pass whether the values are stored as strings
        // or as numbers.
        assertEquals("[3.5,6]", stored("BABY_WEIGHTS_ARRAY_KEY").replace("\"", "").replace(".0", ""));

        click(activity, R.id.fab);
        // The lower mini button asks to clear every entry of this tab.
        click(activity, R.id.fab_small_lower);
        BreastFeedActivityTest.confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, babyLine(weight).size());
        assertEquals("[]", stored("BABY_WEIGHTS_ARRAY_KEY"));
        assertEquals("[]", stored("BABY_DATES_ARRAY_KEY"));
        List<Line> curves = chart.getLineChartData().getLines();
        // The reference curves stay in place after the baby's points are gone.
        assertEquals(97, curves.get(0).getValues().size());
    }

    @Test
    public void measurementsAtTheSameAgeAreEachPlottedAndTheTappedOneIsDeleted() throws Exception {
        bornAdaOnJanuaryFirst();
        // born at noon: the birth day and the day after are both at age 0
        BreastFeedActivityTest.saved().edit().putLong(KEYS + "DATE_OF_BIRTH_KEY", JAN_1 + 12 * 3600000).commit();
        ActivityGrowthCharts activity = open();
        add(activity, "3.5", "01/01/2026");
        add(activity, "3.8", "01/02/2026");
        add(activity, "5.0", "03/01/2026");
        ActivityGrowthCharts.WeightChartFragment weight = chart(activity, ActivityGrowthCharts.WeightChartFragment.class);
        List<PointValue> baby = babyLine(weight);
        // Both age-0 points are kept as separate points, so three are plotted.
        assertEquals(3, baby.size());
        assertEquals(3.8, baby.get(1).getY(), 0.001);

        // Tapping index 2, the 5.0 entry, must delete that entry alone and neither of the
        // equal-age points before it.
        view(weight).getOnValueTouchListener().onValueSelected(5, 2, baby.get(2));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(activity, R.id.fab);
        BreastFeedActivityTest.confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[3.5,3.8]", stored("BABY_WEIGHTS_ARRAY_KEY").replace("\"", ""));
    }
}
