// Stand-in for Play Games' PlayGames (sign-in service; plain stand-in): the entry point that hands
// out the clients. One local player; its saves and scores are kept in memory for this process.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private static final GamesSignInClient SIGN_IN = new GamesSignInClient();
    private static final LeaderboardsClient LEADERBOARDS = new LeaderboardsClient();
    private static final SnapshotsClient SNAPSHOTS = new SnapshotsClient();

    private PlayGames() {
    }

    /**
     * The activity is ignored, and every caller gets the same shared client.
     */
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return SIGN_IN;
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return LEADERBOARDS;
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return SNAPSHOTS;
    }
}
