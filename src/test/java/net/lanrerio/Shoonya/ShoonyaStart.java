package net.lanrerio.Shoonya;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in Robolectric, its host here, against the quiz service stand-in, from
 * the launcher activity through SplashScreen's chain to the home screen, and prints what the home
 * screen shows. It asserts nothing; run it with mvn -B test -Dtest=ShoonyaStart.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoonyaStart {
    @Test
    public void start() throws Exception {
        AppHost.startService();
        Activity home = AppHost.open(MainActivity.class, AppHost.nextStarted(AppHost.launch()));
        System.out.println("Shoonya home screen");
        int[] ids = {R.id.myTime, R.id.worldTime, R.id.myAccuracy, R.id.worldTimePer, R.id.per, R.id.perFifty};
        String[] labels = {"My time", "World time", "My accuracy", "World accuracy", "Solved", "Last fifty right"};
        for (int i = 0; i < ids.length; i++) {
            System.out.println("  " + labels[i] + ": " + ((TextView) home.findViewById(ids[i])).getText());
        }
    }
}
