package com.ixbezo.whichbreast;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;

public class ActivityGrowthCharts extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * This is static, so the FAB state is shared by every chart fragment and the activity. It
     * records whether the FAB currently shows the trash action.
     */
    private static boolean mFabIsTrash = false;
    /**
     * This is static so the nested static fragments can anchor snackbars to the activity's FAB.
     */
    private static FloatingActionButton fab;

    public static class HeightChartFragment extends Fragment {

        private LineChartView heightChart;
        List<PointValue> babyPoints = new ArrayList<>();
        String mBabyName = "Baby";
        private Snackbar snackbar;
        private View.OnClickListener fabTrashClick;
        private boolean valueTouched = false;

        //--------------------------  Inner class for user selecting a data point  -------------------------
        private class ValueTouchListener implements LineChartOnValueSelectListener {

            @Override
            public void onValueSelected(int lineIndex, final int pointIndex, PointValue value) {
                // Marks that this tap landed on a data point, so the chart's own click handler can
                // tell a point tap from a tap on empty chart area.
                valueTouched = true;

                String percentile = "";
                // Lines 0 to 4 are the percentile curves, from the 97th down to the 3rd, in the
                // order they are added to the chart. Line 5 is the baby's recorded measurements.
                // Any other index leaves the label empty.
                switch (lineIndex) {
                    case 0:
                        percentile = "97th Percentile";
                        break;
                    case 1:
                        percentile = "85th Percentile";
                        break;
                    case 2:
                        percentile = "50th Percentile";
                        break;
                    case 3:
                        percentile = "15th Percentile";
                        break;
                    case 4:
                        percentile = "3rd Percentile";
                        break;
                    case 5:
                        Calendar babyDateOfBirth = Calendar.getInstance();
                        // For the baby's line, pointIndex is also the index into the saved date
                        // and height arrays, so it picks out the date of that measurement.
                        babyDateOfBirth.setTimeInMillis(getMySavedDateFromPreferences(getActivity(),pointIndex,
                                "com.ixbezo.whichbreast.BABY_HEIGHT_DATES_ARRAY_KEY",
                                "com.ixbezo.whichbreast.BABY_HEIGHTS_ARRAY_KEY"));
                        percentile = mBabyName + " ("
                                + DateFormat.getDateInstance().format(babyDateOfBirth.getTime()) + ")";
                        break;
                }

                // Months are shown with one decimal, and a trailing ".0" is dropped. For example,
                // 3.0 shows as "3" and 3.5 shows as "3.5".
                String x1 = String.format("%.1f", value.getX());
                if (x1.contains(".0")) {
                    x1 = String.format("%.0f", value.getX());
                }
                float thisMetricHeight = value.getY();
                String centimeters = getActivity().getString(R.string.cm);
                boolean useMetric = getMySavedBooleanFromPreferences(getActivity(),
                        "com.ixbezo.whichbreast.USE_METRIC_KEY", true);
                // Converts cm to inches and rounds to two decimals. For example, 50 cm × 0.393701
                // = 19.68505, which becomes 1968.505, rounds to 1969, and gives 19.69.
                float inches = thisMetricHeight * 0.393701f;
                inches = Math.round(inches * 100f);
                inches = inches / 100f;
                String inchesString = centimeters;
                // In metric mode only the cm unit is shown. Otherwise the inch value is added in
                // brackets, e.g. "cm (19.7")".
                if (!useMetric) {
                    inchesString = centimeters + " (" + String.format("%.1f", inches) + "\")";
                }

                snackbar = Snackbar.make(
                        heightChart, percentile + ": " + x1 + " Months, "
                                + String.format("%.1f", thisMetricHeight) + " " + inchesString,-2);

                // Anchoring to the FAB places the snackbar above the button rather than over it.
                snackbar.setAnchorView(fab);
                snackbar.setAction("Action", null).show();

                // Only the baby's own measurements (line 5) can be deleted, so only they turn the
                // FAB into a trash button. Tapping a percentile curve puts the FAB back to normal
                // instead.
                if (lineIndex == 5) {
                    fabTrashClick = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The date is read again from preferences when the trash button is
                            // pressed, using the pointIndex captured at selection time.
                            long selectedDate = getMySavedDateFromPreferences(getActivity(),pointIndex,
                                    "com.ixbezo.whichbreast.BABY_HEIGHT_DATES_ARRAY_KEY",
                                    "com.ixbezo.whichbreast.BABY_HEIGHTS_ARRAY_KEY");

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(selectedDate);

                            float thisMetricHeight = value.getY();
                            String centimeters = getActivity().getString(R.string.cm);
                            boolean useMetric = getMySavedBooleanFromPreferences(getActivity(),
                                    "com.ixbezo.whichbreast.USE_METRIC_KEY", true);
                            float inches = thisMetricHeight * 0.393701f;
                            inches = Math.round(inches * 100f);
                            inches = inches / 100f;
                            String inchesString = centimeters;
                            if (!useMetric) {
                                inchesString = centimeters + " (" + String.format("%.1f", inches) + "\")";
                            }

                            final MaterialAlertDialogBuilder builder =
                                    new MaterialAlertDialogBuilder(getActivity());
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            View dialogView = inflater.inflate(R.layout.material_dialogue_content, null);
                            TextView materialContent = dialogView.findViewById(R.id.material_content);
                            // Months are rounded to two decimals for the dialog. For example,
                            // 3.456 becomes 345.6, rounds to 346, and gives 3.46.
                            float x = value.getX();
                            x = Math.round(x * 100f);
                            x = x / 100f;
                            materialContent.setText(
                                    DateFormat.getDateInstance().format(calendar.getTime()) + "\n"
                                            + x + " Months\n"
                                            + String.format("%.1f", thisMetricHeight) + " " + inchesString);
                            builder.setTitle(getString(R.string.delete_height));
                            builder.setIcon(null);
                            builder.setView(dialogView);
                            builder.setPositiveButton(getString(R.string.delete_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The indefinite snackbar for the selected point is dismissed
                                    // before the result message is shown.
                                    if (snackbar != null) {
                                        snackbar.dismiss();
                                    }

                                    // The saved JSON arrays are changed first. The in-memory point
                                    // at the same index is dropped only if that succeeds, so
                                    // babyPoints must stay in the same order as the saved date and
                                    // height arrays.
                                    if (ActivityGrowthCharts.removeIndexFromMyJsonArrays(getActivity(), pointIndex,
                                            "com.ixbezo.whichbreast.BABY_HEIGHT_DATES_ARRAY_KEY",
                                            "com.ixbezo.whichbreast.BABY_HEIGHTS_ARRAY_KEY")) {
                                        Snackbar.make(v, "Successfully deleted measurement",
                                                Snackbar.LENGTH_SHORT).setAnchorView(fab).show();

                                        // pointIndex came from the chart line built out of
                                        // babyPoints, so it names the same entry that was just
                                        // removed from storage.
                                        babyPoints.remove(pointIndex);
                                        generateData();
                                        resetViewport();

                                    } else {
                                        Snackbar.make(v, "Error deleting measurement",
                                                Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                                    }

                                    Handler handler = new Handler();

                                    // The FAB goes back to normal after a short delay, once the
                                    // dialog has closed.
                                    handler.postDelayed(() -> returnFabToNormal(getActivity()), 225);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog
                                }
                            });
                            final androidx.appcompat.app.AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    };

                    Handler handler = new Handler();

                    // The FAB switch is delayed 150 ms. fabTrashClick is assigned above, before
                    // this delay runs out.
                    handler.postDelayed(() -> changeFabToTrash(), 150);
                } else {
                    // Selecting any percentile curve clears a trash state left over from an
                    // earlier baby-point selection.
                    returnFabToNormal(getActivity());
                }
            }

            @Override
            public void onValueDeselected() {
            }
        }


    }


    /**
     * Shows weight against the percentile curves for the selected gender, and lets the user select
     * or delete the baby's own points.
     */
    public static class WeightChartFragment extends Fragment {

        /**
         * Each percentile array below must hold exactly this many values.
         */
        private static int numberOfPoints = 97;
        /**
         * These are the five percentile curves. The baby's points are a separate line placed after
         * them, at index 5.
         */
        private int numberOfLines = 5;
        // Weight percentile curves for girls
        double[] percentile97Girls = new double[]{4.166,4.682,5.371,6.017,6.534,6.989,7.395,7.786,8.118,8.420,8.697,8.951,
                9.204,9.426,9.635,9.834,10.036,10.216,10.389,10.556,10.717,10.884,11.036,11.185,11.331,11.474,11.625,
                11.765,11.903,12.039,12.184,12.319,12.453,12.586,12.719,12.861,12.993,13.126,13.257,13.398,13.530,
                13.662,13.795,13.927,14.070,14.203,14.337,14.472,14.616,14.751,14.886,15.022,15.158,15.302,15.437,15.572,
                15.706,15.840,15.981,16.114,16.246,16.377,16.517,16.647,16.777,16.907,17.037,17.176,17.306,17.436,17.567,
                17.707,17.839,17.971,18.103,18.236,18.379,18.513,18.646,18.781,18.925,19.060,19.195,19.330,19.465,19.610,
                19.745,19.881,20.016,20.152,20.297,20.432,20.568,20.704,20.849,20.985,21.120};

        double[] percentile85Girls = new double[]{3.729,4.172,4.802,5.393,5.866,6.282,6.653,7.009,7.310,7.584,7.834,8.064,
                8.291,8.490,8.677,8.854,9.033,9.193,9.346,9.493,9.635,9.782,9.916,10.047,10.176,10.303,10.436,10.559,10.682,
                10.803,10.931,11.051,11.170,11.288,11.407,11.533,11.650,11.768,11.885,12.010,12.127,12.244,12.361,12.479,
                12.604,12.723,12.841,12.960,13.087,13.206,13.325,13.444,13.564,13.690,13.809,13.927,14.044,14.161,14.284,
                14.400,14.514,14.628,14.749,14.862,14.974,15.086,15.198,15.317,15.429,15.540,15.652,15.771,15.883,15.996,
                16.108,16.221,16.341,16.454,16.567,16.680,16.800,16.914,17.027,17.140,17.252,17.373,17.486,17.598,17.711,
                17.823,17.943,18.055,18.168,18.280,18.399,18.512,18.624};

        double[] percentile50Girls = new double[]{3.232,3.606,4.172,4.704,5.132,5.506,5.839,6.158,6.428,6.673,6.896,7.100,
                7.302,7.477,7.642,7.797,7.953,8.093,8.226,8.354,8.477,8.604,8.721,8.834,8.946,9.056,9.172,9.280,9.386,9.492,
                9.604,9.708,9.812,9.916,10.020,10.130,10.232,10.335,10.437,10.546,10.648,10.750,10.852,10.954,11.063,11.166,
                11.268,11.371,11.481,11.584,11.687,11.790,11.892,12.001,12.103,12.204,12.304,12.404,12.509,12.607,12.705,
                12.801,12.903,12.999,13.093,13.187,13.281,13.381,13.474,13.567,13.660,13.759,13.852,13.945,14.037,14.130,
                14.229,14.321,14.414,14.506,14.604,14.696,14.788,14.879,14.970,15.068,15.158,15.249,15.340,15.430,15.526,
                15.616,15.706,15.795,15.891,15.980,16.070};

        double[] percentile15Girls = new double[]{2.779,3.102,3.612,4.094,4.481,4.820,5.121,5.410,5.653,5.874,6.074,6.258,
                6.438,6.595,6.741,6.879,7.017,7.140,7.258,7.370,7.478,7.590,7.693,7.792,7.891,7.988,8.090,8.184,8.278,8.372,
                8.470,8.563,8.655,8.746,8.838,8.935,9.026,9.116,9.206,9.302,9.392,9.482,9.571,9.661,9.756,9.846,9.936,10.025,
                10.121,10.211,10.301,10.390,10.479,10.574,10.662,10.749,10.835,10.921,11.012,11.096,11.180,11.262,11.349,
                11.430,11.511,11.590,11.670,11.754,11.833,11.911,11.989,12.072,12.150,12.227,12.304,12.381,12.463,12.540,
                12.616,12.692,12.773,12.848,12.923,12.998,13.073,13.152,13.226,13.299,13.373,13.446,13.524,13.597,13.669,
                13.742,13.819,13.891,13.963};

        double[] percentile3Girls = new double[]{2.440,2.733,3.203,3.648,4.007,4.321,4.600,4.867,5.091,5.295,5.481,5.650,
                5.816,5.959,6.094,6.220,6.346,6.458,6.565,6.667,6.766,6.867,6.960,7.051,7.140,7.228,7.321,7.407,7.492,
                7.577,7.668,7.752,7.835,7.919,8.002,8.091,8.173,8.255,8.337,8.424,8.505,8.587,8.668,8.749,8.835,8.916,
                8.997,9.078,9.164,9.245,9.325,9.406,9.485,9.570,9.649,9.727,9.804,9.881,9.961,10.036,10.110,10.183,10.260,
                10.332,10.402,10.473,10.542,10.616,10.685,10.754,10.822,10.894,10.962,11.029,11.096,11.163,11.233,11.299,
                11.365,11.430,11.500,11.564,11.629,11.693,11.756,11.824,11.886,11.949,12.012,12.074,12.140,12.201,12.263,
                12.324,12.389,12.450,12.511};


        // Weight percentile curves for boys
        double[] percentile97Boys = new double[]{4.350,4.905,5.690,6.423,6.996,7.485,7.909,8.306,8.639,8.942,9.220,9.476,
                9.730,9.952,10.160,10.357,10.556,10.733,10.903,11.067,11.225,11.389,11.539,11.686,11.830,11.972,12.121,
                12.259,12.396,12.532,12.675,12.809,12.942,13.074,13.206,13.347,13.478,13.609,13.739,13.878,14.009,14.140,
                14.270,14.401,14.541,14.672,14.803,14.934,15.074,15.205,15.335,15.465,15.595,15.732,15.860,15.987,16.113,
                16.238,16.370,16.494,16.616,16.737,16.865,16.985,17.103,17.222,17.339,17.463,17.580,17.695,17.811,17.933,
                18.048,18.163,18.277,18.391,18.513,18.627,18.741,18.855,18.977,19.092,19.206,19.321,19.436,19.558,19.674,
                19.789,19.905,20.021,20.144,20.261,20.377,20.493,20.618,20.735,20.852};

        double[] percentile85Boys = new double[]{3.878,4.381,5.105,5.787,6.324,6.784,7.183,7.557,7.870,8.154,8.414,8.652,
                8.887,9.091,9.282,9.462,9.643,9.804,9.959,10.108,10.251,10.400,10.535,10.668,10.798,10.926,11.060,11.184,
                11.307,11.429,11.557,11.677,11.796,11.914,12.032,12.157,12.274,12.390,12.506,12.630,12.745,12.861,12.977,
                13.092,13.215,13.331,13.446,13.562,13.684,13.799,13.914,14.028,14.141,14.261,14.373,14.484,14.594,14.703,
                14.818,14.925,15.031,15.137,15.248,15.352,15.455,15.557,15.659,15.767,15.867,15.967,16.067,16.173,16.272,
                16.371,16.470,16.569,16.674,16.772,16.871,16.969,17.074,17.173,17.271,17.370,17.469,17.574,17.673,17.772,
                17.871,17.970,18.076,18.175,18.275,18.374,18.480,18.579,18.679};

        double[] percentile50Boys = new double[]{3.346,3.796,4.453,5.076,5.571,5.998,6.369,6.717,7.007,7.269,7.508,7.726,
                7.939,8.124,8.296,8.458,8.620,8.764,8.902,9.034,9.162,9.294,9.414,9.531,9.646,9.759,9.877,9.987,10.094,
                10.201,10.314,10.419,10.523,10.626,10.729,10.838,10.939,11.040,11.141,11.248,11.348,11.448,11.547,11.647,
                11.753,11.852,11.951,12.050,12.155,12.253,12.351,12.448,12.544,12.646,12.741,12.836,12.929,13.021,13.119,
                13.210,13.299,13.388,13.482,13.570,13.657,13.743,13.829,13.919,14.004,14.088,14.172,14.261,14.344,14.427,
                14.510,14.593,14.681,14.764,14.846,14.929,15.017,15.099,15.182,15.264,15.347,15.434,15.517,15.599,15.682,
                15.764,15.851,15.934,16.016,16.098,16.185,16.267,16.349};

        double[] percentile15Boys = new double[]{2.865,3.271,3.866,4.436,4.892,5.288,5.632,5.956,6.225,6.467,6.687,6.886,
                7.081,7.249,7.404,7.550,7.696,7.825,7.948,8.066,8.180,8.297,8.404,8.508,8.610,8.710,8.814,8.911,9.006,9.100,
                9.199,9.291,9.383,9.474,9.563,9.659,9.747,9.835,9.923,10.016,10.102,10.189,10.275,10.361,10.452,10.538,
                10.623,10.708,10.798,10.882,10.966,11.049,11.132,11.219,11.300,11.380,11.460,11.538,11.621,11.698,11.774,
                11.850,11.930,12.004,12.077,12.150,12.223,12.299,12.371,12.442,12.513,12.588,12.658,12.728,12.798,12.868,
                12.942,13.012,13.082,13.151,13.225,13.295,13.364,13.433,13.503,13.576,13.645,13.714,13.783,13.852,13.925,
                13.993,14.062,14.130,14.202,14.270,14.338};

        double[] percentile3Boys = new double[]{2.507,2.885,3.433,3.963,4.390,4.761,5.086,5.390,5.644,5.871,6.076,6.262,
                6.443,6.598,6.742,6.876,7.009,7.128,7.240,7.348,7.452,7.559,7.656,7.751,7.844,7.934,8.029,8.117,8.203,8.288,
                8.378,8.461,8.543,8.625,8.706,8.791,8.871,8.950,9.028,9.111,9.189,9.266,9.343,9.419,9.501,9.576,9.652,9.727,
                9.807,9.882,9.956,10.029,10.102,10.179,10.250,10.321,10.391,10.460,10.533,10.600,10.667,10.734,10.804,10.869,
                10.933,10.997,11.060,11.127,11.190,11.252,11.314,11.380,11.441,11.503,11.564,11.625,11.690,11.751,11.812,
                11.872,11.937,11.998,12.058,12.118,12.179,12.243,12.303,12.363,12.423,12.482,12.545,12.605,12.664,12.722,
                12.785,12.844,12.902};

        private LineChartView weightChart;
        private LineChartData data;
        private TextView chartTitle;
        private TreeMap<Float, Float> map;
        private Snackbar snackbar;
        private View.OnClickListener fabTrashClick;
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
        Calendar babyDateOfBirth = Calendar.getInstance();
        JSONArray babyDatesArray = new JSONArray();
        JSONArray babyWeightsArray = new JSONArray();
        List<PointValue> babyPoints = new ArrayList<>();
        String mBabyName = "Baby";

        public static WeightChartFragment newInstance() {
            WeightChartFragment weightChartFragment = new WeightChartFragment();
            return weightChartFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                                 Bundle savedInstanceState) {

            // Lets this fragment add items to the activity's options menu.
            setHasOptionsMenu(true);

            View rootView = inflater.inflate(R.layout.fragment_growth_charts, container, false);
            weightChart = rootView.findViewById(R.id.growth_chart);
            chartTitle = rootView.findViewById(R.id.chart_title);

            // A tap right after a point selection only clears the flag, so the snackbar and trash
            // FAB from that selection stay up. A tap on empty chart area dismisses both. Either
            // way the mini FABs are hidden.
            weightChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (valueTouched) {
                        valueTouched = false;
                    } else {
                        if (mFabIsTrash) {
                            returnFabToNormal(getActivity());
                        }
                        if (snackbar != null) {
                            snackbar.dismiss();
                        }
                    }
                    ((ActivityGrowthCharts) getActivity()).hideMiniFabs();
                }
            });

            // The selection listener sets valueTouched before this click handler runs for the same
            // tap.
            weightChart.setOnValueTouchListener(new ValueTouchListener());

            // Builds the chart lines before the view is returned, so the chart has data when it is
            // first drawn.
            generateData();

            return rootView;
        }


    }
}
