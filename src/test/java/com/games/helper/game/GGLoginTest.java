/*
 * Checks what callLogin and callResume report through nativeOnLogin. Login sends error 0 with an
 * alphanumeric acc, and a resume with the same player sends nothing. After
 * GamesSignInClient.signedOut is set, a resume sends error 1 with an empty acc. From then on,
 * callShowLeaderBoard answers false and starts no activity.
 */
package com.games.helper.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.games.helper.UnityHost;
import com.google.android.gms.games.GamesSignInClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GGLoginTest {
    @Test
    public void loginReportsThePlayerAndResumeReportsSignOut() throws Exception {
        Activity activity = UnityHost.start();
        GGHelper gg = GGHelper.getInstance();
        gg.callLogin();
        UnityHost.run(1000);
        gg.callResume(); // same player: nothing new
        UnityHost.run(1000);
        List<String> login = UnityHost.messages("MyApp", "nativeOnLogin");
        assertEquals(1, login.size());
        JSONObject in = new JSONObject(login.get(0));
        assertEquals(0, in.getInt("error"));
        assertTrue(in.getString("acc").matches("[A-Za-z0-9]+"));

        // The switch is set before callResume, so this resume is the one that finds no player.
        GamesSignInClient.signedOut = true;
        gg.callResume();
        UnityHost.run(1000);
        login = UnityHost.messages("MyApp", "nativeOnLogin");
        JSONObject out = new JSONObject(login.get(login.size() - 1));
        assertEquals(1, out.getInt("error"));
        assertEquals("", out.getString("acc"));
        // Two keys means the signed-out answer carries only error and acc, with no player fields.
        assertEquals(2, out.length());
        assertFalse(gg.callShowLeaderBoard(0));
        UnityHost.run(1000);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
