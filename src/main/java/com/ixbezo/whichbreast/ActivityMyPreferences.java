/*
 * Settings screen that places FragmentMyPreferences in a drawer layout and exposes the preference
 * key strings as public constants. Navigation follows the same pattern as the other drawer
 * screens: onNavigationItemSelected only closes the drawer, and onDrawerClosed reads the checked
 * item and starts the matching screen. Home brings the main screen forward and finishes this one.
 * Custom back handling is installed only below API 33.
 */
package com.ixbezo.whichbreast;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.transition.platform.MaterialSharedAxis;

/**
 * Activity to handle Settings tasks.
 */

public class ActivityMyPreferences extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Key strings for the settings; any code that reads or writes these settings must use the same
     * keys.
     */
    public static final String KEY_USE_TIMER = "key_insta_switch_preference";
    public static final String KEY_INSTANT_TIME = "key_default_time_preference";
    public static final String KEY_SESSION_TIME = "key_last_threshold_preference";
    public static final String KEY_THRESHOLD = "key_min_threshold_preference";
    public static final String KEY_LABELS = "key_labels_switch_preference";
    public static final String KEY_ZOOM = "key_zoom_switch_preference";
    public static final String KEY_ERASE = "erase_data_preference";

    private NavigationView mNavigationView;
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set material shared axis x transition
        if (android.os.Build.VERSION.SDK_INT < 33) {
            // Shared-axis X transitions are set only below API 33, matching the version check
            // before scene transition options in onDrawerClosed.
            MaterialSharedAxis materialSharedAxis = new MaterialSharedAxis(MaterialSharedAxis.X, true);
            materialSharedAxis.excludeTarget(android.R.id.statusBarBackground, true);
            materialSharedAxis.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setEnterTransition(materialSharedAxis);
            getWindow().setReenterTransition(materialSharedAxis);
            getWindow().setReturnTransition(materialSharedAxis);
            getWindow().setExitTransition(materialSharedAxis);
        }


        setContentView(R.layout.activity_settings_drawer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Below API 23 the status bar is tinted with the theme's colorPrimary, with black as the
        // fallback if the attribute is missing.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            getWindow().setStatusBarColor(MaterialColors.getColor(ActivityMyPreferences.this,
                    com.google.android.material.R.attr.colorPrimary, Color.BLACK));
        }

        // Below API 27 the navigation bar is forced to black.
        if (android.os.Build.VERSION.SDK_INT < 27) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }

        drawer = findViewById(R.id.drawer_layout);
        // As on the other drawer screens, starting the picked screen waits until the drawer has
        // fully closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // If settings is still checked, the drawer was closed without choosing another
                // screen, so nothing starts.
                if (mNavigationView.getCheckedItem().getItemId() != R.id.nav_settings) {
                    Intent intent = null;
                    if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_add) {
                        intent = new Intent(ActivityMyPreferences.this, ActivityAddManual.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_home) {
                        intent = new Intent(ActivityMyPreferences.this, MainActivity.class);
                        // Home reorders and clears above the main screen and finishes this one;
                        // the shared start below is skipped.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        if (android.os.Build.VERSION.SDK_INT < 33) {
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ActivityMyPreferences.this, null);
                            startActivity(intent, options.toBundle());
                        } else {
                            startActivity(intent);
                        }

                        finishAfterTransition();
                        return;
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_stats) {
                        intent = new Intent(ActivityMyPreferences.this, StatsActivity.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_growth) {
                        intent = new Intent(ActivityMyPreferences.this, ActivityGrowthCharts.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_history) {
                        intent = new Intent(ActivityMyPreferences.this, ActivityHistory.class);
                    }

                    // Non-home destinations bring an existing instance forward instead of creating
                    // a new one, and this screen stays underneath.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    if (android.os.Build.VERSION.SDK_INT < 33) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ActivityMyPreferences.this, null);
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                    invalidateMenu();
                }
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        // Adds the preference fragment only on first creation; after recreation the fragment
        // manager restores it, and adding it again would replace it with a fresh copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.preference_fragment, new FragmentMyPreferences())
                    .commit();
        }
        // Below API 33 back closes an open drawer first and otherwise finishes with the exit
        // transition; from API 33 on, no callback is added and back uses the default handling.
        if(android.os.Build.VERSION.SDK_INT < 33) {
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    } else {
                        finishAfterTransition();
                    }
                }
            };
            getOnBackPressedDispatcher().addCallback(this, callback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks settings on return, so a pick left checked from an earlier visit is not acted
        // on again when the drawer next closes.
        mNavigationView.setCheckedItem(R.id.nav_settings);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true lets the navigation view mark the tapped item as checked; onDrawerClosed
        // then acts on it once the drawer has shut.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
