package com.daltetia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.daltetia.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.CameraStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (README): starts the camera stand-in on target/camera-files, points the
 * app at it, launches the manifest's launcher activity under Robolectric and saves a screenshot of
 * its first screen as target/screenshot-home.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // A fixed folder rather than a temp one, so its files stay between runs.
        CameraStandIn camera = new CameraStandIn(new File("target/camera-files"));
        // Unlike CameraRule, no retry: this fails if ports 80 or 3333 are taken.
        camera.start();
        try {
            Util.setDeciceIP("127.0.0.1");
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Lets work posted during startup run before the screen is drawn.
            shadowOf(activity.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // createBitmap rejects a zero width or height, so the decor view must already be laid
            // out by setup().
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Real pixels are drawn only because of GraphicsMode NATIVE.
            root.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/screenshot-home.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + launcher.getSimpleName() + "; screenshot: target/screenshot-home.png");
        } finally {
            // Frees the ports even when launching or saving fails.
            camera.stop();
        }
    }
}
