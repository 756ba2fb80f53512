// Stand-in for Play Games' LeaderboardsClient (sign-in service; plain stand-in): keeps each
// board's best submitted score; the board's Intent carries them in the Bundle extra "scores".
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private final Bundle best = new Bundle();

    LeaderboardsClient() {
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.call(() -> board(new Bundle(best)));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.call(() -> {
            Bundle scores = new Bundle();
            if (best.containsKey(leaderboardId)) scores.putLong(leaderboardId, best.getLong(leaderboardId));
            return board(scores);
        });
    }

    public void submitScore(String leaderboardId, long score) {
        // Higher always wins here; a Play Games board set to rank smaller scores first would keep
        // the lower one instead.
        if (!best.containsKey(leaderboardId) || best.getLong(leaderboardId) < score) {
            best.putLong(leaderboardId, score);
        }
    }

    private static Intent board(Bundle scores) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("scores", scores);
    }
}
