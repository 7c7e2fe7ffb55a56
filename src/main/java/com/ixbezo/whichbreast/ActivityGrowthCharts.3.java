package com.ixbezo.whichbreast;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityGrowthCharts extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    // Class variables
    public static Calendar defaultDateOfBirth = Calendar.getInstance();
    private Calendar workingDate = Calendar.getInstance();

    private WeightChartFragment mWeightChartFragment;
    private HeightChartFragment mHeightChartFragment;
    private HeadChartFragment mHeadChartFragment;

    private Fragment selectedFragment;
    private ViewPager2 mViewPager;
    private AppBarLayout appBar;

    private static FloatingActionButton fab;

    private boolean fabMiniIsVisible = false;
    private static boolean mFabIsTrash = false;

    private MaterialCardView fabMiniLabelUpper;
    private MaterialCardView fabMiniLabelMid;
    private MaterialCardView fabMiniLabelLower;
    private FloatingActionButton fabMiniUpper;
    private FloatingActionButton fabMiniMid;
    private FloatingActionButton fabMiniLower;

    private ImageView scrim;

    private MaterialButton datePickerButton;
    private MaterialButton weightIcon;

    int statusBarColour;

    private DrawerLayout drawerLayout;
    private NavigationView mNavigationView;

    /* A reference to the fabNormal OnClickListener so that when transforming the FAB back and forth
     * between a delete icon we can restore the listener without also having to restore the icon and
     * having it flash back and forth
     */
    public static View.OnClickListener fabNormalClick;


    /** Reverts the FAB to its normal add icon if it is currently showing the delete icon, and
     * restores its normal click listener.
     * @param context Context - the current context
     */
    private static void returnFabToNormal(Context context){
        // Only when the FAB shows the delete icon is the icon swapped: it spins to 180 degrees,
        // the icon changes at the end of that spin, then it spins back to 0, so the change is
        // hidden mid-turn.
        if (mFabIsTrash) {
            AccelerateInterpolator ease = new AccelerateInterpolator();
            DecelerateInterpolator easeBack = new DecelerateInterpolator();
            Runnable easeBackEnd;

            easeBackEnd = new Runnable() {
                @Override
                public void run() {
                    fab.setImageResource(R.drawable.baseline_add_24);
                    ViewCompat.animate(fab).rotation(0f).withLayer().setDuration(250).setInterpolator(easeBack).start();
                }
            };
            ViewCompat.animate(fab).rotation(180f).withEndAction(easeBackEnd).withLayer().setDuration(250).setInterpolator(ease).start();
            mFabIsTrash = false;

        }
        // The normal listener is restored even when the icon was already normal, so any listener
        // set while in delete mode is always replaced.
        fab.setOnClickListener(fabNormalClick);

    }

    /** Shows the AlertDialogue by which the user can set/update the default baby name, gender and
     * date of birth of the baby in the growth charts
     */
    private void showDOBDialogue() {
        final MaterialAlertDialogBuilder dialogueBuilder = new MaterialAlertDialogBuilder(this);
        final View v = LayoutInflater.from(this).inflate(R.layout.dialogue_date_of_birth, null);

        dialogueBuilder.setTitle(getString(R.string.edit_birth_details));

        final TextInputLayout nameText = v.findViewById(R.id.name_text);
        final RadioButton radioGirl = v.findViewById(R.id.radioGirl);
        final RadioButton radioBoy = v.findViewById(R.id.radioBoy);

        // Populate date with the user's saved date or the default date of birth
        workingDate.setTimeInMillis(getMySavedLongFromPreferences(this, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", defaultDateOfBirth.getTime().getTime()));
        datePickerButton = v.findViewById(R.id.date_picker_button);
        final SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");

        // Only the year is compared: any saved date in the same year as the default date of birth
        // is shown as unset, so the button prompts for a date instead of showing it.
        if (yearSdf.format(workingDate.getTime()).equals(yearSdf.format(defaultDateOfBirth.getTime()))) {
            datePickerButton.setText(getString(R.string.touch_to_set_date));
        } else {
            datePickerButton.setText(DateFormat.getDateInstance().format(workingDate.getTime()));
        }

        // Populate name and gender with the user's saved values or default ones
        nameText.getEditText().setText(getMySavedStringFromPreferences(this, "com.ixbezo.whichbreast.BABY_NAME_KEY", ""));

        // The gender is stored as the display string, so it is compared against the girl string
        // ignoring case; any other saved value, including the boy string, selects the boy button.
        if (getMySavedStringFromPreferences(this, "com.ixbezo.whichbreast.BABY_GENDER_KEY", getString(R.string.girl_uppercase)).equalsIgnoreCase(getString(R.string.girl_uppercase))) {
            radioGirl.setChecked(true);
        } else {
            radioBoy.setChecked(true);
        }

        final DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogueInterface, int which) {
                // The working date still equal to the default date of birth means no date was
                // picked in the picker, so the entry is refused rather than saving a placeholder
                // birth date.
                if (workingDate.getTime().getTime() == defaultDateOfBirth.getTime().getTime()) {
                    Snackbar.make(mViewPager, "Entry not saved - Invalid date", Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                } else {
                    // Any exception while saving or regenerating the charts is caught and reported
                    // as invalid values; preferences written before the failure stay written.
                    try {
                        String inputName = nameText.getEditText().getText().toString();
                        String gender;

                        if (radioGirl.isChecked()) {
                            gender = getString(R.string.girl_uppercase);
                        } else {
                            gender = getString(R.string.boy_uppercase);
                        }

                        saveMyStringToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_NAME_KEY", inputName);
                        saveMyStringToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.BABY_GENDER_KEY", gender);
                        saveMyLongToPreferences(ActivityGrowthCharts.this, "com.ixbezo.whichbreast.DATE_OF_BIRTH_KEY", workingDate.getTime().getTime());

                        // Update the charts with the new information
                        mWeightChartFragment.generateData();
                        mWeightChartFragment.resetViewport();
                        mHeightChartFragment.generateData();
                        mHeightChartFragment.resetViewport();
                        mHeadChartFragment.generateData();
                        mHeadChartFragment.resetViewport();

                        Snackbar.make(mViewPager, "Saved - " + inputName + " born on " + DateFormat.getDateInstance().format(workingDate.getTime()), Snackbar.LENGTH_SHORT).setAnchorView(fab).show();
                    } catch (Exception e) {
                        Snackbar.make(mViewPager, "Entry not saved - Invalid values", Snackbar.LENGTH_LONG).setAnchorView(fab).show();
                    }

                }
            }
        };

        dialogueBuilder.setView(v);
        dialogueBuilder.setIcon(null);

        MaterialButton registerDate = v.findViewById(R.id.date_icon);
        weightIcon = v.findViewById(R.id.weight_icon);

        registerDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(true);
            }
        });
        datePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(true);
            }
        });

        dialogueBuilder.setPositiveButton(R.string.save, saveListener);

        dialogueBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogueInterface, int which) {
                // Just dismiss the dialogue
            }
        });

        dialogueBuilder.show();
    }

    private void showMiniFabs(){
        fabMiniIsVisible = true;

        fabMiniLower.show();
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.cardview_scale_up);
        fabMiniLabelLower.startAnimation(anim);
        fabMiniLabelLower.setVisibility(View.VISIBLE);

        // The labels and mini FABs appear lower first, then mid after 50 ms, then upper after 100
        // ms, giving a staggered reveal.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation anim = AnimationUtils.loadAnimation(ActivityGrowthCharts.this, R.anim.cardview_scale_up);
                fabMiniLabelMid.startAnimation(anim);
                fabMiniLabelMid.setVisibility(View.VISIBLE);

                fabMiniMid.show();
            }
        }, 50);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation anim = AnimationUtils.loadAnimation(ActivityGrowthCharts.this, R.anim.cardview_scale_up);
                fabMiniLabelUpper.startAnimation(anim);
                fabMiniLabelUpper.setVisibility(View.VISIBLE);

                fabMiniUpper.show();
            }
        }, 100);

        OvershootInterpolator overease = new OvershootInterpolator();
        // Rotating the add icon by 135 degrees turns it into a close mark while the mini FABs are
        // open; hiding rotates it back to 0.
        ViewCompat.animate(fab).rotation(135f).withLayer().setDuration(300).setInterpolator(overease).start();

        Animation animFade = AnimationUtils.loadAnimation(this, R.anim.fade_in_alpha);
        scrim.startAnimation(animFade);
        scrim.setVisibility(View.VISIBLE);

        appBar = findViewById(R.id.appbar);
        Animation fadeDarkTabs;
        // setFillAfter keeps the app bar at 30 percent opacity after the animation ends, until the
        // reverse animation restores it.
        fadeDarkTabs = new AlphaAnimation(1.00f, 0.30f);
        fadeDarkTabs.setDuration(150);
        fadeDarkTabs.setFillAfter(true);

        appBar.startAnimation(fadeDarkTabs);

        // The primary dark colour is stored so hideMiniFabs can fade the status bar back to it
        // from the overlay colour.
        statusBarColour = ContextCompat.getColor(this, R.color.primaryDark);
        fadeStatusBar(drawerLayout, statusBarColour, ContextCompat.getColor(this, R.color.statusBarOverlay));
    }

    /** Hides the mini FABs and their labels from view
     *
     */
    public void hideMiniFabs() {
        // The upper mini FAB being shown is used as the sign that the mini FABs are open; when it
        // is not shown this method does nothing.
        if (fabMiniUpper.isShown()) {
            fabMiniUpper.hide();
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.cardview_scale_down);
            fabMiniLabelUpper.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation a) { }
                public void onAnimationRepeat(Animation a) { }
                // The label is set to GONE only when its scale-down animation ends, so it stays
                // visible while it shrinks.
                public void onAnimationEnd(Animation a) {
                    fabMiniLabelUpper.setVisibility(View.GONE);
                }
            });

            // Hiding runs in the reverse order of showing: upper now, mid after 70 ms, lower after
            // 140 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fabMiniMid.hide();
                    Animation anim = AnimationUtils.loadAnimation(ActivityGrowthCharts.this, R.anim.cardview_scale_down);
                    fabMiniLabelMid.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation a) { }
                        public void onAnimationRepeat(Animation a) { }
                        public void onAnimationEnd(Animation a) {
                            fabMiniLabelMid.setVisibility(View.GONE);
                        }
                    });

                }
            }, 70);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fabMiniLower.hide();
                    Animation anim = AnimationUtils.loadAnimation(ActivityGrowthCharts.this, R.anim.cardview_scale_down);
                    fabMiniLabelLower.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation a) { }
                        public void onAnimationRepeat(Animation a) { }
                        public void onAnimationEnd(Animation a) {
                            fabMiniLabelLower.setVisibility(View.GONE);
                        }
                    });

                }
            }, 140);

            fabMiniIsVisible = false;
            OvershootInterpolator overease = new OvershootInterpolator();
            ViewCompat.animate(fab).rotation(0f).withLayer().setDuration(300).setInterpolator(overease).start();

            Animation animFade = AnimationUtils.loadAnimation(this, R.anim.fade_out_alpha);
            scrim.startAnimation(animFade);
            scrim.setVisibility(View.GONE);

            appBar = findViewById(R.id.appbar);
            Animation fadeDarkTabs;
            fadeDarkTabs = new AlphaAnimation(0.30f, 1.00f);
            fadeDarkTabs.setDuration(150);
            fadeDarkTabs.setFillAfter(true);
            appBar.startAnimation(fadeDarkTabs);

            fadeStatusBar(drawerLayout, ContextCompat.getColor(this, R.color.statusBarOverlay), statusBarColour);

        }
    }

    /** Shows the date picker dialog used to select the date of birth or the date of a measurement
     * @param isDateOfBirth boolean - True if the purpose of showing the datepicker is to set the baby's date of birth
     */
    private void showDatePicker(boolean isDateOfBirth) {
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();

        if (isDateOfBirth) {
            builder.setTitleText(getString(R.string.date_of_birth));
        } else {
            builder.setTitleText(getString(R.string.date_of_measurement));
        }
        final MaterialDatePicker picker = builder.build();
        picker.addOnPositiveButtonClickListener(
                    (MaterialPickerOnPositiveButtonClickListener<Long>) selection -> {
                        try {
                            Calendar cal = Calendar.getInstance();
                            // The picker's selection is a time in milliseconds; it goes through a
                            // Calendar so setMyDate receives a Date.
                            cal.setTimeInMillis(selection);
                            setMyDate(cal.getTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
        );
        picker.addOnCancelListener(dialog -> dialog.dismiss());
        picker.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    protected void onResume() {
        super.onResume();

        mNavigationView.setCheckedItem(R.id.nav_growth);

        // The FAB is shown 300 ms after resuming, following its hiding when another navigation
        // item was chosen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fab.show();
            }
        }, 300);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_growth, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_zoom) {
            if (selectedFragment == mWeightChartFragment) {
                mWeightChartFragment.resetViewport();
            } else if (selectedFragment == mHeightChartFragment) {
                mHeightChartFragment.resetViewport();
            } else if (selectedFragment == mHeadChartFragment) {
                mHeadChartFragment.resetViewport();
            }

            return true;

        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(this, ActivityMyPreferences.class);
            // The scene transition animation is used only below Android 13; from Android 13 on the
            // settings activity is started plainly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, null).toBundle());
            } else {
                startActivity(intent);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // NavigationView Methods

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);

        // Leaving the growth screen hides the mini FABs and the main FAB; the fab null check
        // guards calls made before it is set up.
        if (mNavigationView.getCheckedItem().getItemId() != R.id.nav_growth){
            if (fab != null){
                hideMiniFabs();
                fab.hide();
            }

        }

        return true;
    }

    /** Grab the user selected date and add it to the date picker button
     */
    public void setMyDate(Date myDate) {
        workingDate.setTime(myDate);
        // Set the date picker button to display the date in a nice human friendly format
        datePickerButton.setText(DateFormat.getDateInstance().format(workingDate.getTime()));
    }

    public static void fadeStatusBar(DrawerLayout layout, Integer start, Integer end){
        // ArgbEvaluator blends the two colours per channel over 150 ms, each step applied as the
        // drawer's status bar background.
        ValueAnimator animation = ValueAnimator.ofObject(new ArgbEvaluator(), start, end);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                layout.invalidate();
                layout.setStatusBarBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        animation.setDuration(150).start();
    }

    // SharedPreferences helpers

    public static void saveMyLongToPreferences(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void saveMyStringToPreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveMyBooleanToPreferences(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static long getMySavedLongFromPreferences(Context context, String key, long defaultValue) {
        // All the preference helpers read and write the same private preference file named by
        // preference_file_key.
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static String getMySavedStringFromPreferences(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static boolean getMySavedBooleanFromPreferences(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /** Appends a value to the JSON array saved under the given key.
     * @param unique boolean - if true, the value is not added when it is already in the array
     * @return false if the value was already present and unique was requested, true otherwise
     */
    public static boolean saveMyJsonArray(Context context, String key, String value, boolean unique) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
        JSONArray savedArray = getMySavedJsonArray(context, key);
        if (unique) {
            for (int i = 0; i < savedArray.length(); i++) {
                try {
                    // When unique is requested, entries are compared as strings, so a value
                    // already stored returns false and nothing is written.
                    if (value.equals(savedArray.get(i).toString())) {
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The whole array is read, extended and written back, so two calls for the same key that
        // overlap can lose one of the appended values.
        savedArray.put(value);
        editor.putString(key, savedArray.toString());
        Log.d("Your saved JSON Array", savedArray.toString());
        editor.apply();
        return true;
    }

    public static JSONArray getMySavedJsonArray(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        JSONArray array = new JSONArray();
        try {
            // A missing key yields an empty array; stored text that fails to parse leaves the
            // empty array, so callers never receive null.
            array = new JSONArray(sharedPreferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                // getDouble throws on a non-numeric entry, which stops the logging loop; the array
                // already parsed is still returned.
                Log.d("Your JSON Array", "" + array.getDouble(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /** Returns the date at the given position once the saved dates are sorted, or 0 on failure
     */
    private static long getMySavedDateFromPreferences(Context context, int index, String dateKey, String valueKey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        try {
            JSONArray dates = new JSONArray(sharedPreferences.getString(dateKey, "[]"));
            JSONArray values = new JSONArray(sharedPreferences.getString(valueKey, "[]"));
            int length = dates.length();
            TreeMap<Long, Double> sorted = new TreeMap<>();
            for (int i = 0; i < length; i++) {
                // A TreeMap keeps one value per date, so duplicate dates collapse to the
                // later-read value and the sorted array can be shorter than the stored one; index
                // is counted in that deduplicated, ascending order.
                sorted.put(dates.getLong(i), values.getDouble(i));
            }
            // An index below 0 or past the last sorted date throws here and is caught, so the
            // caller gets 0 rather than an exception.
            return sorted.keySet().toArray(new Long[sorted.keySet().size()])[index];
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /** Removes the entry at the given position (in date order) from the paired date and value arrays,
     * saving both arrays back sorted by date
     */
    private static boolean removeIndexFromMyJsonArrays(Context context, int index, String dateKey, String valueKey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        try {
            JSONArray dates = new JSONArray(sharedPreferences.getString(dateKey, "[]"));
            JSONArray values = new JSONArray(sharedPreferences.getString(valueKey, "[]"));
            int length = dates.length();
            // Sorting through a TreeMap means both arrays are rewritten in ascending date order,
            // and entries sharing a date are merged into one, even when index matches nothing.
            TreeMap<Long, Double> sorted = new TreeMap<>();
            for (int i = 0; i < length; i++) {
                // values.getDouble(i) throws when the value array is shorter than the date array
                // or holds non-numeric text; the catch then returns false and nothing is written.
                sorted.put(dates.getLong(i), values.getDouble(i));
            }
            Long[] sortedDates = sorted.keySet().toArray(new Long[sorted.keySet().size()]);
            Double[] sortedValues = sorted.values().toArray(new Double[sorted.values().size()]);
            JSONArray newDates = new JSONArray();
            JSONArray newValues = new JSONArray();
            // An index outside 0 to size-1 removes nothing, but the arrays are still saved back
            // sorted and deduplicated, and true is returned.
            for (int i = 0; i < sorted.size(); i++) {
                if (i != index) {
                    newDates.put(sortedDates[i]);
                    newValues.put(sortedValues[i]);
                } else {
                    Log.d("Date to be deleted ", "" + sortedDates[i]);
                    Log.d("Value to be deleted ", "" + sortedValues[i]);
                }
            }
            // Both arrays go into one editor and one apply so the dates and values are written
            // together and stay paired.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(dateKey, newDates.toString());
            editor.putString(valueKey, newValues.toString());
            Log.d("New JSON Date Array", newDates.toString());
            Log.d("New JSON Value Array", newValues.toString());
            editor.apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
