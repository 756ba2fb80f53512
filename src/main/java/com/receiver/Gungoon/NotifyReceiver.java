/*
 * Handles two broadcast actions and ignores all others. On device boot it sets a flag in the
 * DV_ROOT preferences. For the alarm action it reads the title and body from the intent's bundle
 * extra and posts a notification that is cleared when tapped.
 */
package com.receiver.Gungoon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.Objects;

/**
 * Target of FIRHelper's alarms: posts the scheduled notification. On boot it sets the flag that
 * FIRHelper.getReboot reads, since alarms are lost on reboot and the game must schedule them again.
 */
public class NotifyReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // apply writes the flag in the background, so the receiver returns without waiting for
            // the disk.
            context.getSharedPreferences("DV_ROOT", Context.MODE_PRIVATE).edit()
                    .putBoolean("key_devices_rb", true).apply();
        } else if ("GUNGOON_ALARM_NOTIFICATIONX".equals(intent.getAction())) {
            Bundle bundle = intent.getBundleExtra("bundle");
            // An alarm intent without the bundle extra posts nothing.
            if (bundle == null) return;
            String title = bundle.getString("key_title");
            String body = bundle.getString("key_body");
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            Notification.Builder builder;
            // From Android O onward a notification needs a channel. Creating a channel whose id
            // already exists does not add a second one, so this runs on every alarm.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders",
                        NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title)
                    .setContentText(body).setAutoCancel(true);
            // One notification per title and body: a repeated reminder replaces its earlier copy.
            manager.notify(Objects.hash(title, body), builder.build());
        }
    }
}
