package com.games.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.games.helper.onl.CallbackInterface;
import com.games.helper.onl.OnlHelper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Unity's part in online play: the game hands OnlHelper callbacks; each one is printed. */
@RunWith(RobolectricTestRunner.class)
public class OnlineExample {
    private static CallbackInterface print(String api) {
        return (status, json) -> System.out.println(api + " -> " + status + " " + json);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void run() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Server-side data: the settings document.
        db.runTransaction(t -> t.set(db.collection("configs").document("cjnwcMZmAgvNfNVfKZIO"),
                Map.of("ver", 3, "pvpseg", "0,4000,9000")));

        OnlHelper onl = OnlHelper.getInstance();
        onl.apiGetSetting(print("apiGetSetting"));
        List<String> ids = new ArrayList<>();
        CallbackInterface added = (status, json) -> {
            print("apiPlayerAdd").onCallback(status, json);
            ids.add(json);
        };
        onl.apiPlayerAdd("{\"name\":\"Ann\",\"pvprank\":2,\"timeins\":1000}", added, print("profile(Ann)"));
        idle();
        onl.apiPlayerAdd("{\"name\":\"Bob\",\"pvprank\":1,\"timeins\":1100}", added, print("profile(Bob)"));
        idle();
        String ann = ids.get(0), bob = ids.get(1);
        onl.apiPlayerEdit("{\"name\":\"Bobby\",\"ava\":4}", bob, print("apiPlayerEdit"));
        idle();

        // Server-side data: a mail for Ann.
        Task<DocumentReference> mail = db.collection("mails").add(Map.of("idur", ann, "rei", false, "gold", 500));
        onl.apiMailList(ann, print("apiMailList"));
        idle();
        onl.apiMailReward(mail.getResult().getId(), print("apiMailReward"));
        idle();

        long day = 20001 * 86400L;
        onl.apiPvpResult(day, ann, bob, 2, 1, "1", "0,4000,9000", print("apiPvpResult"));
        idle();
        onl.apiPvpRank(0, 9000, print("apiPvpRank"));
        onl.apiWorldBoss(1200, day, ann, print("apiWorldBoss"));
        idle();
        onl.apiRankWorldBoss(day, 0, 9000, print("apiRankWorldBoss"));
        idle();
        onl.onDestroy();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Unity")) System.out.println(i.msg);
    }
}
