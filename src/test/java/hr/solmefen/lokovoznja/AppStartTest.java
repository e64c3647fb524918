/*
 * Resolves the launcher activity through the package manager, starts it, and steps the main looper
 * to just before and then exactly 2500 ms after creation, to prove the splash screen hands over to
 * the trip list at that moment. With an empty database, the trip list must show the start-trip row
 * and hide the active-trip row.
 */
package hr.solmefen.lokovoznja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the app as the launcher does; the README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensSplashThenTripListAfter2500ms() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The clock is read before setup, so the idle durations below are measured from creation
        // and not from when setup returned.
        long created = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName() + ": " + splash.getTitle());

        // Idles until 2499 ms after creation, when nothing may have started yet; one more
        // millisecond must finish the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2499 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(splash.isFinishing());

        MainActivity main = Screens.next(splash, MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tableRowStartLocco).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tableRowActiveLocco1).getVisibility());
        System.out.println("Then " + main.getClass().getSimpleName() + ": " + main.getTitle() + ", start-trip row shown");
    }
}
