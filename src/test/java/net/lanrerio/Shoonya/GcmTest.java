/*
 * Checks the GCM path on Robolectric. A broadcast with the receive action must reach
 * GCMBroadcastReceiver, which hands it to GcmIntentService. Each resulting notification is read
 * back from the notification manager's shadow, together with the counter the service keeps in
 * shared preferences. The first test drives the real hand-off and then opens MainActivity with the
 * notification's tap intent. The others call onHandleIntent directly on one service instance, so
 * the preference counter carries from one message to the next within a test.
 */
package net.lanrerio.Shoonya;

import static net.lanrerio.Shoonya.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance per test, so these are fetched afresh from each test's
     * application.
     */
    NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /**
     * The tests expect the app's receiver to pick up this action; each test adds the extras that
     * become the notification's title and text.
     */
    static Intent gcmMessage() {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender");
    }

    /**
     * Throws NullPointerException when the notification has no title, so a missing title fails the
     * test instead of comparing.
     */
    static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void messagePostsANotificationWhoseTapShowsItOnTheHomeScreen() throws Exception {
        app.sendBroadcast(gcmMessage().putExtra("title", "New quiz").putExtra("message", "Ten new questions"));
        // Delivers the queued broadcast, so onReceive has run before the started service is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the intent from startWakefulService but does not run the service, so
        // the test starts it itself just below.
        Intent handedOn = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handedOn.getComponent().getClassName());

        // GcmIntentService does its work off the main thread, hence the runUntil waits that
        // follow.
        Robolectric.buildService(GcmIntentService.class, handedOn).create().startCommand(0, 1);
        AppHost.runUntil(() -> notifications.getActiveNotifications().length == 1);
        // GcmIntentService releases the wake lock that GCMBroadcastReceiver took.
        AppHost.runUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        // With no counter stored yet, the first message gets id 1 and the counter is left at 2, as
        // checked below.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("New quiz", title(notification));
        assertEquals("Ten new questions", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, AppHost.prefs().getInt("NOTIFICATION_ID", 0));

        // getSavedIntent gives the intent wrapped in the PendingIntent, which is what a tap would
        // launch.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        AppHost.open(MainActivity.class, tap);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New quiz", text(dialog, R.id.dialogTitle));
        assertEquals("Ten new questions", text(dialog, R.id.dialogMessage));
    }

    @Test
    public void notificationIdsGoOnFromPreferencesAndEachTapShowsItsOwnMessage() {
        // Seeding 4 means message A takes id 4 and B takes 5, leaving 6; id 1 stays unused because
        // the stored value replaces the default.
        AppHost.prefs().edit().putInt("NOTIFICATION_ID", 4).commit();
        // setupService creates the service without starting it; calling onHandleIntent directly
        // runs each message synchronously on the test thread, so no waiting is needed.
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        service.onHandleIntent(gcmMessage().putExtra("title", "A").putExtra("message", "a"));
        service.onHandleIntent(gcmMessage().putExtra("title", "B").putExtra("message", "b"));
        assertEquals("A", title(shadowOf(notifications).getNotification(4)));
        assertEquals("B", title(shadowOf(notifications).getNotification(5)));
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(6, AppHost.prefs().getInt("NOTIFICATION_ID", 0));
        // These are the same extra names MainActivity reads to show its notification dialog.
        Intent tapOnA = shadowOf(shadowOf(notifications).getNotification(4).contentIntent).getSavedIntent();
        assertEquals("A", tapOnA.getStringExtra("notificationTitle"));
        assertEquals("a", tapOnA.getStringExtra("notificationMessage"));
    }

    @Test
    public void sendErrorAndDeletedMessagesPostSorryNotifications() {
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        // With no counter stored, the error message takes id 1 and the deleted one id 2.
        service.onHandleIntent(gcmMessage().putExtra("message_type", "send_error"));
        service.onHandleIntent(gcmMessage().putExtra("message_type", "deleted_messages"));
        assertEquals("Sorry Error", title(shadowOf(notifications).getNotification(1)));
        assertEquals("Sorry Deleted", title(shadowOf(notifications).getNotification(2)));
        assertFalse(shadowOf(notifications).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT)
                .toString().isEmpty());
    }
}
