package com.ixbezo.whichbreast;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * FragmentHistoryOverall contains a RecyclerView with all history items.
 *
 */
public class FragmentHistoryOverall extends Fragment implements HistoryListCallback {

    private HistoryListCallback mCallback;
    /**
     * The host, kept after onDetach unlike mCallback, so a load still running when the screen
     * is left has a context to finish with.
     */
    private Context mContext;
    static BackupManager mBackupManager;
    public static final int NUM_ENTRIES = 30;

    long mNumRows = 0;
    HistoryEntriesDbHelper mDbHelper;
    HistoryListAdapter adapter;
    LinearLayoutManager mLayoutManager;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    List<HistoryInfo> mHistoryData;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentHistoryOverall() {
    }

    @SuppressWarnings("unused")
    public static FragmentHistoryOverall newInstance() {
        return new FragmentHistoryOverall();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_overall, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        mBackupManager = new BackupManager(getActivity());

        mDbHelper = HistoryEntriesDbHelper.getInstance(getActivity());

        recyclerView = view.findViewById(R.id.history_list_overall);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // Setup Floating Action Button
        final FloatingActionButton floatingActionButton = getActivity().findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
            }
        });

        floatingActionButton.hide();

        // OnScrollListener to show, hide and flip the fab
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // Check if at bottom of the list
                if (!recyclerView.canScrollVertically(1)) {
                    rotateFabUp(floatingActionButton);
                }
                // Check if at top of list. If so, hide the fab
                else if (mLayoutManager.findFirstVisibleItemPosition() == 0) {
                    rotateFabDown(floatingActionButton);
                    floatingActionButton.hide();
                } else if (dy > 0) {
                    if (floatingActionButton.getVisibility() != View.VISIBLE) {
                        floatingActionButton.show();
                        // The click target is set again so that a hidden button shown during a
                        // downward scroll jumps to the bottom. A button shown during an upward
                        // scroll jumps to the top instead.
                        floatingActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                scrollToBottom();
                            }
                        });
                    }
                    rotateFabDown(floatingActionButton);
                } else if (dy < 0) {
                    if (floatingActionButton.getVisibility() != View.VISIBLE) {
                        floatingActionButton.show();
                        floatingActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                scrollToTop();
                            }
                        });

                    }
                    rotateFabUp(floatingActionButton);
                }
            }
        });

        // Disable notifyItemxxx() change animations. Will still update the list so animations
        // won't appear to work
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Show progress while the history items load
        progressBar = view.findViewById(R.id.progress_bar_overall);
        progressBar.setVisibility(View.VISIBLE);

        mHistoryData = new ArrayList<>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // A failed count, such as a missing history table, is treated as an empty history.
        try {
            mNumRows = DatabaseUtils.queryNumEntries(db, "history");
        } catch (SQLiteException ex) {
            mNumRows = 0;
        }

        // Load the data in a separate thread
        ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // do something in the background
                getHistoryData(NUM_ENTRIES);

                // when you need to modify the UI, do so on the UI thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // do something after the task has been done
                        adapter = new HistoryListAdapter(mContext, mHistoryData, mNumRows);
                        adapter.setHistoryListCallback(FragmentHistoryOverall.this);
                        progressBar.setVisibility(View.GONE);

                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        });
        // The thread ends once the load is done.
        executor.shutdown();

        // Releases a postponed shared-element enter transition. It runs without waiting for the
        // background load, so the transition starts before the list is filled.
        getActivity().startPostponedEnterTransition();
    }

    public void rotateFabUp(FloatingActionButton floatingActionButton) {
        // The exact 0/180 comparison keeps the animation and listener swap from repeating on every
        // scroll event. While an animation is in progress the rotation matches neither value, so
        // calls made then are ignored.
        if (floatingActionButton.getRotation() == 0) {
            ViewCompat.animate(floatingActionButton)
                    .rotation(180)
                    .withLayer()
                    .setDuration(200)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToTop();
                }
            });
        }
    }

    public void rotateFabDown(FloatingActionButton floatingActionButton) {
        if (floatingActionButton.getRotation() == 180) {
            ViewCompat.animate(floatingActionButton)
                    .rotation(0)
                    .withLayer()
                    .setDuration(200)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToBottom();
                }
            });
        }
    }

    public void saveToPreferences(String whichKey, String whichValue) {
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(whichKey, whichValue);
        // apply() writes to disk asynchronously. The backup request below can therefore be made
        // before the write has finished.
        editor.apply();  // Does this in background and better. Commit is immediate

        // mBackupManager is static and is set in onViewCreated. Calling this method before any
        // view is created would dereference null.
        mBackupManager.dataChanged();
    }

    private void getHistoryData(int pNumEntries) {
        // Load the history DB and display into the RecyclerView

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        try {
            mNumRows = DatabaseUtils.queryNumEntries(db, "history");
        } catch (SQLiteException ex) {
            mNumRows = 0;
        }

        // Caps the number of loaded entries at the rows that exist. A history shorter than
        // pNumEntries therefore loads every row.
        long numEntries = 0;
        if (mNumRows < pNumEntries)
            numEntries = mNumRows;
        else
            numEntries = pNumEntries;

        int iconID = R.drawable.ic_home_grey600_24dp;
        String dateText;
        String[] temp;

        java.text.DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(mContext.getApplicationContext());
        Date d;

        String[] results;

        // Walks backwards from the newest row, assuming entry indices run from 1 to mNumRows. With
        // 100 rows and NUM_ENTRIES of 30 it reads indices 100 down to 71; with 12 rows it reads 12
        // down to 1; with 0 rows the loop does not run.
        for (int index = (int) mNumRows; index > mNumRows - numEntries; index--) {
            results = mDbHelper.getEntry(mContext, db, index);
            HistoryInfo info = new HistoryInfo();
            info.iconID = iconID;
            info.breastText = results[1] + " " + mContext.getString(R.string.breast);

            d = GenerateColumnChartAsync.convertStringToDate(mContext, results[0]);

            // The age is truncated to whole hours and to minutes within the hour. A 95-minute-old
            // entry gives hours 1 and minutes 35. An entry stamped in the future gives a negative
            // difference, so it falls through to the full date branch.
            long dateDiffInMillis = System.currentTimeMillis() - d.getTime();
            int hours = (int)(dateDiffInMillis / (1000 * 60 * 60));
            int minutes = (int)(dateDiffInMillis / (1000 * 60)) % 60;

            // If this was less than an hour ago
            if (hours == 0) {
                if (minutes < 5) dateText = "Just now";
                else dateText = android.text.format.DateFormat.getTimeFormat(mContext).format(d) + " (" + minutes + " " + mContext.getString(R.string.minutes_short) + " " + mContext.getString(R.string.ago_text) + ")";
            }
            // If it was between 1-10 hours ago
            else if (hours > 0 && hours < 10){
                dateText = android.text.format.DateFormat.getTimeFormat(mContext).format(d) + " (" + hours + " " + mContext.getString(R.string.hours_short) + ", " + minutes + " " + mContext.getString(R.string.minutes_short) + " " + mContext.getString(R.string.ago_text) + ")";
            }
            else {
                dateText = df.format(d) + ", " + tf.format(d);
            }
            info.dateText = dateText;

            // The minutes are stored as a time and so need to be parsed
            temp = results[2].split(":");
            try {
                if (temp.length == 2) { // min:sec
                    info.minuteText = Integer.parseInt(temp[0]) + " min";
                } else if (temp.length == 3) { // hr:min:sec
                    info.minuteText = (Integer.parseInt(temp[0]) * 60) + Integer.parseInt(temp[1]) + " min";
                }
            } catch (NumberFormatException ex) {
                // Values that are not whole numbers are shown as stored, marked with *
                info.minuteText = temp[0] + "min *";
            }

            mHistoryData.add(info);
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Throws if the host does not implement HistoryListCallback, which fails fast at
            // attach time rather than at the first item click.
            mCallback = (HistoryListCallback)context;
            mContext = context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement HistoryListCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onHistoryListItemSelected(int position, View sharedElement, boolean isLongClick) {
        // Clicks that arrive after onDetach are dropped instead of being forwarded to a detached
        // host.
        if (mCallback != null) {
            mCallback.onHistoryListItemSelected(position, sharedElement, isLongClick);
        }
    }

    @Override
    public void onEndItemSelected(int position) {
        try {
            // mNumRows is passed as the entry limit, so this request loads every remaining row.
            new loadHistoryData().loadHistoryDataTask((int)mNumRows);
        } catch (Exception ex) {
            Log.i("ActivityHistory", "Error while loading history");
        }
    }

    public void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    public void scrollToBottom() {
        // Scrolls to the position equal to the list size, one past the last data item. This
        // assumes the adapter shows an extra trailing item.
        recyclerView.smoothScrollToPosition(mHistoryData.size());
    }

    private class loadHistoryData {

        /**
         * Called on the main thread when the end item is selected, so the progress bar shows
         * before the background work starts.
         */
        public loadHistoryData() {
            progressBar.setVisibility(View.VISIBLE);
        }

        protected void loadHistoryDataTask(int pNumEntries) {
            
            ExecutorService executor = Executors.newSingleThreadExecutor();
            final Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // do something in the background
                    // Load the history DB and display into the RecyclerView
                    List<HistoryInfo> items = new ArrayList<>();
                    SQLiteDatabase db = mDbHelper.getReadableDatabase();
                    try {
                        mNumRows = DatabaseUtils.queryNumEntries(db, "history");
                    } catch (SQLiteException ex) {
                        mNumRows = 0;
                    }

                    long numEntries = 0;
                    if (mNumRows < pNumEntries)
                        numEntries = mNumRows;
                    else
                        numEntries = pNumEntries;

                    int iconID = R.drawable.ic_home_grey600_24dp;
                    String dateText;
                    String[] temp;

                    java.text.DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
                    java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(mContext.getApplicationContext());
                    Date d;

                    String[] results;

                    // Skip the entries already in the list
                    for (int index = (int) mNumRows - mHistoryData.size(); index > mNumRows - numEntries; index--) {
                        results = mDbHelper.getEntry(mContext, db, index);
                        HistoryInfo info = new HistoryInfo();
                        info.iconID = iconID;
                        info.breastText = results[1] + " " + mContext.getString(R.string.breast);

                        d = GenerateColumnChartAsync.convertStringToDate(mContext, results[0]);
                        // Entries past the first batch are always older, so they are shown only as
                        // a full date and time, without the relative form.
                        dateText = df.format(d) + ", " + tf.format(d);

                        info.dateText = dateText;

                        // The minutes are stored as a time and so need to be parsed
                        temp = results[2].split(":");
                        try {
                            if (temp.length == 2) { // min:sec
                                info.minuteText = Integer.parseInt(temp[0]) + " min";
                            } else if (temp.length == 3) { // hr:min:sec
                                // Adds the hours times 60 to the minutes before the string is
                                // appended. "2:05:00" becomes 125 min.
                                info.minuteText = (Integer.parseInt(temp[0]) * 60) + Integer.parseInt(temp[1]) + " min";
                            }
                        } catch (NumberFormatException ex) {
                            // Values that are not whole numbers are shown as stored, marked with *
                            info.minuteText = temp[0] + "min *";
                        }

                        items.add(info);
                    }

                    // when you need to modify the UI, do so on the UI thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The list is the same instance the adapter holds, so it is extended
                            // here on the UI thread, right before the adapter is told.
                            mHistoryData.addAll(items);
                            // do something after the task has been done
                            progressBar.setVisibility(View.GONE);
                            // The new items follow the rows already listed, before the end row.
                            adapter.notifyItemRangeInserted(mHistoryData.size() - items.size(), items.size());
                            String msg = mHistoryData.size() + " " + mContext.getString(R.string.total_feeds_text);
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
            // The thread ends once the load is done.
            executor.shutdown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
