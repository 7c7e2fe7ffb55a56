/*
 * Runs a timed breastfeeding session for one side and saves its length as a history entry.
 * onCreate reads the side, the start instants and an optional pause offset from the intent, then
 * either starts the Chronometer or restores it paused. pauseTimer switches between running and
 * paused by keeping the offset of the base from elapsedRealtime in timeWhenStopped. When the
 * activity leaves the screen, onPause can post a notification whose intent and the shared
 * preferences hold that state so the session can be rebuilt, and onResume cancels it. Saving goes
 * through saveAndUpdate, which writes the entry and clears the saved keys.
 */
package com.ixbezo.whichbreast;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.transition.Transition;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.transition.platform.MaterialSharedAxis;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BreastFeedActivity extends AppCompatActivity {

    /**
     * Intent extra key for the pause offset (chronometer base minus elapsedRealtime at the moment
     * of pausing, so zero or negative); 0 means the session was running.
     */
    private static final String PAUSE_TIME = "com.ixbezo.whichbreast.PAUSE_TIME";
    /**
     * Static, so it carries over to the next instance: when true, onResume shows the stop button
     * after 800 ms, otherwise after 200 ms. exitWithoutSave resets it to false.
     */
    private static boolean startAnimRun;
    public String formattedDate;
    /**
     * Chronometer base on the elapsedRealtime clock; the elapsed time shown is now minus this
     * value.
     */
    long startTime;
    /**
     * Wall-clock start of the feed, used only to build formattedDate for the saved entry.
     */
    long startTimeMillis;
    long pauseTime;
    Chronometer timer;
    String message;
    String switchMessage;
    FloatingActionButton stopButton;
    View windowView;
    HistoryEntriesDbHelper mDbHelper;
    Calendar mCalendar;
    SimpleDateFormat mDateFormat;
    BackupManager mBackupManager;
    /**
     * Read by onPause and by pauseTimer to decide which branch runs.
     */
    private boolean timerIsRunning = false;
    /**
     * Set to false once the user saves or discards, so onWindowFocusChanged no longer arms the
     * notification.
     */
    private boolean activityActive = true;
    /**
     * Pause offset captured by pauseTimer, e.g. base 1000 and now 61000 gives -60000, meaning one
     * minute had elapsed when paused.
     */
    long timeWhenStopped = 0;
    String elapsedTime;
    NotificationManager mNotificationManager;
    final int mID = 1;
    /**
     * Armed when the window gains focus; onPause posts the notification only while this is true
     * and then clears it.
     */
    boolean createNotification = false;
    int screenHeight = 0;
    private final long zeroLong = 0;
    private NavigationView mNavigationView;
    /**
     * Registered as a field initializer so the launcher exists before the activity is started,
     * which registerForActivityResult requires; the callback only logs the outcome.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    Log.i("Permissions: ", "GRANTED");

                } else {
                    Log.i("Permissions: ", "DENIED");

                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Shared-axis window transitions are set only below API 33; the status and navigation bar
        // backgrounds are excluded so they do not slide.
        if (Build.VERSION.SDK_INT < 33) {
            MaterialSharedAxis materialSharedAxis = new MaterialSharedAxis(MaterialSharedAxis.X, true);
            materialSharedAxis.excludeTarget(android.R.id.statusBarBackground, true);
            materialSharedAxis.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setEnterTransition(materialSharedAxis);
            getWindow().setReenterTransition(materialSharedAxis);
            getWindow().setReturnTransition(materialSharedAxis);
            getWindow().setExitTransition(materialSharedAxis);
        }


        // The enter transition stays on hold until onResume calls startPostponedEnterTransition.
        postponeEnterTransition();
//Listen for Enter transitions ending
        if (Build.VERSION.SDK_INT < 33) {
            // When the enter transition finishes, startAnimRun is set, which makes a later
            // onResume use the longer 800 ms button delay.
            getWindow().getEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    if (activityActive && stopButton != null) {
                        startAnimRun = true;
                    }

                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
        } else {
            if (activityActive && stopButton != null) {
                startAnimRun = true;
            }

        }

        setContentView(R.layout.activity_breastfeeding_drawer);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT < 23) {
            getWindow().setStatusBarColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorPrimary, Color.BLACK));
        }

        if (Build.VERSION.SDK_INT < 27) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }

        //initialise variables
        mBackupManager = new BackupManager(this);
        Intent intent = getIntent();
        message = intent.getStringExtra("com.ixbezo.whichbreast.MESSAGE");

        // Without a TIME extra the base is the current instant, so the chronometer starts at 0:00.
        startTime = intent.getLongExtra("com.ixbezo.whichbreast.TIME", SystemClock.elapsedRealtime());
        startTimeMillis = intent.getLongExtra("com.ixbezo.whichbreast.MILLI", Calendar.getInstance().getTimeInMillis());
        long currentTime = System.currentTimeMillis();

        // A base later than now, such as one saved before the device restarted (elapsedRealtime
        // counts from boot), is clamped to now so the timer never shows a negative time.
        if (startTime > SystemClock.elapsedRealtime()) {
            startTime = SystemClock.elapsedRealtime();
        }

        // Any side text other than left or right, compared ignoring case, falls back to left.
        if (!message.equalsIgnoreCase(getString(R.string.left_string))
                && !message.equalsIgnoreCase(getString(R.string.right_string))) {
            message = getString(R.string.left_string);
        }
        // switchMessage is the opposite side and becomes the side of the next session when the
        // user switches.
        if (message.equals(getString(R.string.left_string))) {
            switchMessage = getString(R.string.right_string);
        } else {
            switchMessage = getString(R.string.left_string);
        }

        mDbHelper = new HistoryEntriesDbHelper(this);
        mCalendar = Calendar.getInstance();
        mDateFormat = new SimpleDateFormat(getString(R.string.date_format));
        // Built once from the start instant, so every entry this instance saves carries the date
        // the feed began.
        formattedDate = mDateFormat.format(new java.util.Date(startTimeMillis));

        TextView currentBreast = findViewById(R.id.current_breast);
        final MaterialButton pauseButton = findViewById(R.id.pause_button);
        MaterialButton changeBreastsButton = findViewById(R.id.change_breasts);
        stopButton = findViewById(R.id.fab);
        // Kept hidden here; onResume shows it after a delay.
        stopButton.hide();

        MaterialButton timerCircleButton = findViewById(R.id.timer_circle_button);
        currentBreast.setText(message + " " + getString(R.string.breast));

        // A non-zero offset restores a paused session. With an offset of -90000 the base becomes
        // 90 s before now, and timerIsRunning is set so that pauseTimer takes its running branch
        // and freezes the display at 1:30, capturing timeWhenStopped again.
        pauseTime = intent.getLongExtra(PAUSE_TIME, 0);
        if (pauseTime != 0) {
            timerIsRunning = true;
            startTime = SystemClock.elapsedRealtime() + pauseTime;
            // Persists the recomputed base so the stored time matches the restored display.
            saveLongToPreferences(getString(R.string.saved_intent_time), startTime);
            timer = findViewById(R.id.chronometer);
            timer.setBase(startTime);
            pauseTimer(pauseButton);
        } else {
            startTimer();
        }
//Clean up notification parameters
        resetSavedIntents();

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseTimer(view);

            }
        });

        // Tapping the timer circle acts like the pause button; the pause button itself is passed
        // because pauseTimer casts its argument to MaterialButton to swap the icon.
        timerCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseTimer(pauseButton);
            }
        });

        changeBreastsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                MaterialAlertDialogBuilder breastsSwitch = new MaterialAlertDialogBuilder(BreastFeedActivity.this);

                LayoutInflater inflater = LayoutInflater.from(BreastFeedActivity.this);
                View dialogView = inflater.inflate(R.layout.material_dialogue_content, null);

                TextView contentText = dialogView.findViewById(R.id.material_content);
                // The duration is read when the dialog opens, so Save stores this snapshot rather
                // than the time at which the button is tapped.
                elapsedTime = timer.getText().toString();

                // Splits the chronometer text into minutes and seconds; the singular unit strings
                // are used when either value is exactly 1.
                int[] times = getMinutes(elapsedTime);
                String minutes = getString(R.string.minutes_short);
                String seconds = getString(R.string.seconds_short);

                //Check for 1 minute
                if (times[0] == 1) {
                    minutes = getString(R.string.minute_short);
                }
                //Check for 1 second
                if (times[1] == 1) {
                    seconds = getString(R.string.second_short);
                }
                contentText.setText("Save feed on " + message.toUpperCase() + " " + getString(R.string.breast) + "\n"
                        + times[0] + " " + minutes + ", " + times[1] + " " + seconds + "\n\n" + getString(R.string.save_and_switch));
                breastsSwitch.setTitle(R.string.switch_breasts_text);
                breastsSwitch.setIcon(null);
                breastsSwitch.setView(dialogView);

                breastsSwitch.setPositiveButton(R.string.save_and_switch_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Saves the current side's entry. The next session's side comes from
                        // switchMessage, not from the message field that saveAndUpdate flips.
                        saveAndUpdate(elapsedTime);
//Refresh the current screen


                        Intent switchBreastFeedIntent = new Intent(BreastFeedActivity.this, BreastFeedActivity.class);
                        // The new instance receives the other side and the current instants, so
                        // its timer starts from 0:00.
                        switchBreastFeedIntent.putExtra("com.ixbezo.whichbreast.MESSAGE", switchMessage);
                        switchBreastFeedIntent.putExtra("com.ixbezo.whichbreast.TIME", SystemClock.elapsedRealtime());
                        switchBreastFeedIntent.putExtra("com.ixbezo.whichbreast.MILLI", Calendar.getInstance().getTimeInMillis());
                        switchBreastFeedIntent.putExtra("com.ixbezo.whichbreast.CALLEDACTIVITY", "BreastFeedActivity");
                        // Cleared before this instance leaves, so its onPause posts no
                        // notification for the finished side.
                        createNotification = false;

                        if (Build.VERSION.SDK_INT < 33) {
                            ActivityOptions options =
                                    ActivityOptions.makeSceneTransitionAnimation(BreastFeedActivity.this, null);
                            startActivity(switchBreastFeedIntent, options.toBundle());
                        } else
                            startActivity(switchBreastFeedIntent);

                        // Finishes this instance once the replacement has been started, leaving
                        // only the new session.
                        finishAfterTransition();
                    }
                });

                breastsSwitch.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                breastsSwitch.show();
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndReturn(v);
            }


        });

    }

    @Override
    protected void onPause() {

        super.onPause();

        if (createNotification) {


            // Set the info for the views that show in the notification panel.
            Notification.Builder mNotifyBuilder =
                    new Notification.Builder(this)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                    R.mipmap.ic_launcher_foreground))
                            .setSmallIcon(R.drawable.ic_play_arrow_black_24dp)
                            .setContentTitle("Breastfeeding...")
                            .setContentText(message + " " + getString(R.string.breast));

            if (Build.VERSION.SDK_INT >= 26) {
                mNotifyBuilder.setChannelId(getString(R.string.channel_id));
            } else {
                mNotifyBuilder.setPriority(Notification.PRIORITY_LOW);
            }

            // Reuses the launching intent and rewrites its extras with the current base and start
            // millis, so tapping the notification relaunches with the same session; the same
            // values also go to preferences.
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            saveToPreferences(getString(R.string.saved_intent_breast), message);
            saveLongToPreferences(getString(R.string.saved_intent_time), startTime);
            saveLongToPreferences(getString(R.string.saved_intent_milli), startTimeMillis);

            intent.putExtra("com.ixbezo.whichbreast.TIME", startTime);
            intent.putExtra("com.ixbezo.whichbreast.MILLI", startTimeMillis);

            if (timerIsRunning) {

                mNotifyBuilder.setUsesChronometer(true);
                // Converts the chronometer base to wall-clock time: now plus (base minus
                // elapsedRealtime). A base 60 s in the past gives a time 60 s ago, so the
                // notification counts up from 1:00.
                mNotifyBuilder.setWhen(System.currentTimeMillis() + timer.getBase() - SystemClock.elapsedRealtime());
                saveLongToPreferences(getString(R.string.saved_intent_pause), zeroLong);
                intent.putExtra(PAUSE_TIME, zeroLong);

            } else {
                // A paused session stores its pause offset instead of a running clock and shows a
                // pause icon.
                intent.putExtra(PAUSE_TIME, timeWhenStopped);
                saveLongToPreferences(getString(R.string.saved_intent_pause), timeWhenStopped);
                mNotifyBuilder.setSmallIcon(R.drawable.ic_pause_white_36dp);
            }


            // The parent stack is included so Back from the relaunched screen reaches its parent.
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the latest extras are
            // the ones delivered.
            PendingIntent pending = TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(intent)
                    .getPendingIntent(0,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mNotifyBuilder.setContentIntent(pending);

            // Set the content for Notification
            mNotifyBuilder.setAutoCancel(true);

            // Get an instance of the NotificationManager service
            mNotificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);

            // The fixed id means each post replaces the previous notification, and onResume
            // cancels the same id.
            mNotificationManager.notify(mID, mNotifyBuilder.build());

            // Allows one notification per loss of focus; onWindowFocusChanged arms it again.
            createNotification = false;

        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stored as the reference that onConfigurationChanged compares against.
        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotificationManager != null) {
            // The session is on screen again, so the notification posted by onPause is removed.
            mNotificationManager.cancel(mID);
        }

        // Releases the enter transition postponed in onCreate.
        startPostponedEnterTransition();

        Handler handler = new Handler();
        final Runnable fabRunnable = new Runnable() {
            @Override
            public void run() {
                stopButton.show();
            }
        };

        // The first resume after a finish uses the short delay and then sets the flag, so later
        // resumes use 800 ms.
        if (startAnimRun) {
            handler.postDelayed(fabRunnable, 800);
        } else {
            handler.postDelayed(fabRunnable, 200);

            startAnimRun = true;
        }

        // On API 33 and above, posting notifications needs a runtime permission; it is requested
        // only when it is not granted and no rationale should be shown.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.i("Permissions: ", "GRANTED");
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                Log.i("Permissions: ", "DENIED RATIONALE");
            } else {
                // Ask for the permission; the registered callback logs the result.
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-arms the notification each time the window regains focus while the session is still
        // active.
        if (hasFocus && activityActive && !createNotification) {
            createNotification = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // A height greater than the last recorded one selects the larger 100 sp text, otherwise 80
        // sp; either way the new height becomes the reference for the next change.
        if (Resources.getSystem().getDisplayMetrics().heightPixels > screenHeight) {
            timer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 100f);
            screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        } else {
            timer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 80f);
            screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Switches the timer between running and paused; the view must be a MaterialButton because its
     * icon is changed.
     */
    private void pauseTimer(View view) {


        MaterialButton pauseButton = (MaterialButton) view;

        TextView timerText = findViewById(R.id.chronometer);

        if (timerIsRunning) {

            // Captures the offset of the base from now (e.g. base 1000, now 61000 gives -60000) so
            // resuming can rebuild the same elapsed time.
            timeWhenStopped = timer.getBase() - SystemClock.elapsedRealtime();

            timer.stop();

            timerIsRunning = false;


            pauseButton.setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_play_arrow_black_24dp));


            // Makes the frozen time blink by fading it out and back repeatedly until
            // clearAnimation runs on resume.
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(20);
            anim.setStartOffset(450);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            timerText.startAnimation(anim);

        } else {

            // Rebuilds the base from the stored offset, e.g. now 200000 with -60000 gives 140000,
            // so the display continues from 1:00.
            startTime = SystemClock.elapsedRealtime() + timeWhenStopped;

            timer.setBase(startTime);

            timer.start();

            timerIsRunning = true;

            pauseButton.setIcon(AppCompatResources.getDrawable(this, R.drawable.baseline_pause_24));

            timerText.clearAnimation();

            // Persists the new base so a saved session resumes from the right time.
            saveLongToPreferences(getString(R.string.saved_intent_time), startTime);

        }
    }

    /**
     * Clears the session flags so onPause posts nothing and the next instance uses the short
     * button delay, then waits for the button's hide animation before finishing.
     */
    private void exitWithoutSave() {
        activityActive = false;
        createNotification = false;
        startAnimRun = false;
        if (stopButton != null) {
            stopButton.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    finishAfterTransition();
                }
            });
        } else {
            finishAfterTransition();
        }
    }

    /**
     * Sets the base to startTime, so the display shows the time elapsed since then, and marks the
     * session as running.
     */
    public void startTimer() {

        timerIsRunning = true;
        timer = findViewById(R.id.chronometer);

        timer.setBase(startTime);
        timer.start();
    }

    /**
     * Parses chronometer text into {minutes, seconds}, folding hours into minutes: "12:34" gives
     * {12, 34} and "1:05:09" gives {65, 9}. Any other shape gives {0, 0}; on a parse error the
     * values parsed before the failure are kept and a snackbar is shown.
     */
    public int[] getMinutes(String mTime) {

        int[] returnTime = {0, 0};
        try {
            String[] mTimeArray = mTime.split(":");
            if (mTimeArray.length == 2) {
                returnTime[0] = Integer.parseInt(mTimeArray[0]);
                returnTime[1] = Integer.parseInt(mTimeArray[1]);
            } else if (mTimeArray.length == 3) {
                returnTime[0] = ((Integer.parseInt(mTimeArray[0]) * 60) + Integer.parseInt(mTimeArray[1]));
                returnTime[1] = Integer.parseInt(mTimeArray[2]);
            }

        } catch (NumberFormatException e) {
            Snackbar.make(windowView, "Error converting time", Snackbar.LENGTH_SHORT)
                    .setAnchorView(stopButton)
                    .show();
        }

        return returnTime;

    }

    /**
     * Shows a confirmation dialog with the duration read now; Save stops and stores the session,
     * Cancel leaves the timer running.
     */
    public void saveAndReturn(View view) {
        //Get the time elapsed in the chronometer
        elapsedTime = timer.getText().toString();
        int[] times = getMinutes(elapsedTime);
        String minutes = "minutes";
        String seconds = "seconds";

        //Check for 1 minute
        if (times[0] == 1) {
            minutes = "minute";
        }
        //Check for 1 second
        if (times[1] == 1) {
            seconds = "second";
        }

        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.material_dialogue_content, null);

        TextView contentText = dialogView.findViewById(R.id.material_content);
        contentText.setText("Your breastfeed on the " + message.toLowerCase() + " breast was " + times[0] + " " + minutes + " " + times[1] + " " + seconds);
        alert.setView(dialogView);
        alert.setTitle("Save breastfeed");
        alert.setIcon(null);

        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The flags are cleared before the save and the finish so that the following
                // onPause posts no notification.
                activityActive = false;
                timer.stop();
                timerIsRunning = false;
                createNotification = false;
                saveAndUpdate(elapsedTime);
                exitWithoutSave();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        alert.show();
    }

    public void saveAndUpdate(String elapsedTime) {
        // The entry and toast use the breast just fed; the field moves on to the other one
        String message = this.message;
        // A side that is neither left nor right leaves the field as "-".
        if (message.equals(getString(R.string.left_string))) {
            this.message = getString(R.string.right_string);
        } else if (this.message.equals(getString(R.string.right_string))) {
            this.message = getString(R.string.left_string);
        } else {
            this.message = "-";
        }

        // A writable database is opened for each save and closed after the entry is added.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        HistoryEntriesDbHelper.addEntry(this, db, formattedDate, message, elapsedTime);

        mBackupManager.dataChanged();
        db.close();

        Toast.makeText(this, "Saved breastfeed on " + message.toUpperCase() + " breast", Toast.LENGTH_LONG).show();

        // Clears the stored session so no finished feed is restored from preferences.
        resetSavedIntents();
    }

    /**
     * Blanks the side and zeroes the start, millis and pause keys; a zero pause value is the same
     * marker used for a running session.
     */
    private void resetSavedIntents() {
        saveToPreferences(getString(R.string.saved_intent_breast), "");
        saveLongToPreferences(getString(R.string.saved_intent_time), 0L);
        saveLongToPreferences(getString(R.string.saved_intent_milli), 0L);
        saveLongToPreferences(getString(R.string.saved_intent_pause), 0L);
    }

    /**
     * commit writes synchronously before returning, and each write tells BackupManager the data
     * changed.
     */
    public void saveToPreferences(String key, String value) {
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();

        mBackupManager.dataChanged();
    }

    public void saveLongToPreferences(String key, long value) {
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, value);
        editor.commit();

        mBackupManager.dataChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Discarding asks for confirmation first and stores nothing.
        if (id == R.id.delete_entry) {

            MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);

            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.material_dialogue_content, null);

            TextView contentText = dialogView.findViewById(R.id.material_content);
            contentText.setText("Are you sure you want to discard this breastfeed?");

            AlertDialog.Builder alertBuilder = alert.setTitle("Cancel").setIcon(null).setView(dialogView).setPositiveButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // A discarded feed leaves no saved keys behind for the home screen to resume.
                    resetSavedIntents();
                    exitWithoutSave();
                }
            });
            alertBuilder.setNegativeButton("Keep going", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            alertBuilder.show();

        } else if (item.getItemId() == android.R.id.home) {
            // Up finishes without saving or clearing the flags, so if createNotification is armed,
            // onPause still posts the notification and stores the session.
            finishAfterTransition();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
