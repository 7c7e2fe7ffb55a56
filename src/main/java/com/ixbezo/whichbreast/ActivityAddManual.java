/*
 * Lets the user record a feed by hand by picking the breast, date, time and duration, each held in
 * a field and shown as button text. Saving first shows a confirmation dialog built from the button
 * texts. performSave then takes the year, month and day of mDate and the hour and minute of mTime,
 * formats them with the app's date format and writes the entry through
 * HistoryEntriesDbHelper.addEntry. A navigation drawer moves to other activities once it has
 * finished closing, based on its checked item. Below Android 13 a shared-axis transition and a
 * back callback are also installed.
 */
package com.ixbezo.whichbreast;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.transition.platform.MaterialSharedAxis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ActivityAddManual extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, FragmentNumberPicker.NumberListener {
    private DrawerLayout drawer;
    /**
     * Its checked item is read in onDrawerClosed to choose where to go, and it is reset to nav_add
     * in onResume.
     */
    private NavigationView mNavigationView;
    /**
     * Opened for writing in performSave and addMultipleEntriesForTesting; performSave closes it
     * after its insert.
     */
    private SQLiteDatabase mDb;
    private HistoryEntriesDbHelper mDbHelper;
    /**
     * Notified only after an insert reports success.
     */
    private BackupManager myBackupManager;
    private MaterialButton whichBreastPicker;
    private MaterialButton datePickerButton;
    private MaterialButton timePickerButton;
    private MaterialButton durationPickerButton;
    private MaterialButton saveButton;
    /**
     * Used only to read the current time for the time button's first label.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Display format for the date button only; stored timestamps use the R.string.date_format
     * pattern instead.
     */
    private SimpleDateFormat formattedDate = new SimpleDateFormat("EEEE, dd MMM yyyy");
    private SimpleDateFormat formattedTime = new SimpleDateFormat("HH:mm");
    /**
     * Both start at creation time. performSave reads only the calendar day of mDate and only the
     * hour and minute of mTime, so each picker can change one without disturbing the other.
     */
    private Date mDate = new Date();
    private Date mTime = new Date();
    /**
     * Also the picker's starting value, and it is stored with ":00" appended, so 20 is saved as
     * "20:00".
     */
    private int mDuration = 20; // default duration of manual entries, in minutes
    /**
     * Holds the localized left or right string exactly as stored. switchBreast keeps it in step
     * with the picker button's text.
     */
    private String mBreast;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the shared axis transition is only applied below Android 13
        if (Build.VERSION.SDK_INT < 33) {
            MaterialSharedAxis materialSharedAxis = new MaterialSharedAxis(MaterialSharedAxis.X, true);
            // exclude the status bar and nav bar from the transition
            materialSharedAxis.excludeTarget(android.R.id.statusBarBackground, true);
            materialSharedAxis.excludeTarget(android.R.id.navigationBarBackground, true);
            // add the material shared axis transition to the activity
            getWindow().setEnterTransition(materialSharedAxis);
            getWindow().setReenterTransition(materialSharedAxis);
            getWindow().setReturnTransition(materialSharedAxis);
            getWindow().setExitTransition(materialSharedAxis);
        }
        // Held back until the views are set up; startPostponedEnterTransition at the end of
        // onCreate releases it.
        postponeEnterTransition();
        setContentView(R.layout.activity_add_manual_drawer);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT < 23) {
            // Falls back to black if the theme has no colorPrimary.
            getWindow().setStatusBarColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorPrimary, Color.BLACK));
        }
        if (Build.VERSION.SDK_INT < 27) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        drawer = findViewById(R.id.drawer_layout);
        // Navigation waits until the drawer has fully closed. onNavigationItemSelected only closes
        // the drawer, and the item checked by NavigationView is read here.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Choosing this screen again just closes the drawer.
                if (mNavigationView.getCheckedItem().getItemId() != R.id.nav_add) {
                    Intent mNavigationIntent = null;
                    if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_history) {
                        mNavigationIntent = new Intent(ActivityAddManual.this, ActivityHistory.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_home) {
                        mNavigationIntent = new Intent(ActivityAddManual.this, MainActivity.class);
                        // CLEAR_TOP with REORDER_TO_FRONT returns to an existing MainActivity.
                        // This activity then finishes, and the early return skips the shared
                        // launch code below.
                        mNavigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        if (Build.VERSION.SDK_INT < 33) {
                            // Null shared elements, so only the window transitions set in onCreate
                            // play.
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ActivityAddManual.this, null);
                            startActivity(mNavigationIntent, options.toBundle());
                        } else {
                            startActivity(mNavigationIntent);
                        }
                        finishAfterTransition();
                        return;
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_stats) {
                        mNavigationIntent = new Intent(ActivityAddManual.this, StatsActivity.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_growth) {
                        mNavigationIntent = new Intent(ActivityAddManual.this, ActivityGrowthCharts.class);
                    } else if (mNavigationView.getCheckedItem().getItemId() == R.id.nav_settings) {
                        mNavigationIntent = new Intent(ActivityAddManual.this, ActivityMyPreferences.class);
                    }
                    // The other screens are reused if already running. This activity stays in the
                    // back stack, which is why onResume re-checks nav_add.
                    mNavigationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    if (Build.VERSION.SDK_INT < 33) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ActivityAddManual.this, null);
                        startActivity(mNavigationIntent, options.toBundle());
                    } else {
                        startActivity(mNavigationIntent);
                    }
                    invalidateMenu();
                }
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        // Checked so that closing the drawer without a choice keeps the user here.
        mNavigationView.setCheckedItem(R.id.nav_add);

        myBackupManager = new BackupManager(this);
        mDbHelper = new HistoryEntriesDbHelper(this);

        MaterialButton breastIcon = findViewById(R.id.breast_icon);
        whichBreastPicker = findViewById(R.id.breast_picker_button);
        // set default breast value
        mBreast = getString(R.string.left_string);
        whichBreastPicker.setText(mBreast);
        // set the script for the breast picker - switches the text from left to right and vice versa
        breastIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchBreast(whichBreastPicker);
            }
        });
        whichBreastPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchBreast(whichBreastPicker);
            }
        });

        // set default time value for time picker button
        timePickerButton = findViewById(R.id.time_picker_button);
        // mTime also starts at the current time, so the label matches what would be saved.
        Date nu = calendar.getTime();
        timePickerButton.setText(formattedTime.format(nu));
        timePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker();
            }
        });

        // set default date for date picker button
        MaterialButton dateIcon = findViewById(R.id.date_icon);
        datePickerButton = findViewById(R.id.date_picker_button);
        Date currentDate = new Date();
        // mDate also starts now, so an untouched date saves today.
        datePickerButton.setText(formattedDate.format(currentDate));

        // set OnClickListeners for date picker
        dateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        datePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        // set OnClickListeners for duration button
        MaterialButton timeIcon = findViewById(R.id.time_icon);
        durationPickerButton = findViewById(R.id.duration_picker);
        timeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDurationPicker();
            }
        });
        durationPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDurationPicker();
            }
        });

        // set OnClickListener to save entries
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is written yet; only the dialog's positive button calls performSave.
                saveManualEntry(view);
            }
        });
        // Added only below Android 13. Back closes an open drawer first; otherwise
        // finishAfterTransition lets the exit transition play.
        if (Build.VERSION.SDK_INT < 33) {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    } else {
                        finishAfterTransition();
                    }
                }
            });
        }
        startPostponedEnterTransition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked because choosing another screen checked that item, and this activity may be
        // resumed from the back stack.
        mNavigationView.setCheckedItem(R.id.nav_add);
    }

    /**
     * Inserts 100 entries, alternating breast and duration; because the toggles run before the
     * first insert, the first entry is Right with 15:00.
     */
    public void addMultipleEntriesForTesting() {
        // this is for stress-testing the RecyclerView in ActivityHistory
        String mBreast = getString(R.string.left_string);
        Date mDate = new Date();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(mDate);
        SimpleDateFormat formattedDate = new SimpleDateFormat(getString(R.string.date_format));
        mDb = mDbHelper.getWritableDatabase();
        // this is for testing the UI with loads of feeds - each one is moved further back in time
        String mDuration = "20";
        for (int i = 0; i < 100; i++) {
            // The offsets add up. Entry i lies 0+1+…+i hours back: 0, 1, 3 and 6 hours for the
            // first four, and 4950 hours for the last.
            mCalendar.add(Calendar.HOUR, -i);
            Date addedFeedTime = mCalendar.getTime();
            String formattedAddedFeedTime = formattedDate.format(addedFeedTime);
            if (mBreast.equals(getString(R.string.left_string))) {
                mBreast = getString(R.string.right_string);
            } else {
                mBreast = getString(R.string.left_string);
            }
            if (mDuration.equals("20")) {
                mDuration = "15";
            } else {
                mDuration = "20";
            }
            HistoryEntriesDbHelper.addEntry(this, mDb, formattedAddedFeedTime, mBreast, mDuration.concat(":00"));
        }
    }

    public void saveManualEntry(View view) {
        // The dialog shows the button labels, while performSave stores the fields behind them.
        String youHaveFed = whichBreastPicker.getText().toString();
        String today = datePickerButton.getText().toString();
        String currentHour = timePickerButton.getText().toString();
        String howLong = durationPickerButton.getText().toString();

        MaterialAlertDialogBuilder dialogue = new MaterialAlertDialogBuilder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogueBinder = inflater.inflate(R.layout.material_dialogue_content, null);
        TextView content = dialogueBinder.findViewById(R.id.material_content);

        dialogue.setView(dialogueBinder);
        dialogue.setTitle("Save entry");
        dialogue.setIcon(null);
        // Three lines, for example "Left breast", then the date label with ", 14:30", then the
        // duration label.
        content.setText(youHaveFed + " " + getString(R.string.breast) + "\n" + today + ", " + currentHour + "\n" + howLong);
        dialogue.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                performSave();
            }
        });
        // Cancel only dismisses; no entry is written.
        dialogue.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialogue.show();
    }

    /**
     * Called only from the dialog's Save button. It writes one entry and closes the activity
     * whether or not the insert succeeded.
     */
    public void performSave() {
        SimpleDateFormat formattedDate = new SimpleDateFormat(getString(R.string.date_format));
        // concatenate the date and time into one time-stamp
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(mDate);
        Calendar calTime = Calendar.getInstance();
        calTime.setTime(mTime);

        // set() with five values leaves seconds and milliseconds at the current time. If mDate is
        // 09:12 on the picked day and mTime is 14:30 on the day it was chosen, the stamp is the
        // picked day at 14:30.
        Calendar calStamp = Calendar.getInstance();
        calStamp.set(calDate.get(Calendar.YEAR), calDate.get(Calendar.MONTH), calDate.get(Calendar.DAY_OF_MONTH),
                calTime.get(Calendar.HOUR_OF_DAY), calTime.get(Calendar.MINUTE));
        Date mCurrentTime = calStamp.getTime();
        String mTimeStamp = formattedDate.format(mCurrentTime);

        mDb = mDbHelper.getWritableDatabase();
        // A result above zero counts as success. The duration is stored as minutes plus ":00", for
        // example 15 becomes "15:00".
        long change = HistoryEntriesDbHelper.addEntry(this, mDb, mTimeStamp, mBreast, mDuration + ":00");

        // Tell the backup manager that data has changed.
        if (change > 0) {
            myBackupManager.dataChanged();
            Toast.makeText(this, "Entry added successfully", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Failed to add entry", Toast.LENGTH_SHORT).show();
        }
        // Closed before finishing, on success and on failure alike.
        mDb.close();
        finishAfterTransition();
    }

    private void showDurationPicker() {
        // The fragment reports back through setMyDuration, starting from the current duration.
        FragmentNumberPicker numberPicker = FragmentNumberPicker.newInstance(this, mDuration);
        numberPicker.show(getSupportFragmentManager(), "numberPicker");
    }

    private void showDatePicker() {
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        // Opens on today each time, not on the last chosen day.
        builder.setSelection(MaterialDatePicker.todayInUtcMilliseconds());
        MaterialDatePicker picker = builder.build();
        picker.addOnPositiveButtonClickListener((MaterialPickerOnPositiveButtonClickListener<Long>) selection -> {
            try {
                Calendar calendarFeedDate = Calendar.getInstance();
                // The picker returns midnight UTC of the chosen day, so its year, month and day are
                // read in UTC and set in the device's time zone. Only the year, month and day are
                // used later, in performSave.
                Calendar pickedDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                pickedDay.setTimeInMillis(selection);
                // Example: on a device at UTC-5, day D is returned as 00:00 UTC, which is 19:00 on
                // D-1 locally. Reading it in UTC still gives D.
                calendarFeedDate.set(pickedDay.get(Calendar.YEAR), pickedDay.get(Calendar.MONTH), pickedDay.get(Calendar.DAY_OF_MONTH));
                Date mFeedDate = calendarFeedDate.getTime();
                setMyDate(mFeedDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        picker.addOnCancelListener(dialog -> dialog.dismiss());
        picker.show(getSupportFragmentManager(), "datePicker");
    }

    private void showTimePicker() {
        MaterialTimePicker.Builder builder = new MaterialTimePicker.Builder();
        // Opens at the current time each time. This calendar keeps today's date, but only its hour
        // and minute are used later.
        Calendar calendarFeedTime = Calendar.getInstance();
        builder.setHour(calendarFeedTime.get(Calendar.HOUR_OF_DAY));
        builder.setMinute(calendarFeedTime.get(Calendar.MINUTE));
        MaterialTimePicker picker = builder.build();
        picker.addOnPositiveButtonClickListener(view -> {
            calendarFeedTime.set(Calendar.HOUR_OF_DAY, picker.getHour());
            calendarFeedTime.set(Calendar.MINUTE, picker.getMinute());
            Date mFeedTime = calendarFeedTime.getTime();
            setMyTime(mFeedTime);
        });

        picker.show(getSupportFragmentManager(), "timePicker");
    }

    private void switchBreast(TextView breastPickerTV) {
        // Any label other than the left string, right or not, becomes left.
        if (breastPickerTV.getText().toString().equals(getString(R.string.left_string))) {
            breastPickerTV.setText(getString(R.string.right_string));
            mBreast = getString(R.string.right_string);
        } else {
            breastPickerTV.setText(getString(R.string.left_string));
            mBreast = getString(R.string.left_string);
        }
    }

    /**
     * Sets the stored date and the button label together, so the two cannot drift apart.
     */
    public void setMyDate(Date editDate) {
        mDate = editDate;
        datePickerButton.setText(formattedDate.format(editDate));
    }

    public void setMyTime(Date editTime) {
        mTime = editTime;
        timePickerButton.setText(formattedTime.format(editTime));
    }

    @Override
    public void setMyDuration(int duration) {
        // The NumberListener callback. For example, 25 shows "25 mins" and is later stored as
        // "25:00".
        mDuration = duration;
        durationPickerButton.setText(duration + " mins");
    }

    /**
     * Parses with the stored-timestamp pattern. On a parse error it shows a toast and returns the
     * current time, from the Date created before parsing.
     */
    public Date convertStringToDate(String dateString) {
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_format));
        Date date = new Date();
        try {
            date = format.parse(dateString);
        } catch (ParseException pe) {
            Toast.makeText(this, "Error: Unable to read date format", Toast.LENGTH_SHORT).show();
        }
        return date;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning true lets the item show as checked; the move itself happens in onDrawerClosed.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
