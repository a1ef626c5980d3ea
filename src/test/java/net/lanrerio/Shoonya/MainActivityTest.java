/*
 * Tests the home screen, MainActivity, without the quiz service. The screen takes its figures from
 * cached strings in shared preferences, so each test seeds or omits those keys before building the
 * activity. Other tests cover the buttons and menu, the exit confirmation, the double back press,
 * and the dialog shown for notification extras.
 */
package net.lanrerio.Shoonya;

import static net.lanrerio.Shoonya.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ProgressBar;

import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = AppHost.prefs();
    }

    @Test
    public void showsTheCachedStatsAndRefreshesThemEveryFiveSeconds() throws Exception {
        // Every value is stored as a string; the two percentages shown as progress must parse as
        // integers, as 40 and 75 below.
        prefs.edit().putString("myTime", "12").putString("worldTime", "15").putString("myAccuracy", "80")
                .putString("worldTimePer", "60").putString("solveQuestionPer", "40").putString("lastFiftyPer", "75")
                .putString("SolveQuestionNumber", "2").putString("LastFiftyNumber", "3").commit();
        // The controller is kept so the same activity can be taken through pause, stop and destroy
        // at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        assertEquals("12 Sec.", text(home, R.id.myTime));
        assertEquals("15 Sec.", text(home, R.id.worldTime));
        assertEquals("80 %", text(home, R.id.myAccuracy));
        assertEquals("60 %", text(home, R.id.worldTimePer));
        assertEquals("2", text(home, R.id.per));
        assertEquals("3", text(home, R.id.perFifty));
        assertEquals(40, ((ProgressBar) home.findViewById(R.id.solveBar)).getProgress());
        assertEquals(75, ((ProgressBar) home.findViewById(R.id.fiftyBar)).getProgress());

        // Only the preference changes here; the screen must pick it up by its own periodic refresh
        // within runUntil's 20 s limit.
        prefs.edit().putString("myTime", "7").commit();
        AppHost.runUntil(() -> text(home, R.id.myTime).equals("7 Sec."));

        // Destroying the screen ends its refresh thread.
        controller.pause().stop().destroy();
        // tw is the activity's refresh thread. The one-second join bounds the wait, so a thread
        // that keeps running fails the assertion instead of hanging the run.
        home.tw.join(1000);
        assertFalse(home.tw.isAlive());
    }

    @Test
    public void withNoCachedStatsShowsDashesAndZero() {
        MainActivity home = AppHost.open(MainActivity.class, null);
        // Missing time and percentage keys show as dashes, and missing counts show as 0.
        assertEquals("-- Sec.", text(home, R.id.myTime));
        assertEquals("-- %", text(home, R.id.worldTimePer));
        assertEquals("0", text(home, R.id.per));
        assertEquals(0, ((ProgressBar) home.findViewById(R.id.fiftyBar)).getProgress());
    }

    @Test
    public void nonNumericPercentageShowsTheExceptionInHh() {
        // myTime still shows, so the parse failure does not stop the plain text fields; the
        // exception's text ends up in the hh view.
        prefs.edit().putString("myTime", "12").putString("solveQuestionPer", "abc").commit();
        MainActivity home = AppHost.open(MainActivity.class, null);
        assertEquals("12 Sec.", text(home, R.id.myTime));
        assertTrue(text(home, R.id.hh).startsWith("java.lang.NumberFormatException"));
    }

    @Test
    public void buttonsAndMenuOpenTheirScreens() {
        MainActivity home = AppHost.open(MainActivity.class, null);
        // Each click is checked at once, because getNextStartedActivity removes the intent it
        // returns.
        home.findViewById(R.id.bt_solveQuestion).performClick();
        assertEquals(questionsolve.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.bt_lastFifty).performClick();
        assertEquals(lastfifty.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.action_about);
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(about.class.getName(), about.getComponent().getClassName());
        // Opening the about screen with the menu's intent checks that its layout inflates, since
        // setup throws otherwise.
        AppHost.open(about.class, about);
    }

    @Test
    public void exitAsksFirstAndEndsTheProcessOnYes() {
        MainActivity home = AppHost.open(MainActivity.class, null);
        shadowOf(home).clickMenuItem(R.id.action_exit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Exit ?", shadowOf(dialog).getMessage());

        // System.exit is trapped here so that the test run goes on.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Idling runs anything the click posted; reaching fail means no exit was attempted.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("Yes did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so that later tests run without the exit trap.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity home = AppHost.open(MainActivity.class, null);
        // The first press only shows the toast. Idling 2001 ms moves past the two-second window,
        // so the next press counts as a first press again. A third press right after it falls
        // inside the window and finishes the screen.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void notificationDialogShowsOnlyWithATitleAndItsDismissRemovesTheExtras() {
        // A message without a title must show no dialog; Robolectric clears the latest dialog
        // between tests, so null here means none was shown.
        AppHost.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("notificationMessage", "no title"));
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity home = AppHost.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("notificationTitle", "Hello").putExtra("notificationMessage", "A new quiz"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Hello", text(dialog, R.id.dialogTitle));
        assertEquals("A new quiz", text(dialog, R.id.dialogMessage));
        // Dismissing must also remove both extras from the activity's intent.
        dialog.findViewById(R.id.dialogDismiss).performClick();
        assertFalse(dialog.isShowing());
        assertNull(home.getIntent().getStringExtra("notificationTitle"));
        assertNull(home.getIntent().getStringExtra("notificationMessage"));
    }
}
