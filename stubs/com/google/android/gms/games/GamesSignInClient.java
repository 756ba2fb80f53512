// Stand-in for Play Games' GamesSignInClient (sign-in service; plain stand-in): the one local
// player is signed in unless a test sets signedOut.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    /** Test switch: no player is signed in. */
    public static boolean signedOut;

    GamesSignInClient() {
    }

    /**
     * Shows no sign-in screen here; it only reports the test switch.
     */
    public Task<AuthenticationResult> signIn() {
        return isAuthenticated();
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.call(() -> new AuthenticationResult(!signedOut));
    }
}
