package com.games.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.os.Looper;

import com.games.helper.fir.FIRHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Date;
import java.util.Map;

/** Unity's part for FIRHelper: remote config, reboot flag, rating and local notifications. */
@RunWith(RobolectricTestRunner.class)
public class FirExample {
    private static void printAlarms(String when, ShadowAlarmManager alarms) {
        System.out.println("Alarms " + when + ":");
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            System.out.println("  idx " + shadowOf(a.operation).getRequestCode() + " at " + new Date(a.getTriggerAtMs())
                    + (a.getIntervalMs() > 0 ? ", every " + a.getIntervalMs() + " ms" : ", once"));
        }
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The server's remote config values for this run.
        FirebaseRemoteConfig.serverValues = Map.of("maxver", "12", "time", "3600", "tierinters", "2",
                "tierreward", "1", "tierbanner", "3", "dt_abt", "groupB", "cf_dt", "{\"lv\":5}", "dt_abt_all", "A,B");

        FIRHelper fir = FIRHelper.getInstance();
        fir.getIdxAds();
        System.out.println("getReboot: " + fir.getReboot());
        fir.showRateApp();
        fir.notificationDaily("Daily gift", "Your reward is waiting", 20, 0, 1);
        fir.notificationEvent("Energy full", "Come back and play", 3600, 2);
        ShadowAlarmManager alarms = shadowOf(activity.getApplicationContext().getSystemService(AlarmManager.class));
        printAlarms("scheduled", alarms);
        fir.notificationRemove(2);
        printAlarms("after notificationRemove(2)", alarms);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Unity")) System.out.println(i.msg);
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Review")) System.out.println("Review: " + i.msg);
    }
}
