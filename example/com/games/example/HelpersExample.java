package com.games.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.os.Looper;

import com.games.helper.ads.AdsHelper;
import com.games.helper.billing.BillingHelper;
import com.games.helper.fir.FIRHelper;
import com.games.helper.game.GGHelper;
import com.games.helper.onl.CallbackInterface;
import com.games.helper.onl.OnlHelper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Does Unity's part and no more: hosts the activity, calls the helpers as the game does and prints
 * every message that comes back (UnitySendMessage, the online callbacks, the alarms left).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HelpersExample {
    /**
     * Replaced before every test; firebaseAndNotifications uses its application context to reach
     * the alarm service.
     */
    private Activity activity;

    @Before
    public void unityStarts() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The helpers reach the activity through this static field, so it must be set before any
        // helper call.
        UnityPlayer.currentActivity = activity;
    }

    @After
    public void printUnityMessages() {
        // Prints the texts that reached Unity during the test, including those sent while idle ran
        // the looper.
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Unity")) System.out.println(i.msg);
    }

    private static void idle(long ms) {
        // Robolectric's main looper does not run by itself; this moves its clock forward by ms and
        // runs everything due in that span, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void ads() throws Exception {
        AdsHelper.requestOpenAd();
        AdsHelper.initAds(0, false, 1, 1, 1);
        AdsHelper.requestBanner();
        AdsHelper.showBanner();
        AdsHelper.requestAdsFull(0);
        AdsHelper.requestAdsGift(0);
        // Gives the full and gift requests time to load before they are shown.
        idle(500);
        AdsHelper.showFullWithType(0, "level_end");
        idle(2000);
        AdsHelper.showGiftWithType(0, "shop");
        idle(2000);
        // AdMob starts on its own thread; the game asks for the app-open ad until it is seen.
        for (int i = 0; i < 100 && !ShadowLog.getLogsForTag("Unity").toString().contains("nativeOnVisibleOpenAd"); i++) {
            AdsHelper.showOpenAd();
            idle(50);
            // idle only advances the looper, while the real sleep gives AdMob's own thread time to
            // finish its work.
            Thread.sleep(10);
        }
        idle(2000);
        System.out.println("banner showing: " + AdsHelper.isShowingBanner());
    }

    @Test
    public void billing() {
        BillingHelper billing = BillingHelper.getInstance();
        // Product ids go in one string joined by '-', here coin_small and coin_big.
        billing.requestInfoInapp("coin_small-coin_big");
        billing.purchaseProducts("coin_big");
        idle(2000);
    }

    private static void printAlarms(String when, ShadowAlarmManager alarms) {
        System.out.println("Alarms " + when + ":");
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // The idx printed is the PendingIntent's request code. An interval of 0 means a
            // one-shot alarm. Because 2 was passed to notificationEvent and to notificationRemove,
            // the second listing shows whether that alarm is gone.
            System.out.println("  idx " + shadowOf(a.operation).getRequestCode() + " at " + new Date(a.getTriggerAtMs())
                    + (a.getIntervalMs() > 0 ? ", every " + a.getIntervalMs() + " ms" : ", once"));
        }
    }

    @Test
    public void firebaseAndNotifications() {
        // The server's remote config values for this run.
        FirebaseRemoteConfig.serverValues = Map.of("maxver", "12", "time", "3600", "tierinters", "2",
                "tierreward", "1", "tierbanner", "3", "dt_abt", "groupB", "cf_dt", "{\"lv\":5}", "dt_abt_all", "A,B");
        FIRHelper fir = FIRHelper.getInstance();
        fir.getIdxAds();
        System.out.println("getReboot: " + fir.getReboot());
        fir.showRateApp();
        // The 20 and 0 are the hour and minute of the daily alarm, as DailyNotificationTest's
        // trigger-time check shows.
        fir.notificationDaily("Daily gift", "Your reward is waiting", 20, 0, 1);
        fir.notificationEvent("Energy full", "Come back and play", 3600, 2);
        ShadowAlarmManager alarms = shadowOf(activity.getApplicationContext().getSystemService(AlarmManager.class));
        printAlarms("scheduled", alarms);
        fir.notificationRemove(2);
        printAlarms("after notificationRemove(2)", alarms);
        idle(1000);
        // The result of showRateApp appears only under the Review log tag, after the looper has
        // run.
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Review")) System.out.println("Review: " + i.msg);
    }

    @Test
    public void playGames() throws Exception {
        GGHelper gg = GGHelper.getInstance();
        gg.callLogin();
        idle(1000);
        // The first Unity message after login holds a JSON object after some prefix; parsing from
        // the first '{' gives the acc value that the save calls below need.
        String login = ShadowLog.getLogsForTag("Unity").get(0).msg;
        String acc = new JSONObject(login.substring(login.indexOf('{'))).getString("acc");
        gg.callSubmitScore(1200, 0);
        // Progress at level 3 is saved; then an older copy (level 2) tries to upload and the
        // stored level 3 comes back in nativeOnNewData.
        gg.submitData("{\"conflict\":\"d,3,0,0,0,0,1\",\"level\":3}", acc);
        idle(1000);
        gg.submitData("{\"conflict\":\"d,2,0,0,0,0,1\",\"level\":2}", acc);
        idle(1000);
        gg.deleteData(acc);
        idle(1000);
    }

    private static CallbackInterface print(String api) {
        // Each printed line shows which API answered, its status and its JSON text.
        return (status, json) -> System.out.println(api + " -> " + status + " " + json);
    }

    @Test
    public void online() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Server-side data: the settings document.
        db.runTransaction(t -> t.set(db.collection("configs").document("cjnwcMZmAgvNfNVfKZIO"),
                Map.of("ver", 3, "pvpseg", "0,4000,9000")));
        // Lets the settings write finish before apiGetSetting reads it.
        idle(100);

        OnlHelper onl = OnlHelper.getInstance();
        onl.apiGetSetting(print("apiGetSetting"));
        List<String> ids = new ArrayList<>();
        // apiPlayerAdd passes the new player's id as the json text, so this list collects ids in
        // the order the adds finish.
        CallbackInterface added = (status, json) -> {
            print("apiPlayerAdd").onCallback(status, json);
            ids.add(json);
        };
        onl.apiPlayerAdd("{\"name\":\"Ann\",\"pvprank\":2,\"timeins\":1000}", added, print("profile(Ann)"));
        idle(1000);
        onl.apiPlayerAdd("{\"name\":\"Bob\",\"pvprank\":1,\"timeins\":1100}", added, print("profile(Bob)"));
        idle(1000);
        // Ann is at index 0 and Bob at index 1 because each add runs to completion in idle(1000)
        // before the next one starts.
        String ann = ids.get(0), bob = ids.get(1);
        onl.apiPlayerEdit("{\"name\":\"Bobby\",\"ava\":4}", bob, print("apiPlayerEdit"));
        idle(1000);

        // Server-side data: a mail for Ann.
        Task<DocumentReference> mail = db.collection("mails").add(Map.of("idur", ann, "rei", false, "gold", 500));
        onl.apiMailList(ann, print("apiMailList"));
        idle(1000);
        // getResult is read only after idle(1000), when the add task has completed; Task.getResult
        // throws if the task is still pending.
        onl.apiMailReward(mail.getResult().getId(), print("apiMailReward"));
        idle(1000);

        // Day number 20001 counted in seconds: 20001 × 86400 = 1,728,086,400. The same value goes
        // to the PvP and world-boss calls, so all of them fall on one day.
        long day = 20001 * 86400L;
        // The segment string matches the pvpseg value stored in the settings document above.
        onl.apiPvpResult(day, ann, bob, 2, 1, "1", "0,4000,9000", print("apiPvpResult"));
        idle(1000);
        onl.apiPvpRank(0, 9000, print("apiPvpRank"));
        onl.apiWorldBoss(1200, day, ann, print("apiWorldBoss"));
        idle(1000);
        onl.apiRankWorldBoss(day, 0, 9000, print("apiRankWorldBoss"));
        idle(1000);
        // Called last, after every request has had its callback.
        onl.onDestroy();
    }
}
