/*
 * Checks that notificationDaily schedules a daily repeating alarm at the next occurrence of the
 * given hour and minute, and that firing the alarm posts the notification. A second call with the
 * same last argument leaves one alarm rather than adding another, and firing that alarm posts the
 * new title and body. The fire helper delivers the alarm's broadcast by hand and reads back what
 * was posted.
 */
package com.games.helper.fir;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.games.helper.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyNotificationTest {
    /** Delivers the alarm's broadcast and lists the notifications then posted as "title: body". */
    private static List<String> fire(Context app, ScheduledAlarm alarm) throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Clears earlier notifications so that only those posted by this broadcast are listed.
        manager.cancelAll();
        alarm.operation.send();
        // Runs the looper briefly so the receiver has handled the broadcast before the list is
        // read.
        UnityHost.run(10);
        List<String> posted = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            posted.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return posted;
    }

    @Test
    public void dailyAlarmFiresAtTheNextTimeAndPostsTheLatestTitle() throws Exception {
        Context app = UnityHost.start().getApplicationContext();
        Calendar due = Calendar.getInstance();
        due.add(Calendar.MINUTE, -1); // already past today
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        int h = due.get(Calendar.HOUR_OF_DAY), m = due.get(Calendar.MINUTE);
        // A time one minute in the past has already passed today, so the next trigger is that time
        // tomorrow. For example, at 14:30:20 the alarm is expected at 14:29:00 the next day.
        due.add(Calendar.DAY_OF_YEAR, 1);

        FIRHelper.getInstance().notificationDaily("Gift", "Come back", h, m, 7);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Allows the trigger to differ from the whole-minute time by up to 999 ms.
        assertEquals(due.getTimeInMillis(), alarm.getTriggerAtMs(), 999);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(List.of("Gift: Come back"), fire(app, alarm));

        FIRHelper.getInstance().notificationDaily("Energy", "Full", h, m, 7);
        // Same last argument 7 again, and there is still only one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(List.of("Energy: Full"), fire(app, alarms.peekNextScheduledAlarm()));
    }
}
