package net.lanrerio.Shoonya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import quizservice.QuizService;

/**
 * The host's part, for the tests and the start: the quiz service stand-in with the proxy setting
 * that points WebServices at it, a main looper run while AsyncTasks finish on their threads, and
 * the launch from the launcher activity that AndroidManifest.xml names.
 */
final class AppHost {
    private static boolean serviceStarted;

    static void startService() throws Exception {
        if (!serviceStarted) {
            QuizService.start();
            serviceStarted = true;
        }
    }

    /** Runs the main looper until done holds; fails after 20 s. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Launches the launcher activity, as the device's launcher would. */
    static Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
    }

    /** Runs until the activity starts another one or finishes; the started intent, or null. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
