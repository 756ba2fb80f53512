/*
 * Checks that notificationRemove cancels only the alarm scheduled under the given idx, which the
 * alarm's pending intent carries as its request code.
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
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RemoveNotificationTest {
    @Test
    public void notificationRemoveCancelsTheAlarmThatIdxNames() {
        ShadowAlarmManager alarms = shadowOf(UnityHost.start().getApplicationContext().getSystemService(AlarmManager.class));
        FIRHelper fir = FIRHelper.getInstance();
        fir.notificationDaily("Gift", "Come back", 20, 0, 1);
        fir.notificationEvent("Energy", "Full", 60, 2);

        // Removing idx 1 drops the daily alarm and leaves the event alarm, whose request code is
        // 2; removing 2 then empties the schedule.
        fir.notificationRemove(1);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(2, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());

        fir.notificationRemove(2);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
