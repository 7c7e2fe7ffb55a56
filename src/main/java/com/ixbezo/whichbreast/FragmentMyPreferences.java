/*
 * Shows the app's settings screen and keeps it in step with the stored values. onCreate loads the
 * XML, fills in three list summaries, wires up the erase-data dialog and puts the app version in a
 * title. onResume and onPause register and remove this fragment as the change listener, so
 * onSharedPreferenceChanged runs only while the screen is visible. Each change refreshes the
 * matching summary, applies the zoom switch to whichever of the three static stats charts exist,
 * and tells the backup manager that data changed. Each summary helper reads a stored value,
 * matches it against a resource value array, and writes back a default when nothing matches.
 */
package com.ixbezo.whichbreast;

import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;

public class FragmentMyPreferences extends PreferenceFragmentCompat
         implements SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Created in onCreate and used at the end of every preference change to request a backup pass.
     */
    BackupManager myBackupManager;
    /**
     * Takes no arguments because the fragment reads everything it needs from the default shared
     * preferences.
     */
    public static FragmentMyPreferences newInstance() {
        FragmentMyPreferences myFragment = new FragmentMyPreferences();

        return myFragment;
    }

    /**
     * The preference library calls this from within super.onCreate, so the screen exists before
     * the rest of onCreate runs.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Load the Preferences from the XML file

        setPreferencesFromResource(R.xml.my_preferences, rootKey);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first, because the preference screen is inflated here and the summary updates
        // and findPreference calls below depend on it.
        super.onCreate(savedInstanceState);
        myBackupManager = new BackupManager(getActivity());


        // These run before onResume registers the listener, so any default they write back does
        // not reach onSharedPreferenceChanged.
        updateInstantSummary();
        updateThresholdSummary();
        updateSessionTimeSummary();

        Preference erasePreference = findPreference(getString(R.string.erase_data_preference));
        erasePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Nothing is deleted until the user taps the positive button; the negative button
                // only closes the dialog.
                new MaterialAlertDialogBuilder(getActivity())
                        .setTitle("Erase all data?")
                        .setMessage("This will permanently remove all breastfeeding data, history and stats.")
                        .setPositiveButton("Erase", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                HistoryEntriesDbHelper mHistoryDbHelper = new HistoryEntriesDbHelper(getActivity());

                                SQLiteDatabase db = mHistoryDbHelper.getWritableDatabase();

                                // Drops the history table and, only when that succeeds, calls
                                // onCreate to build an empty one, so later reads still find the
                                // schema. The database is closed whichever branch runs.
                                if(mHistoryDbHelper.deleteTable(db)) {
                                    mHistoryDbHelper.onCreate(db);
                                    Toast.makeText(getActivity(), getString(R.string.delete_successful), Toast.LENGTH_LONG).show();

                                } else {
                                    Toast.makeText(getActivity(), "Error deleting history", Toast.LENGTH_LONG).show();
                                }

                                db.close();

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .show();


                return true;
            }
        });

        Preference versionPreference = findPreference(getString(R.string.version_preference));

        // Flag 0 asks only for basic package data, which includes versionName. If the lookup
        // fails, the title keeps its XML text.
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionPreference.setTitle(getString(R.string.title_version_preference) + " " + pInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets up a SharedPreference change listener
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the listener is live only while this screen is shown.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Removes the SharedPreference change listener
     */
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Listens for changes in SharedPreferences. Updates the matching preference summary,
     * applies the zoom setting to the stats charts, resets the skip message when the
     * insta switch changes, and notifies the backup manager.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys not listed here, such as "skipMessage" written by the first case, match no case but
        // still reach dataChanged below.
        switch (key) {
            case "key_insta_switch_preference":
                // Any change of the insta switch, on or off, stores "NOT checked" under
                // skipMessage. That write fires this listener again with the skipMessage key.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("skipMessage", "NOT checked");
                editor.apply();

                break;
            case "key_default_time_preference":
                updateInstantSummary();
                break;
            case "key_min_threshold_preference":
                updateThresholdSummary();
                break;
            case "key_zoom_switch_preference":
                // Each chart is a static field on its own fragment and is null until that fragment
                // builds it, so each chart is checked on its own. The viewport goes back to the
                // full range before zoom is set, so a chart left zoomed in does not stay stuck
                // there. A missing key reads as true.
                if (DailyStatsFragment.mLine != null) {
                    DailyStatsFragment.mLine.setCurrentViewport(DailyStatsFragment.mLine.getMaximumViewport());
                    DailyStatsFragment.mLine.setZoomEnabled(sharedPreferences.getBoolean(key, true));

                    // Horizontal zoom and horizontal container scrolling are set only when zoom
                    // ends up on; turning zoom off leaves those settings as they were.
                    if (DailyStatsFragment.mLine.isZoomEnabled()) {
                        DailyStatsFragment.mLine.setZoomType(ZoomType.HORIZONTAL);
                        DailyStatsFragment.mLine.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
                    }
                }

                if (MonthlyStatsFragment.mMonthlyChart != null) {
                    MonthlyStatsFragment.mMonthlyChart.setCurrentViewport(MonthlyStatsFragment.mMonthlyChart.getMaximumViewport());
                    MonthlyStatsFragment.mMonthlyChart.setZoomEnabled(sharedPreferences.getBoolean(key, true));

                    if (MonthlyStatsFragment.mMonthlyChart.isZoomEnabled()) {
                        MonthlyStatsFragment.mMonthlyChart.setZoomType(ZoomType.HORIZONTAL);
                        MonthlyStatsFragment.mMonthlyChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
                    }
                }

                if (WeeklyStatsFragment.mWeeklyChart != null) {
                    WeeklyStatsFragment.mWeeklyChart.setCurrentViewport(WeeklyStatsFragment.mWeeklyChart.getMaximumViewport());
                    WeeklyStatsFragment.mWeeklyChart.setZoomEnabled(sharedPreferences.getBoolean(key, true));

                    if (WeeklyStatsFragment.mWeeklyChart.isZoomEnabled()) {
                        WeeklyStatsFragment.mWeeklyChart.setZoomType(ZoomType.HORIZONTAL);
                        WeeklyStatsFragment.mWeeklyChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
                    }
                }

                break;
            case "key_last_threshold_preference":
                updateSessionTimeSummary();
                break;
        }

        // Runs for every key, including keys that the switch does not list.
        myBackupManager.dataChanged();
    }

    /**
     * Maps the stored default-time value to its display entry by index, so the entries and values
     * arrays must be in the same order and hold at least seven items. For example, a stored value
     * equal to values[2] shows entries[2].
     */
    private void updateInstantSummary() {
        String instantSummary;

        SharedPreferences mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        instantSummary = mDefaultSharedPreferences.getString(
                "key_default_time_preference",
                getString(R.string.default_time_default));


        Preference instantPreference = findPreference("key_default_time_preference");

        String[] values = getResources().getStringArray(R.array.default_time_values);
        String[] entries = getResources().getStringArray(R.array.default_time_entries);
        if (instantSummary.equals(values[0])) {
            instantPreference.setSummary(entries[0]);
        } else if (instantSummary.equals(values[1])) {
            instantPreference.setSummary(entries[1]);
        } else if (instantSummary.equals(values[2])) {
            instantPreference.setSummary(entries[2]);
        } else if (instantSummary.equals(values[3])) {
            instantPreference.setSummary(entries[3]);
        } else if (instantSummary.equals(values[4])) {
            instantPreference.setSummary(entries[4]);
        } else if (instantSummary.equals(values[5])) {
            instantPreference.setSummary(entries[5]);
        } else if (instantSummary.equals(values[6])) {
            // This branch shows fixed text rather than entries[6].
            instantPreference.setSummary("1 hour");
        } else {
            // An unknown stored value is replaced with values[3], so the next read matches the
            // fourth branch. When this runs from the listener, the write fires the listener again
            // for this key, and that second pass stops at values[3].
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("key_default_time_preference", values[3]);
            editor.apply();
            instantPreference.setSummary(getString(R.string.default_time_summary));
        }

    }

    /**
     * Uses the same scheme as the default-time summary but over five values, and values[0] shows
     * the no-minimum text instead of entries[0].
     */
    private void updateThresholdSummary() {
        String thresholdSummary;

        SharedPreferences mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        thresholdSummary = mDefaultSharedPreferences.getString(
                "key_min_threshold_preference",
                getString(R.string.min_threshold_default));


        Preference thresholdPreference = findPreference("key_min_threshold_preference");

        String[] values = getResources().getStringArray(R.array.min_threshold_values);
        String[] entries = getResources().getStringArray(R.array.min_threshold_entries);
        if (thresholdSummary.equals(values[0])) {
            thresholdPreference.setSummary(getString(R.string.no_min_duration_set));
        } else if (thresholdSummary.equals(values[1])) {
            thresholdPreference.setSummary(entries[1]);
        } else if (thresholdSummary.equals(values[2])) {
            thresholdPreference.setSummary(entries[2]);
        } else if (thresholdSummary.equals(values[3])) {
            thresholdPreference.setSummary(entries[3]);
        } else if (thresholdSummary.equals(values[4])) {
            thresholdPreference.setSummary(entries[4]);
        } else {
            // The repair writes values[0], so the next read matches the first branch.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("key_min_threshold_preference", values[0]);
            editor.apply();
            thresholdPreference.setSummary(getString(R.string.no_min_duration_set));
        }

    }


    /**
     * Uses the same scheme over six values. Entries 1 to 5 are placed in a longer sentence about
     * the last two feeds on the home screen, and values[0] shows the no-session text.
     */
    private void updateSessionTimeSummary() {
        String sessionTimeSummary;

        SharedPreferences mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sessionTimeSummary = mDefaultSharedPreferences.getString(
                "key_last_threshold_preference",
                getString(R.string.last_threshold_default));


        Preference sessionTimePreference = findPreference("key_last_threshold_preference");

        String[] values = getResources().getStringArray(R.array.last_threshold_values);
        String[] entries = getResources().getStringArray(R.array.last_threshold_entries);
        if (sessionTimeSummary.equals(values[0])) {
            sessionTimePreference.setSummary(getString(R.string.no_session_time_set));
        } else if (sessionTimeSummary.equals(values[1])) {
            sessionTimePreference.setSummary("Session time set to " + entries[1] + " - will show the last 2 breastfeeds within this time in the \"Last breastfeed\" section of the home screen");
        } else if (sessionTimeSummary.equals(values[2])) {
            sessionTimePreference.setSummary("Session time set to " + entries[2] + " - will show the last 2 breastfeeds within this time in the \"Last breastfeed\" section of the home screen");
        } else if (sessionTimeSummary.equals(values[3])) {
            sessionTimePreference.setSummary("Session time set to " + entries[3] + " - will show the last 2 breastfeeds within an hour in the \"Last breastfeed\" section of the home screen");
        } else if (sessionTimeSummary.equals(values[4])) {
            sessionTimePreference.setSummary("Session time set to " + entries[4] + " - will show the last 2 breastfeeds within this time in the \"Last breastfeed\" section of the home screen");
        } else if (sessionTimeSummary.equals(values[5])) {
            sessionTimePreference.setSummary("Session time set to " + entries[5] + " - will show the last 2 breastfeeds within this time in the \"Last breastfeed\" section of the home screen");
        } else {
            // As for the threshold preference, the repair stores values[0].
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("key_last_threshold_preference", values[0]);
            editor.apply();
            sessionTimePreference.setSummary(getString(R.string.no_session_time_set));
        }

    }

}
