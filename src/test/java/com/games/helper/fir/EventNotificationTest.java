/*
 * Checks that notificationEvent schedules one alarm, not a repeating one, due the given number of
 * seconds after the call.
 */
package com.games.helper.fir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.games.helper.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class EventNotificationTest {
    @Test
    public void eventAlarmIsDueTheGivenSecondsFromNow() {
        AlarmManager alarms = UnityHost.start().getApplicationContext().getSystemService(AlarmManager.class);
        long before = System.currentTimeMillis();
        FIRHelper.getInstance().notificationEvent("Energy", "Full", 3600, 3);
        long after = System.currentTimeMillis();

        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The clock is read before and after the call, so a 3600-second delay must put the trigger
        // between before + 3,600,000 ms and after + 3,600,000 ms, however long the call took.
        assertTrue(alarm.getTriggerAtMs() >= before + 3_600_000 && alarm.getTriggerAtMs() <= after + 3_600_000);
        // An interval of 0 shows the alarm fires once rather than repeating.
        assertEquals(0, alarm.getIntervalMs());
    }
}
