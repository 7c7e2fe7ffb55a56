/*
 * Finds the app's entry point as a launcher would, by querying the package manager for this
 * package's MAIN/LAUNCHER activity, and starts that class under Robolectric at the configured
 * screen size. The single test then walks the decor view's tree with collectTexts to gather
 * visible texts. It checks for the left label and renders the same decor view into a PNG file.
 */
package com.ixbezo.whichbreast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start, as the launcher does it: resolves the MAIN/LAUNCHER activity from the manifest, starts
 * it, prints the texts on the screen and writes a screenshot to target/start.png.
 * Run alone: mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartTest {

    @Test
    public void launcherOpensTheHomeScreen() throws Exception {
        // setPackage limits the query to this app, so other installed launcher activities cannot
        // raise the count checked below.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        // asSubclass throws ClassCastException if the manifest's launcher entry does not name an
        // Activity.
        Class<? extends Activity> start = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(start, launcher).setup().visible().get();
        // Runs main-looper work posted during setup for up to one second, so views filled in later
        // are on screen before the texts are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View window = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(window, texts);
        System.out.println("Screen of " + start.getSimpleName() + ": " + texts);
        assertTrue(texts.contains(activity.getString(R.string.left_string)));

        // The width and height come from the layout pass that setup and visible ran;
        // Bitmap.createBitmap throws IllegalArgumentException if either is zero.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // mkdirs creates target when absent and returns false when it already exists; the result
        // is ignored because only the stream below must succeed.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first and pre-order, so texts appear in child order; a view that is not VISIBLE cuts
     * off its whole subtree, and empty texts are skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
