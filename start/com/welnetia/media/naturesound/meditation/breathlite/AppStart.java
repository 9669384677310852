/*
 * main starts the data server, then hands this class to JUnitCore so the Robolectric runner
 * supplies the Android runtime that launch() needs. It prints any failure traces and exits with 0
 * or 1. launch() polls the main looper for up to about 30 s and stops at the first started
 * activity or dialog. It then draws the activity window, and any dialog centered over it, into one
 * bitmap using native graphics.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import dataserver.DataServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The app's start here: brings up the stand-in data server on loopback, has the host (Robolectric)
 * launch MainActivity from a fresh install as a phone's launcher does, runs the main looper until
 * the first-launch load shows its next screen, prints it and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) throws Exception {
        DataServer.start();
        // Running through JUnitCore, rather than calling launch() directly, is what gives it the
        // Robolectric environment declared by @RunWith.
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when launch() passed, so a calling script can check the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent next = null;
        Dialog dialog = null;
        // 300 tries of 100 ms give about 30 s. The loop ends as soon as a next activity or a
        // dialog exists, whichever comes first.
        for (int i = 0; i < 300 && next == null && dialog == null; i++) {
            // The sleep gives background work real time to run, and idle() then runs whatever has
            // been posted to the main thread.
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
            next = shadowOf(main).getNextStartedActivity();
            dialog = ShadowDialog.getLatestDialog();
        }
        System.out.println("Activity: " + main.getClass().getSimpleName()
                + (next != null ? " -> " + next.getComponent().getShortClassName() : ""));
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and with native graphics mode draw()
        // renders real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            TextView message = dialogView.findViewById(R.id.tvMessage);
            System.out.println("Dialog: " + (message != null ? message.getText() : dialog));
            // Centers the dialog over the screen. For example, a 320-pixel-wide screen and a
            // 280-pixel-wide dialog give a horizontal offset of 20.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f,
                    (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // FileOutputStream does not create folders, so target/ must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
