/*
 * Statistics screen with a navigation drawer and three swipeable tabs (summary, monthly, daily) on
 * a ViewPager2. Choosing a drawer entry only closes the drawer; the drawer toggle's onDrawerClosed
 * then reads the checked item and starts the matching activity unless it is the stats entry, and
 * onResume checks the stats entry again. The zoom action resets the charts held in the stats
 * fragments' static fields to their full viewports. onDestroy clears the daily fragment's static
 * loaded flag and closes the database helper instance obtained in onCreate.
 */
package com.ixbezo.whichbreast;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.transition.platform.MaterialSharedAxis;

public class StatsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    HistoryEntriesDbHelper mDbHelper;
    TabLayout mSlidingTabLayout;
    ViewPager2 mViewPager;
    private NavigationView mNavigationView;
    private DrawerLayout drawer;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Static flag outlives this activity, so it is reset here for the next time the daily tab
        // loads.
        DailyStatsFragment.dailyLoaded = false;
        mDbHelper.closeInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Below API 33 all four window transitions slide on the X axis, with the status and
        // navigation bar backgrounds excluded from the animation.
        if (Build.VERSION.SDK_INT < 33) {
            MaterialSharedAxis materialSharedAxis = new MaterialSharedAxis(MaterialSharedAxis.X, true);
            materialSharedAxis.excludeTarget(android.R.id.statusBarBackground, true);
            materialSharedAxis.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setEnterTransition(materialSharedAxis);
            getWindow().setReenterTransition(materialSharedAxis);
            getWindow().setReturnTransition(materialSharedAxis);
            getWindow().setExitTransition(materialSharedAxis);
        }

        setContentView(R.layout.activity_stats_drawer);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Older versions get a status bar coloured from the theme's colorPrimary, falling back to
        // black.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.getWindow().setStatusBarColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorPrimary, Color.BLACK));
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            this.getWindow().setNavigationBarColor(Color.BLACK);
        }

        drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close){

            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);

                // launch the screen for the checked item unless it is this one
                if(mNavigationView.getCheckedItem().getItemId() != R.id.nav_stats) {

                    Intent launchActivity;

                    if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_add) {
                        launchActivity = new Intent(StatsActivity.this, ActivityAddManual.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_home) {
                        launchActivity = new Intent(StatsActivity.this, MainActivity.class);
                        // Home clears the activities above it and this screen finishes after its
                        // transition; the early return skips the shared start code below.
                        launchActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        if (Build.VERSION.SDK_INT < 33) {
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(StatsActivity.this, null);
                            startActivity(launchActivity, options.toBundle());
                        } else {
                            startActivity(launchActivity);
                        }
                        StatsActivity.this.finishAfterTransition();
                        return;
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_history) {
                        launchActivity = new Intent(StatsActivity.this, ActivityHistory.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_growth) {
                        launchActivity = new Intent(StatsActivity.this, ActivityGrowthCharts.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_settings) {
                        launchActivity = new Intent(StatsActivity.this, ActivityMyPreferences.class);
                    } else {
                        launchActivity = null;
                    }

                    // Brings an already running instance of the target to the front instead of
                    // stacking a new one.
                    launchActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    if (Build.VERSION.SDK_INT < 33) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(StatsActivity.this, null);
                        startActivity(launchActivity, options.toBundle());
                    } else {
                        startActivity(launchActivity);
                    }
                    invalidateMenu();
                }
            }

        };
        drawer.addDrawerListener(toggle);
        // Matches the toolbar's drawer indicator to the drawer's current state.
        toggle.syncState();

        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        //open the history database helper
        mDbHelper = HistoryEntriesDbHelper.getInstance(this);

        mViewPager = findViewById(R.id.viewpager2);
        mViewPager.setAdapter(new ViewPagerAdapter(this));

        mSlidingTabLayout = findViewById(R.id.sliding_tabs);
        // Titles are indexed by tab position and must follow the order used in createFragment.
        String titles[]= new String[]{"SUMMARY","MONTHLY","DAILY"};
        new TabLayoutMediator(mSlidingTabLayout, mViewPager, (tab, position) -> tab.setText(titles[position])).attach();


        // On versions below 33, back first closes an open drawer and otherwise finishes with the
        // exit transition.
        if (Build.VERSION.SDK_INT < 33) {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    DrawerLayout mDrawerLayout = StatsActivity.this.findViewById(R.id.drawer_layout);

                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        StatsActivity.this.finishAfterTransition();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        //activate Stats button in navdrawer on resume
        mNavigationView.setCheckedItem(R.id.nav_stats);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stats, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();


        if (id == R.id.action_zoom)
        {
            // Each chart field is null until its fragment has created it, so only existing charts
            // are reset.
            if(DailyStatsFragment.mLine != null) {
                DailyStatsFragment.mLine.setCurrentViewportWithAnimation(DailyStatsFragment.mLine.getMaximumViewport());
            }
            if(MonthlyStatsFragment.mMonthlyChart != null) {
                MonthlyStatsFragment.mMonthlyChart.setCurrentViewportWithAnimation(MonthlyStatsFragment.mMonthlyChart.getMaximumViewport());
            }
            if(WeeklyStatsFragment.mWeeklyChart != null) {
                WeeklyStatsFragment.mWeeklyChart.setCurrentViewportWithAnimation(WeeklyStatsFragment.mWeeklyChart.getMaximumViewport());
            }
            return true;
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            Intent launchActivity = new Intent(this, ActivityMyPreferences.class);
            // The scene transition bundle is only passed below API 33, matching the transitions
            // set up in onCreate.
            if (Build.VERSION.SDK_INT < 33)
                startActivity(launchActivity, ActivityOptions.makeSceneTransitionAnimation(this, null).toBundle());
            else
                startActivity(launchActivity);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Only closes the drawer; onDrawerClosed in the toggle then launches the chosen screen.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    
    /**
     * Supplies a fresh fragment per tab: position 0 summary, 1 monthly, and any other position
     * daily, over a fixed count of 3.
     */
    public class ViewPagerAdapter extends FragmentStateAdapter {
        public ViewPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            // Return a NEW fragment instance in createFragment(int)
            if (position == 0) {
                return SummaryFragment.newInstance();
            } else if (position == 1) {
                return MonthlyStatsFragment.newInstance();
            } else {
                return DailyStatsFragment.newInstance();
            }
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }
}
