package com.ixbezo.whichbreast;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import java.util.Calendar;

public class ActivityGrowthCharts extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private NavigationView mNavigationView;
    private ViewPager2 mViewPager;
    /**
     * Static, so one button is shared by every instance of this activity and outlives any single
     * one; a recreated activity must reassign it before use.
     */
    private static FloatingActionButton fab;
    private AppBarLayout appBar;
    //for the fab speed dial////////////////////////////////////////////////////////////////////////
    public static View.OnClickListener fabNormalClick;
    /**
     * Static, so the trash-or-normal state of the fab survives activity recreation and is shared
     * across instances.
     */
    private static boolean mFabIsTrash = false;
    private FloatingActionButton fabMiniUpper;
    private FloatingActionButton fabMiniMid;
    private FloatingActionButton fabMiniLower;
    private MaterialCardView fabMiniLabelUpper;
    private MaterialCardView fabMiniLabelMid;
    private TextView fabMiniLabelMidText;
    private MaterialCardView fabMiniLabelLower;
    /**
     * Starts false so the mini fabs and their labels begin hidden.
     */
    private boolean fabMiniIsVisible = false;
    private View.OnClickListener upperWeightListener;
    private View.OnClickListener upperHeightListener;
    private ImageView scrim;
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private HeightChartFragment mHeightChartFragment;
    /**
     * One fragment per chart; selectedFragment holds whichever of them is currently shown.
     */
    private WeightChartFragment mWeightChartFragment;
    private HeadChartFragment mHeadChartFragment;

    private Fragment selectedFragment;
    int statusBarColour;

    private MaterialButton weightIcon;    //top of the chart to denote unit of measurement
    private MaterialButton datePickerButton;    //lets user select date to add an entry where necessary

    /**
     * These strings are preference keys; renaming one makes previously saved values unreadable
     * under the new key.
     */
    private static final String babyDatesArrayKey = "com.ixbezo.whichbreast.BABY_DATES_ARRAY_KEY";
    private static final String babyWeightsArrayKey = "com.ixbezo.whichbreast.BABY_WEIGHTS_ARRAY_KEY";
    private static final String babyHeadDatesArrayKey = "com.ixbezo.whichbreast.BABY_HEAD_DATES_ARRAY_KEY";
    private static final String babyHeadSizeArrayKey = "com.ixbezo.whichbreast.BABY_HEAD_SIZE_ARRAY_KEY";
    private static final String babyHeightDatesArrayKey = "com.ixbezo.whichbreast.BABY_HEIGHT_DATES_ARRAY_KEY";
    private static final String babyHeightsArrayKey = "com.ixbezo.whichbreast.BABY_HEIGHTS_ARRAY_KEY";
    private static final String useMetricKey = "com.ixbezo.whichbreast.USE_METRIC_KEY";
    private static final String babyNameKey = "com.ixbezo.whichbreast.BABY_NAME_KEY";
    private static final String babyGenderKey = "com.ixbezo.whichbreast.BABY_GENDER_KEY";
    private static final String dateOfBirthKey = "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY";
    private static final String babyDOBWeightKey = "com.ixbezo.whichbreast.BABY_DOB_WEIGHT_KEY";

    /**
     * Calendar.getInstance() takes the current date and time when the class loads, not when the
     * activity opens, and this value is public and mutable.
     */
    public static Calendar defaultDateOfBirth = Calendar.getInstance();

    /**
     * Defaults to now, so an entry added before the user picks a date is dated with the time this
     * activity was created.
     */
    private Calendar workingDate = Calendar.getInstance();  //to store the day of month selected by user when adding weights etc
    Calendar actualDateOfBirth = Calendar.getInstance();    //set from SP and used to pass into fragments for use
    /**
     * Defaults to metric until the saved setting is read.
     */
    private boolean useMetric = true;   //general prefs set at SettingsFragment

}
