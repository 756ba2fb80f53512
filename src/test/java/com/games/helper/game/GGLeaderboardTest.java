/*
 * Checks that a signed-in player's scores reach the leaderboard, and that callShowLeaderBoard
 * opens it for a result with request code 9004.
 */
package com.games.helper.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.games.helper.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GGLeaderboardTest {
    @Test
    public void signedInPlayerSubmitsAndOpensTheBoard() {
        Activity activity = UnityHost.start();
        GGHelper gg = GGHelper.getInstance();
        gg.callLogin();
        UnityHost.run(1000);
        gg.callSubmitScore(70, 0);
        // Submitting 50 after 70 does not lower the best, so the board intent's scores bundle
        // still holds 70 under the empty key.
        gg.callSubmitScore(50, 0);
        // callShowLeaderBoard answers true at once; the run that follows lets the board's intent
        // be started.
        assertTrue(gg.callShowLeaderBoard(0));
        UnityHost.run(1000);
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9004, board.requestCode);
        assertEquals(70, board.intent.getBundleExtra("scores").getLong(""));
    }
}
