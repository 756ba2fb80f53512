package com.games.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.games.helper.game.GGHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Unity's part for Play Games: sign in, submit a score, save twice, delete the save. */
@RunWith(RobolectricTestRunner.class)
public class GamesExample {
    private static void run() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void playGames() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        GGHelper gg = GGHelper.getInstance();
        gg.callLogin();
        run();
        String login = ShadowLog.getLogsForTag("Unity").get(0).msg;
        String acc = new JSONObject(login.substring(login.indexOf('{'))).getString("acc");
        gg.callSubmitScore(1200, 0);
        // Progress at level 3 is saved; then an older copy (level 2) tries to upload and the
        // stored level 3 comes back in nativeOnNewData.
        gg.submitData("{\"conflict\":\"d,3,0,0,0,0,1\",\"level\":3}", acc);
        run();
        gg.submitData("{\"conflict\":\"d,2,0,0,0,0,1\",\"level\":2}", acc);
        run();
        gg.deleteData(acc);
        run();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Unity")) System.out.println(i.msg);
    }
}
