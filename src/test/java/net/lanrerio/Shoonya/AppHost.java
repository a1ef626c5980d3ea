package net.lanrerio.Shoonya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import quizservice.QuizService;

/**
 * The host's part, for the tests and the start: the quiz service stand-in with the proxy setting
 * that points WebServices at it, a main looper run while AsyncTasks finish on their threads, and
 * the launch from the launcher activity that AndroidManifest.xml names.
 */
final class AppHost {
    /**
     * Google Play services on the device, which Robolectric's device lacks: available unless a
     * test says otherwise. robolectric.properties puts it in place of the library's check.
     */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServices {
        static int available = ConnectionResult.SUCCESS;

        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return available;
        }
    }

    private static int port;

    static void startService() throws Exception {
        if (port == 0) {
            port = QuizService.start();
        }
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    /** Points the proxy setting at a port where nothing listens. */
    static void serviceUnreachable() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AcharyaShri_Shoonya", Context.MODE_PRIVATE);
    }

    /** A new user key from the service, stored as the app stores it. */
    static String storeNewUser() {
        String key = new WebServices().GetUserKey();
        prefs().edit().putString("UserKey", key).commit();
        return key;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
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
