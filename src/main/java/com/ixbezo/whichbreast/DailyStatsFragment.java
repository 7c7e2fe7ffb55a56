/*
 * Shows a daily line chart of left and right feed data. onStart shows the progress bar and sets a
 * flag; onResume, while that flag is set, loads the data through
 * GenerateColumnChartAsync.getLeftRightData and hands it with the chart view to
 * GenerateLineChartAsync, which reports back through hideProgressBar. The chart view, the data and
 * the loaded flag are static, so they are shared by every instance.
 */
package com.ixbezo.whichbreast;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

public class DailyStatsFragment extends Fragment implements GenerateLineChartAsync.ProgressCallback {

    public static LineChartView mLine;
    public static boolean dailyLoaded;
    ProgressBar progressBar;
    private static List<LeftRightData> mLeftRightData;
    private static boolean triggerRegenerate;

    public DailyStatsFragment() {
        // Required empty public constructor
    }

    public static DailyStatsFragment newInstance() {
        DailyStatsFragment fragment = new DailyStatsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_stats, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set on every start, so each return from the stopped state rebuilds the chart.
        triggerRegenerate = true;

        progressBar = getView().findViewById(R.id.progressbarday);
        progressBar.setVisibility(View.VISIBLE);


    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume that was not preceded by onStart, such as returning from a paused state, skips
        // regeneration because the flag was cleared.
        if (triggerRegenerate) {
            mLine = getView().findViewById(R.id.daily_chart);
            DateFormat mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            GenerateColumnChartAsync generateColumnChartAsync = new GenerateColumnChartAsync();
            mLeftRightData = generateColumnChartAsync.getLeftRightData(getContext(), mDateFormat);
            generateData(getActivity());
            dailyLoaded = true;
        }
        triggerRegenerate = false;
    }

    /**
     * Builds the daily line chart from the loaded left/right data.
     */
    public void generateData(Context context) {

        // mLine is assigned in onResume just before this call; exceptions while building the chart
        // are logged and not rethrown.
        if (mLine != null) {
            try {
                GenerateLineChartAsync generateLineChartAsync = new GenerateLineChartAsync();
                generateLineChartAsync.setProgressCallback(this);
                generateLineChartAsync.createLineChart(context, mLeftRightData, mLine, "Date");
            } catch (Exception e) {
                Log.i("DailyChart", "Exception while creating daily chart");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called by the chart builder through ProgressCallback once its work ends, hiding the spinner
     * shown in onStart.
     */
    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }
}
