package com.ixbezo.whichbreast;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityGrowthCharts extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Captured once, when the class loads. It is the value the birth date is reset to when a zero
     * entry is deleted.
     */
    public static Calendar defaultDateOfBirth = Calendar.getInstance();

    /**
     * Static, so every fragment and activity instance shares the one state.
     */
    private static boolean mFabIsTrash = false; // keeps track of whether the fab currently acts as trash

    /**
     * Removes the first entry under the key whose value, rounded to three decimals, equals
     * deletedValue, and returns true. Returns false when nothing matches, the key is missing (it
     * reads as an empty array) or the stored JSON cannot be parsed. For the dates key, the match
     * is made on age in months, not on the raw timestamp.
     */
    private static boolean removeFromMyJsonArray(Context context,
                                                 String key,
                                                 float deletedValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        JSONArray myJsonArray = new JSONArray();
        // Rounds the same way the stored entries are rounded below, so the equality test compares
        // values of the same precision. Example: 3.14159 becomes 3142 / 1000 = 3.142.
        deletedValue = Math.round(deletedValue * 1000) / 1000.0f; // rounding to nearest thousandth

        Calendar babyDateOfBirth = Calendar.getInstance();
        // Uses the current time as the fallback, so with no saved birth date every age is measured
        // from now.
        babyDateOfBirth.setTimeInMillis(getMySavedLongFromPreferences(context,
                "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", babyDateOfBirth.getTime().getTime()));

        try {
            myJsonArray = new JSONArray(sharedPref.getString(key, "[]"));
            int jsonArrayLength = myJsonArray.length();

            for (int i = 0; i < jsonArrayLength; i++) {
                String temp;
                float tempFloat;
                // Date entries hold epoch milliseconds and must be turned into months since birth
                // before they can match a chart x-value. Every other key holds numbers stored as
                // strings, which are parsed directly.
                if (key.equals("com.ixbezo.whichbreast.BABY_DATES_ARRAY_KEY")) {
                    temp = (myJsonArray.getLong(i)) + "";
                    // get months as float from date
                    long date = Long.parseLong(temp);
                    long diff = date - babyDateOfBirth.getTime().getTime();
                    // 30.4375 is the mean month length over a four-year cycle (365.25 / 12), so
                    // days become fractional months. Example: 61 days gives about 2.004 months.
                    // toDays truncates, so a partial day is dropped, and a date before birth gives
                    // a negative age.
                    float months = (float) (TimeUnit.MILLISECONDS.toDays(diff) / 30.4375);

                    months = Math.round(months * 1000);
                    tempFloat = months / 1000.0f;
                } else {
                    temp = myJsonArray.getString(i);
                    tempFloat = Math.round(Float.parseFloat(temp) * 1000);
                    tempFloat = tempFloat / 1000.0f;
                }
                Log.d("Your JSON Array", "" + tempFloat);
                // Both sides were rounded to the nearest thousandth, so exact float equality works
                // here, e.g. 5.43219 and 5.4324 both become 5.432. Only the first matching entry
                // is removed; a duplicate value further on stays in the array.
                if (tempFloat == deletedValue) {
                    // rebuild the array without the matched entry
                    JSONArray myNewJsonArray = new JSONArray();
                    // The new array keeps every entry except index i, in its original order. Any
                    // parallel array under another key must have the same index removed, or its
                    // pairs will shift out of line.
                    for (int j = 0; j < jsonArrayLength; j++) {
                        if (j != i) {
                            myNewJsonArray.put(myJsonArray.get(j));
                        }
                    }

                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(key, myNewJsonArray.toString());
                    Log.d("Your new JSON Array", myNewJsonArray.toString());
                    // apply() writes to disk in the background and returns at once, so a read
                    // right after this call still sees the new value in memory.
                    editor.apply();
                    // Deleting a value of exactly zero also resets the stored date of birth to the
                    // default date. For the dates key, zero means a measurement taken on the birth
                    // date itself.
                    if (deletedValue == 0) {
                        saveMyLongToPreferences(context, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY",
                                defaultDateOfBirth.getTime().getTime());
                    }
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces whatever is stored under the key with an empty JSON array. It does not remove the
     * key itself.
     */
    public static void clearMyJsonArray(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        JSONArray myJsonArray = new JSONArray();


        try {
            myJsonArray = new JSONArray("[]");
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(key, myJsonArray.toString());
            Log.d("Your new JSON Array", myJsonArray.toString());
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class HeadChartFragment extends Fragment {
        private View.OnClickListener fabTrashClick;
        private Snackbar snackbar;

        public static HeadChartFragment newInstance() {
            HeadChartFragment fragment = new HeadChartFragment();
            return fragment;
        }

        private LineChartView headChart;
        private LineChartData data;
        private int numberOfLines = 5; // there are 5 percentile lines for the chart
        /**
         * 97 points, one per index of each percentile table below. Every table must keep exactly
         * this length, since the chart and the viewport are sized from this number.
         */
        private static int numberOfPoints = 97;

        /**
         * Each table gives head size per index, in the same units as the y axis (the viewport
         * spans 30 to 55). Index i lines up with x = i in the chart's month scale.
         */
        double percentile97Girls[] = {36.106, 37.479, 38.722, 39.743, 40.538, 41.233,
                41.855, 42.457, 42.971, 43.441, 43.873, 44.270,
                44.658, 44.994, 45.305, 45.591, 45.874, 46.120,
                46.348, 46.560, 46.759, 46.957, 47.132, 47.295,
                47.450, 47.596, 47.743, 47.875, 47.999, 48.118,
                48.239, 48.347, 48.452, 48.553, 48.650, 48.750,
                48.841, 48.930, 49.017, 49.107, 49.190, 49.270,
                49.350, 49.428, 49.510, 49.585, 49.659, 49.733,
                49.809, 49.879, 49.949, 50.017, 50.084, 50.154,
                50.218, 50.281, 50.342, 50.402, 50.465, 50.522,
                50.578, 50.632, 50.689, 50.741, 50.793, 50.842,
                50.891, 50.941, 50.988, 51.034, 51.079, 51.125,
                51.167, 51.210, 51.251, 51.291, 51.333, 51.372,
                51.410, 51.447, 51.487, 51.523, 51.558, 51.593,
                51.627, 51.663, 51.696, 51.728, 51.760, 51.791,
                51.825, 51.855, 51.885, 51.915, 51.945, 51.974,
                52.002};

        double percentile85Girls[] = {35.106, 36.510, 37.732, 38.735, 39.514, 40.196,
                40.807, 41.398, 41.902, 42.363, 42.787, 43.177,
                43.558, 43.888, 44.193, 44.474, 44.752, 44.994,
                45.218, 45.427, 45.623, 45.817, 45.989, 46.150,
                46.302, 46.446, 46.592, 46.721, 46.844, 46.961,
                47.080, 47.187, 47.291, 47.390, 47.486, 47.585,
                47.675, 47.763, 47.848, 47.937, 48.019, 48.098,
                48.177, 48.254, 48.335, 48.409, 48.483, 48.555,
                48.631, 48.700, 48.769, 48.836, 48.902, 48.971,
                49.035, 49.097, 49.158, 49.217, 49.279, 49.335,
                49.391, 49.445, 49.501, 49.552, 49.603, 49.652,
                49.700, 49.751, 49.797, 49.842, 49.886, 49.933,
                49.975, 50.017, 50.057, 50.097, 50.139, 50.177,
                50.215, 50.252, 50.291, 50.327, 50.362, 50.396,
                50.431, 50.466, 50.499, 50.531, 50.563, 50.594,
                50.627, 50.657, 50.687, 50.716, 50.747, 50.775,
                50.804};

        double percentile50Girls[] = {33.879, 35.321, 36.516, 37.496, 38.258, 38.924,
                39.521, 40.097, 40.590, 41.040, 41.454, 41.835,
                42.208, 42.530, 42.828, 43.103, 43.375, 43.611,
                43.831, 44.036, 44.227, 44.418, 44.587, 44.745,
                44.894, 45.035, 45.178, 45.305, 45.426, 45.541,
                45.658, 45.764, 45.865, 45.963, 46.057, 46.155,
                46.243, 46.329, 46.414, 46.501, 46.581, 46.660,
                46.738, 46.814, 46.893, 46.967, 47.039, 47.110,
                47.185, 47.253, 47.321, 47.387, 47.452, 47.520,
                47.583, 47.644, 47.704, 47.762, 47.823, 47.879,
                47.934, 47.987, 48.043, 48.093, 48.143, 48.192,
                48.240, 48.289, 48.335, 48.379, 48.423, 48.469,
                48.511, 48.552, 48.592, 48.632, 48.673, 48.711,
                48.749, 48.786, 48.824, 48.859, 48.894, 48.928,
                48.962, 48.997, 49.030, 49.062, 49.093, 49.124,
                49.157, 49.187, 49.216, 49.245, 49.276, 49.304,
                49.332};

        double percentile15Girls[] = {32.651, 34.132, 35.301, 36.258, 37.002, 37.652,
                38.235, 38.797, 39.277, 39.717, 40.121, 40.493,
                40.857, 41.172, 41.463, 41.732, 41.998, 42.229,
                42.444, 42.645, 42.832, 43.019, 43.184, 43.339,
                43.486, 43.624, 43.764, 43.889, 44.007, 44.121,
                44.236, 44.340, 44.439, 44.535, 44.628, 44.724,
                44.811, 44.896, 44.979, 45.065, 45.144, 45.222,
                45.298, 45.373, 45.451, 45.524, 45.595, 45.665,
                45.738, 45.806, 45.872, 45.938, 46.002, 46.069,
                46.130, 46.190, 46.249, 46.307, 46.367, 46.423,
                46.476, 46.529, 46.584, 46.634, 46.683, 46.731,
                46.779, 46.828, 46.872, 46.917, 46.960, 47.005,
                47.047, 47.087, 47.127, 47.166, 47.207, 47.245,
                47.282, 47.319, 47.357, 47.392, 47.426, 47.460,
                47.494, 47.528, 47.561, 47.592, 47.624, 47.654,
                47.686, 47.716, 47.746, 47.774, 47.805, 47.833,
                47.861};

        double percentile3Girls[] = {31.651, 33.163, 34.311, 35.250, 35.978, 36.616,
                37.187, 37.738, 38.208, 38.640, 39.035, 39.399,
                39.757, 40.066, 40.351, 40.615, 40.877, 41.103,
                41.314, 41.511, 41.695, 41.880, 42.041, 42.194,
                42.338, 42.475, 42.613, 42.735, 42.852, 42.964,
                43.078, 43.180, 43.278, 43.373, 43.464, 43.559,
                43.645, 43.728, 43.810, 43.896, 43.973, 44.050,
                44.125, 44.199, 44.276, 44.348, 44.418, 44.487,
                44.560, 44.627, 44.693, 44.757, 44.820, 44.886,
                44.947, 45.006, 45.065, 45.122, 45.181, 45.236,
                45.289, 45.342, 45.396, 45.446, 45.494, 45.542,
                45.588, 45.637, 45.681, 45.725, 45.767, 45.812,
                45.854, 45.894, 45.934, 45.973, 46.013, 46.051,
                46.087, 46.124, 46.161, 46.196, 46.230, 46.264,
                46.297, 46.331, 46.364, 46.395, 46.427, 46.457,
                46.488, 46.519, 46.548, 46.576, 46.607, 46.634,
                46.662};

        double percentile97Boys[] = {36.851, 38.162, 39.439, 40.506, 41.341, 42.072,
                42.724, 43.351, 43.886, 44.375, 44.823, 45.234,
                45.636, 45.981, 46.298, 46.592, 46.881, 47.131,
                47.364, 47.581, 47.783, 47.983, 48.160, 48.324,
                48.480, 48.626, 48.773, 48.904, 49.029, 49.146,
                49.267, 49.375, 49.480, 49.580, 49.676, 49.775,
                49.867, 49.954, 50.040, 50.129, 50.210, 50.290,
                50.368, 50.445, 50.525, 50.597, 50.669, 50.740,
                50.814, 50.882, 50.948, 51.015, 51.079, 51.146,
                51.207, 51.267, 51.326, 51.384, 51.445, 51.501,
                51.555, 51.608, 51.663, 51.714, 51.764, 51.813,
                51.860, 51.910, 51.956, 52.001, 52.045, 52.090,
                52.133, 52.174, 52.215, 52.255, 52.295, 52.334,
                52.372, 52.409, 52.448, 52.483, 52.518, 52.553,
                52.587, 52.622, 52.656, 52.688, 52.720, 52.751,
                52.785, 52.814, 52.845, 52.874, 52.905, 52.933,
                52.962};

        double percentile85Boys[] = {35.778, 37.176, 38.454, 39.519, 40.351, 41.078,
                41.726, 42.348, 42.878, 43.361, 43.804, 44.209,
                44.605, 44.945, 45.257, 45.546, 45.829, 46.075,
                46.303, 46.515, 46.713, 46.910, 47.082, 47.243,
                47.395, 47.538, 47.682, 47.810, 47.931, 48.046,
                48.164, 48.269, 48.371, 48.468, 48.562, 48.658,
                48.747, 48.832, 48.915, 49.002, 49.080, 49.157,
                49.233, 49.307, 49.384, 49.455, 49.525, 49.593,
                49.664, 49.730, 49.794, 49.858, 49.920, 49.984,
                50.044, 50.102, 50.159, 50.214, 50.273, 50.326,
                50.379, 50.430, 50.483, 50.532, 50.580, 50.626,
                50.672, 50.720, 50.764, 50.807, 50.849, 50.893,
                50.934, 50.973, 51.012, 51.050, 51.090, 51.127,
                51.163, 51.198, 51.236, 51.269, 51.303, 51.336,
                51.369, 51.403, 51.435, 51.466, 51.496, 51.526,
                51.558, 51.586, 51.615, 51.643, 51.673, 51.700,
                51.727};

        double percentile50Boys[] = {34.462, 35.965, 37.244, 38.306, 39.135, 39.858,
                40.501, 41.117, 41.640, 42.117, 42.552, 42.951,
                43.339, 43.673, 43.979, 44.261, 44.538, 44.778,
                45.001, 45.208, 45.400, 45.592, 45.759, 45.916,
                46.064, 46.203, 46.342, 46.466, 46.583, 46.695,
                46.809, 46.911, 47.009, 47.103, 47.194, 47.287,
                47.372, 47.454, 47.534, 47.617, 47.693, 47.767,
                47.840, 47.911, 47.985, 48.053, 48.120, 48.185,
                48.254, 48.316, 48.378, 48.438, 48.497, 48.559,
                48.616, 48.671, 48.726, 48.779, 48.834, 48.885,
                48.935, 48.983, 49.034, 49.081, 49.126, 49.171,
                49.214, 49.259, 49.301, 49.342, 49.382, 49.424,
                49.462, 49.499, 49.536, 49.572, 49.610, 49.645,
                49.679, 49.713, 49.748, 49.780, 49.812, 49.843,
                49.874, 49.906, 49.936, 49.965, 49.994, 50.022,
                50.052, 50.079, 50.106, 50.133, 50.161, 50.186,
                50.212};

        double percentile15Boys[] = {33.145, 34.754, 36.033, 37.094, 37.919, 38.638,
                39.276, 39.886, 40.402, 40.872, 41.301, 41.693,
                42.074, 42.401, 42.701, 42.977, 43.248, 43.481,
                43.699, 43.900, 44.088, 44.274, 44.437, 44.590,
                44.732, 44.867, 45.003, 45.122, 45.236, 45.345,
                45.454, 45.553, 45.647, 45.738, 45.826, 45.916,
                45.997, 46.076, 46.153, 46.233, 46.306, 46.377,
                46.447, 46.515, 46.586, 46.651, 46.715, 46.777,
                46.843, 46.903, 46.962, 47.019, 47.075, 47.134,
                47.188, 47.241, 47.292, 47.343, 47.395, 47.444,
                47.491, 47.537, 47.585, 47.629, 47.672, 47.715,
                47.756, 47.799, 47.838, 47.877, 47.914, 47.954,
                47.990, 48.025, 48.060, 48.094, 48.130, 48.163,
                48.195, 48.227, 48.260, 48.290, 48.320, 48.350,
                48.378, 48.409, 48.437, 48.464, 48.492, 48.518,
                48.546, 48.572, 48.597, 48.622, 48.648, 48.673,
                48.696};

        double percentile3Boys[] = {32.073, 33.768, 35.048, 36.106, 36.929, 37.644,
                38.278, 38.883, 39.394, 39.858, 40.282, 40.668,
                41.043, 41.365, 41.660, 41.930, 42.196, 42.425,
                42.638, 42.835, 43.018, 43.200, 43.359, 43.509,
                43.647, 43.779, 43.911, 44.028, 44.138, 44.244,
                44.351, 44.447, 44.538, 44.626, 44.711, 44.799,
                44.877, 44.954, 45.028, 45.105, 45.176, 45.245,
                45.312, 45.377, 45.445, 45.509, 45.570, 45.631,
                45.693, 45.751, 45.808, 45.862, 45.916, 45.973,
                46.024, 46.075, 46.125, 46.173, 46.223, 46.269,
                46.314, 46.359, 46.405, 46.447, 46.488, 46.528,
                46.568, 46.609, 46.646, 46.683, 46.719, 46.757,
                46.791, 46.825, 46.858, 46.890, 46.925, 46.956,
                46.986, 47.016, 47.047, 47.077, 47.105, 47.133,
                47.160, 47.190, 47.216, 47.242, 47.268, 47.293,
                47.319, 47.344, 47.368, 47.392, 47.416, 47.439,
                47.461};

        Calendar babyDateOfBirth = Calendar.getInstance();
        List<PointValue> babyPoints = new ArrayList<>();

        JSONArray babyHeadDatesArray = new JSONArray();
        JSONArray babyHeadSizesArray = new JSONArray();

        private TreeMap<Float, Float> map;

        String mBabyName = "Baby";
        private String mBabyGender = "GIRL";

        private TextView chartTitle;

        /**
         * Chart data and visual settings variables. Booleans enable or disable options.
         */
        private boolean hasAxes = true;
        private boolean hasAxesNames = true;
        private boolean hasLines = true;
        private boolean hasPoints = true;
        private ValueShape shape = ValueShape.CIRCLE;
        private boolean isFilled = false;
        private boolean hasLabels = false;
        private boolean isCubic = false;
        private boolean hasLabelForSelected = true;
        /**
         * This value is used to prevent from running on click listener twice when point
         * is clicked.
         */
        private boolean valueTouched = false;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            setHasOptionsMenu(true);

            View rootView = inflater.inflate(R.layout.fragment_growth_charts, container, false);

            headChart = (LineChartView) rootView.findViewById(R.id.growth_chart);

            chartTitle = (TextView) rootView.findViewById(R.id.chart_title);

            headChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A value touch also fires this click listener. Only flip the flag here, so a
                    // point selection does not also close the trash fab or the snackbar.
                    if (valueTouched) {
                        valueTouched = !valueTouched;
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
            headChart.setOnValueTouchListener(new ValueTouchListener());

            generateData();

            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {

            super.onViewCreated(view, savedInstanceState);

            resetViewport(); 

            // The enter transition must have been postponed by the host. It starts only after the
            // first pre-draw, so the chart is already laid out when it animates.
            final ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Start transition after everything is loaded.
                    try {
                        observer.removeOnPreDrawListener(this);
                        getActivity().startPostponedEnterTransition();
                    } catch (Exception e) {
                        getActivity().startPostponedEnterTransition();
                    }
                    // Returning true lets this frame draw.
                    return true;
                }
            });
        }

        /**
         * Sets the largest scrollable area to cover at least half the table (up to about 48.5) and
         * head sizes from 30 to 55. It then zooms in on the baby's own data, or on months 0 to 12
         * when there is none.
         */
        public void resetViewport() {
            // maximum viewport is the total potential range in the chart
            final Viewport v = new Viewport(headChart.getMaximumViewport()); 
            v.bottom = 30;
            v.top = 55;
            v.left = 0; // left starts with the beginning of the chart
            v.right = numberOfPoints / 2.0f;

            // current (zoomed) viewport
            final Viewport zoomV = new Viewport(headChart.getMaximumViewport());

            zoomV.bottom = 30;
            zoomV.left = 0; // left starts with the beginning of the chart

            if (map != null) {
                try {
                    // map is sorted by age, so lastEntry is the latest measurement. Its value plus
                    // 6 leaves headroom above it. The top follows the latest size, not the largest
                    // one.
                    zoomV.top = map.lastEntry().getValue() + 6;
                    zoomV.right = map.lastKey() + 3;
                    // Never starts higher than 30. A first measurement below 31 pushes the bottom
                    // down so that point stays visible.
                    zoomV.bottom = Math.min(map.firstEntry().getValue() - 1, 30);

                    // in case any of these are outside of the zoomV bounds update the v viewport  
                    if (zoomV.bottom < v.bottom) {
                        v.bottom = zoomV.bottom;
                    }
                    if (zoomV.top > v.top) {
                        v.top = zoomV.top;
                    }
                    if (zoomV.right > v.right) {
                        v.right = zoomV.right;
                    }

                    // an entry before the date of birth requires extending
                    // the left side of both viewports past zero
                    if (map.firstKey() < 0) {
                        v.left = map.firstKey();
                        zoomV.left = v.left;
                    }
                } catch (Exception e) {
                    zoomV.top = 50;
                    zoomV.right = 12;
                }

            } else {
                zoomV.top = 50;
                zoomV.right = 12;
            }

            headChart.setValueSelectionEnabled(hasLabelForSelected);

            headChart.setZoomEnabled(true);
            headChart.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
            headChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
            headChart.setMaximumViewport(v);
            headChart.setCurrentViewportWithAnimation(zoomV);
        }

        /**
         * Loads the saved birth date, name, gender and head measurements, then rebuilds
         * babyPoints. Dates and sizes are paired by index, so both arrays must have the same
         * length and order.
         */
        private void setupBabyData() {
            babyDateOfBirth.setTimeInMillis(getMySavedLongFromPreferences(getActivity(),
                    "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", babyDateOfBirth.getTime().getTime()));
            mBabyName = getMySavedStringFromPreferences(getActivity(),
                    "com.ixbezo.whichbreast.BABY_NAME_KEY", mBabyName);
            mBabyGender = getMySavedStringFromPreferences(getActivity(),
                    "com.ixbezo.whichbreast.BABY_GENDER_KEY", getString(R.string.girl_uppercase));

            babyHeadDatesArray = getMySavedJsonArray(getActivity(),
                    "com.ixbezo.whichbreast.BABY_HEAD_DATES_ARRAY_KEY");
            babyHeadSizesArray = getMySavedJsonArray(getActivity(),
                    "com.ixbezo.whichbreast.BABY_HEAD_SIZE_ARRAY_KEY");

            // Clears the old points first so that repeated calls do not stack duplicate points.
            babyPoints.clear();
            for (int i = 0; i < babyHeadDatesArray.length(); i++) {

                try {
                    long date = babyHeadDatesArray.getLong(i);
                    // Age is measured from the saved birth date. A measurement taken before that
                    // date gives a negative x value.
                    long diff = date - babyDateOfBirth.getTime().getTime();
                    // age in months at the measurement date
                    float months = (float) (TimeUnit.MILLISECONDS.toDays(diff) / 30.4375);

                    babyPoints.add(new PointValue(months, (float) babyHeadSizesArray.getDouble(i)));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
