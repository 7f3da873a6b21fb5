/*
 * Builds the launcher activity from the manifest's MAIN/LAUNCHER entry and waits for the login
 * dialog. It then draws the home screen and the dialog into one 720x1280 bitmap using native
 * graphics. draw measures each view tree at a fixed width, lays it out and draws it at the
 * canvas's current offset. collectTexts then walks the same tree depth-first and gathers the texts
 * that are shown.
 */
package com.lannevel.box.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannevel.box.Await;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.ServedTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would, against the server stand-in: the manifest's Application and launcher Activity.
 * The README's start command runs this test; it writes target/screen.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest extends ServedTest {
    @Test
    public void launcherOpensHomeAndAsksToLogIn() throws Exception {
        // frames only as the clock moves, so the float window's endless pulse does not spin the looper
        ShadowChoreographer.setPaused(true);
        // The manifest's Application has been created and has set its static context before any
        // activity exists.
        assertNotNull(BaseApplication.getContext());
        // Resolves the launcher as a home screen would, limited to this package, and expects
        // HomeActivity to come first.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        assertEquals(HomeActivity.class.getName(), launchers.get(0).activityInfo.name);

        // Built with the same MAIN Intent, so the activity sees what a real launch would give it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, main).setup().get();
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The home screen fills the 720x1280 bitmap. The dialog is drawn 320 pixels down, over a
        // black wash at alpha 0x80, and is at most 960 tall, so it ends by 320 + 960 = 1280.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<String> texts = new ArrayList<>();
        draw(home.getWindow().getDecorView(), canvas, 1280, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        canvas.translate(0, 320);
        canvas.drawARGB(0x80, 0, 0, 0);
        draw(dialog.getWindow().getDecorView(), canvas, 960, texts);
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        System.out.println("Texts on screen: " + texts);
        assertTrue(texts.contains("微信登录"));
    }

    private static void draw(View root, Canvas canvas, int height, List<String> texts) {
        // Exactly 720 wide and at most height tall; layout then uses the measured height, so a
        // short dialog does not fill its whole band.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 720, root.getMeasuredHeight());
        root.draw(canvas);
        collectTexts(root, texts);
    }

    /**
     * Visits the children in order, depth-first, and adds only TextViews that are shown and have
     * non-empty text; buttons are included, since they are TextViews.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
