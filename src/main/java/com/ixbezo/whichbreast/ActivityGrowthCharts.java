/*
 * Shows weight, height and head-circumference charts on swipeable tabs, where the user adds,
 * deletes or clears measurements and edits the baby's name, gender and birth date. Each chart
 * stores two parallel JSON arrays in one SharedPreferences file, dates as millis and values, which
 * must stay equal in length. The activity writes through its static helpers and then has a
 * fragment call generateData, which re-reads those arrays, turns each date into an age in months
 * from the saved birth date and plots it over five percentile curves. The static FAB opens a speed
 * dial, or deletes a tapped baby point while in trash mode.
 */
package com.ixbezo.whichbreast;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.transition.platform.MaterialSharedAxis;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Displays growth charts for weight, height and head circumference.
 *
 * UI is built with a DrawerLayout, ViewPager2 and TabLayout (to enable swiping between charts and
 * tab title indicators). A Fab and three mini-Fabs are used for adding and deleting measurements as
 * well as entering baby data parameters (DOB, gender).
 *
 * Hosts the growth chart fragment. The FAB and its trash-mode flag are static, so every fragment
 * instance shares the same button and the same state.
 */
public class ActivityGrowthCharts extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private NavigationView mNavigationView;
    /**
     * Besides holding the pages, the pager is the view that birth-details snackbars are made on,
     * since that dialog has no tapped view to pass.
     */
    private ViewPager2 mViewPager;
    /**
     * Static, so one button is shared by every instance of this activity and outlives any single
     * one; a recreated activity must reassign it before use.
     *
     * The FAB and its normal click listener are static, so code outside this activity instance can
     * reach them.
     *
     * This is static so the nested static fragments can anchor snackbars to the activity's FAB.
     */
    private static FloatingActionButton fab;
    /**
     * Looked up again on every open and close of the speed dial; its alpha is dimmed to 0.3 while
     * the dial is open and brought back to 1 when it closes.
     */
    private AppBarLayout appBar;
    //for the fab speed dial////////////////////////////////////////////////////////////////////////
    /* A reference to the fabNormal OnClickListener so that when transforming the FAB back and forth
     * between a delete icon we can restore the listener without also having to restore the icon and
     * having it flash back and forth
     */
    public static View.OnClickListener fabNormalClick;
    /**
     * Static, so the trash-or-normal state of the fab survives activity recreation and is shared
     * across instances.
     *
     * Static, so every fragment and activity instance shares the one state.
     *
     * True while the main FAB shows the trash icon. The chart click handler reads it to decide
     * whether the FAB must be put back.
     *
     * This is static, so the FAB state is shared by every chart fragment and the activity. It
     * records whether the FAB currently shows the trash action.
     */
    private static boolean mFabIsTrash = false; // keeps track of whether the fab currently acts as trash
    private FloatingActionButton fabMiniUpper;
    private FloatingActionButton fabMiniMid;
    private FloatingActionButton fabMiniLower;
    private MaterialCardView fabMiniLabelUpper;
    private MaterialCardView fabMiniLabelMid;
    private TextView fabMiniLabelMidText;
    private MaterialCardView fabMiniLabelLower;
    /**
     * True from showMiniFabs until hideMiniFabs. The normal FAB click reads it to decide between
     * opening and closing the dial, and the back handler reads it to close the dial before leaving
     * the screen.
     */
    private boolean fabMiniIsVisible = false;
    /**
     * Serves all three charts: at click time it checks selectedFragment and builds the weight,
     * height or head dialog, or the first-run birth-details dialog when no past birth date is
     * saved.
     */
    private View.OnClickListener upperWeightListener;
    private View.OnClickListener upperHeightListener;
    /**
     * Faded in while the speed dial is open and set GONE as it closes.
     */
    private ImageView scrim;
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private HeightChartFragment mHeightChartFragment;
    /**
     * Filled by SectionsPagerAdapter.createFragment as pages are built and null until then, which
     * is why every dismissal of their snackbars sits inside a NullPointerException catch.
     */
    private WeightChartFragment mWeightChartFragment;
    private HeadChartFragment mHeadChartFragment;

    /**
     * Compared by reference with the three fragment fields to choose which chart the add dialog,
     * the delete-chart dialog and the zoom menu item work on. The adapter sets it to the weight
     * fragment when page 0 is first built, and each tab change updates it.
     */
    private Fragment selectedFragment;
    /**
     * Status bar colour captured in showMiniFabs and faded back to in hideMiniFabs; it stays 0
     * until the speed dial opens for the first time.
     */
    int statusBarColour;

    private MaterialButton weightIcon;    //top of the chart to denote unit of measurement
    /**
     * Reassigned to the date button of whichever add or birth-details dialog was built last, so
     * setMyDate always writes into the dialog on screen.
     */
    private MaterialButton datePickerButton;    //lets user select date to add an entry where necessary

    /**
     * Keys for the shared preference file. The same key strings are also spelled out inline all
     * through the activity and its fragments, so a renamed key must change in every place for
     * reads and writes to keep meeting.
     */
    private static final String babyDatesArrayKey = "com.ixbezo.whichbreast.BABY_DATES_ARRAY_KEY";
    private static final String babyWeightsArrayKey = "com.ixbezo.whichbreast.BABY_WEIGHTS_ARRAY_KEY";
    private static final String babyHeadDatesArrayKey = "com.ixbezo.whichbreast.BABY_HEAD_DATES_ARRAY_KEY";
    private static final String babyHeadSizeArrayKey = "com.ixbezo.whichbreast.BABY_HEAD_SIZE_ARRAY_KEY";
    private static final String babyHeightDatesArrayKey = "com.ixbezo.whichbreast.BABY_HEIGHT_DATES_ARRAY_KEY";
    private static final String babyHeightsArrayKey = "com.ixbezo.whichbreast.BABY_HEIGHTS_ARRAY_KEY";
    private static final String useMetricKey = "com.ixbezo.whichbreast.USE_METRIC_KEY";
    private static final String babyNameKey = "com.ixbezo.whichbreast.BABY_NAME_KEY";
    private static final String babyGenderKey = "com.ixbezo.whichbreast.BABY_GENDER_KEY";
    private static final String dateOfBirthKey = "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY";
    private static final String babyDOBWeightKey = "com.ixbezo.whichbreast.BABY_DOB_WEIGHT_KEY";

    /**
     * Calendar.getInstance() takes the current date and time when the class loads, not when the
     * activity opens, and this value is public and mutable.
     *
     * Captured once, when the class loads. It is the value the birth date is reset to when a zero
     * entry is deleted.
     */
    public static Calendar defaultDateOfBirth = Calendar.getInstance();

    /**
     * Replaced by a fresh Calendar each time the add dialog opens, loaded from the saved birth
     * date when the birth-details dialog opens, and overwritten by setMyDate after a pick; every
     * save handler reads the field at click time, so they all see the latest value.
     */
    private Calendar workingDate = Calendar.getInstance();  //to store the day of month selected by user when adding weights etc
    Calendar actualDateOfBirth = Calendar.getInstance();    //set from SP and used to pass into fragments for use
    private boolean useMetric = true;   //general prefs set at SettingsFragment

    /**
     * Builds the whole screen: transitions, drawer, pager and tabs, then the saved birth date and
     * unit, then the FAB speed dial and its three mini FABs. The listeners created here read
     * fragment fields and preferences only when clicked, so they work as long as the adapter has
     * filled the fragment fields by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 33 the window uses X-axis shared-axis transitions for entering, re-entering,
        // returning and exiting. The status and navigation bar backgrounds are excluded so they
        // stay still while the content slides.
        if (Build.VERSION.SDK_INT < 33) {
            MaterialSharedAxis materialSharedAxis = new MaterialSharedAxis(MaterialSharedAxis.X, true);
            materialSharedAxis.excludeTarget(android.R.id.statusBarBackground, true);
            materialSharedAxis.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setEnterTransition(materialSharedAxis);
            getWindow().setReenterTransition(materialSharedAxis);
            getWindow().setReturnTransition(materialSharedAxis);
            getWindow().setExitTransition(materialSharedAxis);
        }

        // Holds the enter transition until the content is ready. HeadChartFragment's pre-draw
        // listener releases it, and the offscreen limit of 2 makes the pager build that third page
        // along with the first, so the release happens even while the weight tab is showing.
        postponeEnterTransition();

        setContentView(R.layout.activity_growth_charts_drawer);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Before API 23 the status bar is painted with the theme's colorPrimary, falling back to
        // black when the attribute cannot be resolved.
        if (Build.VERSION.SDK_INT < 23) {
            getWindow().setStatusBarColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorPrimary, Color.BLACK));
        }

        // Before API 27 the navigation bar is set to black.
        if (Build.VERSION.SDK_INT < 27) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }

        // Drawer contents
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar icon to the drawer. Moving to another screen waits for
        // onDrawerClosed, which reads the item NavigationView checked after
        // onNavigationItemSelected returned true; when the growth item is still checked nothing
        // happens, so closing the drawer without choosing stays here.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (mNavigationView.getCheckedItem().getItemId() != R.id.nav_growth) {
                    Intent intent = null;
                    if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_history) {
                        intent = new Intent(ActivityGrowthCharts.this, ActivityHistory.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_home) {
                        intent = new Intent(ActivityGrowthCharts.this, MainActivity.class);
                        // Home clears every activity above the existing home screen and brings it
                        // forward, then this screen finishes after its exit transition; the early
                        // return skips the shared launch code and invalidateMenu below.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        if (Build.VERSION.SDK_INT < 33) {
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ActivityGrowthCharts.this, null);
                            startActivity(intent, options.toBundle());
                        } else {
                            startActivity(intent);
                        }
                        finishAfterTransition();
                        return;
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_stats) {
                        intent = new Intent(ActivityGrowthCharts.this, StatsActivity.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_add) {
                        intent = new Intent(ActivityGrowthCharts.this, ActivityAddManual.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_settings) {
                        intent = new Intent(ActivityGrowthCharts.this, ActivityMyPreferences.class);
                    }
                    // The other destinations are brought forward if already running, and this
                    // activity stays underneath them on the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    if (Build.VERSION.SDK_INT < 33) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ActivityGrowthCharts.this, null);
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                    // Rebuilds the options menu after leaving. onResume later re-checks the growth
                    // item, so a later drawer close does not launch this destination again.
                    invalidateMenu();
                }
            }
        };
        drawerLayout.addDrawerListener(toggle);
        // Matches the toolbar icon to whether the drawer is open or closed right now.
        toggle.syncState();

        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        // Marks this screen in the drawer, which onDrawerClosed reads as a request to stay.
        mNavigationView.setCheckedItem(R.id.nav_growth);

        // View pager
        mViewPager = findViewById(R.id.viewpager);
        // With three pages and a limit of 2, every chart page is created and kept, so all three
        // fragment fields are set and each chart keeps its zoom while off screen.
        mViewPager.setOffscreenPageLimit(2);
        // The adapter is an inner class that stores each page it builds in the matching activity
        // field.
        mViewPager.setAdapter(new SectionsPagerAdapter(this));

        // Tabs
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Titles by position; they must follow the adapter's order of 0 weight, 1 height, 2 head.
        String[] tabTitles = new String[]{"WEIGHT", "HEIGHT", "HEAD"};
        new TabLayoutMediator(tabLayout, mViewPager,
                (tab, position) -> tab.setText(tabTitles[position])
        ).attach();

        // On every tab change the FAB leaves trash mode, any point snackbar from the three charts
        // is dismissed, and selectedFragment follows the new position.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                returnFabToNormal(ActivityGrowthCharts.this);

                // A null fragment field throws at its first access, so the dismissals after it are
                // skipped: with no height fragment yet, the weight snackbar is dismissed and the
                // head one is not.
                try {
                    if (mWeightChartFragment.snackbar != null) {
                        mWeightChartFragment.snackbar.dismiss();
                    }
                    if (mHeightChartFragment.snackbar != null) {
                        mHeightChartFragment.snackbar.dismiss();
                    }
                    if (mHeadChartFragment.snackbar != null) {
                        mHeadChartFragment.snackbar.dismiss();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // Positions follow the adapter: 0 weight, 1 height, 2 head.
                switch (tab.getPosition()) {
                    case 0:
                        selectedFragment = mWeightChartFragment;
                        break;
                    case 1:
                        selectedFragment = mHeightChartFragment;
                        break;
                    case 2:
                        selectedFragment = mHeadChartFragment;
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Sets the sentinel birth date to year 9999, month index 1 (February, as Calendar months
        // start at 0), day 1, keeping the time of day from class load. Being far in the future, it
        // fails the past-birth-date test in the add listener, so an unset birth date leads to the
        // first-run dialog.
        defaultDateOfBirth.set(9999, 1, 1);

        // Loads the saved birth date, falling back to the sentinel when none is stored.
        actualDateOfBirth.setTimeInMillis(getMySavedLongFromPreferences(this, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY",
                defaultDateOfBirth.getTime().getTime()));

        // Unit setting; true means kilograms and centimetres. The add dialogs read it again when
        // they open, and each chart fragment reads it on every point tap.
        useMetric = getMySavedBooleanFromPreferences(this, "com.ixbezo.whichbreast.USE_METRIC_KEY", true);

        // Mini Fabs
        fab = findViewById(R.id.fab);
        // The FAB stays hidden until onResume shows it 300 ms later, and it is hidden again before
        // leaving by back or through the drawer.
        fab.hide(); // Fab starts hidden

        fabMiniUpper = findViewById(R.id.fab_small_upper);
        fabMiniMid = findViewById(R.id.fab_small_mid);
        fabMiniLower = findViewById(R.id.fab_small_lower);
        fabMiniLabelUpper = findViewById(R.id.fab_small_upper_label);
        fabMiniLabelMid = findViewById(R.id.fab_small_mid_label);
        fabMiniLabelLower = findViewById(R.id.fab_small_lower_label);
        // The mid label's text view is found under the baby_details_card id.
        fabMiniLabelMidText = findViewById(R.id.baby_details_card);

        getMySavedStringFromPreferences(this, "com.ixbezo.whichbreast.BABY_NAME_KEY", getString(R.string.baby_data));

        // The label always shows the fixed baby_data text, not the saved name.
        fabMiniLabelMidText.setText(getString(R.string.baby_data));
        scrim = findViewById(R.id.scrim);

        // Normal FAB action: dismiss any point snackbar, then open or close the speed dial. The
        // listener is kept in a static field so returnFabToNormal can put it back after trash
        // mode.
        fabNormalClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss any prompt Snackbar shown by the chart fragments
                try {
                    if (mWeightChartFragment.snackbar != null) {
                        mWeightChartFragment.snackbar.dismiss();
                    }
                    if (mHeightChartFragment.snackbar != null) {
                        mHeightChartFragment.snackbar.dismiss();
                    }
                    if (mHeadChartFragment.snackbar != null) {
                        mHeadChartFragment.snackbar.dismiss();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                if (fabMiniIsVisible) {
                    hideMiniFabs();
                } else {
                    showMiniFabs();
                }
            }
        };
        fab.setOnClickListener(fabNormalClick);

        // Add-measurement flow for the upper mini FAB. It closes the dial, reloads the birth date,
        // then builds either the first-run birth-details dialog or an add-point dialog for the
        // selected chart; after the branch both get the same date button wiring and a workingDate
        // reset to now.
        upperWeightListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMiniFabs();

                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(ActivityGrowthCharts.this);

                LayoutInflater layoutInflater= LayoutInflater.from(ActivityGrowthCharts.this);
                View dialogView;

                // If no birth date is saved, the year-9999 default is used. This sends
                // the flow to the birth date dialog below.
                actualDateOfBirth.setTimeInMillis(getMySavedLongFromPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY",
                        defaultDateOfBirth.getTime().getTime()));

                // A birth date at or after the current moment counts as unset. The year-9999
                // sentinel always lands here, and so does a saved birth date that lies in the
                // future.
                if (actualDateOfBirth.getTime().getTime() >= Calendar.getInstance().getTime().getTime()) {
                    // Show dialogue to enter DOB if no past date of birth has been saved (current time used as default)
                    dialogView = layoutInflater.inflate(R.layout.dialogue_date_of_birth, null);
                    alertDialogBuilder.setTitle(getString(R.string.start_tracking_growth));

                    TextInputLayout nameText = dialogView.findViewById(R.id.name_text);

                    RadioButton radioGirl = dialogView.findViewById(R.id.radioGirl);

                    // First-run save stores the typed name, the gender (boy whenever the girl
                    // button is not checked) and workingDate as the birth date. The charts are not
                    // regenerated here; they pick up the new values on their next generateData.
                    alertDialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                String babySex;
                                String babyName = nameText.getEditText().getText().toString();
                                if (radioGirl.isChecked()) {
                                    babySex = getString(R.string.girl_uppercase);
                                } else {
                                    babySex = getString(R.string.boy_uppercase);
                                }

                                saveMyStringToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_NAME_KEY", babyName);
                                saveMyStringToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_GENDER_KEY", babySex);
                                saveMyLongToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY",
                                        workingDate.getTime().getTime());

                                // workingDate is the day picked in this dialog or, with no pick,
                                // the moment the dialog opened, which then becomes the stored
                                // birth date with its time of day.
                                Snackbar.make(view, "Saved - " + babyName + " born on " + DateFormat.getDateInstance().format(workingDate.getTime()), Snackbar.LENGTH_SHORT)
                                        .setAnchorView(fab).show();

                            } catch (NumberFormatException e) {
                                Snackbar.make(view, "Entry not saved - invalid values", Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                            }
                        }
                    });

                } else {
                    // Add-point dialog: one layout serves all three charts, and the branches below
                    // set its title, label, hint, save action and unit toggle.
                    dialogView = layoutInflater.inflate(R.layout.dialogue_add_point, null);
                    final TextInputLayout textInputLayout = dialogView.findViewById(R.id.weight_text);
                    TextView measurementLabel = dialogView.findViewById(R.id.weight_label);
                    TextView content = dialogView.findViewById(R.id.content);

                    // Points the shared field at this dialog's unit toggle; the toggle handlers
                    // below read that field when clicked.
                    weightIcon = dialogView.findViewById(R.id.weight_icon);
                    // Re-read so the hint here and the conversion in the save handler start from
                    // the stored unit.
                    useMetric = getMySavedBooleanFromPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.USE_METRIC_KEY", true);

                    String babyName = getMySavedStringFromPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_NAME_KEY", getString(R.string.baby));

                    // The birth date is read again only to show the name and birth date under the
                    // title; the name falls back to the baby string.
                    long savedBabyDobLong = getMySavedLongFromPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY",
                            defaultDateOfBirth.getTime().getTime());

                    Calendar savedBabyDob = Calendar.getInstance();
                    savedBabyDob.setTimeInMillis(savedBabyDobLong);

                    content.setText(babyName + " born on " + DateFormat.getDateInstance().format(savedBabyDob.getTime()));

                    // Compared by reference. The final else builds the head dialog for any other
                    // value, including a null selectedFragment.
                    if (selectedFragment == mWeightChartFragment) {
                        alertDialogBuilder.setTitle("Add Weight Measurement");
                        measurementLabel.setText(R.string.weight);

                        alertDialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                Calendar birthDateCalendar = Calendar.getInstance();

                                // The save handler re-reads the birth date at click time,
                                // defaulting to actualDateOfBirth.
                                birthDateCalendar.setTimeInMillis(getMySavedLongFromPreferences
                                        (ActivityGrowthCharts.this, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", actualDateOfBirth.getTime().getTime()));

                                // Day stamps in the device time zone. A date is refused only when
                                // it is before the birth instant and on a different day, so the
                                // birth day itself passes: a birth at 14:00 and a measurement at
                                // local midnight of that day give equal stamps.
                                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");

                                // Reject dates before the birth date (the birth date itself is allowed)
                                if (workingDate.before(birthDateCalendar)
                                        && !f.format(workingDate.getTime()).equals(f.format(birthDateCalendar.getTime()))) {
                                    Snackbar.make(view, "Entry not saved - date entered was before birth date", Snackbar.LENGTH_LONG)
                                            .setAnchorView(fab).show();
                                } else {
                                    try {
                                        // Parsing comes before any write, so an empty or
                                        // non-numeric field ends in the catch below with nothing
                                        // stored. In pounds mode the number is divided by the
                                        // constant to store kilograms: 11 lb becomes about 4.99
                                        // kg.
                                        double weight = Double.parseDouble(textInputLayout.getEditText().getText().toString());
                                        if (!useMetric) {
                                            weight = weight / 2.204619884490967d;
                                        }
                                        // Truncating to local midnight makes every entry on one
                                        // day produce the same millis string, which is what the
                                        // duplicate-date check compares; without it two saves on
                                        // one day would both pass with different times.
                                        workingDate.set(Calendar.HOUR_OF_DAY, 0);
                                        workingDate.set(Calendar.MINUTE, 0);
                                        workingDate.set(Calendar.MILLISECOND, 0);
                                        workingDate.set(Calendar.SECOND, 0);
                                        // Check if array already contains new date
                                        boolean dateAdded = saveMyJsonArray(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_DATES_ARRAY_KEY", "" + workingDate.getTime().getTime(), true);
                                        // The date is written first, with unique set; the weight
                                        // is appended only when the date was new, so both arrays
                                        // grow together and index i of one pairs with index i of
                                        // the other.
                                        if (dateAdded) {
                                            saveMyJsonArray(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_WEIGHTS_ARRAY_KEY", "" + weight, false);
                                            // A measurement on the birth day is also kept as the
                                            // birth weight string.
                                            if (f.format(workingDate.getTime()).equals(f.format(birthDateCalendar.getTime()))) {
                                                saveMyStringToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_DOB_WEIGHT_KEY", "" + weight);
                                            }
                                            // The confirmation always shows kilograms at one
                                            // decimal, whatever unit was typed.
                                            Snackbar.make(view, "Entry saved: " + String.format("%.1f", weight) + " kg", Snackbar.LENGTH_SHORT).setAnchorView(fab).show();
                                            // Must follow both writes: addNewPoint ends in
                                            // generateData, which rebuilds the points from the
                                            // stored arrays.
                                            mWeightChartFragment.addNewPoint(workingDate.getTime(), weight);
                                        } else {
                                            // A second measurement on an already recorded day is
                                            // refused and nothing is stored in either array.
                                            Snackbar.make(view, "Entry not saved: Measurement on " + DateFormat.getDateInstance().format(workingDate.getTime()) + " already exists", Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                                        }
                                    } catch (NumberFormatException e) {
                                        Snackbar.make(view, "Entry not saved - invalid weight value", Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                                    }
                                }
                            }
                        });

                        // The hint follows the unit read when the dialog opened.
                        if (useMetric) {
                            textInputLayout.setHint(getString(R.string.kilograms));
                        } else {
                            textInputLayout.setHint(getString(R.string.pounds));
                        }

                        final OvershootInterpolator interpolator = new OvershootInterpolator();

                        // Unit toggle: flips and saves the unit, spins the icon a full turn (to
                        // 360 from 0, back to 0 otherwise) and swaps the hint. The save handler
                        // reads useMetric at click time, so toggling after typing changes how the
                        // typed number is converted.
                        weightIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                useMetric = !useMetric;
                                saveMyBooleanToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.USE_METRIC_KEY", useMetric);

                                if (weightIcon.getRotation() == 0) {
                                    ViewCompat.animate(weightIcon).rotation(360f).withLayer().setDuration(350).
                                            setInterpolator(interpolator).start();
                                } else {
                                    ViewCompat.animate(weightIcon).rotation(0f).withLayer().setDuration(350).
                                            setInterpolator(interpolator).start();
                                }

                                if (useMetric) {
                                    textInputLayout.setHint("Kilograms");
                                } else {
                                    textInputLayout.setHint("Pounds");
                                }
                            }
                        });

                    } else if (selectedFragment == mHeightChartFragment) {
                        // The height and head dialogs follow the weight one but store centimetres
                        // and leave the birth-weight key alone.
                        alertDialogBuilder.setTitle("Add Height Measurement");
                        measurementLabel.setText(R.string.height);
                        textInputLayout.setHint("centimetres (cm)");

                        alertDialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Only allow height to be added on or after birth date

                                Calendar birthDateCalendar = Calendar.getInstance();

                                birthDateCalendar.setTimeInMillis(getMySavedLongFromPreferences
                                        (ActivityGrowthCharts.this, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", actualDateOfBirth.getTime().getTime()));

                                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");

                                if (workingDate.before(birthDateCalendar)
                                        && !f.format(workingDate.getTime()).equals(f.format(birthDateCalendar.getTime()))) {
                                    Snackbar.make(view, "Entry not saved - date entered was before birth date", Snackbar.LENGTH_LONG)
                                            .setAnchorView(fab).show();
                                } else {
                                    try {
                                        // In inches mode, dividing by 0.393701 gives centimetres:
                                        // 20 in becomes about 50.8 cm.
                                        double height = Double.parseDouble(textInputLayout.getEditText().getText().toString());
                                        if (!useMetric) {
                                            // Convert inches to centimetres
                                            height = height / 0.393701d;
                                        }
                                        workingDate.set(Calendar.HOUR_OF_DAY, 0);
                                        workingDate.set(Calendar.MINUTE, 0);
                                        workingDate.set(Calendar.MILLISECOND, 0);
                                        workingDate.set(Calendar.SECOND, 0);
                                        // Check if array already contains new date
                                        boolean dateAdded = saveMyJsonArray(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_HEIGHT_DATES_ARRAY_KEY", "" + workingDate.getTime().getTime(), true);
                                        // Same pairing rule as weight: the height is appended only
                                        // after its date was accepted as new.
                                        if (dateAdded) {
                                            saveMyJsonArray(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_HEIGHTS_ARRAY_KEY", "" + height, false);
                                            // Runs after both writes, since addNewPoint rebuilds
                                            // the points from storage.
                                            mHeightChartFragment.addNewPoint(workingDate.getTime(), height);
                                            Snackbar.make(view, "Entry saved: " + String.format("%.1f", height) + " cm", Snackbar.LENGTH_SHORT).setAnchorView(fab).show();
                                        } else {
                                            Snackbar.make(view, "Entry not saved: Measurement on " + DateFormat.getDateInstance().format(workingDate.getTime()) + " already exists", Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                                        }
                                    } catch (NumberFormatException e) {
                                        Snackbar.make(view, "Entry not saved - invalid height value", Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                                    }
                                }
                            }
                        });

                        // The unit-dependent hint set here is the one the user sees.
                        if (useMetric) {
                            textInputLayout.setHint(getString(R.string.centimetres));
                        } else {
                            textInputLayout.setHint(getString(R.string.inches));
                        }

                        final OvershootInterpolator interpolator = new OvershootInterpolator();

                        // Same toggle as in the weight dialog, with centimetre and inch hints.
                        weightIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                useMetric = !useMetric;
                                saveMyBooleanToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.USE_METRIC_KEY", useMetric);

                                if (weightIcon.getRotation() == 0) {
                                    ViewCompat.animate(weightIcon).rotation(360f).withLayer().setDuration(350).
                                            setInterpolator(interpolator).start();
                                } else {
                                    ViewCompat.animate(weightIcon).rotation(0f).withLayer().setDuration(350).
                                            setInterpolator(interpolator).start();
                                }

                                if (useMetric) {
                                    textInputLayout.setHint(getString(R.string.centimetres));
                                } else {
                                    textInputLayout.setHint(getString(R.string.inches));
                                }
                            }
                        });

                    } else {
                        // Head circumference, built for the head chart and for any
                        // selectedFragment that matched neither branch above.
                        alertDialogBuilder.setTitle("Add Head Circumference Measurement");
                        measurementLabel.setText(R.string.head_circumference);
                        textInputLayout.setHint("centimetres (cm)");

                        alertDialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Only allow head measurements to be added on or after birth date

                                Calendar birthDateCalendar = Calendar.getInstance();

                                birthDateCalendar.setTimeInMillis(getMySavedLongFromPreferences
                                        (ActivityGrowthCharts.this, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", actualDateOfBirth.getTime().getTime()));

                                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");

                                if (workingDate.before(birthDateCalendar)
                                        && !f.format(workingDate.getTime()).equals(f.format(birthDateCalendar.getTime()))) {
                                    Snackbar.make(view, "Entry not saved - date entered was before birth date", Snackbar.LENGTH_LONG)
                                            .setAnchorView(fab).show();
                                } else {
                                    try {
                                        // Inches are divided by 0.393701 into centimetres, as for
                                        // height.
                                        double head = Double.parseDouble(textInputLayout.getEditText().getText().toString());
                                        if (!useMetric) {
                                            // Convert inches to centimetres
                                            head = head / 0.393701d;
                                        }
                                        workingDate.set(Calendar.HOUR_OF_DAY, 0);
                                        workingDate.set(Calendar.MINUTE, 0);
                                        workingDate.set(Calendar.MILLISECOND, 0);
                                        workingDate.set(Calendar.SECOND, 0);
                                        // Check if array already contains new date
                                        boolean dateAdded = saveMyJsonArray(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_HEAD_DATES_ARRAY_KEY", "" + workingDate.getTime().getTime(), true);
                                        // The size is appended only when its date was accepted as
                                        // new, keeping the head arrays paired.
                                        if (dateAdded) {
                                            saveMyJsonArray(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_HEAD_SIZE_ARRAY_KEY", "" + head, false);
                                            mHeadChartFragment.addNewPoint(workingDate.getTime(), head);
                                            Snackbar.make(view, "Entry saved: " + String.format("%.1f", head) + " cm", Snackbar.LENGTH_SHORT).setAnchorView(fab).show();
                                        } else {
                                            Snackbar.make(view, "Entry not saved: Measurement on " + DateFormat.getDateInstance().format(workingDate.getTime()) + " already exists", Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                                        }
                                    } catch (NumberFormatException e) {
                                        Snackbar.make(view, "Entry not saved - invalid measurement value", Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                                    }
                                }
                            }
                        });

                        if (useMetric) {
                            textInputLayout.setHint(getString(R.string.centimetres));
                        } else {
                            textInputLayout.setHint(getString(R.string.inches));
                        }

                        final OvershootInterpolator interpolator = new OvershootInterpolator();

                        // Same unit toggle again, for the head dialog.
                        weightIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                useMetric = !useMetric;
                                saveMyBooleanToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.USE_METRIC_KEY", useMetric);

                                if (weightIcon.getRotation() == 0) {
                                    ViewCompat.animate(weightIcon).rotation(360f).withLayer().setDuration(350).
                                            setInterpolator(interpolator).start();
                                } else {
                                    ViewCompat.animate(weightIcon).rotation(0f).withLayer().setDuration(350).
                                            setInterpolator(interpolator).start();
                                }

                                if (useMetric) {
                                    textInputLayout.setHint(getString(R.string.centimetres));
                                } else {
                                    textInputLayout.setHint(getString(R.string.inches));
                                }
                            }
                        });
                    }
                }

                alertDialogBuilder.setView(dialogView);
                alertDialogBuilder.setIcon(null);

                //Match date label with default date set for user to save (today's date)
                workingDate = Calendar.getInstance();

                // workingDate was just reset to the current moment, so an entry saved without a
                // pick is dated today (truncated to midnight on save). Picking calls setMyDate,
                // which updates both workingDate and this button.
                datePickerButton = dialogView.findViewById(R.id.date_picker_button);
                datePickerButton.setText(DateFormat.getDateInstance().format(workingDate.getTime()));

                MaterialButton dateCalendarIcon = dialogView.findViewById(R.id.date_icon);
                // The icon and the button both open the picker with the measurement title, in
                // either dialog.
                dateCalendarIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDatePicker(false);
                    }
                });

                datePickerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDatePicker(false);
                    }
                });

                // No-op: the dialog closes itself, and workingDate keeps whatever was picked.
                alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                alertDialogBuilder.show();
            }
        };
        fabMiniUpper.setOnClickListener(upperWeightListener);

        // Middle mini FAB closes the dial and opens the birth-details editor.
        fabMiniMid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMiniFabs();
                showDOBDialogue();
            }
        });

        // Lower mini FAB: after confirmation, empties both arrays of the selected chart. The dial
        // stays open behind the dialog and closes only when the deletion is confirmed. When
        // selectedFragment matches none of the three fragments, the dialog has no delete button.
        fabMiniLower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(ActivityGrowthCharts.this);

                LayoutInflater layoutInflater= LayoutInflater.from(ActivityGrowthCharts.this);
                View dialogView = layoutInflater.inflate(R.layout.material_dialogue_content, null);

                TextView contentText = dialogView.findViewById(R.id.material_content);

                alertDialogBuilder.setTitle("Delete chart");
                alertDialogBuilder.setIcon (null);

                alertDialogBuilder.setView(dialogView);

                if (selectedFragment == mWeightChartFragment) {
                    contentText.setText(getString(R.string.delete_weight_chart));
                    alertDialogBuilder.setPositiveButton(getString(R.string.delete_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            hideMiniFabs();
                            // Clears both weight arrays and blanks the birth weight, then rebuilds
                            // the chart; the rebuild reads the now empty arrays, so the storage
                            // writes must come first.
                            clearMyJsonArray(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_DATES_ARRAY_KEY");
                            clearMyJsonArray(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_WEIGHTS_ARRAY_KEY");
                            saveMyStringToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_DOB_WEIGHT_KEY", "");
                            mWeightChartFragment.clearPointsAndRegenerate();
                        }
                    });
                } else if (selectedFragment == mHeightChartFragment) {
                    contentText.setText(getString(R.string.delete_height_chart));
                    alertDialogBuilder.setPositiveButton(getString(R.string.delete_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            hideMiniFabs();
                            // Clears both height arrays before the rebuild reads them.
                            clearMyJsonArray(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_HEIGHT_DATES_ARRAY_KEY");
                            clearMyJsonArray(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_HEIGHTS_ARRAY_KEY");
                            mHeightChartFragment.clearPointsAndRegenerate();
                        }
                    });
                } else if (selectedFragment == mHeadChartFragment) {
                    contentText.setText(getString(R.string.delete_head_chart));
                    alertDialogBuilder.setPositiveButton(getString(R.string.delete_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            hideMiniFabs();
                            // Clears both head arrays before the rebuild reads them.
                            clearMyJsonArray(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_HEAD_DATES_ARRAY_KEY");
                            clearMyJsonArray(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_HEAD_SIZE_ARRAY_KEY");
                            mHeadChartFragment.clearPointsAndRegenerate();
                        }
                    });
                }
                alertDialogBuilder.setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });

                alertDialogBuilder.show();
            }
        });

        // Back closes the open drawer first, then the open speed dial; otherwise the FAB shrinks
        // away and the activity finishes with its exit transition once the hide completes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else if (fabMiniIsVisible) {
                    hideMiniFabs();
                } else {
                    if (fab != null) {
                        fab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                            /**
                             * Callback for the Floating Action Button reveal/hide state.
                             */
                            @Override
                            public void onHidden(FloatingActionButton fab) {
                                super.onHidden(fab);
                                finishAfterTransition();
                            }
                        });
                    } else {
                        // Without a FAB there is nothing to wait for.
                        finishAfterTransition();
                    }

                }
            }
        });
    }


    /** Reverts the FAB to its normal add icon if it is currently showing the delete icon, and
     * restores its normal click listener.
     * @param context Context - the current context
     */
    private static void returnFabToNormal(Context context){
        // In trash mode the FAB spins to 180 degrees (from 360, where changeFabToTrash leaves it),
        // swaps back to the add icon, then spins to 0. The flag drops at once, so a second call
        // during the spin starts no second one. The normal listener is restored in every case,
        // replacing any armed delete action.
        if (mFabIsTrash) {
            AccelerateInterpolator ease = new AccelerateInterpolator();
            DecelerateInterpolator easeBack = new DecelerateInterpolator();
            Runnable easeBackEnd;

            easeBackEnd = new Runnable() {
                @Override
                public void run() {
                    fab.setImageResource(R.drawable.baseline_add_24);
                    ViewCompat.animate(fab).rotation(0f).withLayer().setDuration(250).setInterpolator(easeBack).start();
                }
            };
            ViewCompat.animate(fab).rotation(180f).withEndAction(easeBackEnd).withLayer().setDuration(250).setInterpolator(ease).start();
            mFabIsTrash = false;

        }
        fab.setOnClickListener(fabNormalClick);

    }

    /** Shows the AlertDialogue by which the user can set/update the default baby name, gender and
     * date of birth of the baby in the growth charts
     */
    private void showDOBDialogue() {
        // Birth-details editor: prefilled from storage, it saves only when a real date is set,
        // then regenerates all three charts.
        final MaterialAlertDialogBuilder dialogueBuilder = new MaterialAlertDialogBuilder(this);
        final View v = LayoutInflater.from(this).inflate(R.layout.dialogue_date_of_birth, null);

        dialogueBuilder.setTitle(getString(R.string.edit_birth_details));

        final TextInputLayout nameText = v.findViewById(R.id.name_text);
        final RadioButton radioGirl = v.findViewById(R.id.radioGirl);
        final RadioButton radioBoy = v.findViewById(R.id.radioBoy);

        // Populate date with the user's saved date or the default date of birth
        workingDate.setTimeInMillis(getMySavedLongFromPreferences(this, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", defaultDateOfBirth.getTime().getTime()));
        // Points the shared button at this dialog so setMyDate updates it.
        datePickerButton = v.findViewById(R.id.date_picker_button);
        final SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");

        // Compares only the year with the sentinel's, so a stored sentinel shows the touch-to-set
        // prompt instead of a year-9999 date.
        if (yearSdf.format(workingDate.getTime()).equals(yearSdf.format(defaultDateOfBirth.getTime()))) {
            datePickerButton.setText(getString(R.string.touch_to_set_date));
        } else {
            datePickerButton.setText(DateFormat.getDateInstance().format(workingDate.getTime()));
        }

        // Populate name and gender with the user's saved values or default ones
        nameText.getEditText().setText(getMySavedStringFromPreferences(this, "com.ixbezo.whichbreast.BABY_NAME_KEY", ""));

        // Gender defaults to girl; any other saved string checks the boy button.
        if (getMySavedStringFromPreferences(this, "com.ixbezo.whichbreast.BABY_GENDER_KEY", getString(R.string.girl_uppercase)).equalsIgnoreCase(getString(R.string.girl_uppercase))) {
            radioGirl.setChecked(true);
        } else {
            radioBoy.setChecked(true);
        }

        final DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogueInterface, int which) {
                // Refuses to save while workingDate still equals the sentinel exactly, meaning no
                // birth date was ever stored or picked.
                if (workingDate.getTime().getTime() == defaultDateOfBirth.getTime().getTime()) {
                    Snackbar.make(mViewPager, "Entry not saved - Invalid date", Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                } else {
                    try {
                        String inputName = nameText.getEditText().getText().toString();
                        String gender;

                        if (radioGirl.isChecked()) {
                            gender = getString(R.string.girl_uppercase);
                        } else {
                            gender = getString(R.string.boy_uppercase);
                        }

                        saveMyStringToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_NAME_KEY", inputName);
                        saveMyStringToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_GENDER_KEY", gender);
                        // apply updates the in-memory preferences at once, so the generateData
                        // calls below already read the new name, gender and birth date.
                        saveMyLongToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", workingDate.getTime().getTime());

                        // Update the charts with the new information
                        mWeightChartFragment.generateData();
                        // Each chart re-reads birth date and gender, recomputes every point's age
                        // and may switch between the boy and girl tables; resetViewport then
                        // frames the moved points. An exception here, such as a chart page not yet
                        // created, reaches the catch after the three values are already saved.
                        mWeightChartFragment.resetViewport();
                        mHeightChartFragment.generateData();
                        mHeightChartFragment.resetViewport();
                        mHeadChartFragment.generateData();
                        mHeadChartFragment.resetViewport();

                        Snackbar.make(mViewPager, "Saved - " + inputName + " born on " + DateFormat.getDateInstance().format(workingDate.getTime()), Snackbar.LENGTH_SHORT).setAnchorView(fab).show();
                    } catch (Exception e) {
                        Snackbar.make(mViewPager, "Entry not saved - Invalid values", Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                    }

                }
            }
        };

        dialogueBuilder.setView(v);
        dialogueBuilder.setIcon(null);

        MaterialButton registerDate = v.findViewById(R.id.date_icon);
        weightIcon = v.findViewById(R.id.weight_icon);

        registerDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker with the date-of-birth title.
                showDatePicker(true);
            }
        });
        datePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(true);
            }
        });

        dialogueBuilder.setPositiveButton(R.string.save, saveListener);

        dialogueBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogueInterface, int which) {
                // Just dismiss the dialogue
            }
        });

        dialogueBuilder.show();
    }

    /**
     * Opens the speed dial with a staggered entry: lower button and label at once, middle after 50
     * ms, upper after 100 ms. The main FAB turns 135 degrees with overshoot, the scrim fades in,
     * the app bar dims and the status bar fades to the overlay colour.
     */
    private void showMiniFabs(){
        fabMiniIsVisible = true;

        fabMiniLower.show();
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.cardview_scale_up);
        fabMiniLabelLower.startAnimation(anim);
        fabMiniLabelLower.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation anim = AnimationUtils.loadAnimation(ActivityGrowthCharts.this, R.anim.cardview_scale_up);
                fabMiniLabelMid.startAnimation(anim);
                fabMiniLabelMid.setVisibility(View.VISIBLE);

                fabMiniMid.show();
            }
        }, 50);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation anim = AnimationUtils.loadAnimation(ActivityGrowthCharts.this, R.anim.cardview_scale_up);
                fabMiniLabelUpper.startAnimation(anim);
                fabMiniLabelUpper.setVisibility(View.VISIBLE);

                fabMiniUpper.show();
            }
        }, 100);

        OvershootInterpolator overease = new OvershootInterpolator();
        ViewCompat.animate(fab).rotation(135f).withLayer().setDuration(300).setInterpolator(overease).start();

        Animation animFade = AnimationUtils.loadAnimation(this, R.anim.fade_in_alpha);
        scrim.startAnimation(animFade);
        scrim.setVisibility(View.VISIBLE);

        appBar = findViewById(R.id.appbar);
        Animation fadeDarkTabs;
        fadeDarkTabs = new AlphaAnimation(1.00f, 0.30f);
        fadeDarkTabs.setDuration(150);
        // fillAfter keeps the app bar at 0.3 alpha after the animation ends; hideMiniFabs runs the
        // reverse animation.
        fadeDarkTabs.setFillAfter(true);

        appBar.startAnimation(fadeDarkTabs);

        // Saved so hideMiniFabs fades back to this same colour.
        statusBarColour = ContextCompat.getColor(this, R.color.primaryDark);
        fadeStatusBar(drawerLayout, statusBarColour, ContextCompat.getColor(this, R.color.statusBarOverlay));
    }

    /** Hides the mini FABs and their labels from view
     *
     */
    public void hideMiniFabs() {
        // Acts only while the upper mini FAB is shown, so chart taps, the FAB, back, the drawer
        // and the dialogs may call it when the dial is already closed. Buttons leave top down:
        // upper now, middle after 70 ms, lower after 140 ms, each label set GONE when its
        // scale-down ends.
        if (fabMiniUpper.isShown()) {
            fabMiniUpper.hide();
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.cardview_scale_down);
            fabMiniLabelUpper.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation a) { }
                public void onAnimationRepeat(Animation a) { }
                public void onAnimationEnd(Animation a) {
                    fabMiniLabelUpper.setVisibility(View.GONE);
                }
            });

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fabMiniMid.hide();
                    Animation anim = AnimationUtils.loadAnimation(ActivityGrowthCharts.this, R.anim.cardview_scale_down);
                    fabMiniLabelMid.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation a) { }
                        public void onAnimationRepeat(Animation a) { }
                        public void onAnimationEnd(Animation a) {
                            fabMiniLabelMid.setVisibility(View.GONE);
                        }
                    });

                }
            }, 70);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fabMiniLower.hide();
                    Animation anim = AnimationUtils.loadAnimation(ActivityGrowthCharts.this, R.anim.cardview_scale_down);
                    fabMiniLabelLower.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation a) { }
                        public void onAnimationRepeat(Animation a) { }
                        public void onAnimationEnd(Animation a) {
                            fabMiniLabelLower.setVisibility(View.GONE);
                        }
                    });

                }
            }, 140);

            // The flag drops at once, before the staggered hides finish, and the main FAB turns
            // back to 0 degrees.
            fabMiniIsVisible = false;
            OvershootInterpolator overease = new OvershootInterpolator();
            ViewCompat.animate(fab).rotation(0f).withLayer().setDuration(300).setInterpolator(overease).start();

            Animation animFade = AnimationUtils.loadAnimation(this, R.anim.fade_out_alpha);
            scrim.startAnimation(animFade);
            scrim.setVisibility(View.GONE);

            appBar = findViewById(R.id.appbar);
            Animation fadeDarkTabs;
            fadeDarkTabs = new AlphaAnimation(0.30f, 1.00f);
            fadeDarkTabs.setDuration(150);
            fadeDarkTabs.setFillAfter(true);
            appBar.startAnimation(fadeDarkTabs);

            // Fades from the overlay back to the colour saved in showMiniFabs.
            fadeStatusBar(drawerLayout, ContextCompat.getColor(this, R.color.statusBarOverlay), statusBarColour);

        }
    }

    /** Shows the date picker dialog used to select the date of birth or the date of a measurement
     * @param isDateOfBirth boolean - True if the purpose of showing the datepicker is to set the baby's date of birth
     */
    private void showDatePicker(boolean isDateOfBirth) {
        // Both dialogs share this picker; the flag only picks the title. The chosen day reaches
        // the open dialog through setMyDate.
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();

        if (isDateOfBirth) {
            builder.setTitleText(getString(R.string.date_of_birth));
        } else {
            builder.setTitleText(getString(R.string.date_of_measurement));
        }
        final MaterialDatePicker picker = builder.build();
        picker.addOnPositiveButtonClickListener(
                    (MaterialPickerOnPositiveButtonClickListener<Long>) selection -> {
                        try {
                            Calendar cal = Calendar.getInstance();
                            // The picker's selection is midnight UTC of the chosen day; its year,
                            // month and day are read in UTC and set as local midnight, so
                            // setMyDate receives that day in the device's time zone.
                            Calendar pickedDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            pickedDay.setTimeInMillis(selection);
                            cal.clear();
                            cal.set(pickedDay.get(Calendar.YEAR), pickedDay.get(Calendar.MONTH), pickedDay.get(Calendar.DAY_OF_MONTH));
                            setMyDate(cal.getTime());
                        } catch (Exception e) {
                            // On failure workingDate and the button keep their previous values.
                            e.printStackTrace();
                        }

                    }
        );
        picker.addOnCancelListener(dialog -> dialog.dismiss());
        picker.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-marks the growth item on return, so closing the drawer later does not launch the
        // screen chosen last time; the FAB reappears 300 ms later.
        mNavigationView.setCheckedItem(R.id.nav_growth);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fab.show();
            }
        }, 300);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_growth, menu);
        return true;
    }

    /**
     * Zoom restores the selected chart's default framing; settings opens the preferences screen,
     * with a scene transition below API 33.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_zoom) {
            if (selectedFragment == mWeightChartFragment) {
                mWeightChartFragment.resetViewport();
            } else if (selectedFragment == mHeightChartFragment) {
                mHeightChartFragment.resetViewport();
            } else if (selectedFragment == mHeadChartFragment) {
                mHeadChartFragment.resetViewport();
            }

            return true;

        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(this, ActivityMyPreferences.class);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, null).toBundle());
            } else {
                startActivity(intent);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // NavigationView Methods

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer close triggers onDrawerClosed, which does the actual move; returning true
        // lets NavigationView mark the item checked, which is what that callback reads.
        drawerLayout.closeDrawer(GravityCompat.START);

        // Leaving the growth screen hides the mini FABs and the main FAB; the fab null check
        // guards calls made before it is set up. The picked item is read from the argument, as
        // the checked item only changes after this returns.
        if (item.getItemId() != R.id.nav_growth){
            // The speed dial and FAB go away before the next screen appears.
            if (fab != null){
                hideMiniFabs();
                fab.hide();
            }

        }

        return true;
    }

    /** Grab the user selected date and add it to the date picker button
     */
    public void setMyDate(Date myDate) {
        // Overwrites workingDate in place with the picker's local-midnight date; the text goes to
        // whichever datePickerButton was assigned last.
        workingDate.setTime(myDate);
        // Set the date picker button to display the date in a nice human friendly format
        datePickerButton.setText(DateFormat.getDateInstance().format(workingDate.getTime()));
    }

    /**
     * ArgbEvaluator blends the two colours channel by channel over 150 ms, and each frame sets the
     * DrawerLayout's status bar background colour. Boxed Integers are used because ofObject takes
     * Objects.
     */
    public static void fadeStatusBar(DrawerLayout layout, Integer start, Integer end){
        ValueAnimator animation = ValueAnimator.ofObject(new ArgbEvaluator(), start, end);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                layout.invalidate();
                layout.setStatusBarBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        animation.setDuration(150).start();
    }

    // SharedPreferences helpers

    public static void saveMyLongToPreferences(Context context, String key, long value) {
        // All helpers share one private file named by preference_file_key. apply updates the
        // in-memory copy at once and writes to disk in the background, so a read right after sees
        // the value.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void saveMyStringToPreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveMyBooleanToPreferences(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Returns the default when the key is missing; callers pass the year-9999 sentinel, a current
     * time or actualDateOfBirth as the birth-date default depending on the place.
     */
    public static long getMySavedLongFromPreferences(Context context, String key, long defaultValue) {
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static String getMySavedStringFromPreferences(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static boolean getMySavedBooleanFromPreferences(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /** Appends a value to the JSON array saved under the given key.
     * @param unique boolean - if true, the value is not added when it is already in the array
     * @return false if the value was already present and unique was requested, true otherwise
     */
    public static boolean saveMyJsonArray(Context context, String key, String value, boolean unique) {
        // Read-modify-write of the whole array. With unique set, the new value is compared as text
        // with each element's toString, so a date stored as a number by
        // removeIndexFromMyJsonArrays still matches the same millis string. New values go at the
        // end, so arrays keep insertion order until a deletion re-sorts them.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
        JSONArray savedArray = getMySavedJsonArray(context, key);
        if (unique) {
            for (int i = 0; i < savedArray.length(); i++) {
                try {
                    if (value.equals(savedArray.get(i).toString())) {
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        savedArray.put(value);
        editor.putString(key, savedArray.toString());
        Log.d("Your saved JSON Array", savedArray.toString());
        editor.apply();
        return true;
    }

    /**
     * Returns the stored array, or an empty one when the key is missing or its text fails to
     * parse. The logging loop calls getDouble on each element; if that throws, the array already
     * parsed is still returned.
     */
    public static JSONArray getMySavedJsonArray(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        JSONArray array = new JSONArray();
        try {
            array = new JSONArray(sharedPreferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                Log.d("Your JSON Array", "" + array.getDouble(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /** Returns the date at the given position once the saved dates are sorted, or 0 on failure
     */
    private static long getMySavedDateFromPreferences(Context context, int index, String dateKey, String valueKey) {
        // Pairs each date with its value in a TreeMap and indexes the ascending dates. This
        // matches the chart's point index because the baby line is sorted by age, which grows with
        // date. An index past the end, or a value array shorter than the dates, throws and yields
        // 0, the epoch.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        try {
            JSONArray dates = new JSONArray(sharedPreferences.getString(dateKey, "[]"));
            JSONArray values = new JSONArray(sharedPreferences.getString(valueKey, "[]"));
            int length = dates.length();
            TreeMap<Long, Double> sorted = new TreeMap<>();
            for (int i = 0; i < length; i++) {
                sorted.put(dates.getLong(i), values.getDouble(i));
            }
            return sorted.keySet().toArray(new Long[sorted.keySet().size()])[index];
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /** Removes the entry at the given position (in date order) from the paired date and value arrays,
     * saving both arrays back sorted by date
     */
    private static boolean removeIndexFromMyJsonArrays(Context context, int index, String dateKey, String valueKey) {
        // Rewrites both arrays in date order without the entry at index, in one editor so the pair
        // stays aligned. Example: dates [c, a, b] with values [3, 1, 2] and index 1 become [a, c]
        // and [1, 3]. An index outside the range drops nothing but still saves the sorted arrays
        // and returns true.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        try {
            JSONArray dates = new JSONArray(sharedPreferences.getString(dateKey, "[]"));
            JSONArray values = new JSONArray(sharedPreferences.getString(valueKey, "[]"));
            int length = dates.length();
            TreeMap<Long, Double> sorted = new TreeMap<>();
            for (int i = 0; i < length; i++) {
                sorted.put(dates.getLong(i), values.getDouble(i));
            }
            Long[] sortedDates = sorted.keySet().toArray(new Long[sorted.keySet().size()]);
            Double[] sortedValues = sorted.values().toArray(new Double[sorted.values().size()]);
            JSONArray newDates = new JSONArray();
            JSONArray newValues = new JSONArray();
            for (int i = 0; i < sorted.size(); i++) {
                if (i != index) {
                    newDates.put(sortedDates[i]);
                    // Dates are now stored as JSON numbers rather than strings; getLong and the
                    // text-based uniqueness check accept both forms.
                    newValues.put(sortedValues[i]);
                } else {
                    Log.d("Date to be deleted ", "" + sortedDates[i]);
                    Log.d("Value to be deleted ", "" + sortedValues[i]);
                }
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(dateKey, newDates.toString());
            editor.putString(valueKey, newValues.toString());
            Log.d("New JSON Date Array", newDates.toString());
            Log.d("New JSON Value Array", newValues.toString());
            editor.apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean removeFromMyJsonArray(Context context,
                                                 String key,
                                                 float deletedValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        JSONArray myJsonArray = new JSONArray();
        deletedValue = Math.round(deletedValue * 1000) / 1000.0f; // rounding to nearest thousandth

        Calendar babyDateOfBirth = Calendar.getInstance();
        babyDateOfBirth.setTimeInMillis(getMySavedLongFromPreferences(context,
                "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", babyDateOfBirth.getTime().getTime()));

        try {
            myJsonArray = new JSONArray(sharedPref.getString(key, "[]"));
            int jsonArrayLength = myJsonArray.length();

            for (int i = 0; i < jsonArrayLength; i++) {
                String temp;
                float tempFloat;
                if (key.equals("com.ixbezo.whichbreast.BABY_DATES_ARRAY_KEY")) {
                    temp = (myJsonArray.getLong(i)) + "";
                    // get months as float from date
                    long date = Long.parseLong(temp);
                    long diff = date - babyDateOfBirth.getTime().getTime();
                    float months = (float) (TimeUnit.MILLISECONDS.toDays(diff) / 30.4375);

                    months = Math.round(months * 1000);
                    tempFloat = months / 1000.0f;
                } else {
                    temp = myJsonArray.getString(i);
                    tempFloat = Math.round(Float.parseFloat(temp) * 1000);
                    tempFloat = tempFloat / 1000.0f;
                }
                Log.d("Your JSON Array", "" + tempFloat);
                if (tempFloat == deletedValue) {
                    // rebuild the array without the matched entry
                    JSONArray myNewJsonArray = new JSONArray();
                    for (int j = 0; j < jsonArrayLength; j++) {
                        if (j != i) {
                            myNewJsonArray.put(myJsonArray.get(j));
                        }
                    }

                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(key, myNewJsonArray.toString());
                    Log.d("Your new JSON Array", myNewJsonArray.toString());
                    editor.apply();
                    if (deletedValue == 0) {
                        saveMyLongToPreferences(context, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY",
                                defaultDateOfBirth.getTime().getTime());
                    }
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Overwrites the key with an empty array, so the chart's next generateData finds no points.
     */
    public static void clearMyJsonArray(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        JSONArray myJsonArray = new JSONArray();


        try {
            myJsonArray = new JSONArray("[]");
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(key, myJsonArray.toString());
            Log.d("Your new JSON Array", myJsonArray.toString());
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Head-circumference chart. generateData rebuilds everything from preferences: five percentile
     * lines for the saved gender plus the baby's line at index 5, which the touch listener and the
     * delete flow rely on. A tap on a baby point turns the shared FAB into a delete button for
     * that point.
     */
    public static class HeadChartFragment extends Fragment {
        private View.OnClickListener fabTrashClick;
        private Snackbar snackbar;

        public static HeadChartFragment newInstance() {
            HeadChartFragment fragment = new HeadChartFragment();
            return fragment;
        }

        private LineChartView headChart;
        private LineChartData data;
        /**
         * generateData loops up to numberOfLines inclusive, giving six lines: indexes 0 to 4 are
         * the percentiles from 97th down to 3rd, and index 5 is the baby.
         */
        private int numberOfLines = 5; // there are 5 percentile lines for the chart
        /**
         * 97 points, one per index of each percentile table below. Every table must keep exactly
         * this length, since the chart and the viewport are sized from this number.
         *
         * 97 half-month steps cover birth to 48 months.
         */
        private static int numberOfPoints = 97;

        double percentile97Girls[] = {36.106, 37.479, 38.722, 39.743, 40.538, 41.233,
                41.855, 42.457, 42.971, 43.441, 43.873, 44.270,
                44.658, 44.994, 45.305, 45.591, 45.874, 46.120,
                46.348, 46.560, 46.759, 46.957, 47.132, 47.295,
                47.450, 47.596, 47.743, 47.875, 47.999, 48.118,
                48.239, 48.347, 48.452, 48.553, 48.650, 48.750,
                48.841, 48.930, 49.017, 49.107, 49.190, 49.270,
                49.350, 49.428, 49.510, 49.585, 49.659, 49.733,
                49.809, 49.879, 49.949, 50.017, 50.084, 50.154,
                50.218, 50.281, 50.342, 50.402, 50.465, 50.522,
                50.578, 50.632, 50.689, 50.741, 50.793, 50.842,
                50.891, 50.941, 50.988, 51.034, 51.079, 51.125,
                51.167, 51.210, 51.251, 51.291, 51.333, 51.372,
                51.410, 51.447, 51.487, 51.523, 51.558, 51.593,
                51.627, 51.663, 51.696, 51.728, 51.760, 51.791,
                51.825, 51.855, 51.885, 51.915, 51.945, 51.974,
                52.002};

        double percentile85Girls[] = {35.106, 36.510, 37.732, 38.735, 39.514, 40.196,
                40.807, 41.398, 41.902, 42.363, 42.787, 43.177,
                43.558, 43.888, 44.193, 44.474, 44.752, 44.994,
                45.218, 45.427, 45.623, 45.817, 45.989, 46.150,
                46.302, 46.446, 46.592, 46.721, 46.844, 46.961,
                47.080, 47.187, 47.291, 47.390, 47.486, 47.585,
                47.675, 47.763, 47.848, 47.937, 48.019, 48.098,
                48.177, 48.254, 48.335, 48.409, 48.483, 48.555,
                48.631, 48.700, 48.769, 48.836, 48.902, 48.971,
                49.035, 49.097, 49.158, 49.217, 49.279, 49.335,
                49.391, 49.445, 49.501, 49.552, 49.603, 49.652,
                49.700, 49.751, 49.797, 49.842, 49.886, 49.933,
                49.975, 50.017, 50.057, 50.097, 50.139, 50.177,
                50.215, 50.252, 50.291, 50.327, 50.362, 50.396,
                50.431, 50.466, 50.499, 50.531, 50.563, 50.594,
                50.627, 50.657, 50.687, 50.716, 50.747, 50.775,
                50.804};

        double percentile50Girls[] = {33.879, 35.321, 36.516, 37.496, 38.258, 38.924,
                39.521, 40.097, 40.590, 41.040, 41.454, 41.835,
                42.208, 42.530, 42.828, 43.103, 43.375, 43.611,
                43.831, 44.036, 44.227, 44.418, 44.587, 44.745,
                44.894, 45.035, 45.178, 45.305, 45.426, 45.541,
                45.658, 45.764, 45.865, 45.963, 46.057, 46.155,
                46.243, 46.329, 46.414, 46.501, 46.581, 46.660,
                46.738, 46.814, 46.893, 46.967, 47.039, 47.110,
                47.185, 47.253, 47.321, 47.387, 47.452, 47.520,
                47.583, 47.644, 47.704, 47.762, 47.823, 47.879,
                47.934, 47.987, 48.043, 48.093, 48.143, 48.192,
                48.240, 48.289, 48.335, 48.379, 48.423, 48.469,
                48.511, 48.552, 48.592, 48.632, 48.673, 48.711,
                48.749, 48.786, 48.824, 48.859, 48.894, 48.928,
                48.962, 48.997, 49.030, 49.062, 49.093, 49.124,
                49.157, 49.187, 49.216, 49.245, 49.276, 49.304,
                49.332};

        double percentile15Girls[] = {32.651, 34.132, 35.301, 36.258, 37.002, 37.652,
                38.235, 38.797, 39.277, 39.717, 40.121, 40.493,
                40.857, 41.172, 41.463, 41.732, 41.998, 42.229,
                42.444, 42.645, 42.832, 43.019, 43.184, 43.339,
                43.486, 43.624, 43.764, 43.889, 44.007, 44.121,
                44.236, 44.340, 44.439, 44.535, 44.628, 44.724,
                44.811, 44.896, 44.979, 45.065, 45.144, 45.222,
                45.298, 45.373, 45.451, 45.524, 45.595, 45.665,
                45.738, 45.806, 45.872, 45.938, 46.002, 46.069,
                46.130, 46.190, 46.249, 46.307, 46.367, 46.423,
                46.476, 46.529, 46.584, 46.634, 46.683, 46.731,
                46.779, 46.828, 46.872, 46.917, 46.960, 47.005,
                47.047, 47.087, 47.127, 47.166, 47.207, 47.245,
                47.282, 47.319, 47.357, 47.392, 47.426, 47.460,
                47.494, 47.528, 47.561, 47.592, 47.624, 47.654,
                47.686, 47.716, 47.746, 47.774, 47.805, 47.833,
                47.861};

        double percentile3Girls[] = {31.651, 33.163, 34.311, 35.250, 35.978, 36.616,
                37.187, 37.738, 38.208, 38.640, 39.035, 39.399,
                39.757, 40.066, 40.351, 40.615, 40.877, 41.103,
                41.314, 41.511, 41.695, 41.880, 42.041, 42.194,
                42.338, 42.475, 42.613, 42.735, 42.852, 42.964,
                43.078, 43.180, 43.278, 43.373, 43.464, 43.559,
                43.645, 43.728, 43.810, 43.896, 43.973, 44.050,
                44.125, 44.199, 44.276, 44.348, 44.418, 44.487,
                44.560, 44.627, 44.693, 44.757, 44.820, 44.886,
                44.947, 45.006, 45.065, 45.122, 45.181, 45.236,
                45.289, 45.342, 45.396, 45.446, 45.494, 45.542,
                45.588, 45.637, 45.681, 45.725, 45.767, 45.812,
                45.854, 45.894, 45.934, 45.973, 46.013, 46.051,
                46.087, 46.124, 46.161, 46.196, 46.230, 46.264,
                46.297, 46.331, 46.364, 46.395, 46.427, 46.457,
                46.488, 46.519, 46.548, 46.576, 46.607, 46.634,
                46.662};

        /**
         * The boys' tables follow the same order and length; generateData uses them only when the
         * saved gender equals the boy string, ignoring case.
         */
        double percentile97Boys[] = {36.851, 38.162, 39.439, 40.506, 41.341, 42.072,
                42.724, 43.351, 43.886, 44.375, 44.823, 45.234,
                45.636, 45.981, 46.298, 46.592, 46.881, 47.131,
                47.364, 47.581, 47.783, 47.983, 48.160, 48.324,
                48.480, 48.626, 48.773, 48.904, 49.029, 49.146,
                49.267, 49.375, 49.480, 49.580, 49.676, 49.775,
                49.867, 49.954, 50.040, 50.129, 50.210, 50.290,
                50.368, 50.445, 50.525, 50.597, 50.669, 50.740,
                50.814, 50.882, 50.948, 51.015, 51.079, 51.146,
                51.207, 51.267, 51.326, 51.384, 51.445, 51.501,
                51.555, 51.608, 51.663, 51.714, 51.764, 51.813,
                51.860, 51.910, 51.956, 52.001, 52.045, 52.090,
                52.133, 52.174, 52.215, 52.255, 52.295, 52.334,
                52.372, 52.409, 52.448, 52.483, 52.518, 52.553,
                52.587, 52.622, 52.656, 52.688, 52.720, 52.751,
                52.785, 52.814, 52.845, 52.874, 52.905, 52.933,
                52.962};

        double percentile85Boys[] = {35.778, 37.176, 38.454, 39.519, 40.351, 41.078,
                41.726, 42.348, 42.878, 43.361, 43.804, 44.209,
                44.605, 44.945, 45.257, 45.546, 45.829, 46.075,
                46.303, 46.515, 46.713, 46.910, 47.082, 47.243,
                47.395, 47.538, 47.682, 47.810, 47.931, 48.046,
                48.164, 48.269, 48.371, 48.468, 48.562, 48.658,
                48.747, 48.832, 48.915, 49.002, 49.080, 49.157,
                49.233, 49.307, 49.384, 49.455, 49.525, 49.593,
                49.664, 49.730, 49.794, 49.858, 49.920, 49.984,
                50.044, 50.102, 50.159, 50.214, 50.273, 50.326,
                50.379, 50.430, 50.483, 50.532, 50.580, 50.626,
                50.672, 50.720, 50.764, 50.807, 50.849, 50.893,
                50.934, 50.973, 51.012, 51.050, 51.090, 51.127,
                51.163, 51.198, 51.236, 51.269, 51.303, 51.336,
                51.369, 51.403, 51.435, 51.466, 51.496, 51.526,
                51.558, 51.586, 51.615, 51.643, 51.673, 51.700,
                51.727};

        double percentile50Boys[] = {34.462, 35.965, 37.244, 38.306, 39.135, 39.858,
                40.501, 41.117, 41.640, 42.117, 42.552, 42.951,
                43.339, 43.673, 43.979, 44.261, 44.538, 44.778,
                45.001, 45.208, 45.400, 45.592, 45.759, 45.916,
                46.064, 46.203, 46.342, 46.466, 46.583, 46.695,
                46.809, 46.911, 47.009, 47.103, 47.194, 47.287,
                47.372, 47.454, 47.534, 47.617, 47.693, 47.767,
                47.840, 47.911, 47.985, 48.053, 48.120, 48.185,
                48.254, 48.316, 48.378, 48.438, 48.497, 48.559,
                48.616, 48.671, 48.726, 48.779, 48.834, 48.885,
                48.935, 48.983, 49.034, 49.081, 49.126, 49.171,
                49.214, 49.259, 49.301, 49.342, 49.382, 49.424,
                49.462, 49.499, 49.536, 49.572, 49.610, 49.645,
                49.679, 49.713, 49.748, 49.780, 49.812, 49.843,
                49.874, 49.906, 49.936, 49.965, 49.994, 50.022,
                50.052, 50.079, 50.106, 50.133, 50.161, 50.186,
                50.212};

        double percentile15Boys[] = {33.145, 34.754, 36.033, 37.094, 37.919, 38.638,
                39.276, 39.886, 40.402, 40.872, 41.301, 41.693,
                42.074, 42.401, 42.701, 42.977, 43.248, 43.481,
                43.699, 43.900, 44.088, 44.274, 44.437, 44.590,
                44.732, 44.867, 45.003, 45.122, 45.236, 45.345,
                45.454, 45.553, 45.647, 45.738, 45.826, 45.916,
                45.997, 46.076, 46.153, 46.233, 46.306, 46.377,
                46.447, 46.515, 46.586, 46.651, 46.715, 46.777,
                46.843, 46.903, 46.962, 47.019, 47.075, 47.134,
                47.188, 47.241, 47.292, 47.343, 47.395, 47.444,
                47.491, 47.537, 47.585, 47.629, 47.672, 47.715,
                47.756, 47.799, 47.838, 47.877, 47.914, 47.954,
                47.990, 48.025, 48.060, 48.094, 48.130, 48.163,
                48.195, 48.227, 48.260, 48.290, 48.320, 48.350,
                48.378, 48.409, 48.437, 48.464, 48.492, 48.518,
                48.546, 48.572, 48.597, 48.622, 48.648, 48.673,
                48.696};

        double percentile3Boys[] = {32.073, 33.768, 35.048, 36.106, 36.929, 37.644,
                38.278, 38.883, 39.394, 39.858, 40.282, 40.668,
                41.043, 41.365, 41.660, 41.930, 42.196, 42.425,
                42.638, 42.835, 43.018, 43.200, 43.359, 43.509,
                43.647, 43.779, 43.911, 44.028, 44.138, 44.244,
                44.351, 44.447, 44.538, 44.626, 44.711, 44.799,
                44.877, 44.954, 45.028, 45.105, 45.176, 45.245,
                45.312, 45.377, 45.445, 45.509, 45.570, 45.631,
                45.693, 45.751, 45.808, 45.862, 45.916, 45.973,
                46.024, 46.075, 46.125, 46.173, 46.223, 46.269,
                46.314, 46.359, 46.405, 46.447, 46.488, 46.528,
                46.568, 46.609, 46.646, 46.683, 46.719, 46.757,
                46.791, 46.825, 46.858, 46.890, 46.925, 46.956,
                46.986, 47.016, 47.047, 47.077, 47.105, 47.133,
                47.160, 47.190, 47.216, 47.242, 47.268, 47.293,
                47.319, 47.344, 47.368, 47.392, 47.416, 47.439,
                47.461};

        /**
         * Overwritten from preferences by setupBabyData and addNewPoint; its initial current time
         * is the fallback when no birth date is saved, which puts stored measurements at ages
         * around or below zero.
         */
        Calendar babyDateOfBirth = Calendar.getInstance();
        /**
         * Baby points as (age in months, cm), rebuilt from storage by setupBabyData and sorted by
         * age in generateData.
         */
        List<PointValue> babyPoints = new ArrayList<>();

        JSONArray babyHeadDatesArray = new JSONArray();
        JSONArray babyHeadSizesArray = new JSONArray();

        /**
         * Age to size in age order, used only by resetViewport to frame the baby's data. It is
         * null before the first rebuild with points and emptied when there are none.
         */
        private TreeMap<Float, Float> map;

        /**
         * Name shown in a baby point's snackbar; its current value is also the fallback when none
         * is saved.
         */
        String mBabyName = "Baby";
        private String mBabyGender = "GIRL";

        private TextView chartTitle;

        /**
         * Chart data and visual settings variables. Booleans enable or disable options.
         */
        private boolean hasAxes = true;
        private boolean hasAxesNames = true;
        private boolean hasLines = true;
        private boolean hasPoints = true;
        private ValueShape shape = ValueShape.CIRCLE;
        private boolean isFilled = false;
        private boolean hasLabels = false;
        private boolean isCubic = false;
        /**
         * Drives both the label for a selected point and setValueSelectionEnabled in
         * resetViewport.
         */
        private boolean hasLabelForSelected = true;
        /**
         * This value is used to prevent from running on click listener twice when point
         * is clicked.
         */
        private boolean valueTouched = false;

        /**
         * Chart data is built here, before the view is returned; the viewport waits for
         * onViewCreated.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            setHasOptionsMenu(true);

            View rootView = inflater.inflate(R.layout.fragment_growth_charts, container, false);

            headChart = rootView.findViewById(R.id.growth_chart);

            chartTitle = rootView.findViewById(R.id.chart_title);

            headChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap that just selected a point only clears the flag; any other tap leaves
                    // trash mode and dismisses the point snackbar. Every tap closes the speed
                    // dial.
                    if (valueTouched) {
                        valueTouched = !valueTouched;
                    } else {
                        if (mFabIsTrash) {
                            returnFabToNormal(getActivity());
                        }
                        if (snackbar != null) {
                            snackbar.dismiss();
                        }
                    }
                    ((ActivityGrowthCharts) getActivity()).hideMiniFabs();
                }
            });
            headChart.setOnValueTouchListener(new ValueTouchListener());

            generateData();

            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {

            super.onViewCreated(view, savedInstanceState);

            // Frames the data now that generateData has given the chart its maximum range.
            resetViewport(); 

            final ViewTreeObserver observer = view.getViewTreeObserver();
            // Runs once: it removes itself on the first pre-draw and releases the activity's
            // postponed enter transition; the catch releases it too, so a failure here does not
            // leave the transition held.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Start transition after everything is loaded.
                    try {
                        observer.removeOnPreDrawListener(this);
                        getActivity().startPostponedEnterTransition();
                    } catch (Exception e) {
                        getActivity().startPostponedEnterTransition();
                    }
                    return true;
                }
            });
        }

        public void resetViewport() {
            // maximum viewport is the total potential range in the chart
            final Viewport v = new Viewport(headChart.getMaximumViewport()); 
            // The outer viewport bounds scrolling and zoom at 30 to 55 cm over 0 to 48.5 months.
            // The inner one opens on the baby's data: top is the size at the latest age plus 6,
            // right is that age plus 3, bottom is the size at the earliest age minus 1, but never
            // above 30.
            v.bottom = 30;
            v.top = 55;
            v.left = 0; // left starts with the beginning of the chart
            v.right = numberOfPoints / 2.0f;

            // current (zoomed) viewport
            final Viewport zoomV = new Viewport(headChart.getMaximumViewport());

            zoomV.bottom = 30;
            zoomV.left = 0; // left starts with the beginning of the chart

            if (map != null) {
                try {
                    // Example: points (1, 37) and (4, 41) give top 47, right 7, bottom min(36, 30)
                    // = 30, and the outer stays 30 to 55 by 0 to 48.5. lastEntry is by age, so a
                    // larger size at an earlier age does not set the top.
                    zoomV.top = map.lastEntry().getValue() + 6;
                    zoomV.right = map.lastKey() + 3;
                    zoomV.bottom = Math.min(map.firstEntry().getValue() - 1, 30);

                    // in case any of these are outside of the zoomV bounds update the v viewport  
                    if (zoomV.bottom < v.bottom) {
                        // Each outer bound grows when the inner frame passes it, so the opening
                        // view always fits inside the scroll range.
                        v.bottom = zoomV.bottom;
                    }
                    if (zoomV.top > v.top) {
                        v.top = zoomV.top;
                    }
                    if (zoomV.right > v.right) {
                        v.right = zoomV.right;
                    }

                    // an entry before the date of birth requires extending
                    // the left side of both viewports past zero
                    if (map.firstKey() < 0) {
                        // A negative first age, from a measurement dated before birth, moves both
                        // left edges to it.
                        v.left = map.firstKey();
                        zoomV.left = v.left;
                    }
                } catch (Exception e) {
                    // An emptied map returns null from lastEntry, so the fallback view of 30 to 50
                    // by 0 to 12 comes from this catch.
                    zoomV.top = 50;
                    zoomV.right = 12;
                }

            } else {
                // Before any rebuild with points the map is still null, and the same fallback view
                // applies.
                zoomV.top = 50;
                zoomV.right = 12;
            }

            headChart.setValueSelectionEnabled(hasLabelForSelected);

            headChart.setZoomEnabled(true);
            headChart.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
            headChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
            headChart.setMaximumViewport(v);
            headChart.setCurrentViewportWithAnimation(zoomV);
        }

        /**
         * Re-reads birth date, name, gender and both head arrays, then rebuilds babyPoints in
         * stored order. Age is whole days since birth divided by 30.4375: 61 days gives about
         * 2.004 months, and a measurement dated before birth gives a negative age.
         */
        private void setupBabyData() {
            babyDateOfBirth.setTimeInMillis(getMySavedLongFromPreferences(getActivity(),
                    "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", babyDateOfBirth.getTime().getTime()));
            mBabyName = getMySavedStringFromPreferences(getActivity(),
                    "com.ixbezo.whichbreast.BABY_NAME_KEY", mBabyName);
            mBabyGender = getMySavedStringFromPreferences(getActivity(),
                    "com.ixbezo.whichbreast.BABY_GENDER_KEY", getString(R.string.girl_uppercase));

            babyHeadDatesArray = getMySavedJsonArray(getActivity(),
                    "com.ixbezo.whichbreast.BABY_HEAD_DATES_ARRAY_KEY");
            babyHeadSizesArray = getMySavedJsonArray(getActivity(),
                    "com.ixbezo.whichbreast.BABY_HEAD_SIZE_ARRAY_KEY");

            babyPoints.clear();
            for (int i = 0; i < babyHeadDatesArray.length(); i++) {

                try {
                    long date = babyHeadDatesArray.getLong(i);
                    long diff = date - babyDateOfBirth.getTime().getTime();
                    // age in months at the measurement date
                    float months = (float) (TimeUnit.MILLISECONDS.toDays(diff) / 30.4375);

                    babyPoints.add(new PointValue(months, (float) babyHeadSizesArray.getDouble(i)));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Sets up the chart with the baby's values or defaults
         */
        private void generateData() {
            // Starts from a full reload, so any point added to babyPoints before this call is
            // replaced by what storage holds.
            setupBabyData();

            double[] percentile97, percentile85, percentile50, percentile15, percentile3;

            // Any gender other than the boy string, compared ignoring case, uses the girls'
            // tables.
            if (mBabyGender.equalsIgnoreCase(getString(R.string.boy_uppercase))) {
                percentile97 = percentile97Boys;
                percentile85 = percentile85Boys;
                percentile50 = percentile50Boys;
                percentile15 = percentile15Boys;
                percentile3 = percentile3Boys;
            } else {
                percentile97 = percentile97Girls;
                percentile85 = percentile85Girls;
                percentile50 = percentile50Girls;
                percentile15 = percentile15Girls;
                percentile3 = percentile3Girls;
            }

            // Title is the raw saved gender string followed by the head-for-age text.
            chartTitle.setText(mBabyGender + " " + getActivity().getString(R.string.head_for_age));

            List<Line> lines = new ArrayList<>();
            for (int i = 0; i <= numberOfLines; ++i) {

                Line line;

                if (i < numberOfLines) {
                    List<PointValue> values = new ArrayList<>();
                    // Percentile points get x = j/2 months: j = 3 gives 1.5.
                    for (int j = 0; j < numberOfPoints; ++j) {
                        switch (i) {
                            case 0:
                                values.add(new PointValue((j / 2f), (float) percentile97[j]));
                                break;
                            case 1:
                                values.add(new PointValue((j / 2f), (float) percentile85[j]));
                                break;
                            case 2:
                                values.add(new PointValue((j / 2f), (float) percentile50[j]));
                                break;
                            case 3:
                                values.add(new PointValue((j / 2f), (float) percentile15[j]));
                                break;
                            case 4:
                                values.add(new PointValue((j / 2f), (float) percentile3[j]));
                                break;
                        }
                    }
                    line = new Line(values);

                //set to the baby's values
                } else {
                    if (!babyPoints.isEmpty()) {
                        //Sort by x
                        map = new TreeMap<>();
                        int babyPointsSize = babyPoints.size();
                        for (int z = 0; z < babyPointsSize; z++) {
                            map.put(babyPoints.get(z).getX(), babyPoints.get(z).getY());
                        }
                        // The map only frames the viewport. babyPoints itself is sorted by x and
                        // keeps every point, also two at the same age (in their saved order), so
                        // a point index reported by the chart for line 5 is the index in the
                        // date-sorted saved arrays.
                        Collections.sort(babyPoints, (a, b) -> Float.compare(a.getX(), b.getX()));
                        line = new Line(babyPoints);
                    } else {

                        //Clears any previously sorted points
                        if (map != null) map.clear();

                        // An empty line still takes index 5, keeping the percentile indexes and
                        // the baby index fixed.
                        line = new Line();
                    }
                }

                // Curves 97 and 3 share primary, 85 and 15 share orange, 50 is green; their point
                // radius of 0 leaves only the line visible.
                switch (i) {
                    case 0:
                        line.setColor(ContextCompat.getColor(getActivity(), R.color.primary));
                        line.setStrokeWidth(1);
                        line.setPointRadius(0);
                        break;
                    case 1:
                        line.setColor(ContextCompat.getColor(getActivity(), R.color.material_orange_500));
                        line.setStrokeWidth(1);
                        line.setPointRadius(0);
                        break;
                    case 2:
                        line.setColor(ContextCompat.getColor(getActivity(), R.color.material_green_500));
                        line.setStrokeWidth(1);
                        line.setPointRadius(0);
                        break;
                    case 3:
                        line.setColor(ContextCompat.getColor(getActivity(), R.color.material_orange_500));
                        line.setStrokeWidth(1);
                        line.setPointRadius(0);
                        break;
                    case 4:
                        line.setColor(ContextCompat.getColor(getActivity(), R.color.primary));
                        line.setStrokeWidth(1);
                        line.setPointRadius(0);
                        break;
                    case 5:
                        TypedValue colorValue = new TypedValue();
                        // The baby line colour comes from the theme's colorSecondary, resolved to
                        // a colour resource.
                        getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorSecondary,
                                colorValue, true);
                        line.setColor(ContextCompat.getColor(getActivity(), colorValue.resourceId));

                        //Set the baby's points a little wider
                        line.setStrokeWidth(4);
                        line.setPointRadius(4);
                        break;
                }

                line.setShape(shape);
                line.setCubic(isCubic);
                line.setFilled(isFilled);
                line.setHasLabels(hasLabels);
                line.setHasLabelsOnlyForSelected(hasLabelForSelected);
                line.setHasLines(hasLines);
                line.setHasPoints(hasPoints);

                // Labels for a selected point show one decimal.
                line.setFormatter(new SimpleLineChartValueFormatter(1));

                lines.add(line);
            }

            data = new LineChartData(lines);

            if (hasAxes) {
                // X ticks every month up to 48, Y ticks every 5 cm up to 115; only the Y axis
                // draws grid lines.
                Axis axisX = Axis.generateAxisFromRange(0, 48, 1);
                Axis axisY = Axis.generateAxisFromRange(0, 115, 5);

                axisY.setHasLines(true);

                if (hasAxesNames) {
                    axisX.setName("Months");
                    axisY.setName("Circumference (cm)");
                }

                TypedValue colorOnSurfaceValue = new TypedValue();
                getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorOnSurface,
                        colorOnSurfaceValue, true);
                int chartAxesColor = ContextCompat.getColor(getContext(), colorOnSurfaceValue.resourceId);

                axisX.setTextColor(chartAxesColor);
                axisY.setTextColor(chartAxesColor);

                //Fix overlapping labels
                axisX.setMaxLabelChars(2);
                // Reserves label width for two characters.
                axisY.setMaxLabelChars(2);

                data.setAxisXBottom(axisX);
                data.setAxisYLeft(axisY);
            } else {
                data.setAxisXBottom(null);
                data.setAxisYLeft(null);
            }

            data.setBaseValue(Float.NEGATIVE_INFINITY);
            // Replaces the chart's whole data set; every caller here follows it with resetViewport
            // to frame the new data.
            headChart.setLineChartData(data);
        }

        /**
         * The point added below is short-lived: generateData reloads babyPoints from storage, so
         * the measurement shows only because the caller saved it first. The age uses the same
         * formula as setupBabyData.
         */
        public void addNewPoint(Date dateOfNewPoint, double headSizeToPlot) {
            babyDateOfBirth.setTimeInMillis(getMySavedLongFromPreferences(getActivity(),
                    "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", babyDateOfBirth.getTime().getTime()));
            long timeDiff = dateOfNewPoint.getTime() - babyDateOfBirth.getTime().getTime();
            double differenceInDays = TimeUnit.MILLISECONDS.toDays(timeDiff);
            //Average number of days per month
            double differenceInMonths = differenceInDays / 30.4375;

            babyPoints.add(new PointValue((float) differenceInMonths, (float) headSizeToPlot));

            generateData();
            resetViewport();
        }

        public void addDOB(Date dateOfBirthForBaby, double birthHeadSize, String babyName, String babyGender) {
            babyDateOfBirth.setTime(dateOfBirthForBaby);
            babyPoints.add(new PointValue(0, (float) birthHeadSize));
            mBabyName = babyName;
            mBabyGender = babyGender;

            generateData();
            resetViewport();
        }

        /**
         * Empties the list, but the rebuild reads storage, so the caller must clear both head
         * arrays first, as the delete-chart action does.
         */
        public void clearPointsAndRegenerate() {
            babyPoints.clear();
            generateData();
            resetViewport();
        }

        /**
         * Spins the FAB to 180 degrees, swaps in the delete icon and completes the turn to 360.
         * The spin runs only on entering trash mode, but the delete listener is installed every
         * time, so tapping another baby point retargets the delete without another spin.
         */
        private void changeFabToTrash() {
            if (!mFabIsTrash) {
                AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
                DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

                //Swap the icon halfway through the spin
                Runnable swapIcon = new Runnable() {
                    @Override
                    public void run() {
                        fab.setImageResource(R.drawable.baseline_delete_24);
                        ViewCompat.animate(fab).rotation(360.0F).withLayer().setDuration(250L)
                                .setInterpolator(decelerateInterpolator).start();
                    }
                };
                ViewCompat.animate(fab).rotation(180.0F).withEndAction(swapIcon).withLayer()
                        .setDuration(250L).setInterpolator(accelerateInterpolator).start();
                mFabIsTrash = true;
            }
            fab.setOnClickListener(fabTrashClick);
        }

        /**
         * Shows a snackbar for any tapped point and, for baby points, arms the FAB to delete that
         * point.
         */
        private class ValueTouchListener implements LineChartOnValueSelectListener {

            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                // Tells the chart click listener that this tap selected a point.
                valueTouched = true;

                String lineLabel;
                String labelX;

                switch (lineIndex) {
                    case 0:
                        lineLabel = "97th Percentile";
                        break;
                    case 1:
                        lineLabel = "85th Percentile";
                        break;
                    case 2:
                        lineLabel = "50th Percentile";
                        break;
                    case 3:
                        lineLabel = "15th Percentile";
                        break;
                    case 4:
                        lineLabel = "3rd Percentile";
                        break;
                    case 5:
                        Calendar calendar = Calendar.getInstance();
                        // pointIndex on the baby line is looked up in the saved arrays sorted by
                        // date to get the measurement's calendar date.
                        calendar.setTimeInMillis(getMySavedDateFromPreferences(getActivity(), pointIndex,
                                "com.ixbezo.whichbreast.BABY_HEAD_DATES_ARRAY_KEY",
                                "com.ixbezo.whichbreast.BABY_HEAD_SIZE_ARRAY_KEY"));
                        lineLabel = mBabyName + " (" + DateFormat.getDateInstance().format(calendar.getTime()) + ")";
                        break;

                    //Not in the constructed line index range
                    default:
                        lineLabel = "";
                        break;
                }
                // A zero tenth is dropped: x = 2.96 formats as 3.0 and becomes 3, while 2.5 stays
                // 2.5.
                labelX = String.format("%.1f", value.getX());
                if (labelX.endsWith("0"))
                    labelX = String.format("%.0f", value.getX());
                float labelY = value.getY();
                String units = getActivity().getString(R.string.cm);
                boolean useMetric = getMySavedBooleanFromPreferences(getActivity(), "com.ixbezo.whichbreast.USE_METRIC_KEY", true);
                    //Just converts it if it's not metric
                    /*
                     1 cm is 0.393701 inches
                    */
                    float inches = Math.round(0.393701f * labelY * 100f) / 100f;
                    // Inches are appended only when the setting is not metric, rounded to
                    // hundredths first and shown to one decimal: 40 cm gives 15.75 and shows 15.8.
                    units += (useMetric) ? "" : " (" + String.format("%.1f", inches) + "\")";
                // Indefinite, so it stays until a chart tap, tab change, FAB tap or delete
                // dismisses it through this stored reference.
                snackbar = Snackbar.make(headChart, lineLabel + ": " + labelX + " Months, "
                        + String.format("%.1f", labelY) + " " + units, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAnchorView(fab);
                snackbar.setAction("Action", null).show();

                //Check to see if this is baby's entry and add FAB behavior
                if (lineIndex == 5) {

                    //Set fab click
                    fabTrashClick = view -> {
                        // The delete action captures pointIndex and value at selection time and
                        // looks the date up again when the FAB is tapped.
                        long millis = getMySavedDateFromPreferences(getActivity(), pointIndex,
                                "com.ixbezo.whichbreast.BABY_HEAD_DATES_ARRAY_KEY",
                                "com.ixbezo.whichbreast.BABY_HEAD_SIZE_ARRAY_KEY");
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.setTimeInMillis(millis);

                        float measurementY = value.getY();
                        String measurementUnits = getActivity().getString(R.string.cm);
                        boolean measurementUseMetric = getMySavedBooleanFromPreferences(getActivity(),
                                "com.ixbezo.whichbreast.USE_METRIC_KEY", true);
                        float measurementInches = Math.round(0.393701f * measurementY * 100f) / 100f;
                        measurementUnits += (measurementUseMetric) ? ""
                                : " (" + String.format("%.1f", measurementInches) + "\")";

                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View dialogView = inflater.inflate(R.layout.material_dialogue_content, null);
                        TextView textView = dialogView.findViewById(R.id.material_content);
                        // Age is shown rounded to hundredths of a month.
                        String newMeasurement = DateFormat.getDateInstance().format(mCalendar.getTime()) + "\n"
                                + Math.round(value.getX() * 100f) / 100f + " Months\n"
                                + String.format("%.1f", measurementY) + " " + measurementUnits;
                        textView.setText(newMeasurement);

                        builder.setTitle(getString(R.string.delete_head));

                        builder.setIcon(null);

                        builder.setView(dialogView);
                        builder.setPositiveButton(getString(R.string.delete_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (snackbar != null) snackbar.dismiss();

                                // Storage decides the result: on success the entry leaves both
                                // arrays and the chart is rebuilt from them, so the
                                // babyPoints.remove below is overwritten by that rebuild.
                                boolean success = removeIndexFromMyJsonArrays(getActivity(), pointIndex,
                                        "com.ixbezo.whichbreast.BABY_HEAD_DATES_ARRAY_KEY",
                                        "com.ixbezo.whichbreast.BABY_HEAD_SIZE_ARRAY_KEY");

                                if (success) {
                                    Snackbar.make(view, "Successfully deleted measurement", Snackbar.LENGTH_SHORT)
                                            .setAnchorView(fab)
                                            .show();
                                    babyPoints.remove(pointIndex);
                                    generateData();
                                    resetViewport();
                                } else {
                                    Snackbar.make(view, "Error deleting measurement", Snackbar.LENGTH_LONG)
                                            .setAnchorView(fab)
                                            .show();
                                }

                                Handler handler = new Handler();
                                // After 225 ms the FAB returns to its add role whether or not the
                                // delete worked.
                                handler.postDelayed(() -> returnFabToNormal(getActivity()), 225);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    };


                    Handler handler = new Handler();
                    // Trash mode starts 150 ms after the selection.
                    handler.postDelayed(() -> changeFabToTrash(), 150);
                } else {
                    // Tapping a percentile line leaves trash mode, so the FAB never stays armed
                    // against an earlier baby point.
                    returnFabToNormal(getActivity());
                }
            }

            @Override
            public void onValueDeselected() {
            }
        }
    }

    /**
     * Height chart built like the head chart, with its own tables, viewport limits and keys;
     * unlike the head chart it does not release the activity's postponed transition.
     */
    public static class HeightChartFragment extends Fragment {

        /**
         * 97 half-month steps cover birth to 48 months.
         *
         * Each curve has 97 samples, one every half month, from month 0 to month 48. Every
         * percentile array must hold at least this many values.
         */
        private static int numberOfPoints = 97;

        private TextView chartTitle;
        private LineChartData data;
        private View.OnClickListener fabTrashClick;
        private LineChartView heightChart;
        private TreeMap<Float, Float> map;
        private Snackbar snackbar;

        /**
         * Six lines again: 0 to 4 are percentiles and 5 is the baby; the touch listener's case 5
         * and the delete flow depend on that index.
         */
        private int numberOfLines = 5;

        //Girls' length-for-age percentile curves (cm), one value per half month
        double[] percentile97Girls = {52.651, 55.236, 57.305, 59.272, 60.91, 62.389, 63.735, 65.049, 66.179, 67.221,
                68.189, 69.096, 70.015, 70.841, 71.639, 72.415, 73.223, 73.963, 74.69, 75.404, 76.106, 76.842, 77.52,
                78.189, 78.847, 79.495, 80.176, 80.805, 81.425, 82.037, 82.679, 83.275, 83.861, 84.44, 85.013, 85.616,
                86.174, 86.726, 87.271, 87.846, 88.379, 88.905, 89.426, 89.943, 90.486, 90.989, 91.487, 91.98, 91.799,
                92.281, 92.758, 93.23, 93.698, 94.19, 94.648, 95.101, 95.547, 95.988, 96.455, 96.888, 97.316, 97.739,
                98.184, 98.599, 99.01, 99.416, 99.82, 100.244, 100.641, 101.034, 101.424, 101.836, 102.221, 102.601,
                102.981, 103.357, 103.756, 104.127, 104.495, 104.862, 105.251, 105.611, 105.971, 106.328, 106.683,
                107.059, 107.408, 107.755, 108.101, 108.444, 108.808, 109.146, 109.483, 109.817, 110.173, 110.504,
                110.833};
        double[] percentile85Girls = {51.078, 53.626, 55.657, 57.584, 59.19, 60.639, 61.958, 63.245, 64.351, 65.37,
                66.317, 67.203, 68.101, 68.906, 69.684, 70.44, 71.225, 71.945, 72.65, 73.343, 74.022, 74.735, 75.392,
                76.038, 76.673, 77.299, 77.956, 78.562, 79.159, 79.747, 80.365, 80.938, 81.502, 82.058, 82.608, 83.186,
                83.722, 84.251, 84.774, 85.324, 85.835, 86.339, 86.837, 87.331, 87.851, 88.332, 88.808, 89.278, 89.074,
                89.535, 89.99, 90.441, 90.887, 91.357, 91.793, 92.224, 92.65, 93.071, 93.515, 93.928, 94.335, 94.738,
                95.163, 95.558, 95.949, 96.335, 96.719, 97.124, 97.502, 97.875, 98.247, 98.639, 99.005, 99.367, 99.728,
                100.086, 100.466, 100.819, 101.169, 101.518, 101.888, 102.231, 102.573, 102.913, 103.25, 103.608,
                103.94, 104.27, 104.599, 104.925, 105.271, 105.593, 105.913, 106.231, 106.569, 106.883, 107.196};
        double[] percentile50Girls = {49.148, 51.651, 53.633, 55.513, 57.08, 58.492, 59.777, 61.03, 62.107, 63.099,
                64.019, 64.881, 65.751, 66.531, 67.284, 68.015, 68.773, 69.467, 70.146, 70.812, 71.466, 72.15, 72.779,
                73.397, 74.005, 74.603, 75.23, 75.808, 76.377, 76.937, 77.526, 78.069, 78.606, 79.134, 79.656, 80.205,
                80.712, 81.213, 81.708, 82.229, 82.712, 83.188, 83.66, 84.125, 84.615, 85.07, 85.518, 85.962, 85.73,
                86.163, 86.592, 87.016, 87.436, 87.878, 88.288, 88.693, 89.094, 89.49, 89.907, 90.294, 90.677, 91.055,
                91.454, 91.824, 92.191, 92.554, 92.914, 93.294, 93.647, 93.998, 94.346, 94.714, 95.057, 95.398, 95.736,
                96.071, 96.427, 96.758, 97.087, 97.414, 97.76, 98.083, 98.403, 98.721, 99.037, 99.372, 99.683, 99.993,
                100.301, 100.606, 100.93, 101.232, 101.531, 101.829, 102.145, 102.439, 102.731};
        double[] percentile15Girls = {47.217, 49.676, 51.609, 53.442, 54.969, 56.345, 57.596, 58.816, 59.863, 60.828,
                61.721, 62.558, 63.401, 64.156, 64.885, 65.59, 66.321, 66.99, 67.642, 68.282, 68.909, 69.564, 70.166,
                70.757, 71.336, 71.907, 72.504, 73.054, 73.595, 74.127, 74.686, 75.201, 75.709, 76.21, 76.704, 77.223,
                77.702, 78.175, 78.642, 79.134, 79.589, 80.038, 80.482, 80.919, 81.38, 81.807, 82.229, 82.646, 82.385,
                82.792, 83.194, 83.592, 83.985, 84.4, 84.783, 85.162, 85.538, 85.909, 86.299, 86.66, 87.018, 87.371,
                87.745, 88.091, 88.433, 88.772, 89.108, 89.464, 89.793, 90.121, 90.445, 90.79, 91.109, 91.428, 91.743,
                92.057, 92.388, 92.698, 93.005, 93.31, 93.632, 93.934, 94.233, 94.529, 94.823, 95.136, 95.427, 95.716,
                96.002, 96.287, 96.589, 96.87, 97.149, 97.427, 97.72, 97.994, 98.267};

        // Height-for-age percentile curves, one value per half month of age
        double percentile3Girls[] = {45.644,48.066,49.96,51.754,53.249,54.596,55.820,57.011,58.035,58.977,59.849,60.666,
                61.487,62.222,62.930,63.614,64.324,64.971,65.603,66.220,66.826,67.457,68.037,
                68.606,69.163,69.710,70.283,70.811,71.329,71.838,72.373,72.864,73.350,73.828,
                74.298,74.794,75.250,75.701,76.145,76.612,77.044,77.471,77.893,78.307,78.745,
                79.150,79.550,79.944,79.661,80.046,80.426,80.802,81.174,81.566,81.928,82.286,
                82.641,82.991,83.360,83.700,84.037,84.371,84.723,85.049,85.371,85.692,86.007,
                86.344,86.653,86.962,87.268,87.592,87.893,88.194,88.490,88.786,89.098,89.390,
                89.679,89.966,90.269,90.554,90.835,91.114,91.391,91.685,91.959,92.232,92.500,
                92.769,93.052,93.317,93.580,93.841,94.116,94.374,94.630};

        /**
         * Boys' tables in the same order, used only when the saved gender matches the boy string,
         * ignoring case.
         */
        double percentile97Boys[] = {53.445, 56.097, 58.324, 60.443, 62.201, 63.796, 65.246, 66.641, 67.819, 68.886,
                69.862, 70.766, 71.67, 72.474, 73.245, 73.994, 74.772, 75.488, 76.191, 76.883, 77.562, 78.273, 78.928,
                79.573, 80.208, 80.835, 81.494, 82.104, 82.704, 83.297, 83.921, 84.499, 85.072, 85.638, 86.198, 86.788,
                87.336, 87.877, 88.413, 88.977, 89.5, 90.02, 90.533, 91.042, 91.578, 92.077, 92.572, 93.062, 92.879,
                93.359, 93.834, 94.304, 94.769, 95.256, 95.71, 96.157, 96.598, 97.033, 97.492, 97.915, 98.334, 98.746,
                99.18, 99.582, 99.98, 100.372, 100.761, 101.17, 101.55, 101.927, 102.301, 102.696, 103.061, 103.426,
                103.787, 104.145, 104.526, 104.878, 105.23, 105.578, 105.945, 106.289, 106.628, 106.965, 107.299,
                107.655, 107.983, 108.311, 108.637, 108.96, 109.302, 109.621, 109.939, 110.254, 110.589, 110.903,
                111.215};
        double percentile85Boys[] = {51.846, 54.481, 56.681, 58.775, 60.512, 62.088, 63.52, 64.898, 66.061, 67.115,
                68.079, 68.972, 69.862, 70.653, 71.412, 72.146, 72.909, 73.61, 74.296, 74.972, 75.633, 76.325, 76.961,
                77.587, 78.202, 78.808, 79.445, 80.033, 80.613, 81.184, 81.784, 82.34, 82.89, 83.433, 83.969, 84.535,
                85.058, 85.576, 86.087, 86.625, 87.124, 87.619, 88.107, 88.59, 89.1, 89.574, 90.043, 90.508, 90.298,
                90.753, 91.203, 91.648, 92.087, 92.549, 92.978, 93.401, 93.818, 94.229, 94.663, 95.063, 95.459, 95.848,
                96.259, 96.639, 97.015, 97.386, 97.753, 98.14, 98.5, 98.856, 99.21, 99.584, 99.931, 100.277, 100.619,
                100.958, 101.319, 101.653, 101.987, 102.317, 102.666, 102.992, 103.314, 103.634, 103.952, 104.29,
                104.602, 104.914, 105.223, 105.53, 105.856, 106.159, 106.46, 106.761, 107.079, 107.377, 107.674};
        double percentile50Boys[] = {49.884, 52.498, 54.665, 56.727, 58.438, 59.991, 61.401, 62.758, 63.904, 64.942,
                65.891, 66.769, 67.644, 68.419, 69.162, 69.879, 70.622, 71.304, 71.971, 72.625, 73.265, 73.933, 74.546,
                75.148, 75.739, 76.321, 76.93, 77.492, 78.045, 78.589, 79.161, 79.69, 80.211, 80.726, 81.234, 81.769,
                82.263, 82.751, 83.232, 83.738, 84.207, 84.671, 85.129, 85.582, 86.059, 86.501, 86.939, 87.373, 87.13,
                87.555, 87.974, 88.388, 88.796, 89.227, 89.625, 90.018, 90.406, 90.788, 91.191, 91.563, 91.93, 92.292,
                92.674, 93.027, 93.375, 93.72, 94.061, 94.421, 94.756, 95.088, 95.417, 95.765, 96.089, 96.411, 96.73,
                97.047, 97.383, 97.695, 98.006, 98.315, 98.641, 98.945, 99.247, 99.547, 99.844, 100.159, 100.452,
                100.743, 101.033, 101.32, 101.625, 101.909, 102.191, 102.472, 102.771, 103.049, 103.327};
        double percentile15Boys[] = {47.922, 50.515, 52.648, 54.679, 56.365, 57.894, 59.283, 60.619, 61.747, 62.768,
                63.703, 64.566, 65.425, 66.185, 66.911, 67.611, 68.336, 68.998, 69.646, 70.279, 70.898, 71.542, 72.132,
                72.709, 73.277, 73.833, 74.416, 74.951, 75.478, 75.995, 76.538, 77.039, 77.533, 78.019, 78.499, 79.002,
                79.467, 79.925, 80.376, 80.852, 81.291, 81.723, 82.151, 82.573, 83.017, 83.429, 83.835, 84.238, 83.962,
                84.356, 84.744, 85.127, 85.505, 85.904, 86.271, 86.635, 86.993, 87.347, 87.718, 88.062, 88.401, 88.736,
                89.088, 89.414, 89.736, 90.054, 90.369, 90.703, 91.012, 91.319, 91.623, 91.946, 92.247, 92.544, 92.841,
                93.135, 93.446, 93.737, 94.025, 94.312, 94.616, 94.899, 95.18, 95.459, 95.736, 96.029, 96.302, 96.573,
                96.842, 97.11, 97.394, 97.658, 97.922, 98.184, 98.462, 98.722, 98.98};
        double percentile3Boys[] = {46.324, 48.899, 51.005, 53.011, 54.676, 56.186, 57.557, 58.876, 59.989, 60.998,
                61.921, 62.772, 63.617, 64.364, 65.078, 65.764, 66.473, 67.12, 67.752, 68.368, 68.969, 69.593, 70.165,
                70.723, 71.27, 71.806, 72.367, 72.881, 73.386, 73.882, 74.401, 74.88, 75.351, 75.814, 76.27, 76.749,
                77.19, 77.624, 78.05, 78.5, 78.914, 79.322, 79.725, 80.122, 80.54, 80.926, 81.306, 81.684, 81.382,
                81.75, 82.113, 82.471, 82.824, 83.197, 83.539, 83.879, 84.213, 84.544, 84.889, 85.21, 85.525, 85.838,
                86.167, 86.471, 86.77, 87.068, 87.362, 87.673, 87.962, 88.249, 88.533, 88.834, 89.117, 89.395, 89.673,
                89.948, 90.24, 90.513, 90.782, 91.051, 91.337, 91.602, 91.866, 92.129, 92.389, 92.664, 92.921, 93.176,
                93.428, 93.68, 93.947, 94.196, 94.443, 94.69, 94.952, 95.196, 95.439};

            /**
             * Baby points as (age in months, cm), rebuilt from the height arrays on each
             * generateData.
             */
            List<PointValue> babyPoints = new ArrayList<>();
            JSONArray babyHeightDatesArray = new JSONArray();
            JSONArray babyHeightsArray = new JSONArray();

            String mBabyName = "Baby";

            private boolean hasAxes = true;
            private boolean hasAxesNames = true;
            private boolean hasLines = true;
            private boolean hasPoints = true;
            private ValueShape shape = ValueShape.CIRCLE;
            private boolean isFilled = false;
            private boolean hasLabels = false;
            private boolean isCubic = false;
            private boolean hasLabelForSelected = true;
            private boolean valueTouched = false;

            private String mBabyGender = "GIRL";
            /**
             * Current time until setupBabyData loads the saved birth date.
             */
            Calendar babyDateOfBirth = Calendar.getInstance();

            public static HeightChartFragment newInstance() {
            return new HeightChartFragment();
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                // As in the other charts, generateData runs before the view is returned and
                // resetViewport waits for onViewCreated.
                setHasOptionsMenu(true);

                View rootView = inflater.inflate(R.layout.fragment_growth_charts, container, false);

                heightChart = rootView.findViewById(R.id.growth_chart);
                chartTitle = rootView.findViewById(R.id.chart_title);

                heightChart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same single-tap protocol as the head chart: a point selection consumes
                        // the next click.
                        if (valueTouched) {
                            valueTouched = false;
                        } else {
                            if (mFabIsTrash) {
                                // first, return main FAB to original state
                                returnFabToNormal(getActivity());
                            }

                            // all clear, remove lingering snackbar
                            if (snackbar != null) snackbar.dismiss();
                        }

                        ((ActivityGrowthCharts)HeightChartFragment.this.getActivity())
                                .hideMiniFabs();
                    }
                });
                heightChart.setOnValueTouchListener(new ValueTouchListener());

                // Build the percentile curves and the baby's measurements for the chart
                generateData();

                return rootView;
            }

            @Override
            public void onViewCreated(View v, Bundle savedInstanceState) {
                super.onViewCreated(v, savedInstanceState);

                resetViewport();
            }

            public void resetViewport() {
                // Reset viewport height range to (45,115)
                final Viewport viewport = new Viewport(heightChart.getMaximumViewport());
                // Outer bounds 45 to 115 cm. numberOfPoints / 2 is integer division here, so the
                // right edge is 48, not 48.5 as in the head chart.
                viewport.bottom = 45f;
                viewport.top = 115;
                viewport.left = 0f;
                viewport.right = numberOfPoints / 2;

                // now let's make it so the chart shows part or all of the baby's data
                final Viewport innerviewport = new Viewport(heightChart.getMaximumViewport());
                // don't forget the bottom of the axis isn't 0, it's 45
                innerviewport.bottom = 45f;
                // Inner frame: size at the latest age plus 6, that age plus 3, and the earliest
                // age's size minus 1 capped at 45. Example: (0, 50) and (2, 57) give top 63, right
                // 5, bottom 45.
                innerviewport.left = 0f;
                if (map != null) {
                    try {
                        innerviewport.top = 6f + map.lastEntry().getValue();
                        innerviewport.right = 3f + map.lastKey();
                        // fudge again to make sure values aren't on edge
                        innerviewport.bottom = Math.min(map.firstEntry().getValue() - 1f, 45f);
                        // check to make sure innerViewport isn't smaller than viewport
                        if (innerviewport.bottom < viewport.bottom)
                            viewport.bottom = innerviewport.bottom;
                        // The outer bounds grow when the inner frame passes them: a latest height
                        // of 112 gives top 118.
                        if (innerviewport.top > viewport.top)
                            viewport.top = innerviewport.top;
                        if (innerviewport.right > viewport.right)
                            viewport.right = innerviewport.right;

                        // Check to see if there are negative x
                        // i.e. if baby is born prematurely
                        if (map.firstKey() < 0f) {
                            // A negative first age moves both left edges to it.
                            viewport.left = map.firstKey();
                            innerviewport.left = viewport.left;
                        }
                    } catch (Exception e) {
                        // means map is empty
                        innerviewport.top = 85f;
                        // An emptied map makes lastEntry return null, and the fallback view of 45
                        // to 85 by 0 to 12 is used.
                        innerviewport.right = 12f;
                    }
                } else {
                    innerviewport.top = 85f;
                    innerviewport.right = 12f;
                }
                // Make sure to turn on selection of points, else setOnValueTouchListener won't work
                heightChart.setValueSelectionEnabled(hasLabelForSelected);

                // Zoom works on both axes while container scrolling is horizontal only.
                heightChart.setZoomEnabled(true);
                heightChart.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
                heightChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);

                heightChart.setMaximumViewport(viewport);
                heightChart.setCurrentViewportWithAnimation(innerviewport);
            }

            /**
             * Same reload as the head chart, from the height arrays; ages are whole days over
             * 30.4375.
             */
            private void setupBabyData() {
                babyDateOfBirth.setTimeInMillis(ActivityGrowthCharts.getMySavedLongFromPreferences(getActivity(),
                        "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", babyDateOfBirth.getTime().getTime()));

                mBabyName = ActivityGrowthCharts.getMySavedStringFromPreferences(getActivity(),
                        "com.ixbezo.whichbreast.BABY_NAME_KEY", mBabyName);
                mBabyGender = ActivityGrowthCharts.getMySavedStringFromPreferences(getActivity(),
                        "com.ixbezo.whichbreast.BABY_GENDER_KEY", getString(R.string.girl_uppercase));

                babyHeightDatesArray = ActivityGrowthCharts.getMySavedJsonArray(getActivity(),
                        "com.ixbezo.whichbreast.BABY_HEIGHT_DATES_ARRAY_KEY");
                babyHeightsArray = ActivityGrowthCharts.getMySavedJsonArray(getActivity(),
                        "com.ixbezo.whichbreast.BABY_HEIGHTS_ARRAY_KEY");

                babyPoints.clear();
                for (int i = 0; i < babyHeightDatesArray.length(); i++) {
                    try {
                        // x is the baby's age at measurement in (average-length) months
                        long babyAgeMillis = babyHeightDatesArray.getLong(i)
                                - babyDateOfBirth.getTime().getTime();
                        double diffDays = TimeUnit.MILLISECONDS.toDays(babyAgeMillis);
                        babyPoints.add(new PointValue((float) (diffDays / 30.4375),
                                (float) babyHeightsArray.getDouble(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             * Generates the chart data: the five percentile curves for the baby's gender,
             * followed by a line of the baby's own measurements sorted by age.
             */
            private void generateData() {

                // Full reload first, so babyPoints matches storage exactly.
                setupBabyData();
                double curve97 [];
                double curve85 [];
                double curve50 [];
                double curve15 [];
                double curve3 [];
                if (mBabyGender.equalsIgnoreCase(getString(R.string.boy_uppercase))) {
                    curve97 = percentile97Boys;
                    curve85 = percentile85Boys;
                    curve50 = percentile50Boys;
                    curve15 = percentile15Boys;
                    curve3 = percentile3Boys;
                } else {
                    curve97 = percentile97Girls;
                    curve85 = percentile85Girls;
                    curve50 = percentile50Girls;
                    curve15 = percentile15Girls;
                    curve3 = percentile3Girls;
                }
                chartTitle.setText(mBabyGender + " " + getActivity().getString(R.string.height_for_age));

                List<Line> lines = new ArrayList<>();
                List<PointValue> values;
                for (int i = 0; i <= numberOfLines; ++i) {

                    Line line;
                    // generate main curves
                    if (i < numberOfLines) {
                        // The cast binds to j before the division, so (float) j/2 is float
                        // division: j = 3 gives 1.5.
                        values = new ArrayList<>();
                        for (int j = 0; j < numberOfPoints; ++j) {
                            switch (i) {
                                case 0:
                                    values.add(new PointValue((float) j/2, (float) curve97[j]));
                                    break;
                                case 1:
                                    values.add(new PointValue((float) j/2, (float) curve85[j]));
                                    break;
                                case 2:
                                    values.add(new PointValue((float) j/2, (float) curve50[j]));
                                    break;
                                case 3:
                                    values.add(new PointValue((float) j/2, (float) curve15[j]));
                                    break;
                                case 4:
                                    values.add(new PointValue((float) j/2, (float) curve3[j]));
                                    break;
                            }
                        }
                        line = new Line(values);

                    // last line: the baby's own measurements
                    } else {
                        // no point on drawing a line when there's no data point
                        if (!babyPoints.isEmpty()) {

                            // The TreeMap, which frames the viewport, keeps one height per
                            // age. babyPoints is sorted by age and keeps every measurement (at
                            // the same age in their saved order), so a point index is the index
                            // in the date-sorted saved arrays.
                            map = new TreeMap<>();
                            int babyPointsSize = babyPoints.size();
                            for (int p = 0; p < babyPointsSize; p++) {
                                map.put(babyPoints.get(p).getX(), babyPoints.get(p).getY());
                            }
                            Collections.sort(babyPoints, (a, b) -> Float.compare(a.getX(), b.getX()));
                            line = new Line(babyPoints);
                        } else {
                            //clear the map of any data for consistency
                            if (map != null)
                                map.clear();
                            // Empty line keeps index 5 for the baby.
                            line = new Line();
                        }

                    }
                    switch (i) {
                        case 0:
                            line.setColor(ContextCompat.getColor(getActivity(), R.color.primary));
                            line.setStrokeWidth(1);
                            line.setPointRadius(0);

                            break;
                        case 1:
                            line.setColor(ContextCompat.getColor(getActivity(), R.color.material_orange_500));
                            line.setStrokeWidth(1);
                            line.setPointRadius(0);
                            break;
                        case 2:
                            line.setColor(ContextCompat.getColor(getActivity(), R.color.material_green_500));
                            line.setStrokeWidth(1);
                            line.setPointRadius(0);
                            break;
                        case 3:
                            line.setColor(ContextCompat.getColor(getActivity(), R.color.material_orange_500));
                            line.setStrokeWidth(1);
                            line.setPointRadius(0);
                            break;
                        case 4:
                            line.setColor(ContextCompat.getColor(getActivity(), R.color.primary));
                            line.setStrokeWidth(1);
                            line.setPointRadius(0);
                            break;
                        case 5:
                            // baby line takes colorSecondary from the theme
                            TypedValue typedValue = new TypedValue();
                            getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorSecondary,
                                    typedValue, true);
                            int babyLineColor = ContextCompat.getColor(getActivity(),
                                    typedValue.resourceId);
                            line.setColor(babyLineColor);
                            line.setStrokeWidth(4);
                            line.setPointRadius(4);
                            break;
                    }

                    line.setShape(shape);
                    line.setCubic(isCubic);
                    line.setFilled(isFilled);
                    line.setHasLabels(hasLabels);
                    line.setHasLabelsOnlyForSelected(hasLabelForSelected);
                    line.setHasLines(hasLines);
                    line.setHasPoints(hasPoints);
                    line.setFormatter(new SimpleLineChartValueFormatter(1));
                    lines.add(line);
                }
                data = new LineChartData(lines);

                if (hasAxes) {
                    Axis axisX = Axis.generateAxisFromRange(0,48,1);
                    Axis axisY = Axis.generateAxisFromRange(0,115,5);
                    // show height horizontal lines on chart for clarity's sake
                    axisY.setHasLines(true);
                    // Y runs 0 to 115 in steps of 5, covering the outer frame's top.
                    if (hasAxesNames) {
                        axisX.setName("Months");
                        axisY.setName("Height (cm)");
                    }

                    // apply colorOnSurface from theme to chart axis scales
                    TypedValue typedValueAxisScales = new TypedValue();
                    getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorOnSurface,
                            typedValueAxisScales, true);
                    int colorOnSurface = ContextCompat.getColor(getContext(), typedValueAxisScales.resourceId);

                    axisX.setTextColor(colorOnSurface);
                    axisY.setTextColor(colorOnSurface);

                    // ensure two-digit months doesn't mess up scaling
                    axisX.setMaxLabelChars(2);
                    axisY.setMaxLabelChars(2);

                    data.setAxisXBottom(axisX);
                    data.setAxisYLeft(axisY);
                } else {
                    data.setAxisXBottom(null);
                    data.setAxisYLeft(null);
                }

                data.setBaseValue(Float.NEGATIVE_INFINITY);
                heightChart.setLineChartData(data);

            }

            public void addNewPoint(Date dateOfMeasurement, double height) {
                // x value is the baby's age in months at the measurement date
                babyDateOfBirth.setTimeInMillis(ActivityGrowthCharts.getMySavedLongFromPreferences(getActivity(),
                        "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", babyDateOfBirth.getTime().getTime()));
                // The point added below is replaced by generateData's reload; only the stored
                // measurement survives.
                long ageOfChild = dateOfMeasurement.getTime() - babyDateOfBirth.getTime().getTime();
                double dateOfChildMonths = TimeUnit.MILLISECONDS.toDays(ageOfChild) / 30.4375;
                babyPoints.add(new PointValue((float)dateOfChildMonths, (float)height));

                // regenerate data & redisplay to include newly added baby point
                generateData();
                resetViewport();
            }

            /**
             * The caller must have emptied both height arrays first, as the rebuild reads them.
             */
            public void clearPointsAndRegenerate() {
                babyPoints.clear();
                generateData();
                resetViewport();
            }

            /**
             * Leaves the FAB at 360 degrees with the delete icon; returnFabToNormal turns it back
             * through 180 to 0. The listener is replaced on every call, retargeting the delete.
             */
            private void changeFabToTrash() {

                if (!mFabIsTrash) {
                    Runnable mFabAnimator;

                    AccelerateInterpolator accelerator = new AccelerateInterpolator();
                    DecelerateInterpolator decelerator = new DecelerateInterpolator();
                    // rotate the main FAB halfway, then swap in the trash icon and finish the turn
                    mFabAnimator = new Runnable() {
                        @Override
                        public void run() {
                            fab.setImageResource(R.drawable.baseline_delete_24);

                            // continue w/ trash animation
                            ViewCompat.animate(fab)
                                    .rotation(360f)
                                    .withLayer()
                                    .setDuration(250)
                                    .setInterpolator(decelerator)
                                    .start();
                        }
                    };

                    ViewCompat.animate(fab)
                            .rotation(180f)
                            .withEndAction(mFabAnimator)
                            .withLayer()
                            .setDuration(250)
                            .setInterpolator(accelerator)
                            .start();

                    mFabIsTrash = true;
                }

                fab.setOnClickListener(fabTrashClick);
            }

        //--------------------------  Inner class for user selecting a data point  -------------------------
        private class ValueTouchListener implements LineChartOnValueSelectListener {

            /**
             * Labels the tapped line; only case 5 reads storage, for the measurement date.
             */
            @Override
            public void onValueSelected(int lineIndex, final int pointIndex, PointValue value) {
                valueTouched = true;

                String percentile = "";
                switch (lineIndex) {
                    case 0:
                        percentile = "97th Percentile";
                        break;
                    case 1:
                        percentile = "85th Percentile";
                        break;
                    case 2:
                        percentile = "50th Percentile";
                        break;
                    case 3:
                        percentile = "15th Percentile";
                        break;
                    case 4:
                        percentile = "3rd Percentile";
                        break;
                    case 5:
                        Calendar measurementDate = Calendar.getInstance();
                        measurementDate.setTimeInMillis(getMySavedDateFromPreferences(getActivity(),pointIndex,
                                "com.ixbezo.whichbreast.BABY_HEIGHT_DATES_ARRAY_KEY",
                                "com.ixbezo.whichbreast.BABY_HEIGHTS_ARRAY_KEY"));
                        percentile = mBabyName + " ("
                                + DateFormat.getDateInstance().format(measurementDate.getTime()) + ")";
                        break;
                }

                String x1 = String.format("%.1f", value.getX());
                if (x1.endsWith("0")) {
                    x1 = String.format("%.0f", value.getX());
                }
                float thisMetricHeight = value.getY();
                String centimeters = getActivity().getString(R.string.cm);
                boolean useMetric = getMySavedBooleanFromPreferences(getActivity(),
                        "com.ixbezo.whichbreast.USE_METRIC_KEY", true);
                // Height is rounded to hundredths of an inch and shown to one decimal only when
                // the setting is not metric: 50.8 cm gives 20.0 inches.
                float inches = thisMetricHeight * 0.393701f;
                inches = Math.round(inches * 100f);
                inches = inches / 100f;
                String inchesString = centimeters;
                if (!useMetric) {
                    inchesString = centimeters + " (" + String.format("%.1f", inches) + "\")";
                }

                snackbar = Snackbar.make(
                        heightChart, percentile + ": " + x1 + " Months, "
                                + String.format("%.1f", thisMetricHeight) + " " + inchesString, Snackbar.LENGTH_INDEFINITE);

                snackbar.setAnchorView(fab);
                snackbar.setAction("Action", null).show();

                // Only baby points can be deleted; the listener captures pointIndex and value now.
                if (lineIndex == 5) {
                    fabTrashClick = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            long selectedDate = getMySavedDateFromPreferences(getActivity(),pointIndex,
                                    "com.ixbezo.whichbreast.BABY_HEIGHT_DATES_ARRAY_KEY",
                                    "com.ixbezo.whichbreast.BABY_HEIGHTS_ARRAY_KEY");

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(selectedDate);

                            float thisMetricHeight = value.getY();
                            String centimeters = getActivity().getString(R.string.cm);
                            boolean useMetric = getMySavedBooleanFromPreferences(getActivity(),
                                    "com.ixbezo.whichbreast.USE_METRIC_KEY", true);
                            float inches = thisMetricHeight * 0.393701f;
                            inches = Math.round(inches * 100f);
                            inches = inches / 100f;
                            String inchesString = centimeters;
                            if (!useMetric) {
                                inchesString = centimeters + " (" + String.format("%.1f", inches) + "\")";
                            }

                            final MaterialAlertDialogBuilder builder =
                                    new MaterialAlertDialogBuilder(getActivity());
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            View dialogView = inflater.inflate(R.layout.material_dialogue_content, null);
                            TextView materialContent = dialogView.findViewById(R.id.material_content);
                            float x = value.getX();
                            x = Math.round(x * 100f);
                            x = x / 100f;
                            materialContent.setText(
                                    DateFormat.getDateInstance().format(calendar.getTime()) + "\n"
                                            + x + " Months\n"
                                            + String.format("%.1f", thisMetricHeight) + " " + inchesString);
                            builder.setTitle(getString(R.string.delete_height));
                            builder.setIcon(null);
                            builder.setView(dialogView);
                            builder.setPositiveButton(getString(R.string.delete_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    if (snackbar != null) {
                                        snackbar.dismiss();
                                    }

                                    // Deletes by sorted position from both height arrays, then
                                    // rebuilds the chart from them.
                                    if (ActivityGrowthCharts.removeIndexFromMyJsonArrays(getActivity(), pointIndex,
                                            "com.ixbezo.whichbreast.BABY_HEIGHT_DATES_ARRAY_KEY",
                                            "com.ixbezo.whichbreast.BABY_HEIGHTS_ARRAY_KEY")) {
                                        Snackbar.make(v, "Successfully deleted measurement",
                                                Snackbar.LENGTH_SHORT).setAnchorView(fab).show();

                                        babyPoints.remove(pointIndex);
                                        generateData();
                                        resetViewport();

                                    } else {
                                        Snackbar.make(v, "Error deleting measurement",
                                                Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                                    }

                                    Handler handler = new Handler();

                                    // The FAB goes back to add mode after 225 ms, success or not.
                                    handler.postDelayed(() -> returnFabToNormal(getActivity()), 225);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog
                                }
                            });
                            final androidx.appcompat.app.AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    };

                    Handler handler = new Handler();

                    // Trash mode starts 150 ms after selection.
                    handler.postDelayed(() -> changeFabToTrash(), 150);
                } else {
                    returnFabToNormal(getActivity());
                }
            }

            @Override
            public void onValueDeselected() {
            }
        }
    }


    /**
     * Weight chart, the first page and the initial selectedFragment. Built like the other charts,
     * but its frame keeps the floor at 1 kg and its units are kilograms with optional pounds.
     */
    public static class WeightChartFragment extends Fragment {

        /**
         * Entries 0 to 96 are drawn at x = index/2; numberOfPoints/2 in integer division gives the
         * outer right edge of 48.
         */
        private static int numberOfPoints = 97;
        private int numberOfLines = 5;
        // Weight percentile curves for girls
        double[] percentile97Girls = new double[]{4.166,4.682,5.371,6.017,6.534,6.989,7.395,7.786,8.118,8.420,8.697,8.951,
                9.204,9.426,9.635,9.834,10.036,10.216,10.389,10.556,10.717,10.884,11.036,11.185,11.331,11.474,11.625,
                11.765,11.903,12.039,12.184,12.319,12.453,12.586,12.719,12.861,12.993,13.126,13.257,13.398,13.530,
                13.662,13.795,13.927,14.070,14.203,14.337,14.472,14.616,14.751,14.886,15.022,15.158,15.302,15.437,15.572,
                15.706,15.840,15.981,16.114,16.246,16.377,16.517,16.647,16.777,16.907,17.037,17.176,17.306,17.436,17.567,
                17.707,17.839,17.971,18.103,18.236,18.379,18.513,18.646,18.781,18.925,19.060,19.195,19.330,19.465,19.610,
                19.745,19.881,20.016,20.152,20.297,20.432,20.568,20.704,20.849,20.985,21.120};

        double[] percentile85Girls = new double[]{3.729,4.172,4.802,5.393,5.866,6.282,6.653,7.009,7.310,7.584,7.834,8.064,
                8.291,8.490,8.677,8.854,9.033,9.193,9.346,9.493,9.635,9.782,9.916,10.047,10.176,10.303,10.436,10.559,10.682,
                10.803,10.931,11.051,11.170,11.288,11.407,11.533,11.650,11.768,11.885,12.010,12.127,12.244,12.361,12.479,
                12.604,12.723,12.841,12.960,13.087,13.206,13.325,13.444,13.564,13.690,13.809,13.927,14.044,14.161,14.284,
                14.400,14.514,14.628,14.749,14.862,14.974,15.086,15.198,15.317,15.429,15.540,15.652,15.771,15.883,15.996,
                16.108,16.221,16.341,16.454,16.567,16.680,16.800,16.914,17.027,17.140,17.252,17.373,17.486,17.598,17.711,
                17.823,17.943,18.055,18.168,18.280,18.399,18.512,18.624};

        double[] percentile50Girls = new double[]{3.232,3.606,4.172,4.704,5.132,5.506,5.839,6.158,6.428,6.673,6.896,7.100,
                7.302,7.477,7.642,7.797,7.953,8.093,8.226,8.354,8.477,8.604,8.721,8.834,8.946,9.056,9.172,9.280,9.386,9.492,
                9.604,9.708,9.812,9.916,10.020,10.130,10.232,10.335,10.437,10.546,10.648,10.750,10.852,10.954,11.063,11.166,
                11.268,11.371,11.481,11.584,11.687,11.790,11.892,12.001,12.103,12.204,12.304,12.404,12.509,12.607,12.705,
                12.801,12.903,12.999,13.093,13.187,13.281,13.381,13.474,13.567,13.660,13.759,13.852,13.945,14.037,14.130,
                14.229,14.321,14.414,14.506,14.604,14.696,14.788,14.879,14.970,15.068,15.158,15.249,15.340,15.430,15.526,
                15.616,15.706,15.795,15.891,15.980,16.070};

        double[] percentile15Girls = new double[]{2.779,3.102,3.612,4.094,4.481,4.820,5.121,5.410,5.653,5.874,6.074,6.258,
                6.438,6.595,6.741,6.879,7.017,7.140,7.258,7.370,7.478,7.590,7.693,7.792,7.891,7.988,8.090,8.184,8.278,8.372,
                8.470,8.563,8.655,8.746,8.838,8.935,9.026,9.116,9.206,9.302,9.392,9.482,9.571,9.661,9.756,9.846,9.936,10.025,
                10.121,10.211,10.301,10.390,10.479,10.574,10.662,10.749,10.835,10.921,11.012,11.096,11.180,11.262,11.349,
                11.430,11.511,11.590,11.670,11.754,11.833,11.911,11.989,12.072,12.150,12.227,12.304,12.381,12.463,12.540,
                12.616,12.692,12.773,12.848,12.923,12.998,13.073,13.152,13.226,13.299,13.373,13.446,13.524,13.597,13.669,
                13.742,13.819,13.891,13.963};

        double[] percentile3Girls = new double[]{2.440,2.733,3.203,3.648,4.007,4.321,4.600,4.867,5.091,5.295,5.481,5.650,
                5.816,5.959,6.094,6.220,6.346,6.458,6.565,6.667,6.766,6.867,6.960,7.051,7.140,7.228,7.321,7.407,7.492,
                7.577,7.668,7.752,7.835,7.919,8.002,8.091,8.173,8.255,8.337,8.424,8.505,8.587,8.668,8.749,8.835,8.916,
                8.997,9.078,9.164,9.245,9.325,9.406,9.485,9.570,9.649,9.727,9.804,9.881,9.961,10.036,10.110,10.183,10.260,
                10.332,10.402,10.473,10.542,10.616,10.685,10.754,10.822,10.894,10.962,11.029,11.096,11.163,11.233,11.299,
                11.365,11.430,11.500,11.564,11.629,11.693,11.756,11.824,11.886,11.949,12.012,12.074,12.140,12.201,12.263,
                12.324,12.389,12.450,12.511};


        // Weight percentile curves for boys
        double[] percentile97Boys = new double[]{4.350,4.905,5.690,6.423,6.996,7.485,7.909,8.306,8.639,8.942,9.220,9.476,
                9.730,9.952,10.160,10.357,10.556,10.733,10.903,11.067,11.225,11.389,11.539,11.686,11.830,11.972,12.121,
                12.259,12.396,12.532,12.675,12.809,12.942,13.074,13.206,13.347,13.478,13.609,13.739,13.878,14.009,14.140,
                14.270,14.401,14.541,14.672,14.803,14.934,15.074,15.205,15.335,15.465,15.595,15.732,15.860,15.987,16.113,
                16.238,16.370,16.494,16.616,16.737,16.865,16.985,17.103,17.222,17.339,17.463,17.580,17.695,17.811,17.933,
                18.048,18.163,18.277,18.391,18.513,18.627,18.741,18.855,18.977,19.092,19.206,19.321,19.436,19.558,19.674,
                19.789,19.905,20.021,20.144,20.261,20.377,20.493,20.618,20.735,20.852};

        double[] percentile85Boys = new double[]{3.878,4.381,5.105,5.787,6.324,6.784,7.183,7.557,7.870,8.154,8.414,8.652,
                8.887,9.091,9.282,9.462,9.643,9.804,9.959,10.108,10.251,10.400,10.535,10.668,10.798,10.926,11.060,11.184,
                11.307,11.429,11.557,11.677,11.796,11.914,12.032,12.157,12.274,12.390,12.506,12.630,12.745,12.861,12.977,
                13.092,13.215,13.331,13.446,13.562,13.684,13.799,13.914,14.028,14.141,14.261,14.373,14.484,14.594,14.703,
                14.818,14.925,15.031,15.137,15.248,15.352,15.455,15.557,15.659,15.767,15.867,15.967,16.067,16.173,16.272,
                16.371,16.470,16.569,16.674,16.772,16.871,16.969,17.074,17.173,17.271,17.370,17.469,17.574,17.673,17.772,
                17.871,17.970,18.076,18.175,18.275,18.374,18.480,18.579,18.679};

        double[] percentile50Boys = new double[]{3.346,3.796,4.453,5.076,5.571,5.998,6.369,6.717,7.007,7.269,7.508,7.726,
                7.939,8.124,8.296,8.458,8.620,8.764,8.902,9.034,9.162,9.294,9.414,9.531,9.646,9.759,9.877,9.987,10.094,
                10.201,10.314,10.419,10.523,10.626,10.729,10.838,10.939,11.040,11.141,11.248,11.348,11.448,11.547,11.647,
                11.753,11.852,11.951,12.050,12.155,12.253,12.351,12.448,12.544,12.646,12.741,12.836,12.929,13.021,13.119,
                13.210,13.299,13.388,13.482,13.570,13.657,13.743,13.829,13.919,14.004,14.088,14.172,14.261,14.344,14.427,
                14.510,14.593,14.681,14.764,14.846,14.929,15.017,15.099,15.182,15.264,15.347,15.434,15.517,15.599,15.682,
                15.764,15.851,15.934,16.016,16.098,16.185,16.267,16.349};

        double[] percentile15Boys = new double[]{2.865,3.271,3.866,4.436,4.892,5.288,5.632,5.956,6.225,6.467,6.687,6.886,
                7.081,7.249,7.404,7.550,7.696,7.825,7.948,8.066,8.180,8.297,8.404,8.508,8.610,8.710,8.814,8.911,9.006,9.100,
                9.199,9.291,9.383,9.474,9.563,9.659,9.747,9.835,9.923,10.016,10.102,10.189,10.275,10.361,10.452,10.538,
                10.623,10.708,10.798,10.882,10.966,11.049,11.132,11.219,11.300,11.380,11.460,11.538,11.621,11.698,11.774,
                11.850,11.930,12.004,12.077,12.150,12.223,12.299,12.371,12.442,12.513,12.588,12.658,12.728,12.798,12.868,
                12.942,13.012,13.082,13.151,13.225,13.295,13.364,13.433,13.503,13.576,13.645,13.714,13.783,13.852,13.925,
                13.993,14.062,14.130,14.202,14.270,14.338};

        double[] percentile3Boys = new double[]{2.507,2.885,3.433,3.963,4.390,4.761,5.086,5.390,5.644,5.871,6.076,6.262,
                6.443,6.598,6.742,6.876,7.009,7.128,7.240,7.348,7.452,7.559,7.656,7.751,7.844,7.934,8.029,8.117,8.203,8.288,
                8.378,8.461,8.543,8.625,8.706,8.791,8.871,8.950,9.028,9.111,9.189,9.266,9.343,9.419,9.501,9.576,9.652,9.727,
                9.807,9.882,9.956,10.029,10.102,10.179,10.250,10.321,10.391,10.460,10.533,10.600,10.667,10.734,10.804,10.869,
                10.933,10.997,11.060,11.127,11.190,11.252,11.314,11.380,11.441,11.503,11.564,11.625,11.690,11.751,11.812,
                11.872,11.937,11.998,12.058,12.118,12.179,12.243,12.303,12.363,12.423,12.482,12.545,12.605,12.664,12.722,
                12.785,12.844,12.902};

        private LineChartView weightChart;
        private LineChartData data;
        private TextView chartTitle;
        /**
         * Age to weight, used only for viewport framing.
         */
        private TreeMap<Float, Float> map;
        private Snackbar snackbar;
        private View.OnClickListener fabTrashClick;
        private boolean hasAxes = true;
        private boolean hasAxesNames = true;
        private boolean hasLines = true;
        private boolean hasPoints = true;
        private ValueShape shape = ValueShape.CIRCLE;
        private boolean isFilled = false;
        private boolean hasLabels = false;
        private boolean isCubic = false;
        private boolean hasLabelForSelected = true;
        private boolean valueTouched = false;
        private String mBabyGender = "GIRL";
        Calendar babyDateOfBirth = Calendar.getInstance();
        JSONArray babyDatesArray = new JSONArray();
        JSONArray babyWeightsArray = new JSONArray();
        List<PointValue> babyPoints = new ArrayList<>();
        String mBabyName = "Baby";

        public static WeightChartFragment newInstance() {
            WeightChartFragment weightChartFragment = new WeightChartFragment();
            return weightChartFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                                 Bundle savedInstanceState) {

            setHasOptionsMenu(true);

            View rootView = inflater.inflate(R.layout.fragment_growth_charts, container, false);
            weightChart = rootView.findViewById(R.id.growth_chart);
            chartTitle = rootView.findViewById(R.id.chart_title);

            weightChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A selection tap consumes the flag; other taps leave trash mode and dismiss
                    // the point snackbar; every tap closes the speed dial.
                    if (valueTouched) {
                        valueTouched = false;
                    } else {
                        if (mFabIsTrash) {
                            returnFabToNormal(getActivity());
                        }
                        if (snackbar != null) {
                            snackbar.dismiss();
                        }
                    }
                    ((ActivityGrowthCharts) getActivity()).hideMiniFabs();
                }
            });

            weightChart.setOnValueTouchListener(new ValueTouchListener());

            generateData();

            return rootView;
        }

        @Override
        public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated (view, savedInstanceState);
            resetViewport();
        }

        /**
         * Outer bounds 1 to 22 kg over 0 to 48 months. The inner frame keeps its bottom at 1 and
         * sets top to the weight at the latest age plus 3 and right to that age plus 3: points (0,
         * 3.3) and (6, 7.9) give top 10.9, right 9.
         */
        public void resetViewport() {
            final Viewport v = new Viewport(weightChart.getMaximumViewport());
            v.bottom = 1;
            v.top = 22;
            v.left = 0;
            v.right = numberOfPoints/2;

            Viewport v2 = new Viewport(weightChart.getMaximumViewport());
            v2.bottom = 1;
            v2.left = 0;

            if (map != null) {
                try {
                    v2.top = map.lastEntry().getValue() + 3;
                    v2.right = map.lastKey() + 3;
                    // The outer frame grows only upward and to the right here.
                    if (v2.top > v.top) {
                        v.top = v2.top;
                    }
                    if (v2.right > v.right) {
                        v.right = v2.right;
                    }
                    // A negative first age moves both left edges to it.
                    if (map.firstKey() < 0) {
                        v.left = map.firstKey();
                        v2.left = v.left;
                    }
                } catch (Exception error) {
                    // An emptied map makes lastEntry return null, and this fallback of 1 to 12.5
                    // by 0 to 12 is used.
                    v2.top = 12.5f;
                    v2.right = 12;
                }
            } else {
                v2.top = 12.5f;
                v2.right = 12;
            }

            weightChart.setValueSelectionEnabled(hasLabelForSelected);
            weightChart.setZoomEnabled(true);
            weightChart.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
            weightChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);

            weightChart.setMaximumViewport(v);
            weightChart.setCurrentViewportWithAnimation(v2);
        }

        private void setupBabyData() {
            // Get values from SharedPreferences
            babyDateOfBirth.setTimeInMillis(
                    getMySavedLongFromPreferences(getActivity(),
                            "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", babyDateOfBirth.getTime().getTime())
            );

            // The difference above is kept as a double and cast back to long before taking whole
            // days.
            mBabyName = getMySavedStringFromPreferences(getActivity(),
                    "com.ixbezo.whichbreast.BABY_NAME_KEY", mBabyName);

            mBabyGender = getMySavedStringFromPreferences(getActivity(),
                    "com.ixbezo.whichbreast.BABY_GENDER_KEY", getString(R.string.girl_uppercase));

            babyDatesArray = getMySavedJsonArray(getActivity(), "com.ixbezo.whichbreast.BABY_DATES_ARRAY_KEY");

            babyWeightsArray = getMySavedJsonArray(getActivity(), "com.ixbezo.whichbreast.BABY_WEIGHTS_ARRAY_KEY");

            babyPoints.clear();

            for (int i = 0; i < babyDatesArray.length(); i++) {
                try {
                    double miliseconds = babyDatesArray.getLong(i)
                            - babyDateOfBirth.getTime().getTime();
                    double ageInDays = TimeUnit.MILLISECONDS.toDays((long) miliseconds);
                    // Average month length in days
                    double ageInMonths =  ageInDays / 30.4375;
                    babyPoints.add(new PointValue((float) ageInMonths, (float) babyWeightsArray.getDouble(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        private void generateData() {
            // Full reload first; the saved gender then chooses between the two table sets.
            setupBabyData();

            double[] percentile97;
            double[] percentile85;
            double[] percentile50;
            double[] percentile15;
            double[] percentile3;
            if (mBabyGender.equalsIgnoreCase(getString(R.string.boy_uppercase))) {
                percentile97 = percentile97Boys;
                percentile85 = percentile85Boys;
                percentile50 = percentile50Boys;
                percentile15 = percentile15Boys;
                percentile3 = percentile3Boys;
            } else {
                percentile97 = percentile97Girls;
                percentile85 = percentile85Girls;
                percentile50 = percentile50Girls;
                percentile15 = percentile15Girls;
                percentile3 = percentile3Girls;
            }

            chartTitle.setText(mBabyGender + " " + getActivity().getString(R.string.weight_for_age));

            List<Line> lines = new ArrayList<Line>();
            for (int j = 0; j <= numberOfLines; j++) {
                List<PointValue> values = new ArrayList<PointValue>();
                Line line;
                if (j < numberOfLines) {
                    for (int i = 0; i < numberOfPoints; ++i) {
                        switch (j) {
                            case 0:
                                // (float) i / 2 converts i first, giving half months: i = 5 gives
                                // 2.5.
                                values.add(new PointValue((float) i / 2, (float) percentile97[i]));
                                break;
                            case 1:
                                values.add(new PointValue((float) i / 2, (float) percentile85[i]));
                                break;
                            case 2:
                                values.add(new PointValue((float) i / 2, (float) percentile50[i]));
                                break;
                            case 3:
                                values.add(new PointValue((float) i / 2, (float) percentile15[i]));
                                break;
                            case 4:
                                values.add(new PointValue((float) i / 2, (float) percentile3[i]));
                                break;
                        }
                    }
                    line = new Line(values);
                } else {
                    if (!babyPoints.isEmpty()) {
                        // The map, which frames the viewport, keeps one value per age
                        map = new TreeMap<Float, Float>();
                        int mapIterator = 0;
                        while (mapIterator < babyPoints.size()) {
                            map.put(babyPoints.get(mapIterator).getX(), babyPoints.get(mapIterator).getY());
                            mapIterator += 1;
                        }

                        // The points themselves are sorted by age and all kept (at the same age
                        // in their saved order), so a point index is the index in the
                        // date-sorted saved arrays.
                        Collections.sort(babyPoints, (a, b) -> Float.compare(a.getX(), b.getX()));

                        line = new Line(babyPoints);
                    } else {
                        if (map != null) {
                            map.clear();
                        }
                        line = new Line();
                    }
                }

                switch (j) {
                    case 0:
                        line.setColor(ContextCompat.getColor(getActivity(), R.color.primary)).setStrokeWidth(1).setPointRadius(0); // 97
                        break;
                    case 1:
                        line.setColor(ContextCompat.getColor(getActivity(), R.color.material_orange_500)).setStrokeWidth(1).setPointRadius(0); // 85
                        break;
                    case 2:
                        line.setColor(ContextCompat.getColor(getActivity(), R.color.material_green_500)).setStrokeWidth(1).setPointRadius(0); // 50
                        break;
                    case 3:
                        line.setColor(ContextCompat.getColor(getActivity(), R.color.material_orange_500)).setStrokeWidth(1).setPointRadius(0); // 15
                        break;
                    case 4:
                        line.setColor(ContextCompat.getColor(getActivity(), R.color.primary)).setStrokeWidth(1).setPointRadius(0); // 3
                        break;
                    case 5:
                        TypedValue typedValue = new TypedValue();
                        getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorSecondary, typedValue, true);
                        line.setColor(ContextCompat.getColor(getActivity(), typedValue.resourceId)).setStrokeWidth(4).setPointRadius(4); // Points
                        break;
                }
                line.setShape(shape);
                line.setCubic(isCubic);
                line.setFilled(isFilled);
                line.setHasLabels(hasLabels);
                line.setHasLabelsOnlyForSelected(hasLabelForSelected);
                line.setHasLines(hasLines);
                line.setHasPoints(hasPoints);
                line.setFormatter(new SimpleLineChartValueFormatter(1));
                lines.add(line);
            }

            data = new LineChartData(lines);

            if (hasAxes) {
                Axis axisX = Axis.generateAxisFromRange(0, 48, 1);
                // Y ticks every kilogram up to 22, the outer frame's top.
                Axis axisY = Axis.generateAxisFromRange(0, 22, 1);
                axisY.setHasLines(true);
                if (hasAxesNames) {
                    axisX.setName("Months");
                    axisY.setName("Weight (kg)");
                }
                TypedValue typedValue = new TypedValue();
                getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorOnSurface, typedValue, true);
                axisX.setTextColor(ContextCompat.getColor(getContext(), typedValue.resourceId));
                axisY.setTextColor(ContextCompat.getColor(getContext(), typedValue.resourceId));
                axisX.setMaxLabelChars(2);
                axisY.setMaxLabelChars(2);
                data.setAxisXBottom(axisX);
                data.setAxisYLeft(axisY);
            } else {
                data.setAxisXBottom(null);
                data.setAxisYLeft(null);
            }

            data.setBaseValue(Float.NEGATIVE_INFINITY);
            weightChart.setLineChartData(data);

        }

        /**
         * The point added here is replaced by generateData's reload; the caller's earlier save is
         * what keeps it.
         */
        public void addNewPoint (Date date, double weight) {
            babyDateOfBirth.setTimeInMillis(
                    getMySavedLongFromPreferences(getActivity(),
                            "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", babyDateOfBirth.getTime().getTime())
            );

            double miliseconds = date.getTime() - babyDateOfBirth.getTime().getTime();
            double ageInDays = TimeUnit.MILLISECONDS.toDays((long) miliseconds);
            double ageInMonths =  ageInDays / 30.4375;
            babyPoints.add(new PointValue((float) ageInMonths, (float) weight));

            generateData();
            resetViewport();

        }

        public void addDOB (Date date, double weight, String babyName, String babyGender) {
            babyDateOfBirth.setTime(date);
            babyPoints.add(new PointValue(0f, (float) weight));

            mBabyName = babyName;
            mBabyGender = babyGender;

            generateData();
            resetViewport();
        }

        /**
         * Relies on the caller having cleared both weight arrays and the birth weight first.
         */
        public void clearPointsAndRegenerate() {
            babyPoints.clear();
            generateData();
            resetViewport();
        }

        /**
         * Same flow as the other charts, with weights in kilograms and, when not metric, pounds.
         */
        private class ValueTouchListener implements LineChartOnValueSelectListener {

            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                valueTouched = true;

                String line;
                switch (lineIndex) {
                    case 0:
                        line = "97th Percentile";
                        break;
                    case 1:
                        line = "85th Percentile";
                        break;
                    case 2:
                        line = "50th Percentile";
                        break;
                    case 3:
                        line = "15th Percentile";
                        break;
                    case 4:
                        line = "3rd Percentile";
                        break;
                    case 5:
                        Calendar selectedBabyDate = Calendar.getInstance();
                        selectedBabyDate.setTimeInMillis(getMySavedDateFromPreferences(getActivity(),
                                pointIndex, "com.ixbezo.whichbreast.BABY_DATES_ARRAY_KEY",
                                "com.ixbezo.whichbreast.BABY_WEIGHTS_ARRAY_KEY"));

                        line = mBabyName + " (" + DateFormat.getDateInstance().format(selectedBabyDate.getTime())
                                + ")";
                        break;
                    default:
                        line = "";
                        break;
                }

                // Same dropped-zero rule: 4.0 becomes 4, 4.5 stays.
                String months = String.format("%.1f", value.getX()).endsWith("0")
                        ?String.format("%.0f", value.getX())
                        :String.format("%.1f", value.getX());

                boolean useMetric = getMySavedBooleanFromPreferences(getActivity(),
                        "com.ixbezo.whichbreast.USE_METRIC_KEY", true);

                float weightKg = value.getY();

                // Pounds are rounded to hundredths and joined as a float, not formatted: 5 kg
                // gives 11.02.
                float weightLbs = Math.round((2.20462f * weightKg) * 100f)/100f;

                String units = getActivity().getString(R.string.kg);
                if (!useMetric) {
                    units = units + " (" + weightLbs + " " + getActivity().getString(R.string.lbs) + ")";
                }

                snackbar = Snackbar.make(weightChart,
                        line
                                + ": " + months + " Months, "
                                + String.format("%.1f", weightKg) + " " + units,
                        Snackbar.LENGTH_INDEFINITE
                );


                snackbar.setAnchorView(fab);
                snackbar.setAction("Action", null).show();

                // Baby points arm the FAB for deletion; any other line disarms it.
                if (lineIndex == 5) {
                    fabTrashClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            long dateInMilliseconds = getMySavedDateFromPreferences(getActivity(),
                                    pointIndex, "com.ixbezo.whichbreast.BABY_DATES_ARRAY_KEY",
                                    "com.ixbezo.whichbreast.BABY_WEIGHTS_ARRAY_KEY");
                            Calendar selectedBabyDate = Calendar.getInstance();
                            selectedBabyDate.setTimeInMillis(dateInMilliseconds);

                            boolean useMetric = getMySavedBooleanFromPreferences(getActivity(),
                                    "com.ixbezo.whichbreast.USE_METRIC_KEY", true);

                            float weightKg = value.getY();

                            float weightLbs = Math.round((2.20462f * weightKg) * 100f)/100f;

                            String units = getActivity().getString(R.string.kg);
                            if (!useMetric) {
                                units = units + " (" + weightLbs + " " + getActivity().getString(R.string.lbs) + ")";
                            }

                            MaterialAlertDialogBuilder deleteDialogue = new MaterialAlertDialogBuilder(getActivity());
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            View deleteDialogueView = inflater.inflate(R.layout.material_dialogue_content, null);
                            TextView deleteDialogueMessage = deleteDialogueView.findViewById(R.id.material_content);
                            deleteDialogueMessage.setText(

                                    DateFormat.getDateInstance().format(selectedBabyDate.getTime())
                                            +"\n"
                                            + Math.round(value.getX() * 100f) / 100f
                                            + " Months\n"
                                            + String.format("%.1f", weightKg)
                                            + " " + units
                            );

                            deleteDialogue.setTitle(getString(R.string.delete_weight));
                            deleteDialogue.setIcon(null);
                            deleteDialogue.setView(deleteDialogueView);
                            deleteDialogue.setPositiveButton(getString(R.string.delete_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    if (snackbar != null) {
                                        snackbar.dismiss();
                                    }

                                    // Removes by sorted position from both weight arrays; the
                                    // birth-weight key keeps its value.
                                    if(removeIndexFromMyJsonArrays(getActivity(), pointIndex,
                                            "com.ixbezo.whichbreast.BABY_DATES_ARRAY_KEY",
                                            "com.ixbezo.whichbreast.BABY_WEIGHTS_ARRAY_KEY")) {
                                        Snackbar.make(view, "Successfully deleted measurement",
                                                Snackbar.LENGTH_SHORT).setAnchorView(fab).show();

                                        babyPoints.remove(pointIndex);

                                        generateData();
                                        resetViewport();
                                    } else {
                                        Snackbar.make(view, "Error deleting measurement - please try again",
                                                Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                                    }
                                    // Back to add mode after 225 ms in either outcome.
                                    new Handler().postDelayed(() -> returnFabToNormal(getActivity()), 225);

                                }
                            });
                            deleteDialogue.setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                }
                            });
                            deleteDialogue.show();
                        }
                    };
                    new Handler().postDelayed(() -> changeFabToTrash(), 150);
                } else {
                    returnFabToNormal(getActivity());
                }
            }

            @Override
            public void onValueDeselected() {

            }
        }

        /**
         * Same spin as the other charts: to 180, swap to the delete icon, on to 360; the listener
         * is installed even when already in trash mode.
         */
        private void changeFabToTrash() {
            if (!mFabIsTrash) {
                final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
                final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
                final Runnable r = new Runnable() {
                    public void run() {
                        fab.setImageResource(R.drawable.baseline_delete_24);
                        ViewCompat.animate(fab).rotation(360).withLayer().setDuration(250).setInterpolator(decelerateInterpolator).start();
                    }
                };
                ViewCompat.animate(fab).rotation(180).withEndAction(r).withLayer().setDuration(250).setInterpolator(accelerateInterpolator).start();
                mFabIsTrash = true;
            }

            fab.setOnClickListener(fabTrashClick);
        }
    }

    /**
     * Inner, not static, so it can write the activity's fragment fields as it builds pages.
     */
    public class SectionsPagerAdapter extends FragmentStateAdapter {

        public SectionsPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        /**
         * Creates each page's fragment once and keeps it in the activity field; a later call for
         * the same position returns the stored instance. Only page 0 sets selectedFragment,
         * covering the first screen before any tab is chosen. Any position other than 0 or 1 gives
         * the head chart.
         */
        @Override
        public Fragment createFragment(int position) {
            // Pages: weight, height, head circumference
            if (position == 0) {
                if (mWeightChartFragment == null) {
                    mWeightChartFragment = WeightChartFragment.newInstance();
                }
                selectedFragment = mWeightChartFragment;
                return mWeightChartFragment;
            } else if (position == 1) {
                if (mHeightChartFragment == null) {
                    mHeightChartFragment = HeightChartFragment.newInstance();
                }
                return mHeightChartFragment;
            } else {
                if (mHeadChartFragment == null) {
                    mHeadChartFragment = HeadChartFragment.newInstance();
                }
                return mHeadChartFragment;
            }
        }

        /**
         * Must match the three tab titles and the positions handled in createFragment.
         */
        @Override
        public int getItemCount() {
            // Show 3 total pages.
            return 3;
        }
    }
}
