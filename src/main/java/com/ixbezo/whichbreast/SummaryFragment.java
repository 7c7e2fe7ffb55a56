/*
 * Loads every row of the "history" table on a background thread and counts feeds and minutes for
 * the left and right side and the number of distinct days. It then posts to the main thread to
 * fill the labels and to size two bars in proportion. onStart sets both bar widths to zero and
 * sets a flag. onResume, when the flag is set, adds a layout listener, shows the progress bar and
 * starts the load, then clears the flag. getAllData resets the shared counters, then calls
 * getLeftRightMinutes, getNumbers and GetDailyData for each row. The averages are derived from
 * those fields once it returns. The main-thread callback writes the formatted results and calls
 * setupBarSizes, which later layout passes call again when the track width changes.
 */
package com.ixbezo.whichbreast;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.imageview.ShapeableImageView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SummaryFragment extends Fragment {

    /**
     * leftBar and rightBar are the two segments whose pixel widths are set; bar is the track whose
     * measured width is the scale that setupBarSizes divides between them.
     */
    ShapeableImageView leftBar;
    ShapeableImageView rightBar;
    ShapeableImageView bar;
    TextView leftMinutes;
    TextView rightMinutes;
    ProgressBar progressBar;

    // CUSTOM VARIABLES
    private String firstDate;
    /**
     * Row count of the "history" table; getAllData reads entries by index from 1 up to this value.
     */
    long mNumRows;
    private int[] mLeftRightNumbers; //0 == Left, 1 == Right
    private int[] mLeftRightMinutes; //0 == Left, 1 == Right
    /**
     * Days, hours and minutes of the combined left and right minutes, in the order
     * getTimeFromMinutes returns them.
     */
    private int[] mTotalTime;
    private int[] leftTime;
    private int[] rightTime;

    /**
     * Minutes per counted feed for each side and for both sides together.
     */
    double leftAverage;
    double rightAverage;
    double totalAverage;

    /**
     * Feed counts divided by dailyCounter.
     */
    private double leftFeedsPerDay;
    private double rightFeedsPerDay;
    private double totalFeedsPerDay;
    /**
     * Minutes divided by dailyCounter.
     */
    double leftAveragePerDay;
    double rightAveragePerDay;
    double totalAveragePerDay;

    /**
     * Track width last used by setupBarSizes; getAllData sets it to 0, so the layout listener does
     * nothing until a finished load has sized the bars.
     */
    private int totalLength;
    /**
     * Number of distinct days: one per date change between consecutive rows, plus one for the last
     * day.
     */
    private int dailyCounter;

    // DATE
    String previousDate;
    String currentDate;
    HistoryEntriesDbHelper mHelper;
    /**
     * The host, taken on the main thread when a load starts, so a load still running when the
     * screen is left has a context to finish with.
     */
    private Context mContext;
    /**
     * Static, so it is shared by every instance; it is set in onStart and cleared at the end of
     * onResume, so only a resume that follows a start reloads the stats.
     */
    private static boolean triggerRegenerate = false;

    @NonNull
    public static SummaryFragment newInstance() {
        return new SummaryFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_summary, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bar views must be found here, because onStart passes leftBar and rightBar to
        // toggleWidth right after this.
        bar = getView().findViewById(R.id.left_right_bar);
        leftBar = getView().findViewById(R.id.left_bar);
        leftMinutes = getView().findViewById(R.id.left_minutes);
        rightBar = getView().findViewById(R.id.right_bar);
        rightMinutes = getView().findViewById(R.id.right_minutes);

    }

    @Override
    public void onStart() {

        super.onStart();

        // Both bars start at zero width, so the delayed transition in setupBarSizes animates them
        // from empty to their share.
        toggleWidth(leftBar,rightBar,0,0);

        triggerRegenerate = true;
    }

    @Override
    public void onResume() {

        super.onResume();

        // True only when onStart ran since the last resume.
        if(triggerRegenerate){

        // resize the bars whenever the bar width changes after layout
        if (bar != null) {
            // The listener recomputes widths only after a load has set totalLength and the track
            // has been measured at a different width, e.g. from 600 px to 720 px.
            ViewTreeObserver vto = bar.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if( totalLength>0 && bar.getWidth()!= totalLength){
                        setupBarSizes();
                    }
                }
            });
        }

            progressBar = getView().findViewById(R.id.progressbarsumm);

            // This catch covers only failures while the task is being started on this thread;
            // exceptions thrown inside the executor's thread are not caught here.
            try{

                progressBar.setVisibility(View.VISIBLE);
                getSummaryStatsTask();
            }
            catch (Exception e){
                progressBar.setVisibility(View.GONE);
                Log.i("Stats Asych Task","Error while loading Stats");
            }

        }

        // Runs on every resume, whether or not a load was started.
        getActivity().startPostponedEnterTransition();

        triggerRegenerate = false;

    }

    /**
     * Splits the track width by each side's share of the minutes, rounding each share up. For
     * example, 30 left and 90 right minutes on a 400 px track give 0.25 × 400 = 100 and 0.75 × 400
     * = 300. Rounding up can make the two widths add up to a pixel more than the track. The
     * delayed transition on container_a animates the change of width.
     */
    private void setupBarSizes() {

        totalLength = bar.getWidth();

        double totalMinutes = mLeftRightMinutes[0] + mLeftRightMinutes[1];
        double leftPercentage = mLeftRightMinutes[0] / totalMinutes;
        double rightPercentage = mLeftRightMinutes[1] / totalMinutes;

        double leftWidthDec = Math.ceil(leftPercentage * totalLength);
        double rightWidthDec = Math.ceil(rightPercentage * totalLength);

        TransitionManager.beginDelayedTransition(getView().findViewById(R.id.container_a));
        toggleWidth(leftBar, rightBar, (int)leftWidthDec, (int)rightWidthDec);

    }

    /**
     * Splits a minute count into whole days, hours left over after the days, and minutes left over
     * after the hours. For example, 1500 minutes gives 1 day, 25 − 24 = 1 hour, and 1500 − 25 × 60
     * = 0 minutes, so [1, 1, 0].
     */
    public int[] getTimeFromMinutes(int minutes) {
        try {
            int[] daysHoursMinutes = new int[3];

            long days = TimeUnit.MINUTES.toDays(minutes);
            long hours = TimeUnit.MINUTES.toHours(minutes);
            long min = TimeUnit.MINUTES.toMinutes(minutes) - (TimeUnit.MINUTES.toHours(minutes)* 60);

            //inject values into array
            daysHoursMinutes[0] = (int) days;
            daysHoursMinutes[1] = (int) (hours - (days*24));
            daysHoursMinutes[2] = (int) min;

            return daysHoursMinutes;
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * Each call makes its own single-thread executor. The host context is captured on the main
     * thread before the work starts, so the background run does not call getActivity. All results
     * are written to fields, and the posted runnable reads them.
     */
    public void getSummaryStatsTask(){

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        mContext = getActivity();

        //ASYNC TASK
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The database helper is obtained through its getInstance method using the
                // captured context.
                mHelper = HistoryEntriesDbHelper.getInstance(mContext);

                //load all data
                getAllData();

                // CALCULATIONS
                final int totalMinutes = mLeftRightMinutes[0] + mLeftRightMinutes[1];

                // 0 == days, 1 == hours, 2 == minutes
                mTotalTime = getTimeFromMinutes(totalMinutes);

                // AVERAGES
                leftAverage   = (double) mLeftRightMinutes[0] / mLeftRightNumbers[0];
                // For example, 90 left minutes over 6 left feeds gives a left average of 15.0.
                rightAverage  = (double) mLeftRightMinutes[1] / mLeftRightNumbers[1];
                totalAverage  = (double) (mLeftRightMinutes[0] + mLeftRightMinutes[1]) / (mLeftRightNumbers[0] + mLeftRightNumbers[1]);

                // FEEDS PER DAY
                leftFeedsPerDay = (double) mLeftRightNumbers[0] / dailyCounter;
                // For example, 14 right feeds over 7 counted days gives 2.0 right feeds per day.
                rightFeedsPerDay = (double) mLeftRightNumbers[1] / dailyCounter;
                totalFeedsPerDay = (double) (mLeftRightNumbers[0] + mLeftRightNumbers[1]) / dailyCounter;

                // DURATION PER DAY
                leftAveragePerDay = (double) mLeftRightMinutes[0] / dailyCounter;
                rightAveragePerDay = (double) mLeftRightMinutes[1] / dailyCounter;
                totalAveragePerDay = (double) (mLeftRightMinutes[0] + mLeftRightMinutes[1]) / dailyCounter;

                // TOTAL DURATION PER SIDE
                leftTime = getTimeFromMinutes(mLeftRightMinutes[0]);
                // Per-side totals in days, hours and minutes, used for the compact bar labels.
                rightTime = getTimeFromMinutes(mLeftRightMinutes[1]);

                // View updates are posted to the main looper because the views may only be changed
                // on that thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view is gone when the screen was left before the load finished.
                        if (getView() == null) {
                            return;
                        }
                        //update UI

                        TextView left2 = getView().findViewById(R.id.left_num_2);
                        TextView right2 = getView().findViewById(R.id.right_num_2);
                        TextView total2 = getView().findViewById(R.id.total_num_2);
                        TextView left3 = getView().findViewById(R.id.left_num_3);
                        TextView right3 = getView().findViewById(R.id.right_num_3);
                        TextView total3 = getView().findViewById(R.id.total_num_3);

                        // Feeds per day are shown as whole numbers; Math.round of 2.5 gives 3.
                        left3.setText(String.valueOf(Math.round(leftFeedsPerDay)));
                        right3.setText(String.valueOf(Math.round(rightFeedsPerDay)));
                        total3.setText(String.valueOf(Math.round(totalFeedsPerDay)));

                        final int totalFeedNum = mLeftRightNumbers[0] + mLeftRightNumbers[1];

                        left2.setText(String.valueOf(mLeftRightNumbers[0]));
                        right2.setText(String.valueOf(mLeftRightNumbers[1]));
                        total2.setText(String.valueOf(totalFeedNum));

                        //Set average duration label
                        TextView leftAvgVal3 = getView().findViewById(R.id.left_avg_3);
                        TextView rightAvgVal3 = getView().findViewById(R.id.right_avg_3);
                        TextView totalAvgVal3 = getView().findViewById(R.id.total_avg_3);

                        // Averages are rounded to whole minutes, e.g. 14.5 gives "15 mins".
                        leftAvgVal3.setText( Math.round(leftAverage) + " mins");
                        rightAvgVal3.setText( Math.round(rightAverage) + " mins");
                        totalAvgVal3.setText( Math.round(totalAverage) + " mins");

                        TextView leftAvgPerDay = getView().findViewById(R.id.left_avg_day_4);
                        TextView rightAvgPerDay = getView().findViewById(R.id.right_avg_day_4);
                        TextView totalAvgPerDay = getView().findViewById(R.id.total_avg_day_4);

                        leftAvgPerDay.setText( Math.round(leftAveragePerDay) + " mins");
                        rightAvgPerDay.setText( Math.round(rightAveragePerDay) + " mins");
                        totalAvgPerDay.setText( Math.round(totalAveragePerDay) + " mins");

                        //Set START DATE label
                        TextView start_date = getView().findViewById(R.id.start_date);
                        Date startDate;

                        try {
                            // The first row's date string is parsed; if parsing fails, the current
                            // time is used, so the period shows "0 days".
                            startDate = GenerateColumnChartAsync.convertStringToDate(getView().getContext(), firstDate);
                        }
                        catch (Exception ex){
                            startDate = new Date();
                            Log.i("START DATE ERROR", "Could not convert string into date - " + firstDate);
                        }


                        // Medium-length date in the device's default locale.
                        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

                        Long currentDateMillseconds = Calendar.getInstance().getTimeInMillis();

                        long days = 0;
                        long weeks = 0;
                        long months = 0;

                        long start = startDate.getTime();

                        // The elapsed milliseconds are divided by the length of a day
                        // (86,400,000), of a week (604,800,000) and of an average month (about
                        // 30.4 days), and each quotient is cut to a whole number.
                        final float diffms=(currentDateMillseconds-start);
                        days = (long) (diffms/86400000);
                        weeks = (long) (diffms/604800000);
                        months = (long) (diffms/2628000288.0);

                        String weeksString = "";

                        // The largest fitting unit is chosen, and months are used only when there
                        // are more than one. For example, 45 days gives months = 1 and weeks = 6,
                        // so the label reads "6 weeks".
                        if (months>1){
                            weeksString = months + " months";
                        }
                        else if (weeks>1)
                            weeksString = weeks + " weeks";
                        else if (weeks == 1)
                            weeksString = weeks + " week";
                        else {
                            // Under one week the count is shown in days, singular only for exactly
                            // 1; a start today shows "0 days".
                            if (days == 1)
                                weeksString = days + " day";
                            else
                                weeksString = days + " days";
                        }

                        // For example, a medium date followed by " (6 weeks)".
                        String start_date_string = df.format(startDate) + " (" + weeksString + ")";

                        start_date.setText(start_date_string);

                        //Set Total Amount of time in days, hours minutes
                        TextView totalAmount = getView().findViewById(R.id.total_amount);

                        // These defaults are replaced by the checks below.
                        String daySymbol = " days, ";
                        String hourSymbol = " hours, ";
                        String minSymbol = " mins";

                        // The day part is left out when there are zero days.
                        if(mTotalTime[0]>1)
                            daySymbol = " days, ";
                        else if(mTotalTime[0]==1)
                            daySymbol = " day, ";
                        else
                            daySymbol = "";


                        // Hours and minutes are always shown, in the singular only for exactly 1.
                        if(mTotalTime[1]==1)
                            hourSymbol = " hour, ";
                        else
                            hourSymbol = " hours, ";

                        if(mTotalTime[2]==1)
                            minSymbol= " min";
                        else
                            minSymbol= " mins";

                        String totalAmountString;

                        // For example, [1, 1, 0] gives "1 day, 1 hour, 0 mins" and [0, 2, 5] gives
                        // "2 hours, 5 mins".
                        if(mTotalTime[0]>0)
                            totalAmountString = mTotalTime[0] + daySymbol + mTotalTime[1] + hourSymbol +  mTotalTime[2] + minSymbol;
                        else
                            totalAmountString = mTotalTime[1] + hourSymbol +  mTotalTime[2] + minSymbol;

                        totalAmount.setText(totalAmountString);

                        //Set left duration text
                        String leftDaySymbol = "d, ";
                        // Compact d/h/m form for the left bar label, with days left out when zero;
                        // for example, [0, 3, 20] gives "3h, 20m".
                        String leftHourSymbol = "h, ";
                        String leftMinSymbol = "m";

                        if(leftTime[0]>=1)
                            leftDaySymbol = "d, ";
                        else
                            leftDaySymbol = "";

                        String leftBarString;

                        if(leftTime[0]>0)
                            leftBarString = leftTime[0] + leftDaySymbol + leftTime[1] + leftHourSymbol + leftTime[2] + leftMinSymbol;
                        else
                            leftBarString = leftTime[1] + leftHourSymbol + leftTime[2] + leftMinSymbol;


                        leftMinutes.setText(leftBarString);

                        //Set right duration text
                        String rightDaySymbol = "d, ";
                        // Same compact form for the right bar label.
                        String rightHourSymbol = "h, ";
                        String rightMinSymbol = "m";

                        if(rightTime[0]>=1)
                            rightDaySymbol = "d, ";
                        else
                            rightDaySymbol = "";

                        String rightBarString;

                        if(rightTime[0]>0)
                            rightBarString = rightTime[0] + rightDaySymbol + rightTime[1] + rightHourSymbol + rightTime[2] + rightMinSymbol;
                        else
                            rightBarString = rightTime[1] + rightHourSymbol + rightTime[2] + rightMinSymbol;


                        rightMinutes.setText(rightBarString);

                        //resize the left and right bars
                        setupBarSizes();

                        // By this point setupBarSizes has stored the track width, so later layout
                        // changes trigger a resize.
                        progressBar.setVisibility(View.GONE);

                    }
                });
            }
        });
        // The thread ends once the stats are loaded.
        executor.shutdown();


    }

    /**
     * Runs on the executor thread. Every counter is reset first, so a repeated load does not add
     * to the totals of the previous one. Row 1 supplies firstDate and is also the first
     * previousDate, so the first row never counts as a day change. For example, rows dated A, A, B
     * produce one change, and the final increment makes the count 2 days.
     */
    public void getAllData() {


        // DATABASE METHODS
        SQLiteDatabase db = mHelper.getReadableDatabase();

        //initialise the variables
        mLeftRightNumbers = new int[]{0,0};
        // Only mLeftRightNumbers and mLeftRightMinutes are filled by the loop; mTotalTime is
        // replaced after it.
        mLeftRightMinutes = new int[]{0,0};
        mTotalTime = new int[]{};
        totalLength = 0;

        mNumRows = 0;

        try {
            // If the count fails, it is treated as zero rows, which skips the loop.
            mNumRows = DatabaseUtils.queryNumEntries(db, "history");
        } catch (SQLiteException e) {
            mNumRows = 0;
        }

        dailyCounter = 0;

        // Getting the Entries Strings
        previousDate = mHelper.getEntry(mContext, db, 1)[0];
        firstDate = previousDate;
        // Judging by the helpers below, each entry holds the date at [0], the side label at [1]
        // and the colon-separated duration at [2].
        for (int i = 1; i <= mNumRows; i++){
            String[] entry = mHelper.getEntry(mContext, db, i);

            currentDate = entry[0];

            getLeftRightMinutes(entry);

            getNumbers(entry);

            GetDailyData();

            // The current date becomes the comparison point for the next row.
            previousDate = currentDate;

        }
        // Counts the last day, which no later date change would count.
        dailyCounter++;

    }

    /**
     * Counts one feed when the side label matches the left or right string without regard to case.
     * The duration must split into at least two parts, and its first part must parse to a number
     * of 0 or more. For example, "12:30" counts, "abc" does not, and "x:30" logs the parse failure
     * and does not count.
     */
    private void getNumbers(String[] entry) {
        String[] minutes = entry[2].split(":");

        if (entry[1].toUpperCase().equals(mContext.getString(R.string.left_string).toUpperCase()))
            try {
                if(minutes.length>=2){
                    if(Integer.parseInt(minutes[0])>=0)
                        mLeftRightNumbers[0]++;
                }
            }
            catch (NumberFormatException ex){
                Log.i("SUMMARY ERROR", "Error formatting " + entry[2] + " into minutes" );
            }
        else if (entry[1].toUpperCase().equals(mContext.getString(R.string.right_string).toUpperCase()))
            try {
                if(minutes.length>=2){
                    if(Integer.parseInt(minutes[0])>=0)
                        mLeftRightNumbers[1]++;
                }
            }
            catch (NumberFormatException ex){
                Log.i("SUMMARY ERROR", "Error formatting " + entry[2] + " into minutes" );
            }
    }

    /**
     * Adds an entry's duration in minutes to its side. Two parts add the first part, e.g. "12:30"
     * adds 12. Three parts add the first part × 60 plus the second, e.g. "1:05:00" adds 65. Any
     * other number of parts adds nothing.
     */
    private void getLeftRightMinutes(String[] entry) {

        String[] testString;
        // If reading or splitting the duration fails, an empty array is used instead, so nothing
        // is added.
        try {
            String splitCatcher = entry[2];
            testString = splitCatcher.split(":");
        }
        catch (Exception e){
            e.printStackTrace();
            testString = new String[0];
        }

        if (entry[1].toUpperCase().equals(mContext.getString(R.string.left_string).toUpperCase()))
            try {
                if(testString.length==2)
                    mLeftRightMinutes[0] +=  Integer.parseInt(testString[0]);
                else if (testString.length==3)
                    mLeftRightMinutes[0] +=  (Integer.parseInt(testString[0])*60) + Integer.parseInt(testString[1]);
            }
            catch (NumberFormatException e){
                Log.i("NumberFormatException", "" + entry[2]);
            }
        else  if (entry[1].toUpperCase().equals(mContext.getString(R.string.right_string).toUpperCase()))
            try {
                if(testString.length==2)
                    mLeftRightMinutes[1] +=  Integer.parseInt(testString[0]);
                else if (testString.length==3)
                    mLeftRightMinutes[1] +=  (Integer.parseInt(testString[0])*60) + Integer.parseInt(testString[1]);
            }
            catch (NumberFormatException e){
                Log.i("NumberFormatException", "" + entry[2]);
            }
    }

    /**
     * Two rows fall on different days when the first nine characters of their date strings differ;
     * each difference adds one to dailyCounter.
     */
    private void GetDailyData() {

        String currDateFormatted = currentDate;

        if (!currDateFormatted.substring(0, 9).equals(previousDate.substring(0, 9)))
            dailyCounter++;
   }

    /**
     * Sets both widths directly in pixels. Both views must have RelativeLayout params, otherwise
     * the casts throw. setLayoutParams applies the new widths on the next layout.
     */
    public void toggleWidth(ShapeableImageView view1, ShapeableImageView view2, int leftWeight, int rightWeight) {

        RelativeLayout.LayoutParams params;

        params = (RelativeLayout.LayoutParams) view1.getLayoutParams();
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) view2.getLayoutParams();

        params.width = leftWeight;
        params2.width = rightWeight;

        view1.setLayoutParams(params);
        view2.setLayoutParams(params2);

    }


}
