package com.ixbezo.whichbreast;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;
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
import java.util.Calendar;

/**
 * Displays growth charts for weight, height and head circumference.
 *
 * UI is built with a DrawerLayout, ViewPager2 and TabLayout (to enable swiping between charts and
 * tab title indicators). A Fab and three mini-Fabs are used for adding and deleting measurements as
 * well as entering baby data parameters (DOB, gender).
 */

public class ActivityGrowthCharts extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawerLayout;
    private NavigationView mNavigationView;
    private ViewPager2 mViewPager;

    private HeadChartFragment mHeadChartFragment;
    private HeightChartFragment mHeightChartFragment;
    private WeightChartFragment mWeightChartFragment;

    private Fragment selectedFragment;

    /**
     * The FAB and its normal click listener are static, so code outside this activity instance can
     * reach them.
     */
    private static FloatingActionButton fab;
    private FloatingActionButton fabMiniUpper;
    private FloatingActionButton fabMiniMid;
    private FloatingActionButton fabMiniLower;
    private MaterialCardView fabMiniLabelUpper;
    private MaterialCardView fabMiniLabelMid;
    private MaterialCardView fabMiniLabelLower;
    private TextView fabMiniLabelMidText;
    private ImageView scrim;
    private boolean fabMiniIsVisible = false;

    private MaterialButton datePickerButton;
    private MaterialButton weightIcon;
    private Calendar workingDate = Calendar.getInstance();
    public static Calendar defaultDateOfBirth = Calendar.getInstance();
    Calendar actualDateOfBirth= Calendar.getInstance();
    private boolean useMetric = true;

    public static View.OnClickListener fabNormalClick;

    private View.OnClickListener upperWeightListener;

    /**
     * Builds the drawer, the chart pager with tabs, and the FAB menu. It also loads the saved
     * birth date and unit preference. The three mini FABs add a measurement, edit baby details, or
     * delete the current chart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 33, a horizontal shared-axis transition is used for entering, exiting and
        // returning. The system bar backgrounds are excluded so they do not slide.
        if (Build.VERSION.SDK_INT < 33) {
            MaterialSharedAxis exitTransition = new MaterialSharedAxis(MaterialSharedAxis.X, true);
            exitTransition.excludeTarget(android.R.id.statusBarBackground, true);
            exitTransition.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setEnterTransition(exitTransition);
            getWindow().setReenterTransition(exitTransition);
            getWindow().setReturnTransition(exitTransition);
            getWindow().setExitTransition(exitTransition);
        }

        // The enter transition is held back until startPostponedEnterTransition is called for this
        // activity.
        postponeEnterTransition();

        setContentView(R.layout.activity_growth_charts_drawer);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Below API 23, the status bar is tinted with the theme's primary colour.
        if (Build.VERSION.SDK_INT < 23) {
            getWindow().setStatusBarColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorPrimary, Color.BLACK));
        }

        // Below API 27, the navigation bar is set to black.
        if (Build.VERSION.SDK_INT < 27) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }

        // Drawer contents
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Navigation waits until the drawer has fully closed, so the drawer animation is
                // not cut off by the next activity starting.
                if (mNavigationView.getCheckedItem().getItemId() != R.id.nav_growth) {
                    Intent intent = null;
                    if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_history) {
                        intent = new Intent(ActivityGrowthCharts.this, ActivityHistory.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_home) {
                        intent = new Intent(ActivityGrowthCharts.this, MainActivity.class);
                        // Home is brought forward instead of stacked again, and this screen then
                        // finishes.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        if (Build.VERSION.SDK_INT < 33) {
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ActivityGrowthCharts.this, null);
                            startActivity(intent, options.toBundle());
                        } else {
                            startActivity(intent);
                        }
                        finishAfterTransition();
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_stats) {
                        intent = new Intent(ActivityGrowthCharts.this, StatsActivity.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_add) {
                        intent = new Intent(ActivityGrowthCharts.this, ActivityAddManual.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_settings) {
                        intent = new Intent(ActivityGrowthCharts.this, ActivityMyPreferences.class);
                    }
                    // Other screens are reordered to the front if they already exist, so repeated
                    // drawer use does not pile up copies.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    if (Build.VERSION.SDK_INT < 33) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ActivityGrowthCharts.this, null);
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                    // This rebuilds the options menu after leaving the screen.
                    invalidateMenu();
                }
            }
        };
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        mNavigationView.setCheckedItem(R.id.nav_growth);

        // View pager
        mViewPager = findViewById(R.id.viewpager);
        // A limit of 2 keeps all three chart pages created. This lets the fragment fields still
        // point to live charts when another tab is showing.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new SectionsPagerAdapter(this));

        // Tabs
        TabLayout tabLayout = findViewById(R.id.tabs);
        // The title order must match the positions used in the tab switch below: 0 weight, 1
        // height, 2 head.
        String[] tabTitles = new String[]{"WEIGHT", "HEIGHT", "HEAD"};
        new TabLayoutMediator(tabLayout, mViewPager,
                (tab, position) -> tab.setText(tabTitles[position])
        ).attach();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The mini FAB menu is closed on every tab change, so its actions always match the
                // visible chart.
                returnFabToNormal(ActivityGrowthCharts.this);

                // A chart fragment may not exist yet when the first tab events arrive. The
                // null-pointer catch lets the remaining steps still run.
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

                // selectedFragment decides which chart the add and delete dialogs act on.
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

        // Calendar months start at 0, so this is 1 February 9999. A date that far ahead works as a
        // "no birth date saved" default, since any real birth date is earlier.
        defaultDateOfBirth.set(9999, 1, 1);

        actualDateOfBirth.setTimeInMillis(getMySavedLongFromPreferences(this, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY",
                defaultDateOfBirth.getTime().getTime()));

        // The unit preference defaults to metric when nothing has been saved.
        useMetric = getMySavedBooleanFromPreferences(this, "com.ixbezo.whichbreast.USE_METRIC_KEY", true);

        // Mini Fabs
        fab = findViewById(R.id.fab);
        // The FAB starts hidden and is shown elsewhere.
        fab.hide(); // Fab starts hidden

        fabMiniUpper = findViewById(R.id.fab_small_upper);
        fabMiniMid = findViewById(R.id.fab_small_mid);
        fabMiniLower = findViewById(R.id.fab_small_lower);
        fabMiniLabelUpper = findViewById(R.id.fab_small_upper_label);
        fabMiniLabelMid = findViewById(R.id.fab_small_mid_label);
        fabMiniLabelLower = findViewById(R.id.fab_small_lower_label);
        fabMiniLabelMidText = findViewById(R.id.baby_details_card);

        getMySavedStringFromPreferences(this, "com.ixbezo.whichbreast.BABY_NAME_KEY", getString(R.string.baby_data));

        fabMiniLabelMidText.setText(getString(R.string.baby_data));
        scrim = findViewById(R.id.scrim);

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

                // The main FAB toggles the mini FAB menu open or closed.
                if (fabMiniIsVisible) {
                    hideMiniFabs();
                } else {
                    showMiniFabs();
                }
            }
        };
        fab.setOnClickListener(fabNormalClick);

        upperWeightListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mini FAB menu is closed before the add dialog opens.
                hideMiniFabs();

                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(ActivityGrowthCharts.this);

                LayoutInflater layoutInflater= LayoutInflater.from(ActivityGrowthCharts.this);
                View dialogView;

                // If no birth date is saved, the current time is used as the default. This sends
                // the flow to the birth date dialog below.
                actualDateOfBirth.setTimeInMillis(getMySavedLongFromPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY",
                        Calendar.getInstance().getTime().getTime()));

                // The birth date dialog is shown whenever the saved birth date is not in the past.
                // This covers the year-9999 default and any future date. Only a past birth date
                // leads on to the add-measurement dialog.
                if (actualDateOfBirth.getTime().getTime() >= Calendar.getInstance().getTime().getTime()) {
                    // Show dialogue to enter DOB if no past date of birth has been saved (current time used as default)
                    dialogView = layoutInflater.inflate(R.layout.dialogue_date_of_birth, null);
                    alertDialogBuilder.setTitle(getString(R.string.start_tracking_growth));

                    TextInputLayout nameText = dialogView.findViewById(R.id.name_text);

                    RadioButton radioGirl = dialogView.findViewById(R.id.radioGirl);

                    alertDialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                String babySex;
                                String babyName = nameText.getEditText().getText().toString();
                                // Any state other than "girl" being checked is saved as boy.
                                if (radioGirl.isChecked()) {
                                    babySex = getString(R.string.girl_uppercase);
                                } else {
                                    babySex = getString(R.string.boy_uppercase);
                                }

                                saveMyStringToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_NAME_KEY", babyName);
                                saveMyStringToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_GENDER_KEY", babySex);
                                // The birth date is taken from workingDate, which holds the date
                                // chosen in the dialog.
                                saveMyLongToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY",
                                        workingDate.getTime().getTime());

                                Snackbar.make(view, "Saved - " + babyName + " born on " + DateFormat.getDateInstance().format(workingDate.getTime()), Snackbar.LENGTH_SHORT)
                                        .setAnchorView(fab).show();

                            } catch (NumberFormatException e) {
                                Snackbar.make(view, "Entry not saved - invalid values", Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                            }
                        }
                    });

                } else {
                    dialogView = layoutInflater.inflate(R.layout.dialogue_add_point, null);
                    final TextInputLayout textInputLayout = dialogView.findViewById(R.id.weight_text);
                    TextView measurementLabel = dialogView.findViewById(R.id.weight_label);
                    TextView content = dialogView.findViewById(R.id.content);

                    weightIcon = dialogView.findViewById(R.id.weight_icon);
                    useMetric = getMySavedBooleanFromPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.USE_METRIC_KEY", true);

                    String babyName = getMySavedStringFromPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_NAME_KEY", getString(R.string.baby));

                    long savedBabyDobLong = getMySavedLongFromPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY",
                            defaultDateOfBirth.getTime().getTime());

                    Calendar savedBabyDob = Calendar.getInstance();
                    savedBabyDob.setTimeInMillis(savedBabyDobLong);

                    content.setText(babyName + " born on " + DateFormat.getDateInstance().format(savedBabyDob.getTime()));

                    // The dialog type is chosen by comparing fragment identity. Any selection
                    // other than weight or height, including none, falls to the head branch.
                    if (selectedFragment == mWeightChartFragment) {
                        alertDialogBuilder.setTitle("Add Weight Measurement");
                        measurementLabel.setText(R.string.weight);

                        alertDialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                Calendar birthDateCalendar = Calendar.getInstance();

                                // The birth date is reread from preferences at save time, so it
                                // reflects a birth date saved after the dialog opened. The value
                                // already loaded is only the fallback.
                                birthDateCalendar.setTimeInMillis(getMySavedLongFromPreferences
                                        (ActivityGrowthCharts.this, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", actualDateOfBirth.getTime().getTime()));

                                // Dates are compared as yyyyMMdd so that a date on the birth day
                                // counts as valid. It is accepted even when its time of day is
                                // earlier than the saved birth time.
                                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");

                                // Reject dates before the birth date (the birth date itself is allowed)
                                if (workingDate.before(birthDateCalendar)
                                        && !f.format(workingDate.getTime()).equals(f.format(birthDateCalendar.getTime()))) {
                                    Snackbar.make(view, "Entry not saved - date entered was before birth date", Snackbar.LENGTH_LONG)
                                            .setAnchorView(fab).show();
                                } else {
                                    try {
                                        double weight = Double.parseDouble(textInputLayout.getEditText().getText().toString());
                                        if (!useMetric) {
                                            // Pounds are converted to kilograms, so the array
                                            // always holds kilograms. For example, 11 lb / 2.2046
                                            // ≈ 4.99 kg. The snackbar and chart below show this
                                            // converted value.
                                            weight = weight / 2.204619884490967d;
                                        }
                                        // These fields are zeroed before the date is used as a
                                        // key. Without this, two entries on the same day at
                                        // different times would both be accepted as separate
                                        // points.
                                        workingDate.set(Calendar.HOUR_OF_DAY, 0);
                                        workingDate.set(Calendar.MINUTE, 0);
                                        workingDate.set(Calendar.MILLISECOND, 0);
                                        workingDate.set(Calendar.SECOND, 0);
                                        // Check if array already contains new date
                                        boolean dateAdded = saveMyJsonArray(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_DATES_ARRAY_KEY", "" + workingDate.getTime().getTime(), true);
                                        if (dateAdded) {
                                            saveMyJsonArray(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_WEIGHTS_ARRAY_KEY", "" + weight, false);
                                            // A weight recorded on the birth day is also kept on
                                            // its own key, beside the arrays.
                                            if (f.format(workingDate.getTime()).equals(f.format(birthDateCalendar.getTime()))) {
                                                saveMyStringToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_DOB_WEIGHT_KEY", "" + weight);
                                            }
                                            Snackbar.make(view, "Entry saved: " + String.format("%.1f", weight) + " kg", Snackbar.LENGTH_SHORT).setAnchorView(fab).show();
                                            mWeightChartFragment.addNewPoint(workingDate.getTime(), weight);
                                        } else {
                                            Snackbar.make(view, "Entry not saved: Measurement on " + DateFormat.getDateInstance().format(workingDate.getTime()) + " already exists", Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                                        }
                                    } catch (NumberFormatException e) {
                                        Snackbar.make(view, "Entry not saved - invalid weight value", Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                                    }
                                }
                            }
                        });

                        if (useMetric) {
                            textInputLayout.setHint(getString(R.string.kilograms));
                        } else {
                            textInputLayout.setHint(getString(R.string.pounds));
                        }

                        final OvershootInterpolator interpolator = new OvershootInterpolator();

                        weightIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // This flips the unit and saves it at once, so the next dialog and
                                // the Save handler in this one both use the new unit. The icon
                                // spins between 0 and 360 degrees to show the change.
                                useMetric = !useMetric;
                                saveMyBooleanToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.USE_METRIC_KEY", useMetric);

                                // The rotation alternates between 0 and 360, so every tap plays a
                                // full turn in the opposite direction.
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
                                        if (dateAdded) {
                                            saveMyJsonArray(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_HEIGHTS_ARRAY_KEY", "" + height, false);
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

                        if (useMetric) {
                            textInputLayout.setHint(getString(R.string.centimetres));
                        } else {
                            textInputLayout.setHint(getString(R.string.inches));
                        }

                        final OvershootInterpolator interpolator = new OvershootInterpolator();

                        weightIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // This toggle is shared with the weight setting. Switching units
                                // here also switches the unit used for weight entries.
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

                        weightIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // This toggle is shared with the weight setting. Switching units
                                // here also switches the unit used for weight entries.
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

                datePickerButton = dialogView.findViewById(R.id.date_picker_button);
                datePickerButton.setText(DateFormat.getDateInstance().format(workingDate.getTime()));

                MaterialButton dateCalendarIcon = dialogView.findViewById(R.id.date_icon);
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

                alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                alertDialogBuilder.show();
            }
        };
        fabMiniUpper.setOnClickListener(upperWeightListener);

        fabMiniMid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mini FAB menu is closed before the baby details dialog opens.
                hideMiniFabs();
                showDOBDialogue();
            }
        });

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
                    // Deleting weights also blanks the stored birth-day weight, so it does not
                    // outlive the chart.
                    alertDialogBuilder.setPositiveButton(getString(R.string.delete_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            hideMiniFabs();
                            // The dates array and the values array are cleared together, keeping
                            // them the same length.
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
                            // The dates array and the values array are cleared together, keeping
                            // them the same length.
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
                            // The dates array and the values array are cleared together, keeping
                            // them the same length.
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

        // Back closes things in order: first the drawer, then the mini FAB menu. Only then does it
        // leave the screen, after the FAB has animated out.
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
                                // The screen finishes only once the FAB hide animation is
                                // complete.
                                finishAfterTransition();
                            }
                        });
                    } else {
                        finishAfterTransition();
                    }

                }
            }
        });
    }

}
