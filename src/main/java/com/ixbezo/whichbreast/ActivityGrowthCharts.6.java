package com.ixbezo.whichbreast;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Hosts the growth chart fragment. The FAB and its trash-mode flag are static, so every fragment
 * instance shares the same button and the same state.
 */
public class ActivityGrowthCharts extends AppCompatActivity
implements NavigationView.OnNavigationItemSelectedListener {

    private static FloatingActionButton fab;
    /**
     * True while the main FAB shows the trash icon. The chart click handler reads it to decide
     * whether the FAB must be put back.
     */
    private static boolean mFabIsTrash = false;

    /**
     * Plots the baby's height against five height-for-age percentile curves for the saved gender.
     * X is age in months and Y is height in cm.
     */
    public static class HeightChartFragment extends Fragment {

        private LineChartView heightChart;
        private TextView chartTitle;
        private LineChartData data;
        private View.OnClickListener fabTrashClick;
        private TreeMap<Float, Float> map;
        private Snackbar snackbar;

        /**
         * There are five percentile curves. The generate loop builds one extra line after them,
         * which holds the baby's own points.
         */
        private int numberOfLines = 5;
        /**
         * Each curve has 97 samples, one every half month, from month 0 to month 48. Every
         * percentile array must hold at least this many values.
         */
        private static int numberOfPoints = 97;

        // Height-for-age percentile curves, one value per half month of age
        double percentile3Girls[] = {45.644,48.066,49.96,51.754,53.249,54.596,55.820,57.011,58.035,58.977,59.849,60.666,
                61.487,62.222,62.930,63.614,64.324,64.971,65.603,66.220,66.826,67.457,68.037,
                68.606,69.163,69.710,70.283,70.811,71.329,71.838,72.373,72.864,73.350,73.828,
                74.298,74.794,75.250,75.701,76.145,76.612,77.044,77.471,77.893,78.307,78.745,
                79.150,79.550,79.944,79.661,80.046,80.426,80.802,81.174,81.566,81.928,82.286,
                82.641,82.991,83.360,83.700,84.037,84.371,84.723,85.049,85.371,85.692,86.007,
                86.344,86.653,86.962,87.268,87.592,87.893,88.194,88.490,88.786,89.098,89.390,
                89.679,89.966,90.269,90.554,90.835,91.114,91.391,91.685,91.959,92.232,92.500,
                92.769,93.052,93.317,93.580,93.841,94.116,94.374,94.630};

        /**
         * Index j is the value at age j/2 months. Index 48 is month 24, and it is slightly lower
         * than index 47 in every curve, so the line dips there.
         */
        double percentile97Boys[] = {53.445, 56.097, 58.324, 60.443, 62.201, 63.796, 65.246, 66.641, 67.819, 68.886,
                69.862, 70.766, 71.67, 72.474, 73.245, 73.994, 74.772, 75.488, 76.191, 76.883, 77.562, 78.273, 78.928,
                79.573, 80.208, 80.835, 81.494, 82.104, 82.704, 83.297, 83.921, 84.499, 85.072, 85.638, 86.198, 86.788,
                87.336, 87.877, 88.413, 88.977, 89.5, 90.02, 90.533, 91.042, 91.578, 92.077, 92.572, 93.062, 92.879,
                93.359, 93.834, 94.304, 94.769, 95.256, 95.71, 96.157, 96.598, 97.033, 97.492, 97.915, 98.334, 98.746,
                99.18, 99.582, 99.98, 100.372, 100.761, 101.17, 101.55, 101.927, 102.301, 102.696, 103.061, 103.426,
                103.787, 104.145, 104.526, 104.878, 105.23, 105.578, 105.945, 106.289, 106.628, 106.965, 107.299,
                107.655, 107.983, 108.311, 108.637, 108.96, 109.302, 109.621, 109.939, 110.254, 110.589, 110.903,
                111.215};
        double percentile85Boys[] = {51.846, 54.481, 56.681, 58.775, 60.512, 62.088, 63.52, 64.898, 66.061, 67.115,
                68.079, 68.972, 69.862, 70.653, 71.412, 72.146, 72.909, 73.61, 74.296, 74.972, 75.633, 76.325, 76.961,
                77.587, 78.202, 78.808, 79.445, 80.033, 80.613, 81.184, 81.784, 82.34, 82.89, 83.433, 83.969, 84.535,
                85.058, 85.576, 86.087, 86.625, 87.124, 87.619, 88.107, 88.59, 89.1, 89.574, 90.043, 90.508, 90.298,
                90.753, 91.203, 91.648, 92.087, 92.549, 92.978, 93.401, 93.818, 94.229, 94.663, 95.063, 95.459, 95.848,
                96.259, 96.639, 97.015, 97.386, 97.753, 98.14, 98.5, 98.856, 99.21, 99.584, 99.931, 100.277, 100.619,
                100.958, 101.319, 101.653, 101.987, 102.317, 102.666, 102.992, 103.314, 103.634, 103.952, 104.29,
                104.602, 104.914, 105.223, 105.53, 105.856, 106.159, 106.46, 106.761, 107.079, 107.377, 107.674};
        double percentile50Boys[] = {49.884, 52.498, 54.665, 56.727, 58.438, 59.991, 61.401, 62.758, 63.904, 64.942,
                65.891, 66.769, 67.644, 68.419, 69.162, 69.879, 70.622, 71.304, 71.971, 72.625, 73.265, 73.933, 74.546,
                75.148, 75.739, 76.321, 76.93, 77.492, 78.045, 78.589, 79.161, 79.69, 80.211, 80.726, 81.234, 81.769,
                82.263, 82.751, 83.232, 83.738, 84.207, 84.671, 85.129, 85.582, 86.059, 86.501, 86.939, 87.373, 87.13,
                87.555, 87.974, 88.388, 88.796, 89.227, 89.625, 90.018, 90.406, 90.788, 91.191, 91.563, 91.93, 92.292,
                92.674, 93.027, 93.375, 93.72, 94.061, 94.421, 94.756, 95.088, 95.417, 95.765, 96.089, 96.411, 96.73,
                97.047, 97.383, 97.695, 98.006, 98.315, 98.641, 98.945, 99.247, 99.547, 99.844, 100.159, 100.452,
                100.743, 101.033, 101.32, 101.625, 101.909, 102.191, 102.472, 102.771, 103.049, 103.327};
        double percentile15Boys[] = {47.922, 50.515, 52.648, 54.679, 56.365, 57.894, 59.283, 60.619, 61.747, 62.768,
                63.703, 64.566, 65.425, 66.185, 66.911, 67.611, 68.336, 68.998, 69.646, 70.279, 70.898, 71.542, 72.132,
                72.709, 73.277, 73.833, 74.416, 74.951, 75.478, 75.995, 76.538, 77.039, 77.533, 78.019, 78.499, 79.002,
                79.467, 79.925, 80.376, 80.852, 81.291, 81.723, 82.151, 82.573, 83.017, 83.429, 83.835, 84.238, 83.962,
                84.356, 84.744, 85.127, 85.505, 85.904, 86.271, 86.635, 86.993, 87.347, 87.718, 88.062, 88.401, 88.736,
                89.088, 89.414, 89.736, 90.054, 90.369, 90.703, 91.012, 91.319, 91.623, 91.946, 92.247, 92.544, 92.841,
                93.135, 93.446, 93.737, 94.025, 94.312, 94.616, 94.899, 95.18, 95.459, 95.736, 96.029, 96.302, 96.573,
                96.842, 97.11, 97.394, 97.658, 97.922, 98.184, 98.462, 98.722, 98.98};
        double percentile3Boys[] = {46.324, 48.899, 51.005, 53.011, 54.676, 56.186, 57.557, 58.876, 59.989, 60.998,
                61.921, 62.772, 63.617, 64.364, 65.078, 65.764, 66.473, 67.12, 67.752, 68.368, 68.969, 69.593, 70.165,
                70.723, 71.27, 71.806, 72.367, 72.881, 73.386, 73.882, 74.401, 74.88, 75.351, 75.814, 76.27, 76.749,
                77.19, 77.624, 78.05, 78.5, 78.914, 79.322, 79.725, 80.122, 80.54, 80.926, 81.306, 81.684, 81.382,
                81.75, 82.113, 82.471, 82.824, 83.197, 83.539, 83.879, 84.213, 84.544, 84.889, 85.21, 85.525, 85.838,
                86.167, 86.471, 86.77, 87.068, 87.362, 87.673, 87.962, 88.249, 88.533, 88.834, 89.117, 89.395, 89.673,
                89.948, 90.24, 90.513, 90.782, 91.051, 91.337, 91.602, 91.866, 92.129, 92.389, 92.664, 92.921, 93.176,
                93.428, 93.68, 93.947, 94.196, 94.443, 94.69, 94.952, 95.196, 95.439};

            /**
             * Holds the baby's measurements as (age in months, cm) points. generateData rebuilds
             * it in age order.
             */
            List<PointValue> babyPoints = new ArrayList<>();
            JSONArray babyHeightDatesArray = new JSONArray();
            JSONArray babyHeightsArray = new JSONArray();

            /**
             * Used only as the fallback when no name is saved.
             */
            String mBabyName = "Baby";

            private boolean hasAxes = true;
            private boolean hasAxesNames = true;
            private boolean hasLines = true;
            private boolean hasPoints = true;
            private ValueShape shape = ValueShape.CIRCLE;
            private boolean isFilled = false;
            private boolean hasLabels = false;
            private boolean isCubic = false;
            private boolean hasLabelForSelected = true;
            private boolean valueTouched = false;

            /**
             * Used only as the fallback when no gender is saved. Any value other than the boy
             * string selects the girl curves.
             */
            private String mBabyGender = "GIRL";
            Calendar babyDateOfBirth = Calendar.getInstance();

            public static HeightChartFragment newInstance() {
            return new HeightChartFragment();
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                setHasOptionsMenu(true);

                View rootView = inflater.inflate(R.layout.fragment_growth_charts, container, false);

                heightChart = (LineChartView) rootView.findViewById(R.id.growth_chart);
                chartTitle = (TextView) rootView.findViewById(R.id.chart_title);

                // When valueTouched is set, the click came with a point selection, so the click
                // only clears the flag. Otherwise it restores the FAB and dismisses the snackbar.
                // The mini FABs are hidden in both cases.
                heightChart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (valueTouched) {
                            valueTouched = false;
                        } else {
                            if (mFabIsTrash) {
                                // first, return main FAB to original state
                                returnFabToNormal(getActivity());
                            }

                            // all clear, remove lingering snackbar
                            if (snackbar != null) snackbar.dismiss();
                        }

                        ((ActivityGrowthCharts)HeightChartFragment.this.getActivity())
                                .hideMiniFabs();
                    }
                });
                heightChart.setOnValueTouchListener(new ValueTouchListener());

                // Build the percentile curves and the baby's measurements for the chart
                generateData();

                return rootView;
            }

            @Override
            public void onViewCreated(View v, Bundle savedInstanceState) {
                super.onViewCreated(v, savedInstanceState);

                resetViewport();
            }

            /**
             * Sets two viewports. The maximum viewport fixes how far the user can pan and zoom
             * out. The current viewport is the area shown first, and it is animated to frame the
             * baby's data.
             */
            public void resetViewport() {
                // Reset viewport height range to (45,115)
                final Viewport viewport = new Viewport(heightChart.getMaximumViewport());
                viewport.bottom = 45f;
                viewport.top = 115;
                viewport.left = 0f;
                // This is integer division, so 97 / 2 gives 48. The outer range spans months 0 to
                // 48.
                viewport.right = numberOfPoints / 2;

                // now let's make it so the chart shows part or all of the baby's data
                final Viewport innerviewport = new Viewport(heightChart.getMaximumViewport());
                // don't forget the bottom of the axis isn't 0, it's 45
                innerviewport.bottom = 45f;
                innerviewport.left = 0f;
                // map is null until the first generateData call that has baby points. It is empty
                // once those points are cleared.
                if (map != null) {
                    try {
                        // The current view extends 6 cm above the height at the latest age and 3
                        // months past that age. For example, 70 cm at month 5 gives top 76 and
                        // right 8.
                        innerviewport.top = 6f + map.lastEntry().getValue();
                        innerviewport.right = 3f + map.lastKey();
                        // fudge again to make sure values aren't on edge
                        innerviewport.bottom = Math.min(map.firstEntry().getValue() - 1f, 45f);
                        // check to make sure innerViewport isn't smaller than viewport
                        if (innerviewport.bottom < viewport.bottom)
                            viewport.bottom = innerviewport.bottom;
                        if (innerviewport.top > viewport.top)
                            viewport.top = innerviewport.top;
                        if (innerviewport.right > viewport.right)
                            viewport.right = innerviewport.right;

                        // Check to see if there are negative x
                        // i.e. if baby is born prematurely
                        if (map.firstKey() < 0f) {
                            viewport.left = map.firstKey();
                            innerviewport.left = viewport.left;
                        }
                    } catch (Exception e) {
                        // means map is empty
                        innerviewport.top = 85f;
                        innerviewport.right = 12f;
                    }
                } else {
                    innerviewport.top = 85f;
                    innerviewport.right = 12f;
                }
                // Make sure to turn on selection of points, else setOnValueTouchListener won't work
                heightChart.setValueSelectionEnabled(hasLabelForSelected);

                heightChart.setZoomEnabled(true);
                heightChart.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
                heightChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);

                // The maximum viewport is set before the current one, so the animated target is
                // taken against the widened bounds.
                heightChart.setMaximumViewport(viewport);
                heightChart.setCurrentViewportWithAnimation(innerviewport);
            }

            /**
             * Reloads the birth date, name, gender and the two parallel measurement arrays from
             * preferences, then rebuilds babyPoints. A date and a height at the same index form
             * one point.
             */
            private void setupBabyData() {
                babyDateOfBirth.setTimeInMillis(ActivityGrowthCharts.getMySavedLongFromPreferences(getActivity(),
                        "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", babyDateOfBirth.getTime().getTime()));

                mBabyName = ActivityGrowthCharts.getMySavedStringFromPreferences(getActivity(),
                        "com.ixbezo.whichbreast.BABY_NAME_KEY", mBabyName);
                mBabyGender = ActivityGrowthCharts.getMySavedStringFromPreferences(getActivity(),
                        "com.ixbezo.whichbreast.BABY_GENDER_KEY", getString(R.string.girl_uppercase));

                babyHeightDatesArray = ActivityGrowthCharts.getMySavedJsonArray(getActivity(),
                        "com.ixbezo.whichbreast.BABY_HEIGHT_DATES_ARRAY_KEY");
                babyHeightsArray = ActivityGrowthCharts.getMySavedJsonArray(getActivity(),
                        "com.ixbezo.whichbreast.BABY_HEIGHTS_ARRAY_KEY");

                babyPoints.clear();
                // Entries that fail to parse are logged and skipped. If the heights array is
                // shorter than the dates array, those dates throw and are skipped too.
                for (int i = 0; i < babyHeightDatesArray.length(); i++) {
                    try {
                        // x is the baby's age at measurement in (average-length) months
                        long babyAgeMillis = babyHeightDatesArray.getLong(i)
                                - babyDateOfBirth.getTime().getTime();
                        // toDays truncates to whole days. Dividing by 30.4375, the average month
                        // length in days (365.25 / 12), gives age in months. For example, 61 days
                        // is about 2.004 months.
                        double diffDays = (double) TimeUnit.MILLISECONDS.toDays(babyAgeMillis);
                        babyPoints.add(new PointValue((float) (diffDays / 30.4375),
                                (float) babyHeightsArray.getDouble(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             * Generates the chart data: the five percentile curves for the baby's gender,
             * followed by a line of the baby's own measurements sorted by age.
             */
            private void generateData() {

                setupBabyData();
                double curve97 [];
                double curve85 [];
                double curve50 [];
                double curve15 [];
                double curve3 [];
                if (mBabyGender.equalsIgnoreCase(getString(R.string.boy_uppercase))) {
                    curve97 = percentile97Boys;
                    curve85 = percentile85Boys;
                    curve50 = percentile50Boys;
                    curve15 = percentile15Boys;
                    curve3 = percentile3Boys;
                } else {
                    curve97 = percentile97Girls;
                    curve85 = percentile85Girls;
                    curve50 = percentile50Girls;
                    curve15 = percentile15Girls;
                    curve3 = percentile3Girls;
                }
                chartTitle.setText(mBabyGender + " " + getActivity().getString(R.string.height_for_age));

                List<Line> lines = new ArrayList<>();
                List<PointValue> values;
                // The loop runs numberOfLines + 1 times. The last pass, i == 5, builds the baby
                // line.
                for (int i = 0; i <= numberOfLines; ++i) {

                    Line line;
                    // generate main curves
                    if (i < numberOfLines) {
                        values = new ArrayList<>();
                        for (int j = 0; j < numberOfPoints; ++j) {
                            switch (i) {
                                case 0:
                                    // The cast binds before the division, so this is float
                                    // division. j = 3 plots at 1.5 months.
                                    values.add(new PointValue((float) j/2, (float) curve97[j]));
                                    break;
                                case 1:
                                    values.add(new PointValue((float) j/2, (float) curve85[j]));
                                    break;
                                case 2:
                                    values.add(new PointValue((float) j/2, (float) curve50[j]));
                                    break;
                                case 3:
                                    values.add(new PointValue((float) j/2, (float) curve15[j]));
                                    break;
                                case 4:
                                    values.add(new PointValue((float) j/2, (float) curve3[j]));
                                    break;
                            }
                        }
                        line = new Line(values);

                    // last line: the baby's own measurements
                    } else {
                        // no point on drawing a line when there's no data point
                        if (!babyPoints.isEmpty()) {

                            // Sorting by age through a TreeMap also merges duplicates.
                            // Measurements at the same age keep only the height put last.
                            map = new TreeMap<>();
                            int babyPointsSize = babyPoints.size();
                            for (int p = 0; p < babyPointsSize; p++) {
                                map.put(babyPoints.get(p).getX(), babyPoints.get(p).getY());
                            }

                            // now use the sorted map to repopulate babyPoints in age order
                            Float[] xVals = map.keySet().toArray(new Float[map.keySet().size()]);
                            Float[] yVals = map.values().toArray(new Float[map.values().size()]);

                            babyPoints.clear();
                            int sortedMapSize = map.size();
                            for (int p = 0; p < sortedMapSize; p++) {
                                babyPoints.add(new PointValue(xVals[p], yVals[p]));
                            }
                            line = new Line(babyPoints);
                        } else {
                            //clear the map of any data for consistency
                            if (map != null)
                                map.clear();
                            // An empty line keeps index 5 present, so the color switch below still
                            // handles it.
                            line = new Line();
                        }

                    }
                    // Index 0 and 4 are the outer curves (97 and 3), 1 and 3 are the 85 and 15
                    // curves, and 2 is the median. The baby line is drawn thicker and with visible
                    // points.
                    switch (i) {
                        case 0:
                            line.setColor(ContextCompat.getColor(getActivity(), R.color.primary));
                            line.setStrokeWidth(1);
                            line.setPointRadius(0);

                            break;
                        case 1:
                            line.setColor(ContextCompat.getColor(getActivity(), R.color.material_orange_500));
                            line.setStrokeWidth(1);
                            line.setPointRadius(0);
                            break;
                        case 2:
                            line.setColor(ContextCompat.getColor(getActivity(), R.color.material_green_500));
                            line.setStrokeWidth(1);
                            line.setPointRadius(0);
                            break;
                        case 3:
                            line.setColor(ContextCompat.getColor(getActivity(), R.color.material_orange_500));
                            line.setStrokeWidth(1);
                            line.setPointRadius(0);
                            break;
                        case 4:
                            line.setColor(ContextCompat.getColor(getActivity(), R.color.primary));
                            line.setStrokeWidth(1);
                            line.setPointRadius(0);
                            break;
                        case 5:
                            // baby line takes colorSecondary from the theme
                            TypedValue typedValue = new TypedValue();
                            // The theme attribute resolves to a color resource id, which is then
                            // read through ContextCompat.
                            getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorSecondary,
                                    typedValue, true);
                            int babyLineColor = ContextCompat.getColor(getActivity(),
                                    typedValue.resourceId);
                            line.setColor(babyLineColor);
                            line.setStrokeWidth(4);
                            line.setPointRadius(4);
                            break;
                    }

                    line.setShape(shape);
                    line.setCubic(isCubic);
                    line.setFilled(isFilled);
                    line.setHasLabels(hasLabels);
                    line.setHasLabelsOnlyForSelected(hasLabelForSelected);
                    line.setHasLines(hasLines);
                    line.setHasPoints(hasPoints);
                    // Labels show one decimal place.
                    line.setFormatter(new SimpleLineChartValueFormatter(1));
                    lines.add(line);
                }
                data = new LineChartData(lines);

                if (hasAxes) {
                    // The axis labels are fixed at 0 to 48 months and 0 to 115 cm. They do not
                    // follow the viewport widening done in resetViewport.
                    Axis axisX = Axis.generateAxisFromRange(0,48,1);
                    Axis axisY = Axis.generateAxisFromRange(0,115,5);
                    // show height horizontal lines on chart for clarity's sake
                    axisY.setHasLines(true);
                    if (hasAxesNames) {
                        axisX.setName("Months");
                        axisY.setName("Height (cm)");
                    }

                    // apply colorOnSurface from theme to chart axis scales
                    TypedValue typedValueAxisScales = new TypedValue();
                    getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorOnSurface,
                            typedValueAxisScales, true);
                    int colorOnSurface = ContextCompat.getColor(getContext(), typedValueAxisScales.resourceId);

                    axisX.setTextColor(colorOnSurface);
                    axisY.setTextColor(colorOnSurface);

                    // ensure two-digit months doesn't mess up scaling
                    axisX.setMaxLabelChars(2);
                    axisY.setMaxLabelChars(2);

                    data.setAxisXBottom(axisX);
                    data.setAxisYLeft(axisY);
                } else {
                    data.setAxisXBottom(null);
                    data.setAxisYLeft(null);
                }

                data.setBaseValue(Float.NEGATIVE_INFINITY);
                heightChart.setLineChartData(data);

            }

            /**
             * Stores nothing. The point is added to babyPoints in memory only, and the birth date
             * is re-read first so the age uses the saved value. generateData then reloads
             * babyPoints from preferences, so this point stays only if it has already been saved
             * there.
             */
            public void addNewPoint(Date dateOfMeasurement, double height) {
                // x value is the baby's age in months at the measurement date
                babyDateOfBirth.setTimeInMillis(ActivityGrowthCharts.getMySavedLongFromPreferences(getActivity(),
                        "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", babyDateOfBirth.getTime().getTime()));
                // The age uses the same day truncation and month divisor as setupBabyData, so new
                // points line up with the loaded ones.
                long ageOfChild = dateOfMeasurement.getTime() - babyDateOfBirth.getTime().getTime();
                double dateOfChildMonths = (double) TimeUnit.MILLISECONDS.toDays(ageOfChild) / 30.4375;
                babyPoints.add(new PointValue((float)dateOfChildMonths, (float)height));

                // regenerate data & redisplay to include newly added baby point
                generateData();
                resetViewport();
            }

            /**
             * The chart is rebuilt from preferences, so it empties only if the saved arrays are
             * empty as well.
             */
            public void clearPointsAndRegenerate() {
                babyPoints.clear();
                generateData();
                resetViewport();
            }

            /**
             * Turns the shared FAB into a trash button. It rotates 180 degrees, swaps the icon,
             * then finishes the turn to 360 degrees, 250 ms for each half.
             */
            private void changeFabToTrash() {

                if (!mFabIsTrash) {
                    Runnable mFabAnimator;

                    AccelerateInterpolator accelerator = new AccelerateInterpolator();
                    DecelerateInterpolator decelerator = new DecelerateInterpolator();
                    // rotate the main FAB halfway, then swap in the trash icon and finish the turn
                    mFabAnimator = new Runnable() {
                        @Override
                        public void run() {
                            fab.setImageResource(R.drawable.baseline_delete_24);

                            // continue w/ trash animation
                            ViewCompat.animate(fab)
                                    .rotation(360f)
                                    .withLayer()
                                    .setDuration(250)
                                    .setInterpolator(decelerator)
                                    .start();
                        }
                    };

                    ViewCompat.animate(fab)
                            .rotation(180f)
                            .withEndAction(mFabAnimator)
                            .withLayer()
                            .setDuration(250)
                            .setInterpolator(accelerator)
                            .start();

                    // The flag is set at once, before the animation ends, so a second call does
                    // not restart the animation.
                    mFabIsTrash = true;
                }

                // The trash click listener is attached even when the FAB is already in trash mode.
                fab.setOnClickListener(fabTrashClick);
            }
        }
}
