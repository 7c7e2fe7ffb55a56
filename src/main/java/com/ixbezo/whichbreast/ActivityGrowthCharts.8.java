package com.ixbezo.whichbreast;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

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
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityGrowthCharts extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static FloatingActionButton fab;

    private WeightChartFragment mWeightChartFragment;
    private HeightChartFragment mHeightChartFragment;
    private HeadChartFragment mHeadChartFragment;
    private Fragment selectedFragment;

    private static boolean mFabIsTrash = false;

    public static class WeightChartFragment extends Fragment {

        private static int numberOfPoints = 97;
        private int numberOfLines = 5;

        private TreeMap<Float, Float> map;

        Calendar babyDateOfBirth = Calendar.getInstance();
        List<PointValue> babyPoints = new ArrayList<PointValue>();

        JSONArray babyDatesArray = new JSONArray();
        JSONArray babyWeightsArray = new JSONArray();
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

        private TextView chartTitle;
        private LineChartView weightChart;
        private LineChartData data;
        private Snackbar snackbar;
        private View.OnClickListener fabTrashClick;
        private String mBabyGender = "GIRL";

        @Override
        public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated (view, savedInstanceState);
            resetViewport();
        }

        /**
         * Requires weightChart to be set up, since onViewCreated calls this before any data may
         * have been generated.
         */
        public void resetViewport() {
            final Viewport v = new Viewport(weightChart.getMaximumViewport());
            v.bottom = 1;
            v.top = 22;
            v.left = 0;
            // numberOfPoints is odd, so integer division gives 48, and the percentile lines end at
            // 96/2 = 48 months.
            v.right = numberOfPoints/2;

            Viewport v2 = new Viewport(weightChart.getMaximumViewport());
            v2.bottom = 1;
            v2.left = 0;

            if (map != null) {
                try {
                    // The current window reaches 3 kg above the last-aged point's weight and 3
                    // months past the last age; the last entry is the oldest point, not
                    // necessarily the heaviest.
                    v2.top = map.lastEntry().getValue() + 3;
                    v2.right = map.lastKey() + 3;
                    // The maximum viewport only ever grows from its 22 kg by 48.5 month default,
                    // so the animated window always fits inside it.
                    if (v2.top > v.top) {
                        v.top = v2.top;
                    }
                    if (v2.right > v.right) {
                        v.right = v2.right;
                    }
                    // A measurement dated before the date of birth gives a negative age; the left
                    // edge moves out to it so the point stays visible.
                    if (map.firstKey() < 0) {
                        v.left = map.firstKey();
                        v2.left = v.left;
                    }
                } catch (Exception error) {
                    v2.top = 12.5f;
                    v2.right = 12;
                }
            } else {
                v2.top = 12.5f;
                v2.right = 12;
            }

            weightChart.setValueSelectionEnabled(hasLabelForSelected);
            weightChart.setZoomEnabled(true);
            weightChart.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
            weightChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);

            weightChart.setMaximumViewport(v);
            weightChart.setCurrentViewportWithAnimation(v2);
        }

        private void setupBabyData() {
            // Get values from SharedPreferences
            babyDateOfBirth.setTimeInMillis(
                    getMySavedLongFromPreferences(getActivity(),
                            "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", babyDateOfBirth.getTime().getTime())
            );

            mBabyName = getMySavedStringFromPreferences(getActivity(),
                    "com.ixbezo.whichbreast.BABY_NAME_KEY", mBabyName);

            mBabyGender = getMySavedStringFromPreferences(getActivity(),
                    "com.ixbezo.whichbreast.BABY_GENDER_KEY", getString(R.string.girl_uppercase));

            babyDatesArray = getMySavedJsonArray(getActivity(), "com.ixbezo.whichbreast.BABY_DATES_ARRAY_KEY");

            babyWeightsArray = getMySavedJsonArray(getActivity(), "com.ixbezo.whichbreast.BABY_WEIGHTS_ARRAY_KEY");

            babyPoints.clear();

            for (int i = 0; i < babyDatesArray.length(); i++) {
                try {
                    // The difference is cut to whole days before dividing, so a point taken the
                    // same day as birth plots at age 0.
                    double miliseconds = babyDatesArray.getLong(i)
                            - babyDateOfBirth.getTime().getTime();
                    double ageInDays = TimeUnit.MILLISECONDS.toDays((long) miliseconds);
                    // Average month length in days
                    double ageInMonths =  ageInDays / 30.4375;
                    babyPoints.add(new PointValue((float) ageInMonths, (float) babyWeightsArray.getDouble(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Rebuilds every line from preferences and the percentile tables, so map and babyPoints
         * reflect the saved state after each call.
         */
        private void generateData() {
            setupBabyData();

            double[] percentile97;
            double[] percentile85;
            double[] percentile50;
            double[] percentile15;
            double[] percentile3;
            // Any saved gender other than the boy string, including an unrecognised one, uses the
            // girls' tables.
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

            chartTitle.setText(mBabyGender + " " + getActivity().getString(R.string.weight_for_age));

            List<Line> lines = new ArrayList<Line>();
            // j runs one past numberOfLines; the extra pass builds the baby's own line.
            for (int j = 0; j <= numberOfLines; j++) {
                List<PointValue> values = new ArrayList<PointValue>();
                Line line;
                if (j < numberOfLines) {
                    for (int i = 0; i < numberOfPoints; ++i) {
                        switch (j) {
                            case 0:
                                // Each table holds numberOfPoints values at half-month steps, so
                                // index i plots at age i/2 months, for example index 7 at 3.5.
                                values.add(new PointValue((float) i / 2, (float) percentile97[i]));
                                break;
                            case 1:
                                values.add(new PointValue((float) i / 2, (float) percentile85[i]));
                                break;
                            case 2:
                                values.add(new PointValue((float) i / 2, (float) percentile50[i]));
                                break;
                            case 3:
                                values.add(new PointValue((float) i / 2, (float) percentile15[i]));
                                break;
                            case 4:
                                values.add(new PointValue((float) i / 2, (float) percentile3[i]));
                                break;
                        }
                    }
                    line = new Line(values);
                } else {
                    if (!babyPoints.isEmpty()) {
                        // Sort the baby's points by age, keeping one value per age
                        map = new TreeMap<Float, Float>();
                        int mapIterator = 0;
                        while (mapIterator < babyPoints.size()) {
                            map.put(babyPoints.get(mapIterator).getX(), babyPoints.get(mapIterator).getY());
                            mapIterator += 1;
                        }

                        // keySet and values of a TreeMap iterate in the same ascending key order,
                        // so index i of both arrays belongs to the same point.
                        Float [] numberArray = map.keySet().toArray(new Float[map.keySet().size()]);
                        Float [] weightArray = map.values().toArray(new Float[map.values().size()]);

                        babyPoints.clear();

                        for (mapIterator = 0; mapIterator < map.size(); ++mapIterator) {
                            babyPoints.add(new PointValue((float) numberArray [mapIterator],
                                    (float) weightArray [mapIterator]));
                        }

                        line = new Line(babyPoints);
                    } else {
                        // With no points, the map is cleared so resetViewport falls back to the
                        // default window and does not scale to stale data.
                        if (map != null) {
                            map.clear();
                        }
                        // An empty sixth line is still added so the baby line always sits at index
                        // 5, which the colour switch and the touch listener rely on.
                        line = new Line();
                    }
                }

                switch (j) {
                    case 0:
                        line.setColor(ContextCompat.getColor(getActivity(), R.color.primary)).setStrokeWidth(1).setPointRadius(0); // 97
                        break;
                    case 1:
                        line.setColor(ContextCompat.getColor(getActivity(), R.color.material_orange_500)).setStrokeWidth(1).setPointRadius(0); // 85
                        break;
                    case 2:
                        line.setColor(ContextCompat.getColor(getActivity(), R.color.material_green_500)).setStrokeWidth(1).setPointRadius(0); // 50
                        break;
                    case 3:
                        line.setColor(ContextCompat.getColor(getActivity(), R.color.material_orange_500)).setStrokeWidth(1).setPointRadius(0); // 15
                        break;
                    case 4:
                        line.setColor(ContextCompat.getColor(getActivity(), R.color.primary)).setStrokeWidth(1).setPointRadius(0); // 3
                        break;
                    case 5:
                        TypedValue typedValue = new TypedValue();
                        getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorSecondary, typedValue, true);
                        // The baby line is drawn thicker and with visible points so it stands out
                        // from the percentile curves, which have radius 0.
                        line.setColor(ContextCompat.getColor(getActivity(), typedValue.resourceId)).setStrokeWidth(4).setPointRadius(4); // Points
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
                Axis axisX = Axis.generateAxisFromRange(0, 48, 1);
                Axis axisY = Axis.generateAxisFromRange(0, 22, 1);
                axisY.setHasLines(true);
                if (hasAxesNames) {
                    axisX.setName("Months");
                    axisY.setName("Weight (kg)");
                }
                TypedValue typedValue = new TypedValue();
                getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorOnSurface, typedValue, true);
                axisX.setTextColor(ContextCompat.getColor(getContext(), typedValue.resourceId));
                axisY.setTextColor(ContextCompat.getColor(getContext(), typedValue.resourceId));
                axisX.setMaxLabelChars(2);
                axisY.setMaxLabelChars(2);
                data.setAxisXBottom(axisX);
                data.setAxisYLeft(axisY);
            } else {
                data.setAxisXBottom(null);
                data.setAxisYLeft(null);
            }

            // A base value of negative infinity keeps any fill from being drawn down to zero.
            data.setBaseValue(Float.NEGATIVE_INFINITY);
            weightChart.setLineChartData(data);

        }

        /**
         * Only the in-memory list is updated here; generateData then reloads babyPoints from
         * preferences, so the date must already be saved or the point is lost.
         */
        public void addNewPoint (Date date, double weight) {
            babyDateOfBirth.setTimeInMillis(
                    getMySavedLongFromPreferences(getActivity(),
                            "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", babyDateOfBirth.getTime().getTime())
            );

            // The date of birth is re-read first, so age is measured against the stored value
            // rather than one held since the last load.
            double miliseconds = date.getTime() - babyDateOfBirth.getTime().getTime();
            double ageInDays = TimeUnit.MILLISECONDS.toDays((long) miliseconds);
            double ageInMonths =  ageInDays / 30.4375;
            babyPoints.add(new PointValue((float) ageInMonths, (float) weight));

            generateData();
            resetViewport();

        }

        /**
         * The point is plotted at age 0 regardless of date; generateData then reloads from
         * preferences and replaces the list.
         */
        public void addDOB (Date date, double weight, String babyName, String babyGender) {
            babyDateOfBirth.setTime(date);
            babyPoints.add(new PointValue(0f, (float) weight));

            mBabyName = babyName;
            mBabyGender = babyGender;

            generateData();
            resetViewport();
        }

        /**
         * generateData reloads points from preferences, so this only empties the chart while no
         * points are saved.
         */
        public void clearPointsAndRegenerate() {
            babyPoints.clear();
            generateData();
            resetViewport();
        }

        private class ValueTouchListener implements LineChartOnValueSelectListener {

            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                valueTouched = true;

                String line;
                switch (lineIndex) {
                    case 0:
                        line = "97th Percentile";
                        break;
                    case 1:
                        line = "85th Percentile";
                        break;
                    case 2:
                        line = "50th Percentile";
                        break;
                    case 3:
                        line = "15th Percentile";
                        break;
                    case 4:
                        line = "3rd Percentile";
                        break;
                    case 5:
                        Calendar selectedBabyDate = Calendar.getInstance();
                        selectedBabyDate.setTimeInMillis(getMySavedDateFromPreferences(getActivity(),
                                pointIndex, "com.ixbezo.whichbreast.BABY_DATES_ARRAY_KEY",
                                "com.ixbezo.whichbreast.BABY_WEIGHTS_ARRAY_KEY"));

                        line = mBabyName + " (" + DateFormat.getDateInstance().format(selectedBabyDate.getTime())
                                + ")";
                        break;
                    default:
                        line = "";
                        break;
                }

                // Whole months print without a decimal: 6.0 shows as "6", 6.5 stays "6.5".
                String months = String.format("%.1f", value.getX()).contains(".0")
                        ?String.format("%.0f", value.getX())
                        :String.format("%.1f", value.getX());

                boolean useMetric = getMySavedBooleanFromPreferences(getActivity(),
                        "com.ixbezo.whichbreast.USE_METRIC_KEY", true);

                float weightKg = value.getY();

                // Pounds are rounded to two decimals, for example 3.5 kg gives 7.72 lbs.
                float weightLbs = Math.round((2.20462f * weightKg) * 100f)/100f;

                String units = getActivity().getString(R.string.kg);
                if (!useMetric) {
                    units = units + " (" + weightLbs + " " + getActivity().getString(R.string.lbs) + ")";
                }

                snackbar = Snackbar.make(weightChart,
                        line
                                + ": " + months + " Months, "
                                + String.format("%.1f", weightKg) + " " + units,
                        Snackbar.LENGTH_INDEFINITE
                );


                snackbar.setAnchorView(fab);
                snackbar.setAction("Action", null).show();

                // Only the baby line can be deleted; selecting a percentile restores the normal
                // button.
                if (lineIndex == 5) {
                    fabTrashClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // pointIndex is the position in the sorted, de-duplicated line, and is
                            // used as the index into the saved arrays.
                            long dateInMilliseconds = getMySavedDateFromPreferences(getActivity(),
                                    pointIndex, "com.ixbezo.whichbreast.BABY_DATES_ARRAY_KEY",
                                    "com.ixbezo.whichbreast.BABY_WEIGHTS_ARRAY_KEY");
                            Calendar selectedBabyDate = Calendar.getInstance();
                            selectedBabyDate.setTimeInMillis(dateInMilliseconds);

                            boolean useMetric = getMySavedBooleanFromPreferences(getActivity(),
                                    "com.ixbezo.whichbreast.USE_METRIC_KEY", true);

                            float weightKg = value.getY();

                            float weightLbs = Math.round((2.20462f * weightKg) * 100f)/100f;

                            String units = getActivity().getString(R.string.kg);
                            if (!useMetric) {
                                units = units + " (" + weightLbs + " " + getActivity().getString(R.string.lbs) + ")";
                            }

                            MaterialAlertDialogBuilder deleteDialogue = new MaterialAlertDialogBuilder(getActivity());
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            View deleteDialogueView = inflater.inflate(R.layout.material_dialogue_content, null);
                            TextView deleteDialogueMessage = deleteDialogueView.findViewById(R.id.material_content);
                            deleteDialogueMessage.setText(

                                    DateFormat.getDateInstance().format(selectedBabyDate.getTime())
                                            +"\n"
                                            + (float) Math.round(value.getX() * 100f) / 100f
                                            + " Months\n"
                                            + String.format("%.1f", weightKg)
                                            + " " + units
                            );

                            deleteDialogue.setTitle(getString(R.string.delete_weight));
                            deleteDialogue.setIcon(null);
                            deleteDialogue.setView(deleteDialogueView);
                            deleteDialogue.setPositiveButton(getString(R.string.delete_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    if (snackbar != null) {
                                        snackbar.dismiss();
                                    }

                                    if(removeIndexFromMyJsonArrays(getActivity(), pointIndex,
                                            "com.ixbezo.whichbreast.BABY_DATES_ARRAY_KEY",
                                            "com.ixbezo.whichbreast.BABY_WEIGHTS_ARRAY_KEY")) {
                                        Snackbar.make(view, "Successfully deleted measurement",
                                                Snackbar.LENGTH_SHORT).setAnchorView(fab).show();

                                        // The in-memory point is removed before generateData
                                        // reloads everything from preferences.
                                        babyPoints.remove(pointIndex);

                                        generateData();
                                        resetViewport();
                                    } else {
                                        Snackbar.make(view, "Error deleting measurement - please try again",
                                                Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                                    }
                                    // The delay lets the snackbar dismissal start before the
                                    // button animates back.
                                    new Handler().postDelayed(() -> returnFabToNormal(getActivity()), 225);

                                }
                            });
                            deleteDialogue.setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                }
                            });
                            deleteDialogue.show();
                        }
                    };
                    // The short delay lets the snackbar appear before the button turns into a
                    // trash icon.
                    new Handler().postDelayed(() -> changeFabToTrash(), 150);
                } else {
                    returnFabToNormal(getActivity());
                }
            }

            @Override
            public void onValueDeselected() {

            }

        }

        /**
         * The flag stops a second rotation when another point is picked while the button is
         * already a trash icon, but the click handler is always replaced so it targets the newest
         * selection.
         */
        private void changeFabToTrash() {
            if (!mFabIsTrash) {
                final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
                final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
                final Runnable r = new Runnable() {
                    public void run() {
                        fab.setImageResource(R.drawable.baseline_delete_24);
                        ViewCompat.animate(fab).rotation(360).withLayer().setDuration(250).setInterpolator(decelerateInterpolator).start();
                    }
                };
                // The icon is swapped at the half-turn so the change is hidden mid-rotation.
                ViewCompat.animate(fab).rotation(180).withEndAction(r).withLayer().setDuration(250).setInterpolator(accelerateInterpolator).start();
                mFabIsTrash = true;
            }

            fab.setOnClickListener(fabTrashClick);
        }

    }

    public class SectionsPagerAdapter extends FragmentStateAdapter {

        public SectionsPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        /**
         * Fragments are created once and cached, so the activity keeps direct references for later
         * updates; only the weight page is recorded as selected here.
         */
        @Override
        public Fragment createFragment(int position) {
            // Pages: weight, height, head circumference
            if (position == 0) {
                if (mWeightChartFragment == null) {
                    mWeightChartFragment = WeightChartFragment.newInstance();
                }
                selectedFragment = mWeightChartFragment;
                return mWeightChartFragment;
            } else if (position == 1) {
                if (mHeightChartFragment == null) {
                    mHeightChartFragment = HeightChartFragment.newInstance();
                }
                return mHeightChartFragment;
            } else {
                if (mHeadChartFragment == null) {
                    mHeadChartFragment = HeadChartFragment.newInstance();
                }
                return mHeadChartFragment;
            }
        }

        @Override
        public int getItemCount() {
            // Show 3 total pages.
            return 3;
        }

    }

}
