/*
 * Drives the lastfifty screen against the quiz service that AppHost starts. Each test first gets a
 * fresh user key stored in preferences, and some submit answers through WebServices. The test then
 * opens the screen and runs the main looper until its background load fills the list, shows the
 * empty prompt, or closes the screen on failure.
 */
package net.lanrerio.Shoonya;

import static net.lanrerio.Shoonya.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LastFiftyTest {
    String key;

    @Before
    public void setUp() throws Exception {
        AppHost.startService();
        key = AppHost.storeNewUser();
    }

    /**
     * Throws ClassCastException if that child is not a TextView, so the expected row layout is
     * part of the check.
     */
    static String line(LinearLayout layout, int index) {
        return ((TextView) layout.getChildAt(index)).getText().toString();
    }

    @Test
    public void listsTheAnsweredQuestionsNewestFirst() throws Exception {
        WebServices service = new WebServices();
        // Both answers are recorded for this test's key before the screen opens, so the screen's
        // single load already includes them.
        service.SubmitUserAnswersJSON(key, "1", "102", "2026-12-17 9:5:3", "2026-12-17 9:5:10");
        service.SubmitUserAnswersJSON(key, "2", "201", "2026-12-17 9:6:0", "2026-12-17 9:6:12");

        lastfifty screen = AppHost.open(lastfifty.class, null);
        LinearLayout list = (LinearLayout) screen.findViewById(R.id.lastfiftyLayout);
        // Three children means the list's first child plus one block per answer; the answer blocks
        // start at index 1.
        AppHost.runUntil(() -> list.getChildCount() == 3);
        assertEquals(View.GONE, screen.findViewById(R.id.loadingFifty).getVisibility());
        LinearLayout newest = (LinearLayout) list.getChildAt(1);
        assertEquals("Question No #1", line(newest, 0));
        assertEquals("Which planet is known as the Red Planet?", line(newest, 1));
        // Each option is its own TextView inside the third row, numbered from 1.
        LinearLayout options = (LinearLayout) newest.getChildAt(2);
        assertEquals(3, options.getChildCount());
        assertEquals("1) Venus", line(options, 0));
        assertEquals("3) Mars", line(options, 2));
        assertEquals("Your Answer : Venus", line(newest, 3));
        assertEquals("Correct Answer : Mars", line(newest, 4));
        assertEquals("Time Taken : 12 Sec.", line(newest, 5));
        LinearLayout older = (LinearLayout) list.getChildAt(2);
        assertEquals("Question No #2", line(older, 0));
        assertEquals("Your Answer : 56", line(older, 3));
    }

    @Test
    public void noneAnsweredAsksToSolveOne() throws Exception {
        lastfifty screen = AppHost.open(lastfifty.class, null);
        // With no answers recorded, the prompt replaces the loading label's text, so the test
        // waits on that text rather than on list children.
        AppHost.runUntil(() -> text(screen, R.id.loadingFifty).equals("Please solve atleast one question!!"));
    }

    @Test
    public void serviceErrorShowsAToastAndCloses() throws Exception {
        // The proxy now points at a closed port, so the screen's request fails.
        AppHost.serviceUnreachable();
        lastfifty screen = AppHost.open(lastfifty.class, null);
        AppHost.runUntil(screen::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Communication Error."));
    }
}
