/*
 * Starts the app the way the launcher would: it checks that the manifest's application class is in
 * use and resolves the package's launch intent to Splash_screen. It then advances the main looper
 * around the 4 s mark to see when Splash_screen hands over to Grid_screen.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app starts as a device starts it: MyApplication from the manifest, the launcher
 * Splash_screen, and Grid_screen 4 s later.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensGridAfterFourSeconds() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.proappstu.idwallet");
        assertEquals(Splash_screen.class.getName(), launch.getComponent().getClassName());

        ActivityController<Splash_screen> splash = Robolectric.buildActivity(Splash_screen.class, launch).setup();
        // At 3.9 s nothing has been started yet; the next 200 ms crosses the delay, so Grid_screen
        // is started and the splash finishes.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertFalse(splash.get().isFinishing());

        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(Grid_screen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // The grid is built from the very intent the splash started, and offers eight card types.
        Grid_screen grid = Robolectric.buildActivity(Grid_screen.class, next).setup().get();
        assertEquals(8, grid.cardAdapter.getCount());
    }
}
