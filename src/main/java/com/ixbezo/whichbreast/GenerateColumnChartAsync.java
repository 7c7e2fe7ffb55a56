/*
 * Builds a column chart of per-day left and right minutes, and turns history database rows into
 * those per-day totals. getLeftRightData reads rows by id through HistoryEntriesDbHelper, parses
 * each row's date with convertStringToDate and its duration with getLeftRightMinutes, and merges
 * neighbouring rows whose formatted dates match. createColumnChart takes such a list, builds the
 * columns, axes and theme colours on a worker thread, then posts the finished ColumnChartData to
 * the main thread, where the view gets its data, zoom mode and viewport. The columnChartView and
 * enableZoom fields are written on the worker and read later in the main-thread runnable.
 */
package com.ixbezo.whichbreast;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

public class GenerateColumnChartAsync {

    /**
     * Holds the view from the latest createColumnChart call; it is set on the worker thread and
     * only touched for drawing inside the main-thread runnable.
     */
    ColumnChartView columnChartView;

    /**
     * Re-read from preferences on every build, defaulting to true when the key is missing, so the
     * initial false only lasts until the first build runs.
     */
    boolean enableZoom = false;

    /**
     * Returns at once; the chart appears later, when the posted main-thread step runs. The context
     * is used on the worker thread for preference and theme lookups, and dataArray order sets the
     * left-to-right column order.
     */
    public void createColumnChart(final Context context, final List<LeftRightData> dataArray, final ColumnChartView aColumnChartView, final String xAxisName) {
        // A new single-thread executor is created on every call, so each chart build runs on its
        // own worker thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Bound to the main looper so that all view changes happen on the UI thread, not on the
        // executor's thread.
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                columnChartView = aColumnChartView;

                List<Column> columns = new ArrayList<Column>();

                int numColumns = dataArray.size();

                boolean hasAxes = true;
                boolean hasLabels;

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                // When on, every column shows its value labels; when off, labels appear only for
                // the selected column (see setHasLabelsOnlyForSelected below).
                hasLabels = sharedPrefs.getBoolean("key_labels_switch_preference", true);
                enableZoom = sharedPrefs.getBoolean("key_zoom_switch_preference", true);

                // Largest single left or right value over all days, used only to size the Y-axis
                // label width.
                float maxTotal = 0;
                for (int i = 0; i < numColumns; ++i) {
                    List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
                    LeftRightData data = dataArray.get(i);
                    int rightColorID = 1;
                    TypedValue typedValue = new TypedValue();
                    // Theme colours are resolved again for every column even though the result is
                    // the same each time: the attribute's resourceId is turned into an ARGB int by
                    // ContextCompat.getColor, and the initial value of 1 is always overwritten.
                    context.getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimaryContainer, typedValue, true);
                    int color = typedValue.resourceId;
                    rightColorID = ContextCompat.getColor(context, color);

                    int leftColorID = 1;
                    context.getTheme().resolveAttribute(com.google.android.material.R.attr.colorSecondaryContainer, typedValue, true);
                    color = typedValue.resourceId;
                    leftColorID = ContextCompat.getColor(context, color);

                    // Each column holds exactly two subcolumns in a fixed order, left value first
                    // and right value second.
                    values.add(new SubcolumnValue(data.left, leftColorID));
                    values.add(new SubcolumnValue(data.right, rightColorID));

                    if (data.left > maxTotal) {
                        maxTotal = data.left;
                    }
                    if (data.right > maxTotal) {
                        maxTotal = data.right;
                    }

                    Column column = new Column(values);
                    column.setHasLabels(hasLabels);
                    column.setHasLabelsOnlyForSelected(!hasLabels);

                    columns.add(column);
                }

                ColumnChartData chartData = new ColumnChartData(columns);

                TypedValue typedValue = new TypedValue();
                context.getTheme().resolveAttribute(com.google.android.material.R.attr.colorOnSurface, typedValue, true);
                int theme_id = typedValue.resourceId;
                int color = ContextCompat.getColor(context, theme_id);

                Axis axisX = new Axis();

                Axis axisY = new Axis().setHasLines(true);
                // hasAxes is a local constant set to true, so this block always runs.
                if (hasAxes) {
                    List<AxisValue> axisValues = new ArrayList<AxisValue>();
                    for (int i = 0; i < dataArray.size(); i++) {
                        // X positions are the list indices 0..n-1, each labelled with that entry's
                        // day string, so labels line up with the columns built above.
                        AxisValue axisValue = new AxisValue(i);
                        axisValue.setLabel(dataArray.get(i).day);
                        axisValues.add(axisValue);
                    }

                    axisX.setValues(axisValues);

                    // The match ignores case but includes the trailing space, so only "Monthly "
                    // gets width 8; a plain "Monthly" falls through to the width of 10.
                    if (xAxisName.equalsIgnoreCase("Monthly ")) {
                        axisX.setMaxLabelChars(8);       // XXX: hardcoded for the moment
                    } else if (xAxisName.equalsIgnoreCase("Weekly")) {
                        axisX.setMaxLabelChars(11);       // XXX: hardcoded for the moment
                    } else {
                        axisX.setMaxLabelChars(10);       // XXX: hardcoded for the moment
                    }

                    axisX.setTextColor(color);
                    axisY.setTextColor(color);

                    // Counts the digits of maxTotal, e.g. 125 gives floor(2.097 + 1) = 3. When
                    // maxTotal is 0, log10 gives negative infinity and the int cast gives
                    // Integer.MIN_VALUE, so the check below leaves the default label width.
                    int topLabel = (int) Math.floor(Math.log10(maxTotal) + 1);
                    if (topLabel > 0) {
                        axisY.setMaxLabelChars(topLabel);
                    }
                }

                List<AxisValue> yAxisValues = new ArrayList<AxisValue>();

                axisX.setName(xAxisName);
                axisY.setName("Minutes");

                chartData.setAxisXBottom(axisX);
                chartData.setAxisYLeft(axisY);

                // chartData is fully built before the post, so the main thread only applies it and
                // never shares it with the worker while it is still being filled.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        columnChartView.setColumnChartData(chartData);

                        columnChartView.setZoomEnabled(enableZoom);
                        if (enableZoom) {
                            columnChartView.setZoomType(ZoomType.HORIZONTAL);
                            columnChartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
                        }

                        // The copy is taken after setColumnChartData, because the view works out
                        // its maximum viewport from the data it has just received.
                        Viewport tempViewport = new Viewport(columnChartView.getMaximumViewport());

                        // Add ~7% to the Y axis
                        float chartTop = (float) (tempViewport.top * 1.07);

                        // Pins the bottom at 0 and raises the top, e.g. a top of 100 becomes 107,
                        // leaving room for the labels above the tallest column.
                        tempViewport.set(tempViewport.left, chartTop, tempViewport.right, 0);
                        columnChartView.setMaximumViewport(tempViewport);
                        // The current viewport is set equal to the enlarged maximum, so the chart
                        // opens fully zoomed out.
                        columnChartView.setCurrentViewportWithAnimation(tempViewport);

                    }
                });
            }
        });
        // The thread ends once the chart is built.
        executor.shutdown();
    }


    /**
     * Returns one LeftRightData per run of neighbouring rows whose dates format the same under df.
     * For example, rows dated D1 (left 10), D1 (left 5) and D2 (right 7) give D1 15/0 and D2 0/7.
     * A later repeat of D1 after D2 would start a new entry, because only neighbours are merged.
     * An empty or unreadable table gives an empty list.
     */
    public List<LeftRightData> getLeftRightData(Context context, DateFormat df) {
        HistoryEntriesDbHelper mDbHelper = HistoryEntriesDbHelper.getInstance(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        List<LeftRightData> dayMinutes = new ArrayList<LeftRightData>();
        // Running [left, right] minute totals for the current date group.
        int[] times = new int[]{0, 0};

        Date firstDate = new Date();

        long numEntries = -1;
        try {
            // Any SQLiteException, such as a missing table, is treated as zero rows and leads to
            // an empty result.
            numEntries = DatabaseUtils.queryNumEntries(db, HistoryContract.HistoryEntries.TABLE_NAME);           // get number of rows
        } catch (SQLiteException ex) {
            numEntries = 0;
        }

        if (numEntries > 0) {

            // The first row's date seeds firstDate, so the first loop step compares equal and
            // starts adding up instead of emitting an empty group. If this throws, the epoch is
            // used, and the first step then emits a zero-total entry labelled with the epoch's
            // formatted date.
            String[] result = mDbHelper.getEntry(context, db, 1);
            try {
                firstDate = convertStringToDate(context, result[0]);
            } catch (Exception e) {
                firstDate = new Date(0);
            }

            // Row ids are read from 1 up to and including the row count; getEntry returns the date
            // in result[0], the breast in result[1] and the time in result[2].
            for (int i = 1; i <= numEntries; i++) {
                result = mDbHelper.getEntry(context, db, i);

                Date secondDate = convertStringToDate(context, result[0]);

                String dateOne = df.format(secondDate);
                String dateTwo = df.format(firstDate);

                // On a date change the finished group is stored under the previous date, and the
                // totals restart from this row's minutes as a fresh array.
                if (!dateOne.equals(dateTwo)) {
                    LeftRightData dateTime = new LeftRightData();
                    dateTime.left = times[0];
                    dateTime.right = times[1];
                    dateTime.day = df.format(firstDate);
                    dayMinutes.add(dateTime);
                    times = getLeftRightMinutes(context, result[2], result[1]);
                } else {
                    int[] tempTimes = getLeftRightMinutes(context, result[2], result[1]);
                    times[0] += tempTimes[0];
                    times[1] += tempTimes[1];
                }

                // Advances the comparison date so the next row is checked against this one.
                firstDate = secondDate;

            }
            // Groups are emitted only when the date changes, so the last group is added here after
            // the loop.
            LeftRightData dateTime = new LeftRightData();
            dateTime.left = times[0];
            dateTime.right = times[1];
            dateTime.day = df.format(firstDate);
            dayMinutes.add(dateTime);

        }
        return dayMinutes;
    }

    /**
     * Parses with the pattern from the date_format string resource. On a ParseException it returns
     * the current time, not null, and queues a toast, so callers always get a Date back.
     */
    public static Date convertStringToDate(final Context context, final String candidate) {
        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_format));
        Date convertedDate = new Date();
        try {
            convertedDate = sdf.parse(candidate);
        } catch (ParseException nfe) {

            // Posting to the context's main looper lets the toast be shown even when this is
            // called from a background thread.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Error: Unable to read date format", Toast.LENGTH_SHORT).show();
                }
            });

        }
        return convertedDate;
    }

    /**
     * Returns [left, right] minutes, with only the slot matching breast filled in; a breast value
     * that matches neither string resource gives {0, 0}. A two-part time takes the first field as
     * minutes ("12:30" gives 12). A three-part time is hours*60 + minutes ("1:05:20" gives 65).
     * Any other shape, or a parse failure, leaves 0.
     */
    public static int[] getLeftRightMinutes(final Context context, String time, String breast) {
        int[] tempTimes = new int[]{0, 0};
        String[] timeResult = time.split(":");

        // Both sides are upper-cased, so the breast label matches the left_string resource
        // regardless of case.
        if (breast.toUpperCase().equals(context.getString(R.string.left_string).toUpperCase())) {
            try {
                if (timeResult.length == 2)
                    tempTimes[0] = Integer.parseInt(timeResult[0]);
                else if (timeResult.length == 3)
                    tempTimes[0] = Integer.parseInt(timeResult[0]) * 60 + Integer.parseInt(timeResult[1]);
            } catch (NumberFormatException nfe) {
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Unable to read recorded time " + time + ". Try deleting the affected entry", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else if (breast.toUpperCase().equals(context.getString(R.string.right_string).toUpperCase())) {
            try {
                if (timeResult.length == 2)
                    tempTimes[1] = Integer.parseInt(timeResult[0]);
                else if (timeResult.length == 3)
                    tempTimes[1] = Integer.parseInt(timeResult[0]) * 60 + Integer.parseInt(timeResult[1]);
            } catch (NumberFormatException nfe) {
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Unable to read recorded time " + time + ". Try deleting the affected entry", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }

        // Seconds are never counted, and a failed parse leaves its slot at 0 after the toast is
        // queued.
        return tempTimes;
    }
}
