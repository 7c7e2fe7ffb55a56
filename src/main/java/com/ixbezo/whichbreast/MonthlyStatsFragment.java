/*
 * Shows a column chart of left and right feeds for each month. onStart sets a static flag, and the
 * next onResume consumes it, so only a resume that follows a start reloads the data. The data is
 * built on a single-thread executor by GenerateColumnChartAsync with a month-year format. The
 * result is then posted to the main looper, which draws it into the static chart view and hides
 * the progress bar. The chart view and the loaded data are static, so the static generateData can
 * draw without a fragment instance.
 */
package com.ixbezo.whichbreast;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lecho.lib.hellocharts.view.ColumnChartView;

public class MonthlyStatsFragment extends Fragment {
    private static boolean triggerRegenerate;

    /**
     * Static so the static generateData can reach the chart; it is assigned in onResume.
     */
    public static ColumnChartView mMonthlyChart;
    private static List<LeftRightData> mLeftRightData;
    ProgressBar progressBar;

    public static MonthlyStatsFragment newInstance() {
        return new MonthlyStatsFragment();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_monthly_stats, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        triggerRegenerate = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(triggerRegenerate) {
            mMonthlyChart = getView().findViewById(R.id.monthly_chart);
            progressBar = getView().findViewById(R.id.progressbarmonth);
            progressBar.setVisibility(View.VISIBLE);

            final SimpleDateFormat fmt = new SimpleDateFormat("MMM-yyyy");

            // A fresh single-thread executor is created for each load; calling shutdown after
            // execute lets the queued task finish and then ends the thread.
            ExecutorService service = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            // Taken on the main thread, so a load still running when the screen is left has a
            // context to finish with.
            final Context context = getContext();
            service.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread; the result goes into the static field that
                    // generateData reads afterwards.
                    mLeftRightData = new GenerateColumnChartAsync().getLeftRightData(context, fmt);

                    // Drawing the chart and hiding the progress bar touch views, so both are
                    // posted back to the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            generateData(context);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            });
            // The thread ends once the data is loaded.
            service.shutdown();
        }
        // Cleared on every resume, so a resume that does not follow onStart keeps the chart
        // already drawn.
        triggerRegenerate = false;
    }

    /**
     * Draws only when the chart view has been found. Any exception is logged at info level and
     * swallowed, which leaves the chart undrawn.
     */
    public static void generateData(Context context) {
        // Month view
        try {
            if (mMonthlyChart != null) {
                new GenerateColumnChartAsync().createColumnChart(context, mLeftRightData, mMonthlyChart, "Month");
            }
        } catch (Exception e) {
            Log.i("MonthlyChart", "Exception while creating monthly chart via async method");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
