/*
 * Runs one breastfeed. When its view is created, it shows the breast taken from
 * MainActivity.messageMain, turns the activity's floating button into a stop icon, stamps the
 * start time and starts a chronometer. Stopping goes through the static saveAndReturn, which
 * pauses the timer and asks whether to save. Saving writes a history row, flips the stored breast
 * to the other side and records the new row ID in shared preferences. The breast, timer, start
 * time and database helper live in static fields, so saveAndReturn and saveAndUpdate work only
 * after onViewCreated has set them.
 */
package com.ixbezo.whichbreast;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FragmentBreastfeed extends Fragment {
    public static final String TAG = "FragmentBreastfeed";
    public static final String EXTRA_BREAST_MESSAGE = "com.ixbezo.myfirstapp.EXTRA_BREAST_MESSAGE";
    /**
     * Breast label for the running feed; after a save it holds the breast for the next feed
     * instead.
     */
    private static String message;
    private static Chronometer timer;
    private static Context mContext;
    /**
     * Chronometer text captured at stop, kept so the Save listener reads the value shown when the
     * dialog opened.
     */
    private static String elapsedTime;
    public static String formattedDate;
    Calendar mCalendar;
    SimpleDateFormat mDateFormat;
    static HistoryEntriesDbHelper mDbHelper;

    public FragmentBreastfeed() {
    }

    public static FragmentBreastfeed newInstance() {
        return new FragmentBreastfeed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        message = MainActivity.messageMain;

        TextView breastView = view.findViewById(R.id.current_breast);
        // message must be non-null here, since toUpperCase is called on it.
        breastView.setText("Feeding on " + message.toUpperCase() + " breast");

        ((ImageButton) getActivity().findViewById(R.id.fab)).setImageResource(R.drawable.ic_stop_white_36dp);

        // Setup database
        mDbHelper = new HistoryEntriesDbHelper(getActivity());

        // Setup date format for database
        mCalendar = Calendar.getInstance();
        mDateFormat = new SimpleDateFormat(getString(R.string.date_format));
        // Captured once when the view is created, so the saved entry carries the time the feed
        // began, not the time it was stopped.
        formattedDate = mDateFormat.format(mCalendar.getTime());

        // Setup chronometer
        startTimer(view);
    }

    public void startTimer(View view) {
        timer = view.findViewById(R.id.chronometer);
        timer.start();
    }

    /**
     * Turns chronometer text into whole minutes and drops the seconds. Any other number of fields
     * gives 0, and a field that fails to parse gives 0 after a toast.
     */
    public static int getMinutes(Context context, String chronometerText) {
        int minutes = 0;
        try {
            String[] hms = chronometerText.split(":");
            if (hms.length == 2) {
                minutes = Integer.parseInt(hms[0]);
            } else if (hms.length == 3) {
                // Example: "1:05:30" yields 1 * 60 + 5 = 65, while "12:40" takes the two-field
                // branch above and yields 12.
                minutes = Integer.parseInt(hms[0]) * 60 + Integer.parseInt(hms[1]);
            }
        } catch (NumberFormatException nfe) {
            Toast toast = Toast.makeText(context, "Error converting time", Toast.LENGTH_SHORT);
            toast.show();
        }
        return minutes;
    }

    /**
     * Static, so it can be called without a fragment reference. It stops the chronometer display
     * and shows a dialog with the rounded-down minutes. Save hands the captured text to
     * saveAndUpdate, while Cancel or dismissal restarts the timer. Chronometer.stop leaves its
     * base unchanged, so after a restart the shown time still counts from the original start.
     */
    public static void saveAndReturn(Context context, View view) {
        mContext = context;
        // stop timer
        timer.stop();

        // get elapsedTime
        elapsedTime = timer.getText().toString();
        int minutes = getMinutes(mContext, elapsedTime);

        String minutesText = "minutes";
        // Singular wording only for exactly 1, so a feed under a minute reads "0 minutes".
        if (minutes == 1) {
            minutesText = "minute";
        }

        // create dialog prompt
        new AlertDialog.Builder(context)
                .setTitle("Save breastfeed")
                .setIcon(null)
                .setMessage("Your breastfeed on the " + message.toLowerCase() + " breast was " + minutes + " " + minutesText)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // put data in database
                        saveAndUpdate(mContext, elapsedTime);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // continue feeding
                        timer.start();
                    }
                })
                // Dismissing with back or outside the dialog continues feeding, as Cancel does.
                .setOnCancelListener(dialog -> timer.start())
                .show();
    }

    /**
     * Records the finished feed and swaps the breast: left becomes right, right becomes left, and
     * anything else becomes "-". The swapped value goes to shared preferences. The new row uses
     * the breast just fed, the start time and the chronometer text.
     */
    public static void saveAndUpdate(Context context, String elapsedTime) {
        // breast of the feed that just ended
        String currentBreast = message;

        // change breast for next switch
        if (currentBreast.equals(context.getString(R.string.left_string))) {
            message = context.getString(R.string.right_string);
        } else if (message.equals(context.getString(R.string.right_string))) {
            message = context.getString(R.string.left_string);
        } else {
            // default
            message = "-";
        }

        // save to shared preferences
        saveToPreferences(context, context.getString(R.string.saved_breast), message);

        // save to database
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The row is written before its ID is stored, because the ID comes from addEntry; it is
        // saved as a string, and the database is closed only afterward.
        long rowID = HistoryEntriesDbHelper.addEntry(context, db, formattedDate, currentBreast, elapsedTime);
        saveToPreferences(context, context.getString(R.string.saved_ID), "" + rowID);
        db.close();

        // show confirmation to user
        Toast toast = Toast.makeText(context, "Saved breastfeed on " + currentBreast.toUpperCase() + " breast", Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Writes one string to the app's private preference file with commit, which returns only after
     * the write, and then tells the backup service that data changed.
     */
    public static void saveToPreferences(Context context, String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putString(key, value);
        sharedPrefEditor.commit();

        // Backup data after any changes
        BackupManager.dataChanged(context.getPackageName());
    }

}
