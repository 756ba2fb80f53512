/*
 * Checks that a BOOT_COMPLETED broadcast sets a reboot flag, which getReboot reports as true and
 * which is then cleared in the DV_ROOT preferences.
 */
package com.games.helper.fir;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.games.helper.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RebootTest {
    @Test
    public void bootSetsTheFlagThatGetRebootReadsAndClears() {
        Activity activity = UnityHost.start();
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        UnityHost.run(10);

        assertTrue(FIRHelper.getInstance().getReboot());
        // The second run lets the clearing write happen. Reading key_devices_rb with a default of
        // true means the check passes only if false was stored, not merely if the key is absent.
        UnityHost.run(10);
        assertFalse(activity.getSharedPreferences("DV_ROOT", Context.MODE_PRIVATE)
                .getBoolean("key_devices_rb", true));
    }
}
