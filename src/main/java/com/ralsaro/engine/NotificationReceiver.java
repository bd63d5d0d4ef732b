/*
 * Turns a broadcast into a status bar notification. The intent's message extra becomes its text,
 * and an optional flag adds a bundled sound. Tapping the notification opens EngineActivity and
 * dismisses the notification.
 */
package com.ralsaro.engine;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ralsaro.monsterfeeder.R;

public class NotificationReceiver extends BroadcastReceiver
{
    public static final String NotificationMessage = "message";
    public static final String NotificationUseSound = "useSound";
    public static final String NotificationSoundName = "soundName";

    @Override
    public void onReceive(Context context, Intent myIntent)
    {
        String message = myIntent.getStringExtra(NotificationMessage);
        // Sound stays off when the extra is absent.
        boolean useSound = myIntent.getBooleanExtra(NotificationUseSound, false);
        myIntent.getStringExtra(NotificationSoundName);

    	NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setContentTitle(EngineActivity.NotificationTitle)
        .setContentText(message)
        .setSmallIcon(R.drawable.ic_launcher)
    	.setAutoCancel(true);
    	if(useSound)
    		builder.setSound(Uri.parse("android.resource://com.ralsaro.monsterfeeder/" + R.raw.notification));
    	Intent resultIntent = new Intent(context, EngineActivity.class);
    	// API 23 and later get an immutable PendingIntent, and older versions get a one-shot one.
    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);
    	builder.setContentIntent(contentIntent);
    	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	// The fixed id of 123 means a new notification replaces any earlier one that is still
    	// shown.
    	nm.notify(123, builder.build());
    }
}
