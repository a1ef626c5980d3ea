package net.lanrerio.Shoonya;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message. {@code GCMBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the service is finished, it calls {@code completeWakefulIntent()} to release
 * the wake lock.
 */
public class GcmIntentService extends IntentService
{
    public static int NOTIFICATION_ID=1;
    private NotificationManager mNotificationManager;
    private static final String  TAG = "GcmIntentService";

    public GcmIntentService()
    {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        // An intent with no extras posts nothing, but the wake lock below is still released.
        if (!extras.isEmpty())
        { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
            {
                sendNotification("Sorry Error","Send error: " + extras.toString());
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
            {
                sendNotification("Sorry Deleted","Deleted messages on server: " + extras.toString());
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
				/*
				 * Process the message
				 */
                Log.i(TAG, "Completed work @ " + System.currentTimeMillis());
                // getStringExtra returns null when "title" or "message" is absent, and that null
                // reaches both the notification and MainActivity.
                sendNotification(intent.getStringExtra("title"),intent.getStringExtra("message"));
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String title,String msg)
    {
        Log.i(TAG,"sendNotification Called: ");

        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);


        Intent showIntent = new Intent(getApplicationContext(), MainActivity.class);
        showIntent.putExtra("notificationTitle",title);
        showIntent.putExtra("notificationMessage",msg);
        showIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The request code is the ID that the notification is posted under below, so each
        // notification keeps its own PendingIntent and a tap shows its own title and message.
        PendingIntent contentIntent = PendingIntent.getActivity(this, getSharedPreferences("AcharyaShri_Shoonya",
                Activity.MODE_PRIVATE).getInt("NOTIFICATION_ID", 1),showIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setContentIntent(contentIntent);


        SharedPreferences myKeyValues = getSharedPreferences("AcharyaShri_Shoonya", Activity.MODE_PRIVATE);



        // The ID is read from preferences, not the static field, so numbering continues after a
        // process restart. Each message gets its own ID and never replaces an earlier
        // notification. The ID starts at 1 when the key is absent.
        NOTIFICATION_ID=myKeyValues.getInt("NOTIFICATION_ID",1);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        // Example: stored 4, post with ID 4, store 5.
        NOTIFICATION_ID+=1;

        SharedPreferences.Editor edit = myKeyValues.edit();
        edit.putInt("NOTIFICATION_ID",NOTIFICATION_ID);
        // commit() writes synchronously on the worker thread, so the next intent handled reads the
        // incremented value.
        edit.commit();

    }
}
