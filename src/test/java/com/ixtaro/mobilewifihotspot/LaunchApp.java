/*
 * Builds MainActivity with SoftApWifiManager as the Wi-Fi service and lets pending main-thread
 * work run. It then draws the activity window into an ARGB bitmap and saves that bitmap as a PNG
 * file, checking nothing along the way.
 */
package com.ixtaro.mobilewifihotspot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import device.SoftApWifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its host would and writes the main screen to target/main-screen.png.
 * Not a test: run it with mvn test -Dtest=LaunchApp (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, new SoftApWifiManager(app));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the messages posted during startup so that the drawing includes their effects.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException if the window has zero width or height, so
        // the window must already be laid out here.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing yields real pixels only because the class selects Robolectric's native graphics
        // mode.
        window.draw(new Canvas(screen));
        // The path is relative to the working directory; if the target folder does not exist,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen drawn to " + png.getAbsolutePath());
    }
}
