/*
 * Shows feeds grouped by week in a column chart. onCreateView stores the chart view in a static
 * field, loads left/right data grouped by a week-of-month pattern through
 * GenerateColumnChartAsync, then draws it with generateData. generateData is static, reads only
 * the static chart and data, skips drawing when there is no chart, and logs any exception.
 */
package com.ixbezo.whichbreast;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.List;

import lecho.lib.hellocharts.view.ColumnChartView;

public class WeeklyStatsFragment extends Fragment {

    /**
     * Static, shared by all instances and replaced each time a view is created.
     */
    public static ColumnChartView mWeeklyChart;

    private static List<LeftRightData> mLeftRightData;

    @NonNull
    public static WeeklyStatsFragment newInstance() {
        return new WeeklyStatsFragment();
    }
    
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_weekly_stats, container, false);

        mWeeklyChart = rootView.findViewById(R.id.weekly_chart);

        // Week in month, abbreviated month and two-digit year, e.g. "W2-Mar-24", in the default
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'W'W-MMM-yy");

        // The data is stored before generateData reads it on the next line.
        mLeftRightData = new GenerateColumnChartAsync().getLeftRightData(getActivity(), dateFormat);

        generateData(getActivity());
        
        return rootView;
    }

    public static void generateData(Context context) {

        try{
            if(mWeeklyChart!=null) {
                GenerateColumnChartAsync mWeeklyAsyncTask = new GenerateColumnChartAsync();
                mWeeklyAsyncTask.createColumnChart(context, mLeftRightData, mWeeklyChart, "Week number");
            }
        }
        catch (Exception ex){
            Log.i("WeeklyChart", "Exception while creating weekly chart via async method");
        }

    }
}
