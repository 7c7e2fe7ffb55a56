/*
 * Shows stored history entries in two tabs, an overall list and a daily list, inside a ViewPager2
 * with a navigation drawer to the other screens, and lets the user delete the selected entry. The
 * list reports selection through onHistoryListItemSelected, which records mPosition and sets the
 * hideMenu and doHideAnimation flags. It then calls invalidateOptionsMenu, so onCreateOptionsMenu
 * animates the trash action in or out. A trash tap runs deleteEntry, which maps the list position
 * to a database index, asks for confirmation, and on success updates both tab fragments, clears
 * HistoryListAdapter's static selection and notifies BackupManager. Drawer picks are acted on only
 * after the drawer has finished closing, and onPause broadcasts a widget update.
 */
package com.ixbezo.whichbreast;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.backup.BackupManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.transition.platform.MaterialSharedAxis;

/**
 * Activity class for the History function.
 */
public class ActivityHistory extends AppCompatActivity implements
        HistoryListCallback, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Read by onCreateOptionsMenu on every rebuild; starting true keeps the trash action hidden
     * until an entry is selected.
     */
    boolean hideMenu = true;
    /**
     * Reassigned on each menu build; onOptionsItemSelected matches taps against it by identity, so
     * it must be the item from the current menu.
     */
    MenuItem trashItem;
    HistoryEntriesDbHelper mDbHelper;

    ViewPager2 mViewPager;
    TabLayout mSlidingTabLayout;

    FragmentHistoryOverall fragmentHistoryOverall;
    FragmentHistoryDaily fragmentHistoryDaily;
    Fragment activeFragment;

    /**
     * Static but replaced on every onCreate; deleteEntry uses it only after a successful delete.
     */
    static BackupManager mBackupManager;
    private DrawerLayout drawer;
    private NavigationView mNavigationView;
    private FloatingActionButton fab;
    private MaterialToolbar toolbar;
    private AppBarLayout appBarLayout;

    /**
     * Position in the overall list of the entry the trash action deletes; stays -1 until a
     * selection with doTransition arrives.
     */
    int mPosition = -1;

    @Override
    protected void onPause() {
        // Sends ACTION_APPWIDGET_UPDATE carrying every widget id of this provider, so placed
        // widgets can redraw after changes made on this screen.
        Intent intent = new Intent(this, WhichBreastWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
                new ComponentName(getApplication(), WhichBreastWidgetProvider.class));

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
        super.onPause();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set material shared axis x transition
        if (android.os.Build.VERSION.SDK_INT < 33) {
            // The window transitions are set only below API 33; the drawer navigation checks the
            // same level before asking for scene transition options.
            MaterialSharedAxis materialSharedAxis = new MaterialSharedAxis(MaterialSharedAxis.X, true);
            materialSharedAxis.excludeTarget(android.R.id.statusBarBackground, true);
            materialSharedAxis.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setEnterTransition(materialSharedAxis);
            getWindow().setReenterTransition(materialSharedAxis);
            getWindow().setReturnTransition(materialSharedAxis);
            getWindow().setExitTransition(materialSharedAxis);
        }

        postponeEnterTransition();

        setContentView(R.layout.activity_history_drawer);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // statusbar color compat <23
        if (android.os.Build.VERSION.SDK_INT < 23) {
            getWindow().setStatusBarColor(MaterialColors.getColor(ActivityHistory.this,
                    com.google.android.material.R.attr.colorPrimary, Color.BLACK));
        }

        // navbar color compat <27
        if (android.os.Build.VERSION.SDK_INT < 27) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }

        // setup the nav drawer
        drawer = findViewById(R.id.drawer_layout);
        // Navigation is deferred to onDrawerClosed, which reads the checked item after the drawer
        // animation ends instead of starting a screen mid-slide.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Leaving history checked means the user closed the drawer without picking another
                // screen, so nothing starts.
                if (mNavigationView.getCheckedItem().getItemId() != R.id.nav_history) {
                    Intent intent = null;
                    if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_add) {
                        intent = new Intent(ActivityHistory.this, ActivityAddManual.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_home) {
                        intent = new Intent(ActivityHistory.this, MainActivity.class);
                        // Home brings the existing main screen forward and clears what sits above
                        // it, and this screen finishes; the shared start code below is skipped.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        if (android.os.Build.VERSION.SDK_INT < 33) {
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ActivityHistory.this, null);
                            startActivity(intent, options.toBundle());
                        } else {
                            startActivity(intent);
                        }

                        finishAfterTransition();
                        return;
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_stats) {
                        intent = new Intent(ActivityHistory.this, StatsActivity.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_growth) {
                        intent = new Intent(ActivityHistory.this, ActivityGrowthCharts.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_settings) {
                        intent = new Intent(ActivityHistory.this, ActivityMyPreferences.class);
                    }

                    // Other destinations bring an existing instance forward rather than stacking a
                    // new one, and this screen stays underneath.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    if (android.os.Build.VERSION.SDK_INT < 33) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ActivityHistory.this, null);
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                    // Rebuilds the options menu after starting the other screen.
                    invalidateMenu();
                }
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        appBarLayout = findViewById(R.id.appbar);

        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        // Kept so a successful delete can call dataChanged.
        mBackupManager = new BackupManager(this);

        mViewPager = findViewById(R.id.viewpager2);
        // With only two pages, a limit of 1 keeps the tab that is not showing created alongside
        // the visible one.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(new MyPagerAdapter(this));
        // A recreated screen gets its tabs' fragments back from the saved state without
        // createFragment, so they are found by the tags the pager gives them ("f" + position).
        fragmentHistoryOverall = (FragmentHistoryOverall) getSupportFragmentManager().findFragmentByTag("f0");
        fragmentHistoryDaily = (FragmentHistoryDaily) getSupportFragmentManager().findFragmentByTag("f1");
        mSlidingTabLayout = findViewById(R.id.sliding_tabs);

        // Indexed by tab position, so it must have one title per page the adapter reports (two).
        final String[] titles =
                new String[]{"OVERALL", "DAILY"};

        // link the viewPager2 and tabs together
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(mSlidingTabLayout, mViewPager, (tab, position) -> tab.setText(titles[position]));
        tabLayoutMediator.attach();

        // tab behaviour
        mSlidingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Any tab switch hides the fab.
                if (fab != null) {
                    if (fab.getVisibility() == View.VISIBLE) {
                        fab.hide();
                    }
                }

                // Only while an entry is selected: moving to Daily (position 1) animates the trash
                // away, and returning to Overall shows it again, since deleteEntry works on the
                // overall list.
                if (HistoryListAdapter.isSelected) {
                    if (tab.getPosition() == 1) {
                        hideMenu = true;
                        doHideAnimation = true;
                        invalidateOptionsMenu();
                    } else {
                        hideMenu = false;
                        invalidateOptionsMenu();
                    }
                }

                // Keeps activeFragment and the app bar's lift-on-scroll target on the visible
                // tab's list, so the bar lifts by that list's scroll.
                if (tab.getPosition() == 1) {
                    activeFragment = fragmentHistoryDaily;
                    appBarLayout.setLiftOnScrollTargetView(fragmentHistoryDaily.recyclerView);
                } else
                    if (tab.getPosition() == 0) {
                        activeFragment = fragmentHistoryOverall;
                        appBarLayout.setLiftOnScrollTargetView(fragmentHistoryOverall.recyclerView);
                    }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        fab = findViewById(R.id.fab);

        // Back first closes an open drawer; otherwise a visible fab is hidden and the screen
        // finishes only when the hide animation reports done.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // nav drawer close
                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                // hide the fab and finish
                else if (fab != null) {
                    if (fab.isShown()) {
                        fab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                            @Override
                            public void onHidden(FloatingActionButton fab) {
                                super.onHidden(fab);

                                finishAfterTransition();
                            }
                        });
                    } else {
                        finishAfterTransition();
                    }
                } else {
                    finishAfterTransition();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks history on return, so a pick left checked from an earlier visit does not start
        // that screen again when the drawer next closes.
        mNavigationView.setCheckedItem(R.id.nav_history);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu, with three outcomes: hide with a scale-down
        // animation, hide at once, or show with a scale-up and a click listener.
        getMenuInflater().inflate(R.menu.menu_history, menu);

        trashItem = menu.findItem(R.id.delete_entry);

        if (hideMenu) {
            if (doHideAnimation) {

                // A fresh ImageButton is installed as the action view only so the scale-down can
                // play on it; the item itself is hidden at the end.
                ImageButton ib = (ImageButton) ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.trash_icon, null);

                Animation anim = AnimationUtils.loadAnimation(this, R.anim.fab_scale_down);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        // Clearing the flag here makes later rebuilds with hideMenu still true
                        // hide the item directly, without animating again.
                        doHideAnimation = false;
                        trashItem.setVisible(false);
                    }
                });

                ib.startAnimation(anim);

                trashItem.setActionView(ib);
            } else {
                trashItem.setVisible(false);
            }
        } else {

            // Showing always inflates a new action view, so the scale-up plays each time the menu
            // is rebuilt in this state.
            ImageButton ib = (ImageButton) ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.trash_icon, null);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.trash_scale_up);
            ib.startAnimation(anim);

            trashItem.setActionView(ib);
            // A tap on the custom action view goes to this listener rather than
            // onOptionsItemSelected, so the delete is wired here as well.
            trashItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteEntry(ActivityHistory.this, mPosition);
                }
            });
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handles taps that reach the menu item itself, running the same delete for the stored
        // position.
        if (item == trashItem) {
            deleteEntry(ActivityHistory.this, mPosition);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onEndItemSelected(int position) {
    }

    @Override
    public void onHistoryListItemSelected(int position, View view, boolean doTransition) {
        if (doTransition) {
            mPosition = position;
            if (hideMenu) {
                hideMenu = false;
                invalidateOptionsMenu();
            }
            if (appBarLayout != null)
                appBarLayout.setExpanded(true);
        } else {
            hideMenu = true;
            doHideAnimation = true;
            invalidateOptionsMenu();
        }
    }

    /**
     * Set together with hideMenu = true to ask the next menu build to animate the trash out; reset
     * when that animation ends.
     */
    boolean doHideAnimation = false;

    /**
     * Copied from the overall list before the dialog is built and joined into its message, one per
     * line.
     */
    String deletedBreastText, deletedDateText, deletedMinuteText;

    /**
     * Counts rows in the "history" table and mirrors the list position into a 1-based row index:
     * with 10 rows, position 0 gives 10 and position 9 gives 1. The delete itself happens only
     * from the dialog's Delete button, and the database opened here stays open until a button or
     * cancel closes it.
     */
    public void deleteEntry(final Context parent, final int position) {
        try {
            final SQLiteDatabase db;
            HistoryEntriesDbHelper mDbHelper = new HistoryEntriesDbHelper(parent);
            db = mDbHelper.getWritableDatabase();

            // If counting throws, the count stays 0, so any position of 0 or more gives an index
            // of at most 0 and Delete only shows the failure message.
            long numEntries = 0;
            try {
                numEntries = DatabaseUtils.queryNumEntries(db, "history");
            } catch (Exception e) {
                e.printStackTrace();
            }

            long indexToRemove = numEntries - position;

            // The entry texts are read only for a positive index.
            if (indexToRemove > 0) {
                deletedBreastText = fragmentHistoryOverall.mHistoryData.get(position).breastText;
                deletedDateText = fragmentHistoryOverall.mHistoryData.get(position).dateText;
                deletedMinuteText = fragmentHistoryOverall.mHistoryData.get(position).minuteText;
            }

            MaterialAlertDialogBuilder alertDialogBuilder =
                    new MaterialAlertDialogBuilder(this);
            View dialogContentView = LayoutInflater.from(this).inflate(R.layout.material_dialogue_content, null);
            TextView tv = dialogContentView.findViewById(R.id.material_content);
            String text = deletedBreastText + "\n" +
                    deletedDateText + "\n" + deletedMinuteText;
            alertDialogBuilder.setView(dialogContentView);
            tv.setText(text);
            alertDialogBuilder.setTitle(getString(R.string.delete_entry_text));
            alertDialogBuilder.setIcon(null);
            // The click handlers run after this method returns; the database is closed from
            // whichever button is pressed.
            alertDialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The index is checked again because the dialog is shown whether or
                            // not it was valid.
                            if (indexToRemove > 0) {

                                // The row is removed from the list only once the database delete
                                // succeeds, so a failed delete leaves the list matching the rows.
                                if(HistoryEntriesDbHelper.deleteEntry(parent, db, (int) indexToRemove)) {
                                    fragmentHistoryOverall.mHistoryData.remove(position);

                                    // Clears the adapter's shared static selection, since the
                                    // selected row no longer exists.
                                    HistoryListAdapter.isSelected = false;
                                    HistoryListAdapter.mSelectedPosition = -10;
                                    fragmentHistoryOverall.adapter.notifyItemRemoved(position);
                                    fragmentHistoryOverall.adapter.notifyItemChanged(fragmentHistoryOverall.mHistoryData.size());

                                    // The daily tab is rebuilt from scratch: its list is cleared,
                                    // expansion is reset and updateDailyList refills it, so its
                                    // groups reflect the removed entry.
                                    if (fragmentHistoryDaily != null) {
                                        fragmentHistoryDaily.mHistoryData.clear();
                                        fragmentHistoryDaily.adapter.notifyDataSetChanged();
                                        HistoryDailyListAdapter.mExpanded = false;
                                        fragmentHistoryDaily.updateDailyList();
                                        fragmentHistoryDaily.adapter.notifyDataSetChanged();
                                    }

                                    // Hides the trash with the animation, as nothing is selected
                                    // after the delete.
                                    hideMenu = true;
                                    doHideAnimation = true;
                                    invalidateOptionsMenu();

                                    // Tells the backup service the stored data changed, so a later
                                    // backup can include the deletion.
                                    mBackupManager.dataChanged();
                                    Snackbar.make(mViewPager, "Entry successfully deleted",
                                            Snackbar.LENGTH_SHORT).setAnchorView(fab).show();
                                } else {
                                    Snackbar.make(mViewPager, "Failed to delete entry",
                                            Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                                }
                            } else {
                                Snackbar.make(mViewPager, "Failed to delete entry",
                                        Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                            }
                            db.close();
                        }
                    }
            );
            alertDialogBuilder.setNegativeButton(parent.getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    db.close();
                }
            });
            // Dismissing with back or outside the dialog closes the database as Cancel does.
            alertDialogBuilder.setOnCancelListener(dialog -> db.close());

            alertDialogBuilder.show();
        } catch (Exception e) {
            Snackbar.make(mViewPager, "Failed to delete entry - please try again",
                    Snackbar.LENGTH_LONG).setAnchorView(fab).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The selection lives in static fields that outlive this screen, so it is reset here so
        // the next instance starts with nothing selected.
        HistoryListAdapter.isSelected = false;
        HistoryListAdapter.mSelectedPosition = -10;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        // Hides the fab only when leaving for another screen; the actual navigation happens in
        // onDrawerClosed. The picked item is read from the argument, as the checked item only
        // changes after this returns.
        if (item.getItemId() != R.id.nav_history) {
            if (fab != null)
                fab.hide();
        }
        return true;
    }

    /**
     * Two fixed pages: position 0 is the overall list and any other position is the daily list.
     */
    class MyPagerAdapter extends FragmentStateAdapter {

        public MyPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        /**
         * Each call stores the new fragment in the matching activity field, so those fields hold
         * the most recently created page. After recreation this is not called for restored pages,
         * which onCreate finds by tag instead.
         */
        public Fragment createFragment(int position) {

            if (position == 0) {
                fragmentHistoryOverall = FragmentHistoryOverall.newInstance();
                activeFragment = fragmentHistoryOverall;
                return fragmentHistoryOverall;
            } else {
                fragmentHistoryDaily = FragmentHistoryDaily.newInstance();
                activeFragment = fragmentHistoryDaily;
                return fragmentHistoryDaily;
            }
        }

        public int getItemCount() {
            return 2;
        }
    }

}
