package net.lanrerio.Shoonya;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands each one on to {@code GcmIntentService}, holding a wake lock
 * until the service calls {@code completeWakefulIntent()}.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        startWakefulService(context, intent.setClass(context, GcmIntentService.class));
    }
}
