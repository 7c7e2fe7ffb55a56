/*
 * Builds a two-line chart, one line for left and one for right minutes per day, on a worker
 * thread, then applies it on the main thread. There the view gets its data, zoom mode and a
 * viewport raised by about 7%, is published to DailyStatsFragment.mLine, and the progress callback
 * is told to hide its bar. setProgressCallback must be called before that main-thread step runs,
 * because the callback is invoked there without a null check. The static style options are shared
 * by all instances.
 */
package com.ixbezo.whichbreast;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class GenerateLineChartAsync {

    LineChartView lineChartView;

    // Chart options
    private static boolean hasPoints;
    /**
     * None of these statics is changed in this class; hasPoints above is never assigned, so it
     * stays false and no point markers are drawn.
     */
    private static ValueShape shape = ValueShape.CIRCLE;
    private static boolean isFilled = false;
    private static boolean isCubic = false;
    private static int pointRadius = 5;
    /**
     * Must be set before the posted runnable runs, since hideProgressBar is called on it
     * unconditionally.
     */
    ProgressCallback progressCallback;

    boolean enableZoom = false;

    /**
     * Returns straight away; the chart data and the progress callback are applied later on the
     * main thread.
     */
    public void createLineChart(final Context context, final List<LeftRightData> dataArray, final LineChartView aLineChartView, final String xAxisName) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                lineChartView = aLineChartView;

                List<Line> lines = new ArrayList<Line>();

                // One point per day for each series, with x set to the list index and y to the
                // minutes, matching the X-axis values built below.
                List<PointValue> leftValues = new ArrayList<PointValue>();
                List<PointValue> rightValues = new ArrayList<PointValue>();

                boolean hasAxes = true;
                boolean hasLabels;

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                hasLabels = sharedPrefs.getBoolean("key_labels_switch_preference", true);
                enableZoom = sharedPrefs.getBoolean("key_zoom_switch_preference", true);

                float maxTotal = 0;
                for (int i = 0; i < dataArray.size(); ++i) {
                    LeftRightData data = dataArray.get(i);

                    if (data.left > maxTotal) {
                        maxTotal = data.left;
                    }

                    if (data.right > maxTotal) {
                        maxTotal = data.right;
                    }
                    leftValues.add(new PointValue(i, data.left));
                    rightValues.add(new PointValue(i, data.right));
                }

                int axisColor = 1;
                // One TypedValue is reused for all three theme lookups; each resolveAttribute call
                // overwrites its resourceId before it is read.
                TypedValue typedValue = new TypedValue();
                context.getTheme().resolveAttribute(com.google.android.material.R.attr.colorOnSurface, typedValue, true);
                int color = typedValue.resourceId;
                axisColor = ContextCompat.getColor(context, color);

                // Right uses colorPrimaryContainer and left uses colorSecondaryContainer, the same
                // pairing as the column chart, so the colours match across both charts.
                context.getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimaryContainer, typedValue, true);
                color = typedValue.resourceId;
                int rightColorID = ContextCompat.getColor(context, color);

                context.getTheme().resolveAttribute(com.google.android.material.R.attr.colorSecondaryContainer, typedValue, true);
                color = typedValue.resourceId;
                int leftColorID = ContextCompat.getColor(context, color);

                Line leftLine = new Line(leftValues);
                Line rightLine = new Line(rightValues);
                leftLine.setColor(leftColorID);
                rightLine.setColor(rightColorID);
                leftLine.setHasLabels(hasLabels);
                rightLine.setHasLabels(hasLabels);
                leftLine.setHasLabelsOnlyForSelected(!hasLabels);
                rightLine.setHasLabelsOnlyForSelected(!hasLabels);

                leftLine.setShape(shape);
                leftLine.setCubic(isCubic);
                leftLine.setFilled(isFilled);
                leftLine.setHasPoints(hasPoints);
                leftLine.setPointRadius(pointRadius);
                rightLine.setShape(shape);
                rightLine.setCubic(isCubic);
                rightLine.setFilled(isFilled);
                rightLine.setHasPoints(hasPoints);
                rightLine.setPointRadius(pointRadius);

                lines.add(leftLine);
                lines.add(rightLine);

                LineChartData chartData = new LineChartData(lines);

                Axis axisX = new Axis();
                Axis axisY = new Axis().setHasLines(true);

                if (hasAxes) {

                    List<AxisValue> axisValues = new ArrayList<>();


                    // Sets the labels
                    for (int i = 0; i < dataArray.size(); i++) {
                        AxisValue axisValue = new AxisValue(i);
                        axisValue.setLabel(dataArray.get(i).day);
                        axisValues.add(axisValue);
                    }
                    axisX.setValues(axisValues);
                    // Ignores case; every other name, including "Weekly", gets a label width of
                    // 10.
                    if (xAxisName.equalsIgnoreCase("Monthly")) {
                        axisX.setMaxLabelChars(8);       // XXX: hardcoded for the moment
                    } else {
                        axisX.setMaxLabelChars(10);       // XXX: hardcoded for the moment
                    }

                    axisX.setTextColor(axisColor);
                    axisY.setTextColor(axisColor);

                    // Digit count of the largest value, e.g. 42 gives 2; a maxTotal of 0 gives
                    // Integer.MIN_VALUE and the width is left as it is.
                    int topLabel = (int) Math.floor(Math.log10(maxTotal) + 1);
                    if (topLabel > 0) {
                        axisY.setMaxLabelChars(topLabel);
                    }

                }

                axisX.setName(xAxisName);
                axisY.setName("Minutes");

                chartData.setAxisXBottom(axisX);
                chartData.setAxisYLeft(axisY);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        lineChartView.setLineChartData(chartData);

                        lineChartView.setZoomEnabled(enableZoom);
                        if (enableZoom) {
                            lineChartView.setZoomType(ZoomType.HORIZONTAL);
                            lineChartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
                        }
                        Viewport tempViewport = new Viewport(lineChartView.getMaximumViewport());
                        // Add ~7% to the Y axis
                        float chartTop = (float) (tempViewport.top * 1.07);

                        // Bottom pinned to 0 and top raised, e.g. 60 becomes 64.2.
                        tempViewport.set(tempViewport.left, chartTop, tempViewport.right, 0);
                        lineChartView.setMaximumViewport(tempViewport);
                        lineChartView.setCurrentViewportWithAnimation(tempViewport);

                        // Published only after the data and viewport are applied, so
                        // DailyStatsFragment sees a fully configured view.
                        DailyStatsFragment.mLine = lineChartView;
                        // The progress bar is hidden only once the chart is in place, not when the
                        // worker finishes.
                        progressCallback.hideProgressBar();
                    }
                });
            }
        });
        // The thread ends once the chart is built.
        executor.shutdown();
    }

    public void setProgressCallback(ProgressCallback pCallback) {
        progressCallback = pCallback;
    }

    /**
     * Lets the caller hide its loading indicator when the line chart has been applied on the main
     * thread.
     */
    public interface ProgressCallback {
        void hideProgressBar();
    }

}
