/*
 * Lists feeding history per day. A worker thread walks the history table from the newest row back,
 * groups rows by calendar day into left, right and total counts, and turns each day into a row
 * labelled with a weekday, Today or Yesterday. Results are appended to mHistoryData on the main
 * thread. That step either builds a new adapter or, when HistoryDailyListAdapter.mExpanded is set,
 * inserts the days after the first START_DAYS. The host's floating button is reused as a
 * scroll-to-top or scroll-to-bottom control that turns as the list scrolls, and the host must
 * implement HistoryListCallback to receive item selections.
 */
package com.ixbezo.whichbreast;

import android.app.backup.BackupManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentHistoryDaily extends Fragment implements HistoryListCallback {
    /**
     * Per-day counts, newest day first; replaced at the start of each load and read by the
     * main-thread step that follows it.
     */
    private static List<LeftRightData> mLeftRightData;
    SQLiteDatabase mDb;
    HistoryEntriesDbHelper mDbHelper;
    BackupManager mBackupManager;
    LinearLayoutManager mLayoutManager;
    RecyclerView recyclerView;
    HistoryDailyListAdapter adapter;
    List<HistoryInfo> mHistoryData;
    ProgressBar progressBar;
    SimpleDateFormat mSimpleDateFormat;
    /**
     * Row count of the history table from the latest load; onEndItemSelected uses it as the day
     * limit for the full load.
     */
    private long mNumRows = 0;
    DateFormat dateFormat = DateFormat.getDateInstance();
    private HistoryListCallback mCallback;
    /**
     * The host, kept after onDetach unlike mCallback, so a load still running when the screen
     * is left has a context to finish with.
     */
    private Context mContext;
    /**
     * Days gathered by the first load and shown before the list is expanded.
     */
    final static int START_DAYS = 20;
    getDailyHistoryData asyncTask;

    public static FragmentHistoryDaily newInstance() {
        return new FragmentHistoryDaily();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_daily, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Lets a postponed enter transition run now that the view exists.
        requireActivity().startPostponedEnterTransition();

        mBackupManager = new BackupManager(getActivity());

        mDbHelper = HistoryEntriesDbHelper.getInstance(getActivity());
        mDb = mDbHelper.getReadableDatabase();

        recyclerView = view.findViewById(R.id.history_list_daily);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        FloatingActionButton floatingActionButton = getActivity().findViewById(R.id.fab);
        // Only one branch runs per scroll event. The bottom test comes first, so a list that
        // cannot scroll down while item 0 is visible is handled as being at the bottom.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!recyclerView.canScrollVertically(1)) {
                    // bottom reached
                    rotateFabUp(floatingActionButton);
                } else if (mLayoutManager.findFirstVisibleItemPosition() == 0) {
                    // top reached (must come before scrolling up)
                    rotateFabDown(floatingActionButton);
                    floatingActionButton.hide();
                } else {
                    // In the middle of the list, scrolling down offers a jump to the bottom and
                    // scrolling up a jump to the top. The click listener is bound only when the
                    // button becomes visible, and the rotate helpers rebind it when they turn the
                    // button.
                    if (dy > 0) {
                        if (floatingActionButton.getVisibility() != View.VISIBLE) {
                            floatingActionButton.show();
                            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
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
                                public void onClick(View view) {
                                    scrollToTop();
                                }
                            });
                        }
                        rotateFabUp(floatingActionButton);
                    }
                }
            }
        });

        // Both lists start empty, and the adapter built from them is replaced when the first load
        // finishes.
        mHistoryData = new ArrayList<>();
        mLeftRightData = new ArrayList<>();

        // Set an empty adapter
        adapter = new HistoryDailyListAdapter(getActivity(), mHistoryData, mLeftRightData.size());

        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        // Must exist before the load starts, because the worker parses stored dates with it.
        mSimpleDateFormat = new SimpleDateFormat(getString(R.string.date_format));

        // Start first data load
        updateDailyList();
    }

    /**
     * Acts only when the button sits at 0 degrees, so repeated scroll events do not restart the
     * animation. It turns the button to 180 degrees over 200 ms and makes a tap scroll to the top.
     */
    public void rotateFabUp(FloatingActionButton button) {
        if (button.getRotation() == 0.0f) {
            ViewCompat.animate(button).rotation(180f)
                    .withLayer()
                    .setDuration(200L)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scrollToTop();
                }
            });
        }
    }

    /**
     * Mirror of rotateFabUp: it acts only from 180 degrees back to 0, after which a tap scrolls to
     * the bottom.
     */
    public void rotateFabDown(FloatingActionButton button) {
        if (button.getRotation() == 180.0f) {
            ViewCompat.animate(button).rotation(0f)
                    .withLayer()
                    .setDuration(200L)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scrollToBottom();
                }
            });
        }
    }

    /**
     * Starts the first load, limited to START_DAYS days; if starting it throws, a toast is shown
     * instead.
     */
    public void updateDailyList() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            asyncTask = new getDailyHistoryData();
            asyncTask.loadHistoryDataTask(START_DAYS);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getActivity(), "Error while loading daily history", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement HistoryListCallback fails attachment with a
            // ClassCastException carrying a clearer message.
            mCallback = (HistoryListCallback) context;
            mContext = context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement HistoryListCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The expanded flag is static, so it is cleared here to make the next visit start with the
        // collapsed load.
        HistoryDailyListAdapter.mExpanded = false;
        mCallback = null;
    }

    public void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    public void scrollToBottom() {
        // Targets the position equal to the number of history rows, one past the last of them.
        recyclerView.smoothScrollToPosition(mHistoryData.size());
    }


    @Override
    public void onHistoryListItemSelected(int index, View view, boolean load) {
        // Selections are dropped while detached, since mCallback is null then.
        if (mCallback != null) {
            mCallback.onHistoryListItemSelected(index, view, load);
        }
    }

    /**
     * Loads again with the table's row count as the day limit. Every day needs at least one row,
     * so this limit gathers all days. Failures are only logged.
     */
    @Override
    public void onEndItemSelected(int position) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            asyncTask = new getDailyHistoryData();
            asyncTask.loadHistoryDataTask((int) mNumRows);
        } catch (Exception e) {
            Log.i("ActivityHistory", "Error while loading history");
        }
    }

    class getDailyHistoryData {
        /**
         * Each load gets its own single-thread executor. The shutdown after execute lets the
         * queued task finish and then frees the thread.
         */
        protected void loadHistoryDataTask(final int numEntriesDaily) {
            // Run a task in a background thread
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    // Runs on a different thread and saves results in "data"

                    List<HistoryInfo> data = new ArrayList<>();
                    String leftText, rightText, leftRightText;
                    // Rebuilt on every load, so the expanded load recounts the first START_DAYS
                    // days too and only skips them when making rows.
                    mLeftRightData = new ArrayList<LeftRightData>();
                    findNumsPerDay(numEntriesDaily);

                    int iconID, start, end;
                    iconID = R.drawable.ic_home_grey600_24dp;

                    // Determine the final item to use in the loop
                    start = 0;
                    // Example: with 35 days found, the collapsed load makes rows for days 0 to 19,
                    // and an expanded load makes rows 20 to 34, 15 in all.
                    end = Math.min(START_DAYS, mLeftRightData.size());

                    // If expand button was pressed, show all items
                    if (HistoryDailyListAdapter.mExpanded) {
                        // Skip items already shown
                        start = START_DAYS;
                        // Show all remaining items
                        end = mLeftRightData.size();
                    }

                    // Add rows for any leftovers in the history entry database
                    for (int i = start; i < end; i++) {
                        HistoryInfo historyInfo = new HistoryInfo();
                        historyInfo.iconID = iconID;
                        // The total counts only feeds matched as left or right.
                        historyInfo.extraInt = mLeftRightData.get(i).total + "";

                        // added breast text
                        leftText = mLeftRightData.get(i).left + " " + mContext.getString(R.string.left_breast_text);
                        rightText = mLeftRightData.get(i).right + " " + mContext.getString(R.string.right_breast_text);
                        leftRightText = leftText + ", " + rightText;
                        // The counts text is stored in dateText, and the day label built below
                        // goes into breastText.
                        historyInfo.dateText = leftRightText;

                        // Added date text
                        // Parse to right localized form

                        // Set format to default locale medium date format
                        Date date;
                        java.text.DateFormat dateFormat2 = android.text.format.DateFormat.getMediumDateFormat(mContext.getApplicationContext());
                        // The stored day string is parsed with the device's medium date format; on
                        // failure the current time is used and a toast is shown.
                        date = convertStringToDate(mContext, mLeftRightData.get(i).day, dateFormat2);
                        // Short weekday name in the default locale, for example "Mon".
                        String date1 = new SimpleDateFormat("EEE").format(date);

                        // Calculate relative date text
                        long dateMillis = date.getTime();
                        long now = System.currentTimeMillis();
                        // Only the words Today and Yesterday are looked for in this text. Any
                        // other result keeps the weekday and appends the medium date.
                        CharSequence relativeDate = DateUtils.getRelativeDateTimeString(mContext, dateMillis, DateUtils.DAY_IN_MILLIS, 2 * DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE);

                        // Either set to relative date or weekday with date
                        if (relativeDate.toString().contains("Today")) {
                            date1 = "Today";
                        } else if (relativeDate.toString().contains("Yesterday")) {
                            date1 = "Yesterday";
                        } else {
                            date1 += ", " + dateFormat2.format(date);
                        }

                        historyInfo.breastText = date1;

                        data.add(historyInfo);
                    }

                    // UI Thread work here
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter reads this list, so it is extended on the UI thread.
                            mHistoryData.addAll(data);
                            progressBar.setVisibility(View.GONE);
                            // Collapsed loads replace the adapter and pass it the number of days
                            // found; the expanded load keeps the adapter and only announces the
                            // new rows.
                            if (!HistoryDailyListAdapter.mExpanded) {
                                // Create new adapter
                                adapter = new HistoryDailyListAdapter(mContext, mHistoryData, mLeftRightData.size());
                                adapter.setHistoryListCallback(FragmentHistoryDaily.this);
                                recyclerView.setAdapter(adapter);
                            } else {
                                // The rows appended after the collapsed list start at position
                                // START_DAYS, before the end row.
                                adapter.notifyItemRangeInserted(START_DAYS, mHistoryData.size() - START_DAYS);
                                // Reports the total number of day rows now listed.
                                String toastString = mHistoryData.size() + " " + mContext.getString(R.string.total_days_text);

                                Toast toast = Toast.makeText(mContext, toastString, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    });
                }
            });
            // The thread ends once the load is done.
            executor.shutdown();
        }

        /**
         * Fills mLeftRightData by asking getEntry for indexes from mNumRows down to 1; entry[0] is
         * the stored date and entry[1] the breast text. Consecutive rows that format to the same
         * day are counted together. A new day closes the current item with its total and opens
         * another. The walk stops once numEntriesDaily days are closed.
         */
        private void findNumsPerDay(int numEntriesDaily) {
            Date currentDate, dayOne;
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            try {
                // A failing count query is treated as an empty history, which leaves the list
                // empty.
                mNumRows = DatabaseUtils.queryNumEntries(db, "history");
            } catch (SQLiteException se) {
                mNumRows = 0;
            }
            if (mNumRows > 0) {
                // LeftRightData object to save left, right, total
                LeftRightData mItem = new LeftRightData();
                // The newest row gives the starting day, so the first comparison in the loop
                // always matches.
                String[] entry = mDbHelper.getEntry(mContext, db, (int) mNumRows);

                dayOne = convertStringToDate(mContext, entry[0], mSimpleDateFormat);
                mItem.day = dateFormat.format(dayOne);
                mItem.left = 0;
                mItem.right = 0;

                int i = (int) mNumRows;
                for (; i > 0; i--) {
                    if (mLeftRightData.size() < numEntriesDaily) {
                        String entry2[] = mDbHelper.getEntry(mContext, db, i);
                        currentDate = convertStringToDate(mContext, entry2[0], mSimpleDateFormat);
                        // Rows are compared by their formatted day, so different times on one date
                        // group together. A breast text containing neither label adds to neither
                        // side.
                        if (dateFormat.format(currentDate).equals(dateFormat.format(dayOne))) {
                            if (entry2[1].contains(mContext.getString(R.string.left_string))) {
                                mItem.left++;
                            } else if (entry2[1].contains(mContext.getString(R.string.right_string))) {
                                mItem.right++;
                            }
                        } else {
                            mItem.total = mItem.left + mItem.right;
                            mLeftRightData.add(mItem);
                            mItem = new LeftRightData();

                            mItem.day = dateFormat.format(currentDate);
                            if (entry2[1].contains(mContext.getString(R.string.left_string))) {
                                mItem.left++;
                            } else if (entry2[1].contains(mContext.getString(R.string.right_string))) {
                                mItem.right++;
                            }
                        }
                        // Example: rows 1-2 on day A and rows 3-5 on day B, with mNumRows 5. Rows
                        // 5, 4 and 3 count toward B. Row 2 closes B with total 3 and opens A, row
                        // 1 adds to A, and the walk ends at i 0.
                        dayOne = currentDate;
                    } else {
                        break;
                    }
                }
                // The open day is added after the walk. A full load adds it only when every row
                // was read, and the first load always adds it. In the example A is added, giving B
                // then A, newest first.
                if (i == 0 && numEntriesDaily > START_DAYS) {
                    mItem.total = mItem.left + mItem.right;
                    mLeftRightData.add(mItem);
                } else if (i >= 0 && numEntriesDaily == START_DAYS) {
                    mItem.total = mItem.left + mItem.right;
                    mLeftRightData.add(mItem);
                }
            }
        }

        /**
         * Parses a date with the given format and returns the current time when the text cannot be
         * parsed.
         */
        public Date convertStringToDate(Context context, String date, java.text.DateFormat dateFormat) {
            Date parsedDate = new Date();

            try {
                parsedDate = dateFormat.parse(date);
            } catch (ParseException e) {
                // Loads run on a worker thread, which has no looper for a toast, so it is shown
                // from the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(context, "Error: Unable to read date format", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
            }
            return parsedDate;
        }
    }
}
