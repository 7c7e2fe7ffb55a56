package com.ixbezo.whichbreast;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.view.LineChartView;

public class ActivityGrowthCharts extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static FloatingActionButton fab;
    private static boolean mFabIsTrash = false;

    public static class HeadChartFragment extends Fragment {

        /**
         * 97 half-month steps cover birth to 48 months.
         */
        private static int numberOfPoints = 97;

        private TextView chartTitle;
        private LineChartData data;
        private View.OnClickListener fabTrashClick;
        private LineChartView headChart;
        private TreeMap<Float, Float> map;
        private Snackbar snackbar;
        /**
         * Counts only the percentile curves; the baby's line is added after them.
         */
        private int numberOfLines = 5;

        Calendar babyDateOfBirth = Calendar.getInstance();
        List<PointValue> babyPoints = new ArrayList<>();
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

        private String mBabyGender = "GIRL";

        /**
         * Sets up the chart with the baby's values or defaults
         */
        private void generateData() {
            setupBabyData();

            double[] percentile97, percentile85, percentile50, percentile15, percentile3;

            // Any gender string other than the boy string, including an unknown one, falls back to
            // the girls' tables.
            if (mBabyGender.equalsIgnoreCase(getString(R.string.boy_uppercase))) {
                percentile97 = percentile97Boys;
                percentile85 = percentile85Boys;
                percentile50 = percentile50Boys;
                percentile15 = percentile15Boys;
                percentile3 = percentile3Boys;
            } else {
                percentile97 = percentile97Girls;
                percentile85 = percentile85Girls;
                percentile50 = percentile50Girls;
                percentile15 = percentile15Girls;
                percentile3 = percentile3Girls;
            }

            chartTitle.setText(mBabyGender + " " + getActivity().getString(R.string.head_for_age));

            List<Line> lines = new ArrayList<>();
            // Runs one extra pass: indices 0 to numberOfLines-1 build the five percentile curves,
            // and index numberOfLines builds the baby's own line, so the baby's line is always
            // index 5.
            for (int i = 0; i <= numberOfLines; ++i) {

                Line line;

                if (i < numberOfLines) {
                    List<PointValue> values = new ArrayList<>();
                    // Each curve has numberOfPoints entries, one per half month, so x = j / 2
                    // spans 0 to 48 months for 97 points; every percentile array must hold at
                    // least numberOfPoints values.
                    for (int j = 0; j < numberOfPoints; ++j) {
                        switch (i) {
                            case 0:
                                // Example: j = 3 places the fourth table value at x = 1.5 months.
                                values.add(new PointValue((j / 2f), (float) percentile97[j]));
                                break;
                            case 1:
                                values.add(new PointValue((j / 2f), (float) percentile85[j]));
                                break;
                            case 2:
                                values.add(new PointValue((j / 2f), (float) percentile50[j]));
                                break;
                            case 3:
                                values.add(new PointValue((j / 2f), (float) percentile15[j]));
                                break;
                            case 4:
                                values.add(new PointValue((j / 2f), (float) percentile3[j]));
                                break;
                        }
                    }
                    line = new Line(values);

                //set to the baby's values
                } else {
                    if (!babyPoints.isEmpty()) {
                        //Sort by x
                        map = new TreeMap<>();
                        int babyPointsSize = babyPoints.size();
                        for (int z = 0; z < babyPointsSize; z++) {
                            map.put(babyPoints.get(z).getX(), babyPoints.get(z).getY());
                        }
                        // The map's keys come back in ascending x order and values() follows the
                        // same key order, so index z pairs each sorted x with its own y.
                        Float[] sortedXValues = map.keySet().toArray(new Float[map.keySet().size()]);
                        Float[] sortedYValues = map.values().toArray(new Float[map.values().size()]);
                        // babyPoints is rebuilt in sorted order, so a point index reported by the
                        // chart for line 5 refers to this sorted order, not insertion order.
                        babyPoints.clear();
                        for (int z = 0; z < map.size(); z++) {
                            babyPoints.add(new PointValue(sortedXValues[z], sortedYValues[z]));
                        }
                        line = new Line(babyPoints);
                    } else {

                        //Clears any previously sorted points
                        if (map != null) map.clear();

                        // An empty Line still occupies index 5 so the percentile lines keep
                        // indices 0 to 4 and touch handling stays aligned.
                        line = new Line();
                    }
                }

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
                        TypedValue colorValue = new TypedValue();
                        // Resolving the theme attribute gives a color that follows the current
                        // theme, so the baby's line contrasts in light and dark modes.
                        getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorSecondary,
                                colorValue, true);
                        line.setColor(ContextCompat.getColor(getActivity(), colorValue.resourceId));

                        //Set the baby's points a little wider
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

                line.setFormatter(new SimpleLineChartValueFormatter(1));

                lines.add(line);
            }

            data = new LineChartData(lines);

            if (hasAxes) {
                // X covers 0 to 48 months in steps of 1, matching the 97 half-month points; Y
                // covers 0 to 115 cm in steps of 5.
                Axis axisX = Axis.generateAxisFromRange(0, 48, 1);
                Axis axisY = Axis.generateAxisFromRange(0, 115, 5);

                axisY.setHasLines(true);

                if (hasAxesNames) {
                    axisX.setName("Months");
                    axisY.setName("Circumference (cm)");
                }

                TypedValue colorOnSurfaceValue = new TypedValue();
                getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorOnSurface,
                        colorOnSurfaceValue, true);
                int chartAxesColor = ContextCompat.getColor(getContext(), colorOnSurfaceValue.resourceId);

                axisX.setTextColor(chartAxesColor);
                axisY.setTextColor(chartAxesColor);

                //Fix overlapping labels
                axisX.setMaxLabelChars(2);
                axisY.setMaxLabelChars(2);

                data.setAxisXBottom(axisX);
                data.setAxisYLeft(axisY);
            } else {
                data.setAxisXBottom(null);
                data.setAxisYLeft(null);
            }

            // A base value of negative infinity keeps any filled area from being drawn down to a
            // fixed zero line.
            data.setBaseValue(Float.NEGATIVE_INFINITY);
            headChart.setLineChartData(data);
        }

        public void addNewPoint(Date dateOfNewPoint, double headSizeToPlot) {
            // The saved date of birth wins over the in-memory one; the current value is only the
            // fallback when nothing is stored.
            babyDateOfBirth.setTimeInMillis(getMySavedLongFromPreferences(getActivity(),
                    "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", babyDateOfBirth.getTime().getTime()));
            long timeDiff = dateOfNewPoint.getTime() - babyDateOfBirth.getTime().getTime();
            // toDays truncates, so a partial day counts as zero; a date before birth gives a
            // negative x.
            double differenceInDays = (double) TimeUnit.MILLISECONDS.toDays(timeDiff);
            //Average number of days per month
            double differenceInMonths = differenceInDays / 30.4375;

            babyPoints.add(new PointValue((float) differenceInMonths, (float) headSizeToPlot));

            generateData();
            resetViewport();
        }

        public void addDOB(Date dateOfBirthForBaby, double birthHeadSize, String babyName, String babyGender) {
            babyDateOfBirth.setTime(dateOfBirthForBaby);
            // The birth measurement is always placed at month 0.
            babyPoints.add(new PointValue(0, (float) birthHeadSize));
            mBabyName = babyName;
            mBabyGender = babyGender;

            generateData();
            resetViewport();
        }

        /**
         * Only the in-memory points are cleared; stored measurements are left as they are.
         */
        public void clearPointsAndRegenerate() {
            babyPoints.clear();
            generateData();
            resetViewport();
        }

        private void changeFabToTrash() {
            // The spin runs only when the FAB is not already a trash can, but the click listener
            // is always replaced so it targets the newest selected point.
            if (!mFabIsTrash) {
                AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
                DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

                //Swap the icon halfway through the spin
                Runnable swapIcon = new Runnable() {
                    @Override
                    public void run() {
                        fab.setImageResource(R.drawable.baseline_delete_24);
                        ViewCompat.animate(fab).rotation(360.0F).withLayer().setDuration(250L)
                                .setInterpolator(decelerateInterpolator).start();
                    }
                };
                ViewCompat.animate(fab).rotation(180.0F).withEndAction(swapIcon).withLayer()
                        .setDuration(250L).setInterpolator(accelerateInterpolator).start();
                mFabIsTrash = true;
            }
            fab.setOnClickListener(fabTrashClick);
        }

        private class ValueTouchListener implements LineChartOnValueSelectListener {

            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                // Records that a point was touched; the label for a line index comes from the
                // switch below.
                valueTouched = true;

                String babyGender;
                String labelX;

                switch (lineIndex) {
                    case 0:
                        babyGender = "97th Percentile";
                        break;
                    case 1:
                        babyGender = "85th Percentile";
                        break;
                    case 2:
                        babyGender = "50th Percentile";
                        break;
                    case 3:
                        babyGender = "15th Percentile";
                        break;
                    case 4:
                        babyGender = "3rd Percentile";
                        break;
                    case 5:
                        Calendar calendar = Calendar.getInstance();
                        // The date is read from storage by the same point index, so the stored
                        // arrays must be in the same order as the sorted babyPoints.
                        calendar.setTimeInMillis(getMySavedDateFromPreferences(getActivity(), pointIndex,
                                "com.ixbezo.whichbreast.BABY_HEAD_DATES_ARRAY_KEY",
                                "com.ixbezo.whichbreast.BABY_HEAD_SIZE_ARRAY_KEY"));
                        babyGender = mBabyName + " (" + DateFormat.getDateInstance().format(calendar.getTime()) + ")";
                        break;

                    //Not in the constructed line index range
                    default:
                        babyGender = "";
                        break;
                }
                labelX = String.format("%.1f", value.getX());
                // Drops a trailing ".0", so 3.0 shows as "3" while 3.5 stays "3.5"; a value such
                // as 10.05 rounding to "10.1" keeps its decimal.
                if (labelX.contains(".0"))
                    labelX = String.format("%.0f", value.getX());
                float labelY = value.getY();
                String units = getActivity().getString(R.string.cm);
                boolean useMetric = getMySavedBooleanFromPreferences(getActivity(), "com.ixbezo.whichbreast.USE_METRIC_KEY", true);
                    //Just converts it if it's not metric
                    /*
                     1 cm is 0.393701 inches
                    */
                    float inches = Math.round(0.393701f * labelY * 100f) / 100f;
                    // In metric mode nothing is appended; otherwise the inch value follows the cm
                    // figure in brackets.
                    units += (useMetric) ? "" : " (" + String.format("%.1f", inches) + "\")";
                // Indefinite length keeps the reading on screen until it is dismissed or replaced.
                snackbar = Snackbar.make(headChart, babyGender + ": " + labelX + " Months, "
                        + String.format("%.1f", labelY) + " " + units, Snackbar.LENGTH_INDEFINITE);
                // Anchored to the FAB so the snackbar sits above it instead of covering it.
                snackbar.setAnchorView(fab);
                snackbar.setAction("Action", null).show();

                //Check to see if this is baby's entry and add FAB behavior
                if (lineIndex == 5) {

                    //Set fab click
                    fabTrashClick = view -> {
                        long millis = getMySavedDateFromPreferences(getActivity(), pointIndex,
                                "com.ixbezo.whichbreast.BABY_HEAD_DATES_ARRAY_KEY",
                                "com.ixbezo.whichbreast.BABY_HEAD_SIZE_ARRAY_KEY");
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.setTimeInMillis(millis);

                        float measurementY = value.getY();
                        String measurementUnits = getActivity().getString(R.string.cm);
                        boolean measurementUseMetric = getMySavedBooleanFromPreferences(getActivity(),
                                "com.ixbezo.whichbreast.USE_METRIC_KEY", true);
                        float measurementInches = Math.round(0.393701f * measurementY * 100f) / 100f;
                        measurementUnits += (measurementUseMetric) ? ""
                                : " (" + String.format("%.1f", measurementInches) + "\")";

                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View dialogView = inflater.inflate(R.layout.material_dialogue_content, null);
                        TextView textView = dialogView.findViewById(R.id.material_content);
                        String newMeasurement = DateFormat.getDateInstance().format(mCalendar.getTime()) + "\n"
                                + Math.round(value.getX() * 100f) / 100f + " Months\n"
                                + String.format("%.1f", measurementY) + " " + measurementUnits;
                        textView.setText(newMeasurement);

                        builder.setTitle(getString(R.string.delete_head));

                        builder.setIcon(null);

                        builder.setView(dialogView);
                        builder.setPositiveButton(getString(R.string.delete_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The open reading snackbar describes the point about to be
                                // removed, so it is dismissed first.
                                if (snackbar != null) snackbar.dismiss();

                                boolean success = removeIndexFromMyJsonArrays(getActivity(), pointIndex,
                                        "com.ixbezo.whichbreast.BABY_HEAD_DATES_ARRAY_KEY",
                                        "com.ixbezo.whichbreast.BABY_HEAD_SIZE_ARRAY_KEY");

                                // babyPoints is only changed after storage reports success,
                                // keeping the chart and saved data in step.
                                if (success) {
                                    Snackbar.make(view, "Successfully deleted measurement", Snackbar.LENGTH_SHORT)
                                            .setAnchorView(fab)
                                            .show();
                                    // pointIndex is the chart's index on line 5, which matches
                                    // babyPoints only because generateData sorted it; the same
                                    // index is used to remove the stored date and size entries.
                                    babyPoints.remove(pointIndex);
                                    generateData();
                                    resetViewport();
                                } else {
                                    Snackbar.make(view, "Error deleting measurement", Snackbar.LENGTH_LONG)
                                            .setAnchorView(fab)
                                            .show();
                                }

                                // The short delay lets the result snackbar appear before the FAB
                                // animates back.
                                Handler handler = new Handler();
                                handler.postDelayed(() -> returnFabToNormal(getActivity()), 225);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    };


                    Handler handler = new Handler();
                    // The delay lets the snackbar start showing before the FAB begins its spin.
                    handler.postDelayed(() -> changeFabToTrash(), 150);
                } else {
                    returnFabToNormal(getActivity());
                }
            }

            @Override
            public void onValueDeselected() {
            }

        }
    }

    public static class HeightChartFragment extends Fragment {

        /**
         * 97 half-month steps cover birth to 48 months.
         */
        private static int numberOfPoints = 97;

        private TextView chartTitle;
        private LineChartData data;
        private View.OnClickListener fabTrashClick;
        private LineChartView heightChart;
        private TreeMap<Float, Float> map;
        private Snackbar snackbar;
        private int numberOfLines = 5;

        //Girls' length-for-age percentile curves (cm), one value per half month
        double[] percentile97Girls = {52.651, 55.236, 57.305, 59.272, 60.91, 62.389, 63.735, 65.049, 66.179, 67.221,
                68.189, 69.096, 70.015, 70.841, 71.639, 72.415, 73.223, 73.963, 74.69, 75.404, 76.106, 76.842, 77.52,
                78.189, 78.847, 79.495, 80.176, 80.805, 81.425, 82.037, 82.679, 83.275, 83.861, 84.44, 85.013, 85.616,
                86.174, 86.726, 87.271, 87.846, 88.379, 88.905, 89.426, 89.943, 90.486, 90.989, 91.487, 91.98, 91.799,
                92.281, 92.758, 93.23, 93.698, 94.19, 94.648, 95.101, 95.547, 95.988, 96.455, 96.888, 97.316, 97.739,
                98.184, 98.599, 99.01, 99.416, 99.82, 100.244, 100.641, 101.034, 101.424, 101.836, 102.221, 102.601,
                102.981, 103.357, 103.756, 104.127, 104.495, 104.862, 105.251, 105.611, 105.971, 106.328, 106.683,
                107.059, 107.408, 107.755, 108.101, 108.444, 108.808, 109.146, 109.483, 109.817, 110.173, 110.504,
                110.833};
        double[] percentile85Girls = {51.078, 53.626, 55.657, 57.584, 59.19, 60.639, 61.958, 63.245, 64.351, 65.37,
                66.317, 67.203, 68.101, 68.906, 69.684, 70.44, 71.225, 71.945, 72.65, 73.343, 74.022, 74.735, 75.392,
                76.038, 76.673, 77.299, 77.956, 78.562, 79.159, 79.747, 80.365, 80.938, 81.502, 82.058, 82.608, 83.186,
                83.722, 84.251, 84.774, 85.324, 85.835, 86.339, 86.837, 87.331, 87.851, 88.332, 88.808, 89.278, 89.074,
                89.535, 89.99, 90.441, 90.887, 91.357, 91.793, 92.224, 92.65, 93.071, 93.515, 93.928, 94.335, 94.738,
                95.163, 95.558, 95.949, 96.335, 96.719, 97.124, 97.502, 97.875, 98.247, 98.639, 99.005, 99.367, 99.728,
                100.086, 100.466, 100.819, 101.169, 101.518, 101.888, 102.231, 102.573, 102.913, 103.25, 103.608,
                103.94, 104.27, 104.599, 104.925, 105.271, 105.593, 105.913, 106.231, 106.569, 106.883, 107.196};
        double[] percentile50Girls = {49.148, 51.651, 53.633, 55.513, 57.08, 58.492, 59.777, 61.03, 62.107, 63.099,
                64.019, 64.881, 65.751, 66.531, 67.284, 68.015, 68.773, 69.467, 70.146, 70.812, 71.466, 72.15, 72.779,
                73.397, 74.005, 74.603, 75.23, 75.808, 76.377, 76.937, 77.526, 78.069, 78.606, 79.134, 79.656, 80.205,
                80.712, 81.213, 81.708, 82.229, 82.712, 83.188, 83.66, 84.125, 84.615, 85.07, 85.518, 85.962, 85.73,
                86.163, 86.592, 87.016, 87.436, 87.878, 88.288, 88.693, 89.094, 89.49, 89.907, 90.294, 90.677, 91.055,
                91.454, 91.824, 92.191, 92.554, 92.914, 93.294, 93.647, 93.998, 94.346, 94.714, 95.057, 95.398, 95.736,
                96.071, 96.427, 96.758, 97.087, 97.414, 97.76, 98.083, 98.403, 98.721, 99.037, 99.372, 99.683, 99.993,
                100.301, 100.606, 100.93, 101.232, 101.531, 101.829, 102.145, 102.439, 102.731};
        double[] percentile15Girls = {47.217, 49.676, 51.609, 53.442, 54.969, 56.345, 57.596, 58.816, 59.863, 60.828,
                61.721, 62.558, 63.401, 64.156, 64.885, 65.59, 66.321, 66.99, 67.642, 68.282, 68.909, 69.564, 70.166,
                70.757, 71.336, 71.907, 72.504, 73.054, 73.595, 74.127, 74.686, 75.201, 75.709, 76.21, 76.704, 77.223,
                77.702, 78.175, 78.642, 79.134, 79.589, 80.038, 80.482, 80.919, 81.38, 81.807, 82.229, 82.646, 82.385,
                82.792, 83.194, 83.592, 83.985, 84.4, 84.783, 85.162, 85.538, 85.909, 86.299, 86.66, 87.018, 87.371,
                87.745, 88.091, 88.433, 88.772, 89.108, 89.464, 89.793, 90.121, 90.445, 90.79, 91.109, 91.428, 91.743,
                92.057, 92.388, 92.698, 93.005, 93.31, 93.632, 93.934, 94.233, 94.529, 94.823, 95.136, 95.427, 95.716,
                96.002, 96.287, 96.589, 96.87, 97.149, 97.427, 97.72, 97.994, 98.267};
    }
}
