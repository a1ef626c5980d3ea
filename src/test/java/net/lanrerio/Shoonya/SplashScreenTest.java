/*
 * Follows the launcher activity, SplashScreen, through its startup chain against the local quiz
 * service. The chain covers the Play services check, the registration id, the user key, sending
 * the registration, and fetching stats into preferences before MainActivity starts.
 * AppHost.PlayServices.available and serviceUnreachable choose which step fails. Each test then
 * checks what is left in preferences and whether MainActivity was started.
 */
package net.lanrerio.Shoonya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppHost.startService();
        prefs = AppHost.prefs();
    }

    @Test
    public void firstRunRegistersGetsAKeyCachesStatsAndOpensHome() throws Exception {
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof SplashScreen);
        // nextStarted runs the looper through the whole background chain until the splash starts
        // an activity or finishes.
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted(splash).getComponent().getClassName());
        assertFalse(prefs.getString("REG_ID", "").isEmpty());
        assertFalse(prefs.getString("UserKey", "").isEmpty());
        // Stats are fetched only after InsertGCMregistration has succeeded.
        assertEquals("0", prefs.getString("SolveQuestionNumber", null));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunKeepsItsKeyAndGoesStraightToStats() throws Exception {
        // The stored key and REG_ID are expected to survive the launch unchanged. The answer runs
        // from 9:5:3 to 9:5:10, which is seven seconds, matching the expected myTime of 7.
        String key = AppHost.storeNewUser();
        prefs.edit().putString("REG_ID", "reg-1").commit();
        new WebServices().SubmitUserAnswersJSON(key, "1", "102", "2026-12-17 9:5:3", "2026-12-17 9:5:10");

        assertEquals(MainActivity.class.getName(), AppHost.nextStarted(AppHost.launch()).getComponent().getClassName());
        assertEquals("reg-1", prefs.getString("REG_ID", null));
        assertEquals(key, prefs.getString("UserKey", null));
        assertEquals("7", prefs.getString("myTime", null));
        assertEquals("100", prefs.getString("myAccuracy", null));
        assertEquals("1", prefs.getString("SolveQuestionNumber", null));
    }

    @Test
    public void withoutPlayServicesShowsTheirDialogOrClosesAndStartsNothing() throws Exception {
        try {
            // With SERVICE_MISSING the splash is expected to show Play services' dialog and stay
            // open; with INTERNAL_ERROR it is expected to close.
            AppHost.PlayServices.available = ConnectionResult.SERVICE_MISSING;
            Activity splash = AppHost.launch();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(splash.isFinishing());

            AppHost.PlayServices.available = ConnectionResult.INTERNAL_ERROR;
            assertTrue(AppHost.launch().isFinishing());
            // Idling a full second gives any delayed start time to be queued before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertFalse(prefs.contains("REG_ID"));
        } finally {
            // The static setting outlives the test, so it is restored even when an assertion
            // fails.
            AppHost.PlayServices.available = ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void keyRequestFailingShowsAnErrorAndClosesTheSplash() throws Exception {
        AppHost.serviceUnreachable();
        Activity splash = AppHost.launch();
        // A null result means the splash finished without starting anything.
        assertNull(AppHost.nextStarted(splash));
        assertTrue(splash.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Communication Error."));
        assertFalse(prefs.contains("UserKey"));
    }

    @Test
    public void registrationSendFailingStillOpensHomeAndTheNextStartSendsAgain() throws Exception {
        // The key exists, so only sending the registration fails here, and home must still open
        // without REG_ID stored.
        AppHost.storeNewUser();
        AppHost.serviceUnreachable();
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted(AppHost.launch()).getComponent().getClassName());
        assertFalse(prefs.contains("REG_ID"));

        // With the service back, the next launch sends the registration, stores REG_ID and then
        // fetches stats.
        AppHost.startService();
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted(AppHost.launch()).getComponent().getClassName());
        assertTrue(prefs.contains("REG_ID"));
        assertEquals("0", prefs.getString("SolveQuestionNumber", null));
    }

    @Test
    public void statsRequestFailingStillOpensHomeWithTheCachedStats() throws Exception {
        // REG_ID and the key are preset, so the chain goes straight to stats, and the failed fetch
        // leaves myTime at its cached 9.
        prefs.edit().putString("REG_ID", "reg-1").putString("UserKey", "key-1").putString("myTime", "9").commit();
        AppHost.serviceUnreachable();
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted(AppHost.launch()).getComponent().getClassName());
        assertEquals("9", prefs.getString("myTime", null));
    }

    @Test
    public void statsReplyLackingAFieldLeavesTheCachedStatsAsTheyWere() {
        prefs.edit().putString("myTime", "9").commit();
        // The activity is built but not created, so StoreStats runs alone. The reply lacks fields
        // other than TimeAverage and Accuracy, so nothing is written, not even myAccuracy, and
        // myTime keeps 9.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).get();
        splash.StoreStats("[{\"TimeAverage\":\"3\",\"Accuracy\":\"50\"}]");
        assertEquals("9", prefs.getString("myTime", null));
        assertFalse(prefs.contains("myAccuracy"));
        assertEquals("Error ", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
