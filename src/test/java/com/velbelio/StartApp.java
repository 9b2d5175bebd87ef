/*
 * One test that walks the launch path. It opens LoadingActivity with a launcher intent, runs three
 * seconds of main-looper time, and follows whatever activities were started. If the feature intro
 * is shown, it taps past it. It then waits for requests, prints the texts of the screen reached
 * and saves a PNG of that screen's decor view.
 */
package com.velbelio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velbelio.activity.FeatureIntroActivity;
import com.velbelio.activity.LoadingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command (README): the app as the launcher opens it, on the shop server stand-in; prints
 * the texts of the screen reached and writes its screenshot to target/start.png.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity loading = launch(LoadingActivity.class, launcher);
        // Advances the paused looper's clock by 3 s, so callbacks posted with delays of up to 3 s
        // run.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Activity shown = follow(loading);
        if (shown instanceof FeatureIntroActivity) {
            // The intro's exit button leads on; follow then opens whatever it started.
            shown.findViewById(R.id.exitBtn).performClick();
            shown = follow(shown);
        }
        // done never returns true, so this always idles and sleeps for the full 4 s, giving the
        // screen's requests time to answer.
        idleUntil(() -> false, 4000);
        View root = shown.getWindow().getDecorView();
        System.out.println("Screen reached: " + shown.getClass().getSimpleName());
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        // Needs a laid-out decor view; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the target directory must already exist,
        // or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // The quality value has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
