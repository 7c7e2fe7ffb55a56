/*
 * Runs the home screen of a feeding tracker. It reads the two newest history rows, shows the last
 * feed (and the one before when both fall within a set number of minutes), and suggests the next
 * side from the last duration and a minimum-minutes setting. The suggestion lives in the
 * currentBreast view, which the side buttons, the first-run dialog and populateBreastfeed all
 * write, and each refresh saves it and updates the home-screen widgets. Starting a feed opens the
 * timed feeding screen, resuming a session saved in preferences, or stores an entry instantly.
 * Drawer navigation launches only after the drawer closes.
 */
package com.ixbezo.whichbreast;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.backup.BackupManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.transition.platform.MaterialSharedAxis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Listens for drawer item picks, and gets fragment animation callbacks through FragmentAnimations,
 * whose end callback re-reads the history and shows the main fragment again.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, FragmentAnimations {


    /**
     * Default preferences; besides the settings screen values it holds the skipMessage flag that
     * lets the instant-save dialog be skipped.
     */
    private SharedPreferences settings;
    HistoryEntriesDbHelper mDbHelper;
    TextView currentBreast;
    TextView prevBreast;
    TextView otherBreast;
    TextView otherTime;
    TextView prevTime;
    TextView otherDate;
    TextView prevDate;
    /**
     * Reassigned by each method that touches the database; addDefaultEntry and the debug inserts
     * close it right after writing.
     */
    SQLiteDatabase db;
    SharedPreferences sharedPref;
    /**
     * Intent extra keys for the feeding screen: the side, a timer base, a wall-clock start in
     * milliseconds and the name of the launcher ("MainActivity" or "UNKNOWN").
     */
    public static final String EXTRA_MESSAGE = "com.ixbezo.whichbreast.MESSAGE";
    public static final String EXTRA_TIME = "com.ixbezo.whichbreast.TIME";
    public static final String EXTRA_TIME_MILLI = "com.ixbezo.whichbreast.MILLI";
    public static final String CALLED_ACTIVITY = "com.ixbezo.whichbreast.CALLEDACTIVITY";
    /**
     * Carries the saved pause time of a resumed session, added only by checkFeedUpdateIntent when
     * a saved session is found.
     */
    private static final String PAUSE_TIME = "com.ixbezo.whichbreast.PAUSE_TIME";
    public static String messageMain = "";
    /**
     * Read in populateBreastfeed; the two thresholds are parsed at use and a value that fails to
     * parse counts as 0, while the default time is a minute count turned into a duration string in
     * addDefaultEntry.
     */
    String minuteThresholdString;
    String lastThresholdString;
    String defaultInstaRecordTime;
    MaterialAlertDialogBuilder setFirstBreast;
    private static final int MIN_DURATION = 10;
    public CheckBox dontShowAgain;
    boolean useTime;
    /**
     * Columns of the newest history row as getEntry returns them: index 0 is the date string, 1
     * the side, 2 the duration as colon-separated parts.
     */
    String[] rowData;
    /**
     * The row before the newest, or the same array as rowData when the table has one row or fewer.
     */
    String[] otherRowData;
    private DrawerLayout drawer;
    private NavigationDrawer drawerFragment;
    public static final int NAVDRAWER_LAUNCH_DELAY = 255;
    ExtendedFloatingActionButton fab;
    BackupManager mBackupManager;
    MaterialCardView stillBreastfeeding;
    private FragmentMain mFragmentMain;
    private NavigationView mNavigationView;
    String defaultValue = "-";
    /**
     * True while this screen is meant to be in front; cleared before another activity is launched
     * so onAnimationEnded does not refresh and re-show the main fragment during the exit.
     */
    private boolean mainActivityRunning = false;
    String savedState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mainActivityRunning = true;
        super.onCreate(savedInstanceState);
        // Below API 33 all four window transitions use a horizontal shared-axis slide, leaving out
        // the system bar backgrounds so they don't slide with the content; scene-transition
        // launches elsewhere use the same version check.
        if (Build.VERSION.SDK_INT < 33) {
            MaterialSharedAxis materialAxis = new MaterialSharedAxis(MaterialSharedAxis.X, true);
            materialAxis.excludeTarget(android.R.id.statusBarBackground, true);
            materialAxis.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setEnterTransition(materialAxis);
            getWindow().setReenterTransition(materialAxis);
            getWindow().setReturnTransition(materialAxis);
            getWindow().setExitTransition(materialAxis);
        }
        // Holds the enter transition until onResume has run the fragment transactions and calls
        // startPostponedEnterTransition.
        postponeEnterTransition();

        setContentView(R.layout.activity_main_drawer);
        // Launcher shortcuts exist from API 25 on, matching the RequiresApi on
        // createFeedShortcuts.
        if (Build.VERSION.SDK_INT >= 25) {
            createFeedShortcuts();
        }
        mBackupManager = new BackupManager(this);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Older versions get a status bar tinted with the theme's primary color, falling back to
        // black if the attribute can't be resolved.
        if (Build.VERSION.SDK_INT < 23) {
            getWindow().setStatusBarColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorPrimary, Color.BLACK));
        }
        if (Build.VERSION.SDK_INT < 27) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }

        drawer = findViewById(R.id.drawer_layout);

        // The toggle ties the toolbar's menu icon to the drawer; its onDrawerClosed override is
        // where navigation actually launches, after onNavigationItemSelected has closed the
        // drawer.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Closing the drawer drops any side picked with the buttons, so the next refresh
                // suggests from history again.
                leftPressed = false;
                rightPressed = false;
                // Picking home only closes the drawer. Any other checked item launches its screen,
                // and onResume sets the check back to home when this screen returns, so the same
                // screen is not relaunched on the next close.
                if (mNavigationView.getCheckedItem().getItemId() != R.id.nav_home) {
                    Intent intent = null;
                    // Cleared before leaving so the fragment animation callback doesn't refresh
                    // and re-show this screen behind the new one.
                    mainActivityRunning = false;
                    if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_add) {
                        intent = new Intent(MainActivity.this, ActivityAddManual.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_history) {
                        intent = new Intent(MainActivity.this, ActivityHistory.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_stats) {
                        intent = new Intent(MainActivity.this, StatsActivity.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_growth) {
                        intent = new Intent(MainActivity.this, ActivityGrowthCharts.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_settings) {
                        intent = new Intent(MainActivity.this, ActivityMyPreferences.class);
                    }
                    // Same API split as the window transitions set in onCreate: scene transitions
                    // below 33, a plain launch from 33 on.
                    if (Build.VERSION.SDK_INT < 33) {
                        @SuppressLint("RestrictedApi") ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, null);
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
        mNavigationView.setCheckedItem(R.id.nav_home);
        mNavigationView.setCheckedItem(R.id.nav_home);
        // With readAgain false the defaults from the XML are written only the first time, so
        // values the user changed later are kept.
        PreferenceManager
                .setDefaultValues(this, R.xml.my_preferences, false);
        settings = PreferenceManager.getDefaultSharedPreferences(this);

		mFragmentMain = FragmentMain.newInstance();
		// After a recreation the fragment manager restores the fragment itself, so adding it again
		// would put a second copy on screen; onResume then picks up the restored one by tag.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.main_fragment_container, mFragmentMain, FragmentMain.TAG);
			transaction.commit();
		}

        currentBreast = findViewById(R.id.which_breast_text);
        mDbHelper = HistoryEntriesDbHelper.getInstance(this);
        fab = findViewById(R.id.fab);
        // Starts hidden; onResume shows it 150 ms later.
        fab.hide();
        stillBreastfeeding = findViewById(R.id.still_breastfeeding_label);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBreastFeeding(view);
            }
        });

        stillBreastfeeding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBreastFeeding(view);
            }
        });

        db = mDbHelper.getReadableDatabase();

        // A failed count leaves numRows at 0, so the welcome dialog also shows when the table
        // can't be read.
        long numRows = 0;
        try {
            numRows = DatabaseUtils.queryNumEntries(db, "history");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no history there is nothing to suggest from, so the welcome dialog asks for a side
        // and writes it straight into currentBreast.
        if (numRows <= 0) {
            setFirstBreast = new MaterialAlertDialogBuilder(MainActivity.this);
            View checkBoxView = LayoutInflater.from(MainActivity.this).inflate(R.layout.material_dialogue_content, null);
            TextView message = checkBoxView.findViewById(R.id.material_content);
            message.setText(R.string.which_breast_start_text);
            setFirstBreast.setView(checkBoxView);
            setFirstBreast.setTitle("Welcome :)");
            setFirstBreast.setIcon(null);
            setFirstBreast.setPositiveButton(R.string.right_string, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    currentBreast.setText(getString(R.string.right_string));
                }
            });
            setFirstBreast.setNegativeButton(R.string.left_string, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    currentBreast.setText(getString(R.string.left_string));
                }
            });
            setFirstBreast.show();
        }

        // Below API 33 the back key closes an open drawer first and finishes the activity only
        // when the drawer is already shut.
        if (Build.VERSION.SDK_INT < 33) {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    } else {
                        MainActivity.this.finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Registering a channel whose ID already exists doesn't create a second one, so this may
        // run on every creation.
        createNotificationChannel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the shown history and the suggestion each time the screen becomes visible,
        // including on return from other screens.
        populateBreastfeed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mainActivityRunning = true;

        // Resets the drawer selection so onDrawerClosed doesn't relaunch the screen that was
        // picked last time.
        mNavigationView.setCheckedItem(R.id.nav_home);

        // Uses the fragment the manager holds under its tag, or adds a new one when there is none,
        // so the field always points at the fragment in the container.
        if (getSupportFragmentManager().findFragmentByTag(FragmentMain.TAG) == null) {
            mFragmentMain = FragmentMain.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.main_fragment_container, mFragmentMain, FragmentMain.TAG);
            transaction.commit();
        } else {
            mFragmentMain = (FragmentMain) getSupportFragmentManager().findFragmentByTag(FragmentMain.TAG);
        }
        // The fragment is hidden by an instant save and by the dialog's settings button, so it is
        // slid back in here.
        if (mFragmentMain.isHidden()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_left);
            transaction.show(mFragmentMain);
            transaction.commit();
        }

        // Runs the commits now so the fragment's view exists for the button lookups below and the
        // postponed enter transition starts with the content in place.
        getSupportFragmentManager().executePendingTransactions();
        startPostponedEnterTransition();

        // The side buttons are wired here rather than in onCreate because the fragment's view only
        // exists once its transaction has run.
        if (mFragmentMain.getView() != null) {
            final Button leftButton = mFragmentMain.getView().findViewById(R.id.button_left);
            final Button rightButton = mFragmentMain.getView().findViewById(R.id.button_right);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeBreast(view);
                }
            });

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeBreast(view);
                }
            });
        }

        // The FAB appears 150 ms after resume, the same offset the still-feeding card animation
        // uses below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fab.show();
            }
        }, 150);

        // Called with null, checkFeedUpdateIntent only tests whether preferences hold a feeding
        // session started within the last 240 minutes; if so the still-feeding card is shown, and
        // tapping it resumes that session.
        if (checkFeedUpdateIntent(null)) {
            // Animates only when the card was hidden, so repeated resumes don't restart the
            // scale-up and the pulsing dots.
            if (stillBreastfeeding.getVisibility() == View.GONE) {
                Animation grow = AnimationUtils.loadAnimation(this, R.anim.still_feeding_scale_up);
                grow.setStartOffset(150);
                stillBreastfeeding.startAnimation(grow);
                stillBreastfeeding.setVisibility(View.VISIBLE);
                TextView ellipsis1 = findViewById(R.id.ellipsis1);
                TextView ellipsis2 = findViewById(R.id.ellipsis2);
                TextView ellipsis3 = findViewById(R.id.ellipsis3);
                // Each dot fades from full to clear over 450 ms and back forever, with starts 0,
                // 150 and 300 ms apart, so the fade runs left to right across the three.
                ObjectAnimator fadeOut1 = ObjectAnimator.ofPropertyValuesHolder(ellipsis1, PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
                fadeOut1.setDuration(450);
                fadeOut1.setRepeatCount(ObjectAnimator.INFINITE);
                fadeOut1.setRepeatMode(ObjectAnimator.REVERSE);
                fadeOut1.setInterpolator(new DecelerateInterpolator());
                ObjectAnimator fadeOut2 = ObjectAnimator.ofPropertyValuesHolder(ellipsis2, PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
                fadeOut2.setDuration(450);
                fadeOut2.setStartDelay(150);
                fadeOut2.setRepeatCount(ObjectAnimator.INFINITE);
                fadeOut2.setRepeatMode(ObjectAnimator.REVERSE);
                fadeOut2.setInterpolator(new DecelerateInterpolator());
                ObjectAnimator fadeOut3 = ObjectAnimator.ofPropertyValuesHolder(ellipsis3, PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
                fadeOut3.setDuration(450);
                fadeOut3.setStartDelay(300);
                fadeOut3.setRepeatCount(ObjectAnimator.INFINITE);
                fadeOut3.setRepeatMode(ObjectAnimator.REVERSE);
                fadeOut3.setInterpolator(new DecelerateInterpolator());
                fadeOut1.start();
                fadeOut2.start();
                fadeOut3.start();
            }
        } else {
            // No resumable session: the card is hidden.
            Animation shrink = AnimationUtils.loadAnimation(this, R.anim.still_feeding_scale_down);
            shrink.start();
            stillBreastfeeding.setVisibility(View.GONE);
        }
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Notification channel (API26+)
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            // Low importance: notifications on this channel make no sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            // The ID comes from a string resource; notifications must be posted with the same ID
            // to land on this channel.
            NotificationChannel channel = ApiHelper.createNotificationChannel(getString(R.string.channel_id), name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) ApiHelper.getSystemService(this, NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void populateBreastfeed() {
        currentBreast = findViewById(R.id.which_breast_text);
        prevBreast = findViewById(R.id.prev_breast_1);
        prevTime = findViewById(R.id.prev_time_1);
        prevDate = findViewById(R.id.prev_date_1);
        otherBreast = findViewById(R.id.prev_breast_2);
        otherTime = findViewById(R.id.prev_time_2);
        otherDate = findViewById(R.id.prev_date_2);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        minuteThresholdString = sharedPref.getString("key_min_threshold_preference", getString(R.string.min_threshold_default));
        lastThresholdString = sharedPref.getString("key_last_threshold_preference", getString(R.string.last_threshold_default));
        defaultInstaRecordTime = sharedPref.getString("key_default_time_preference", getString(R.string.default_time_default));
        // Decides whether starting a feed opens the timer screen (true) or saves an entry at once
        // with the default length (false).
        useTime = sharedPref.getBoolean("key_insta_switch_preference", true);

        int lastFeedingTime;
        int prevFeedingTime;

        try {
            db = mDbHelper.getReadableDatabase();
            long numberOfRows = DatabaseUtils.queryNumEntries(db, "history");
            // The row count is passed as the position of the newest entry, and the count minus one
            // as the one before it.
            rowData = mDbHelper.getEntry(this, db, (int) numberOfRows);
            if (numberOfRows > 1) {
                otherRowData = mDbHelper.getEntry(this, db, (int) numberOfRows - 1);
            } else {
                otherRowData = rowData;
            }
            prevBreast.setText(rowData[1] + " " + getString(R.string.breast));
            Date dbDate = convertStringToDate(rowData[0]);
            Date previousEntryDate = convertStringToDate(otherRowData[0]);
            // Minutes between the two newest entries, e.g. 10:00 and 10:25 give 25; with one row
            // both dates come from the same row, giving 0.
            long differenceBetweenDates = TimeUnit.MILLISECONDS.toMinutes(dbDate.getTime() - previousEntryDate.getTime());
            int comparisionInt = 0;
            try {
                comparisionInt = Integer.parseInt(lastThresholdString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Two feeds within lastThreshold minutes count as one session and are shown side by
            // side. A threshold of 0, or one that fails to parse, turns this off.
            // RelativeLayout.TRUE and 0 set and clear the right-alignment rules, moving the latest
            // entry to the right.
            if (differenceBetweenDates <= comparisionInt && comparisionInt != 0 && numberOfRows > 1) {
                otherBreast.setText(otherRowData[1] + " " + getString(R.string.breast));
                RelativeLayout.LayoutParams otherBreastParams = (RelativeLayout.LayoutParams) prevBreast.getLayoutParams();
                otherBreastParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                otherBreastParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                prevBreast.setLayoutParams(otherBreastParams);
                RelativeLayout.LayoutParams ot = (RelativeLayout.LayoutParams) prevTime.getLayoutParams();
                ot.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                ot.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                prevTime.setLayoutParams(ot);
                RelativeLayout.LayoutParams od = (RelativeLayout.LayoutParams) prevDate.getLayoutParams();
                od.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                od.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                prevDate.setLayoutParams(od);
                RelativeLayout.LayoutParams ob = (RelativeLayout.LayoutParams) otherBreast.getLayoutParams();
                ob.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                ob.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                otherBreast.setLayoutParams(ob);
                RelativeLayout.LayoutParams oTime = (RelativeLayout.LayoutParams) otherTime.getLayoutParams();
                oTime.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                oTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                otherTime.setLayoutParams(oTime);
                RelativeLayout.LayoutParams oDate = (RelativeLayout.LayoutParams) otherDate.getLayoutParams();
                oDate.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                oDate.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                otherDate.setLayoutParams(oDate);
                // Two parts are read as minutes:seconds and keep the minutes; three parts are
                // hours:minutes:seconds, e.g. 1:05:30 gives 65; seconds are dropped either way.
                String[] minSec = getMinutesSeconds(otherRowData[2]);
                int minutesSec;
                if (minSec.length == 2) {
                    minutesSec = Integer.parseInt(minSec[0]);
                    otherTime.setText(minutesSec + " " + getString(R.string.minutes_short));
                } else if (minSec.length == 3) {
                    minutesSec = (Integer.parseInt(minSec[0]) * 60) + (Integer.parseInt(minSec[1]));
                    otherTime.setText(minutesSec + " " + getString(R.string.minutes_short));
                }

                // Fallback text for feeds 10 or more hours ago, with minute resolution, switching
                // to an absolute date beyond a week.
                CharSequence relativeDate = DateUtils.getRelativeDateTimeString(this, previousEntryDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                // Elapsed time split into whole hours and leftover minutes, e.g. 2 h 35 min ago
                // gives hours 2, minutes 35; under 5 minutes reads "Just now", under an hour shows
                // the clock time and minutes, under 10 hours adds the hours.
                long diff = System.currentTimeMillis() - previousEntryDate.getTime();
                int hours = (int) (diff / 3600000);
                int minutes = (int) (diff / (1000 * 60)) % 60;

                if (hours == 0) {
                    if (minutes < 5) {
                        otherDate.setText("Just now");
                    } else {
                        otherDate.setText(android.text.format.DateFormat.getTimeFormat(this).format(previousEntryDate) + " (" + minutes + " " + getString(R.string.minutes_short) + " " + getString(R.string.ago_text) + ")");
                    }
                } else if (hours > 0 && hours < 10) {
                    otherDate.setText(android.text.format.DateFormat.getTimeFormat(this).format(previousEntryDate) + " (" + hours + " " + getString(R.string.hours_short) + ", " + minutes + " " + getString(R.string.minutes_short) + " " + getString(R.string.ago_text) + ")");
                } else {
                    otherDate.setText(relativeDate);
                }
                // In the paired layout only the older entry shows a date, so the newest entry's
                // date is cleared.
                prevDate.setText("");
            } else {
                // Single layout: the second column is emptied and the right-alignment rules
                // removed, returning the newest entry to its default place.
                otherBreast.setText("");
                otherTime.setText("");
                otherDate.setText("");

                RelativeLayout.LayoutParams otherBreastParams = (RelativeLayout.LayoutParams) prevBreast.getLayoutParams();
                otherBreastParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                otherBreastParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                prevBreast.setLayoutParams(otherBreastParams);
                RelativeLayout.LayoutParams ot = (RelativeLayout.LayoutParams) prevTime.getLayoutParams();
                ot.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                ot.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                prevTime.setLayoutParams(ot);
                RelativeLayout.LayoutParams od = (RelativeLayout.LayoutParams) prevDate.getLayoutParams();
                od.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                od.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                prevDate.setLayoutParams(od);

                // Same age buckets as the paired case, applied to the newest entry.
                CharSequence relativeDate = DateUtils.getRelativeDateTimeString(this, dbDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                long diff = System.currentTimeMillis() - dbDate.getTime();
                int hours = (int) (diff / 3600000);
                int minutes = (int) (diff / (1000 * 60)) % 60;

                if (hours == 0) {
                    if (minutes < 5) {
                        prevDate.setText("Just now");
                    } else {
                        prevDate.setText(android.text.format.DateFormat.getTimeFormat(this).format(dbDate) + " (" + minutes + " " + getString(R.string.minutes_short) + " " + getString(R.string.ago_text) + ")");
                    }
                } else if (hours > 0 && hours < 10) {
                    prevDate.setText(android.text.format.DateFormat.getTimeFormat(this).format(dbDate) + " (" + hours + " " + getString(R.string.hours_short) + ", " + minutes + " " + getString(R.string.minutes_short) + " " + getString(R.string.ago_text) + ")");
                } else {
                    prevDate.setText(relativeDate);
                }
            }


            // The newest duration drives the suggestion; a shape other than two or three parts
            // leaves its text unchanged and counts as 0 minutes.
            String[] minSec = getMinutesSeconds(rowData[2]);
            int minutesSec;
            if (minSec.length == 2) {
                minutesSec = Integer.parseInt(minSec[0]);
                prevTime.setText(minutesSec + " " + getString(R.string.minutes_short));
            } else if (minSec.length == 3) {
                minutesSec = ((Integer.parseInt(minSec[0]) * 60) + (Integer.parseInt(minSec[1])));
                prevTime.setText(minutesSec + " " + getString(R.string.minutes_short));
            } else {
                minutesSec = 0;
            }
            // A threshold that fails to parse stays 0, so every last feed of 0 minutes or more
            // counts as long enough to switch sides.
            int minuteThreshold = 0;
            try {
                minuteThreshold = Integer.parseInt(minuteThresholdString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            lastFeedingTime = minutesSec;
            prevFeedingTime = minutesSec;
            // A side picked with the buttons since the last drawer close or feed start wins over
            // the computed suggestion.
            if (leftPressed) {
                currentBreast.setText(getString(R.string.left_string));
            } else if (rightPressed) {
                currentBreast.setText(getString(R.string.right_string));
            } else {
                // Switch sides when the last feed lasted at least the threshold, otherwise suggest
                // the same side again; e.g. threshold 5, last Left for 12 minutes gives Right,
                // Left for 3 minutes gives Left.
                if (rowData[1].equalsIgnoreCase(getString(R.string.left_string))) {
                    if (lastFeedingTime >= minuteThreshold) {
                        currentBreast.setText(getString(R.string.right_string));
                    } else {
                        currentBreast.setText(getString(R.string.left_string));
                    }
                } else if (rowData[1].equalsIgnoreCase(getString(R.string.right_string))) {
                    if (prevFeedingTime >= minuteThreshold) {
                        currentBreast.setText(getString(R.string.left_string));
                    } else {
                        currentBreast.setText(getString(R.string.right_string));
                    }
                } else {
                    // A stored side that matches neither string shows "-", which stops
                    // startBreastFeeding until a side is picked.
                    currentBreast.setText("-");
                }
            }
        } catch (NumberFormatException | CursorIndexOutOfBoundsException | SQLiteException e) {
            prevBreast.setText("-");
            prevTime.setText("-");
            otherBreast.setText("");
            otherDate.setText("");
            otherTime.setText("");
            prevDate.setText("-");
            prevDate.setText("-");
            currentBreast.setText("-");
        }
        // The chosen side, "-" included, is saved and every widget instance is sent an update
        // broadcast so the home-screen widget shows the same suggestion.
        saveToPreferences(getString(R.string.saved_breast), currentBreast.getText().toString());
        Intent intent = new Intent(this, WhichBreastWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                AppWidgetManager.getInstance(getApplication())
                        .getAppWidgetIds(new ComponentName(getApplication(), WhichBreastWidgetProvider.class)));
        sendBroadcast(intent);

    }

    @Override
    protected void onDestroy() {
        // Closes the helper obtained in onCreate before the activity goes away.
        mDbHelper.close();
        mainActivityRunning = false;
        super.onDestroy();
    }

    /**
     * Stores a feed on the current side at the present time with the default length, flags backup,
     * confirms with a snackbar and hides the main fragment, which onAnimationEnded and onResume
     * show again.
     */
    public void addDefaultEntry() {
        String time;
        // The setting is a minute count made into a duration string: "60" becomes 1:00:00, the
        // three-part form, and any other value N becomes N:00, e.g. 15 gives 15:00.
        if (defaultInstaRecordTime.equals("60")) {
            time = "1:00:00";
        } else {
            time = defaultInstaRecordTime + ":00";
        }
        db = mDbHelper.getReadableDatabase();
        // Uses the same format resource that convertStringToDate parses, so the row can be read
        // back by populateBreastfeed.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dbFormat = new SimpleDateFormat(getString(R.string.date_format));
        long current = new Date().getTime();
        Date currentDate = new Date(current);
        String date = dbFormat.format(currentDate);
        HistoryEntriesDbHelper.addEntry(this, db, date, currentBreast.getText().toString(), time);
        mBackupManager.dataChanged();
        db.close();
        Snackbar.make(findViewById(R.id.main_fragment_container), "Saved breastfeed on " + currentBreast.getText().toString().toUpperCase() + " " + getString(R.string.breast), Snackbar.LENGTH_LONG).setAnchorView(fab).show();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_right, R.anim.slide_in_up, R.anim.slide_out_right);
        transaction.hide(mFragmentMain);
        transaction.commit();
    }

    /**
     * Inserts 20 entries of 20:00, one per day for the 20 days before now, starting yesterday with
     * Left and alternating with Right.
     */
    public void addRandom() {
        db = mDbHelper.getReadableDatabase();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dbFormat = new SimpleDateFormat(getString(R.string.date_format));
        long current = new Date().getTime();
        Date currentDate;
        String date;
        for (int j = 0; j < 20; j++) {
            current -= 24 * 60 * 60 * 1000;
            currentDate = new Date(current);
            date = dbFormat.format(currentDate);
            if (j % 2 == 0) {
                HistoryEntriesDbHelper.addEntry(this, db, date, "Left", "20:00");
            } else {
                HistoryEntriesDbHelper.addEntry(this, db, date, "Right", "20:00");
            }
        }
        db.close();
    }

    /**
     * Inserts one Left entry dated now with a fixed duration string.
     */
    public void addSpecificValue() {
        db = mDbHelper.getReadableDatabase();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dbFormat = new SimpleDateFormat(getString(R.string.date_format));
        Date currentDate = new Date();
        HistoryEntriesDbHelper.addEntry(this, db, dbFormat.format(currentDate), "Left", "a20:00");
        db.close();
    }

    /**
     * Set when a side button changes the side, so populateBreastfeed keeps that pick instead of
     * recomputing; cleared on drawer close and when a feed starts.
     */
    boolean leftPressed = false;
    boolean rightPressed = false;

    /**
     * Needs currentBreast to hold exactly the left or right string. With the timer setting on it
     * opens the feeding screen once the FAB has hidden; with it off it saves an entry right away,
     * after a confirmation dialog unless skipping was ticked before.
     */
    public void startBreastFeeding(final View view) {
        if (!currentBreast.getText().toString().equals(getString(R.string.left_string)) && !currentBreast.getText().toString().equals(getString(R.string.right_string))) {
            Snackbar.make(findViewById(R.id.main_fragment_container), "Please select a breast before starting", Snackbar.LENGTH_SHORT).setAnchorView(fab).show();
        } else {
            leftPressed = false;
            rightPressed = false;
            if (useTime) {
                mainActivityRunning = false;
                final Intent intent = new Intent(view.getContext(), BreastFeedActivity.class);
                // Fills the extras: a session saved within 240 minutes is resumed, otherwise a new
                // one starts on the current side.
                checkFeedUpdateIntent(intent);
                if (fab != null) {
                    // The feeding screen is launched from the hide callback, so the FAB finishes
                    // its animation before the transition starts.
                    fab.hide(new ExtendedFloatingActionButton.OnChangedCallback() {
                        @Override
                        public void onHidden(ExtendedFloatingActionButton extendedFab) {
                            super.onHidden(extendedFab);
                            if (Build.VERSION.SDK_INT < 33) {
                                @SuppressLint("RestrictedApi") ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, null);
                                startActivity(intent, options.toBundle());
                            } else {
                                startActivity(intent);
                            }
                        }
                    });


                    if (stillBreastfeeding.getVisibility() != View.GONE) {
                        Animation shrink = AnimationUtils.loadAnimation(this, R.anim.still_feeding_scale_down);
                        shrink.start();
                        stillBreastfeeding.setVisibility(View.GONE);
                    }
                } else {
                    // Without a FAB the screen opens at once.
                    startActivity(intent);
                }
            } else {
                final MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(MainActivity.this);
                View checkBoxView = LayoutInflater.from(MainActivity.this).inflate(R.layout.checkbox, null);
                // The flag is stored as the literal "checked" or "NOT checked"; only "checked"
                // skips the dialog.
                String check = settings.getString("skipMessage", "NOT checked");
                dontShowAgain = checkBoxView.findViewById(R.id.skip);
                dialog.setView(checkBoxView);
                dialog.setTitle(R.string.instant_save_text);
                dialog.setPositiveButton(R.string.save_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String checkBoxResult = "NOT checked";
                        // Saving with the box ticked skips this dialog from then on; cancelling
                        // leaves the stored flag as it was.
                        if (dontShowAgain.isChecked()) {
                            checkBoxResult = "checked";
                        }
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("skipMessage", checkBoxResult);
                        editor.apply();

                        addDefaultEntry();
                    }
                });
                dialog.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.setNeutralButton(R.string.settings_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings button hides the main fragment and opens the settings
                        // screen, clearing the running flag first like the other exits.
                        mainActivityRunning = false;
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_in_left_delay, R.anim.slide_out_left,
                                R.anim.slide_in_left_delay, R.anim.slide_out_left);
                        transaction.hide(mFragmentMain);
                        transaction.commit();
                        Intent intent = new Intent(MainActivity.this, ActivityMyPreferences.class);
                        if (Build.VERSION.SDK_INT < 33) {
                            @SuppressLint("RestrictedApi") ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, null);
                            startActivity(intent, options.toBundle());
                        } else {
                            startActivity(intent);
                        }
                    }
                });
                if (!check.equals("checked")) {
                    dialog.show();
                } else {
                    addDefaultEntry();
                }
            }
        }
    }

    /**
     * Reads a session saved in preferences (side, timer base, start in milliseconds, pause time)
     * and reports whether it can be resumed: the side must be non-empty, both times non-zero and
     * the start at most 240 minutes ago. A given intent gets the saved session's extras or fresh
     * ones for the current side; null only tests.
     */
    private boolean checkFeedUpdateIntent(Intent in) {
        String calledActivity = "";
        calledActivity = getMyPreferences(getString(R.string.saved_intent_breast), calledActivity);

        long timerVal = 0;
        timerVal = getMyLongPreferences(this, getString(R.string.saved_intent_time), timerVal);

        long currentTime = 0;
        currentTime = getMyLongPreferences(this, getString(R.string.saved_intent_milli), currentTime);

        long calledPauseTime = 0;
        calledPauseTime = getMyLongPreferences(this, getString(R.string.saved_intent_pause), calledPauseTime);

        Date currentDate = Calendar.getInstance().getTime();

        // Minutes since the saved start, e.g. a start 3 h 10 min ago gives 190, still within 240;
        // with no saved start the time is 0 and the check below fails on that.
        long diff = TimeUnit.MILLISECONDS.toMinutes(currentDate.getTime() - currentTime);

        if (!calledActivity.equals("") && timerVal != 0 && currentTime != 0 && diff <= 240) {
            if (in != null) {
                in.putExtra(EXTRA_MESSAGE, calledActivity);
                in.putExtra(EXTRA_TIME, timerVal);
                in.putExtra(EXTRA_TIME_MILLI, currentTime);
                in.putExtra(PAUSE_TIME, calledPauseTime);
                // Marks the launch as a resume rather than a fresh start from this screen, which
                // sends "MainActivity" instead.
                in.putExtra(CALLED_ACTIVITY, "UNKNOWN");
                // CLEAR_TOP closes anything above an existing feeding screen in the task rather
                // than stacking a second one on top.
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return true;
        } else {
            if (in != null) {
                defaultValue = getString(R.string.left_string);
                getMyPreferences(getString(R.string.saved_breast), defaultValue);
                in.putExtra(EXTRA_MESSAGE, currentBreast.getText().toString());
                // The timer base uses elapsedRealtime, a clock that doesn't jump with wall-clock
                // changes, while the wall-clock start goes in EXTRA_TIME_MILLI.
                in.putExtra(EXTRA_TIME, SystemClock.elapsedRealtime());
                in.putExtra(EXTRA_TIME_MILLI, Calendar.getInstance().getTimeInMillis());
                in.putExtra(CALLED_ACTIVITY, "MainActivity");
            }
            return false;
        }
    }

    /**
     * Handles both side buttons by matching the button's label against the left and right strings,
     * ignoring case; tapping the side already shown changes nothing and leaves the pressed flags
     * as they were.
     */
    public void changeBreast(View view) {
        TextView buttonClicked = (TextView) view;

        if (!currentBreast.getText().toString().toUpperCase().equals(buttonClicked.getText().toString().toUpperCase())) {
            if (buttonClicked.getText().toString().equalsIgnoreCase(getString(R.string.left_string))) {
                currentBreast.setText(getString(R.string.left_string));
                leftPressed = true;
                rightPressed = false;
            } else if (buttonClicked.getText().toString().equalsIgnoreCase(getString(R.string.right_string))) {
                currentBreast.setText(getString(R.string.right_string));
                leftPressed = false;
                rightPressed = true;
            } else {
                currentBreast.setText("-");
                leftPressed = false;
                rightPressed = false;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private void createFeedShortcuts() {
        ShortcutManager shortcutManager = (ShortcutManager) ApiHelper.getSystemService(this, ShortcutManager.class);
        Intent shortcutStartLeft = new Intent(getApplicationContext(), BreastFeedActivity.class);
        shortcutStartLeft.setAction(Intent.ACTION_VIEW);
        Intent shortcutStartRight = new Intent(getApplicationContext(), BreastFeedActivity.class);
        shortcutStartRight.setAction(Intent.ACTION_VIEW);
        shortcutStartLeft.putExtra(MainActivity.EXTRA_MESSAGE, getString(R.string.left_string));
        shortcutStartLeft.putExtra(MainActivity.CALLED_ACTIVITY, "MainActivity");
        shortcutStartLeft.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutStartRight.putExtra(MainActivity.EXTRA_MESSAGE, getString(R.string.right_string));
        shortcutStartRight.putExtra(MainActivity.CALLED_ACTIVITY, "MainActivity");
        shortcutStartRight.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ShortcutInfo shortcutLeft = ApiHelper.createShortcutBuilder(this, "shortcutLeftFeed")
                .setIntent(shortcutStartLeft)
                .setShortLabel(getString(R.string.start_left_shortcut_short_label))
                .setLongLabel(getString(R.string.start_left_shortcut_long_label))
                .setDisabledMessage(getString(R.string.start_left_disabled_message))
                .setIcon(Icon.createWithResource(this, R.drawable.circle_icon_play_shortcut))
                .build();
        ShortcutInfo shortcutRight = ApiHelper.createShortcutBuilder(this, "shortcutRightFeed")
                .setIntent(shortcutStartRight)
                .setShortLabel(getString(R.string.start_right_shortcut_short_label))
                .setLongLabel(getString(R.string.start_right_shortcut_long_label))
                .setDisabledMessage(getString(R.string.start_right_disabled_message))
                .setIcon(Icon.createWithResource(this, R.drawable.circle_icon_play_shortcut))
                .build();
        shortcutManager.setDynamicShortcuts(Arrays.asList(shortcutLeft, shortcutRight));
    }

    @SuppressLint("SimpleDateFormat")
    public Date convertStringToDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
        Date parsed = new Date();
        try {
            parsed = sdf.parse(date);
        } catch (ParseException e) {
            Snackbar.make(findViewById(R.id.main_fragment_container), "Error: Unable to read date format", Snackbar.LENGTH_LONG).setAnchorView(fab).show();
        }
        return parsed;
    }

    /**
     * Splits a duration on ':', e.g. "20:00" gives 2 parts and "1:05:30" gives 3; callers choose
     * the reading by the part count.
     */
    public static String[] getMinutesSeconds(String time) {
        return time.split(":");
    }

    /**
     * Writes to the app's private preference file, not the default one used for settings; commit
     * writes synchronously, so the value is stored before populateBreastfeed sends its widget
     * broadcast, and backup is then flagged.
     */
    public void saveToPreferences(String chave, String valor) {
        SharedPreferences sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(chave, valor);
        editor.commit();
        mBackupManager.dataChanged();
    }

    /**
     * Reads from the same private file saveToPreferences writes, where checkFeedUpdateIntent also
     * finds the saved session.
     */
    public String getMyPreferences(String key, String value) {
        SharedPreferences sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return sharedPref.getString(key, value);
    }

    /**
     * Long-valued counterpart taking an explicit context; returns the given default when the key
     * is absent, e.g. 0 when no session was saved.
     */
    public long getMyLongPreferences(Context c, String key, long value) {
        SharedPreferences sharedPref = c.getSharedPreferences(c.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return sharedPref.getLong(key, value);
    }

    @Override
    public void onAnimationStarted(boolean active) {

    }

    @Override
    public void onAnimationEnded(boolean active) {
        if (!active && mainActivityRunning) {
            populateBreastfeed();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left_delay, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_left);
            transaction.show(mFragmentMain);
            transaction.commit();
        } else if (fab != null) {
            fab.setEnabled(true);
        }
    }

    @Override
    public void onAnimationRepeated(boolean active) {

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        // The picked item is read from the argument, as the checked item only changes after this
        // returns. Leaving home hides the FAB and the feeding card, and the actual navigation
        // happens in onDrawerClosed.
        if (item.getItemId() != R.id.nav_home) {
            if (fab != null) {
                fab.hide();
            }
            if (stillBreastfeeding.getVisibility() != View.GONE) {
                Animation shrink = AnimationUtils.loadAnimation(this, R.anim.still_feeding_scale_down);
                shrink.start();
                stillBreastfeeding.setVisibility(View.GONE);
            }
        }

        return true;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Settings from the action bar waits for the FAB to hide before launching; posting to the
        // handler runs this after the menu click has returned.
        if (id == R.id.action_settings) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (fab != null) {
                        fab.hide(new ExtendedFloatingActionButton.OnChangedCallback() {
                            @Override
                            public void onHidden(ExtendedFloatingActionButton extendedFab) {
                                super.onHidden(extendedFab);
                                super.onHidden(fab);
                                Intent intent = new Intent(MainActivity.this, ActivityMyPreferences.class);
                                if (Build.VERSION.SDK_INT < 33) {
                                    @SuppressLint("RestrictedApi") ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, null);
                                    startActivity(intent, options.toBundle());
                                } else {
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        Intent intent = new Intent(MainActivity.this, ActivityMyPreferences.class);
                        if (Build.VERSION.SDK_INT < 33) {
                            @SuppressLint("RestrictedApi") ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, null);
                            startActivity(intent, options.toBundle());
                        } else {
                            startActivity(intent);
                        }
                    }
                    // The still-feeding card is hidden on the way out; onResume shows it again
                    // while a session is still saved.
                    if (stillBreastfeeding.getVisibility() != View.GONE) {
                        Animation shrink = AnimationUtils.loadAnimation(MainActivity.this, R.anim.still_feeding_scale_down);
                        shrink.start();
                        stillBreastfeeding.setVisibility(View.GONE);
                    }
                }
            });
        }


        return super.onOptionsItemSelected(item);
    }
}
