/*
 * Starts whatever activity the manifest's MAIN/LAUNCHER entry names, under Robolectric, and checks
 * that it is MainActivity with a visible "Create video" button. Before the checks it prints the
 * text of every shown TextView and saves a PNG of the window, so a failing run leaves a record of
 * the screen. launch() finds the activity through the package manager instead of naming it, so the
 * test also covers the manifest entry.
 */
package com.QuariDex.VideoMakerFrame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Starts the app the way the launcher does; also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The activity that the manifest's MAIN/LAUNCHER entry names, started and shown. */
    static Activity launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first match; with no launcher entry the list is empty and get(0) throws.
        ActivityInfo info = context.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        // The explicit component lets buildActivity start with the same intent the launcher would
        // send.
        intent.setClassName(info.packageName, info.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
        // setup runs create, start, post-create, resume and post-resume; visible attaches the
        // window so views are laid out and isShown can be true.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    static void collectTexts(View view, List<String> texts) {
        // isShown is false if this view or any ancestor is not VISIBLE, so hidden labels are left
        // out, though their children are still walked.
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void launcherStartsHomeScreenWithItsButton() throws Exception {
        Activity activity = launch();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + texts);
        // The decor view must be laid out with nonzero width and height, or creating the bitmap
        // throws.
        Bitmap picture = MediaFixtures.draw(root);
        // The relative path resolves against the working directory, and the target directory must
        // already exist or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals(MainActivity.class, activity.getClass());
        Button create = activity.findViewById(R.id.btnCreate);
        assertTrue(create.isShown());
        assertEquals("Create video", create.getText().toString());
    }
}
