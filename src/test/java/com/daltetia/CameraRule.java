package com.daltetia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.daltetia.util.Util;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.CameraStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera stand-in for tests: started once per JVM on 127.0.0.1 (ports 80 and 3333), reset on a
 * fresh files folder before each test, with the app pointed at it.
 */
public class CameraRule extends ExternalResource {
    /**
     * One instance per JVM, started on first use and never stopped here; every test gets the same
     * object, reset first.
     */
    private static CameraStandIn shared;

    public CameraStandIn camera;

    @Override
    protected void before() throws Exception {
        // A new folder per test, so no test sees files from an earlier one.
        File root = Files.createTempDirectory("camera").toFile();
        // Test threads in one JVM must not both start the camera and bind the same ports.
        synchronized (CameraRule.class) {
            // Another JVM on this machine (a parallel test run) may hold the ports for a while.
            for (int tries = 120; shared == null; tries--) {
                CameraStandIn camera = new CameraStandIn(root);
                try {
                    camera.start();
                    // Only a camera whose start succeeded is kept.
                    shared = camera;
                } catch (BindException e) {
                    if (tries == 0) {
                        throw e;
                    }
                    Thread.sleep(1000);
                }
            }
        }
        shared.reset(root);
        camera = shared;
        Util.setDeciceIP("127.0.0.1");
    }

    /** Idles the main looper until cond holds; AssertionError after 30 s. */
    public static void waitFor(String what, BooleanSupplier cond) {
        // The deadline is checked after the condition, so a condition that holds at the last poll
        // still passes.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs work posted to the main thread; background threads progress during the sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity `from` started last, checked to be `expected`, built as the app shows it. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // This consumes the intent, so a second call returns the next start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
