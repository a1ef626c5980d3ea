/*
 * Exercises the questionsolve screen against AppHost's quiz service, with a fresh stored user key
 * per test. openLoaded clears the first-run flag so no coach mark is shown, then waits until the
 * submit button is visible, which the tests take as a loaded question. Submitted answers go to the
 * service in the background and the cached stats in preferences change later, so those checks run
 * the looper until the expected value appears.
 */
package net.lanrerio.Shoonya;

import static net.lanrerio.Shoonya.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionSolveTest {
    SharedPreferences prefs;
    String key;

    @Before
    public void setUp() throws Exception {
        AppHost.startService();
        prefs = AppHost.prefs();
        key = AppHost.storeNewUser();
    }

    questionsolve openLoaded() throws Exception {
        // Without this, a first open shows the coach mark dialog, as the coach mark test shows.
        prefs.edit().putBoolean("isFirst", false).commit();
        questionsolve screen = AppHost.open(questionsolve.class, null);
        AppHost.runUntil(() -> screen.findViewById(R.id.submit).getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * Index 0 holds option "1) ...", so an option's number is its index plus one.
     */
    static TextView option(questionsolve screen, int index) {
        return (TextView) ((LinearLayout) screen.findViewById(R.id.optionslayout)).getChildAt(index);
    }

    /** The pull-down gesture ends in the listener that questionsolve registered. */
    static void pullDown(questionsolve screen) throws Exception {
        // Reads SwipeRefreshLayout's private listener field by name, so a support library that
        // renames it makes this throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipeRefersh))).onRefresh();
    }

    @Test
    public void answersAQuestionThenPullsDownForTheNext() throws Exception {
        questionsolve screen = openLoaded();
        // The service's question holds the HTML entity for the times sign, and the screen is
        // expected to show the decoded character.
        assertEquals("What is 7 \u00d7 8?", text(screen, R.id.question));
        assertEquals("1) 54", option(screen, 0).getText().toString());
        TextView right = option(screen, 1);
        assertEquals("2) 56", right.getText().toString());
        right.performClick();
        // A selected option takes the light title background colour.
        assertEquals(screen.getResources().getColor(R.color.titlebackgroundcolorLight),
                ((ColorDrawable) right.getBackground()).getColor());

        screen.findViewById(R.id.submit).performClick();
        assertEquals("Right Answer !", text(screen, R.id.answerMsg));
        assertEquals("Your Answer is : 56", text(screen, R.id.yourAnswer));
        assertEquals("Correct Answer is : 56", text(screen, R.id.correctAnswer));
        // The time taken must repeat the timer text exactly.
        assertEquals("Time Taken : " + text(screen, R.id.timerStopper), text(screen, R.id.timeTakenAnswer));
        // The answer reaches SubmitUserAnswers, then GetUserStats refreshes the cached stats.
        AppHost.runUntil(() -> "1".equals(prefs.getString("SolveQuestionNumber", null)));
        // One right answer out of one gives 100; after the wrong second answer, 1 of 2 gives the
        // 50 awaited below.
        assertEquals("100", prefs.getString("myAccuracy", null));

        pullDown(screen);
        AppHost.runUntil(() -> text(screen, R.id.question).equals("Which planet is known as the Red Planet?"));
        // Loading the next question hides the previous result.
        assertEquals(View.GONE, screen.findViewById(R.id.resultLayout).getVisibility());
        option(screen, 0).performClick();
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Sorry Wrong Answer !", text(screen, R.id.answerMsg));
        assertEquals("Correct Answer is : Mars", text(screen, R.id.correctAnswer));
        AppHost.runUntil(() -> "50".equals(prefs.getString("myAccuracy", null)));
    }

    @Test
    public void submitWithNoOptionAsksForOneAndSendsNothing() throws Exception {
        questionsolve screen = openLoaded();
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Select Any Option First ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.resultLayout).getVisibility());
        // The service replies NoQuestionSolve for this key, showing that no answer reached it.
        assertEquals("NoQuestionSolve", new WebServices().GetUserLastFiftyQuestionsJSON(key));
    }

    @Test
    public void coachMarkShowsOnlyUntilItsDismissButtonIsTapped() throws Exception {
        questionsolve screen = AppHost.open(questionsolve.class, null);
        Dialog coach = ShadowDialog.getLatestDialog();
        assertTrue(coach.isShowing());
        coach.findViewById(R.id.dismissButton).performClick();
        assertFalse(coach.isShowing());
        assertFalse(prefs.getBoolean("isFirst", true));
        // The placeholder shows until the question loads.
        assertEquals("Refreshing...", text(screen, R.id.question));
        AppHost.runUntil(() -> text(screen, R.id.question).startsWith("What is"));

        // isFirst is now false, so this second open adds no dialog and the shown count stays at
        // one.
        AppHost.open(questionsolve.class, null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void homeAndBackCloseTheScreenAndDestroyingItStopsItsTimer() throws Exception {
        questionsolve screen = openLoaded();
        // Selects the action bar's home item.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        // isFirst was cleared by openLoaded above, so this screen also opens without the coach
        // mark.
        ActivityController<questionsolve> controller = Robolectric.buildActivity(questionsolve.class).setup();
        questionsolve other = controller.get();
        AppHost.runUntil(() -> other.findViewById(R.id.submit).getVisibility() == View.VISIBLE);
        other.onBackPressed();
        assertTrue(other.isFinishing());

        controller.pause().stop().destroy();
        // t is the screen's timer thread; the bounded join keeps a thread that keeps running from
        // hanging the test.
        other.t.join(1000);
        assertFalse(other.t.isAlive());
    }

    @Test
    public void showsTheNotificationDialogWhenOpenedWithItsExtras() {
        // Clearing the first-run flag keeps the coach mark away, so the latest dialog is the
        // notification dialog.
        prefs.edit().putBoolean("isFirst", false).commit();
        AppHost.open(questionsolve.class, new Intent(RuntimeEnvironment.getApplication(), questionsolve.class)
                .putExtra("notificationTitle", "Hello").putExtra("notificationMessage", "A new quiz"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Hello", text(dialog, R.id.dialogTitle));
        assertEquals("A new quiz", text(dialog, R.id.dialogMessage));
    }
}
