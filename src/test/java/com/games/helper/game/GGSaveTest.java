/*
 * Checks that submitData keeps the greater save: a greater upload replaces the stored copy, and a
 * lesser one is refused. The refused upload is answered with the stored copy through
 * nativeOnNewData. The save and login helpers here are shared with the other game tests.
 */
package com.games.helper.game;

import static org.junit.Assert.assertEquals;

import com.games.helper.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GGSaveTest {
    /**
     * Builds a save whose conflict string varies only by level; for example, save(2) gives
     * {"conflict":"p,2,0,0,0,0,9","gold":2}, and a higher level counts as the greater save.
     */
    static String save(int level) {
        return "{\"conflict\":\"p," + level + ",0,0,0,0,9\",\"gold\":" + level + "}";
    }

    /**
     * Reads acc from the first nativeOnLogin message, so it must be the first login in a test.
     */
    static String login(GGHelper gg) throws Exception {
        gg.callLogin();
        UnityHost.run(1000);
        return new JSONObject(UnityHost.messages("MyApp", "nativeOnLogin").get(0)).getString("acc");
    }

    @Test
    public void storedGreaterSaveIsKeptAndComesBack() throws Exception {
        UnityHost.start();
        GGHelper gg = GGHelper.getInstance();
        String acc = login(gg);
        gg.submitData(save(1), acc);
        UnityHost.run(1000);
        gg.submitData(save(2), acc); // greater: written over the first
        UnityHost.run(1000);
        gg.submitData(save(1), acc);
        UnityHost.run(1000);
        List<String> back = UnityHost.messages("MyApp", "nativeOnNewData");
        assertEquals(1, back.size());
        JSONObject data = new JSONObject(back.get(0));
        assertEquals(acc, data.getString("acc"));
        assertEquals(save(2), data.getString("datax"));
    }
}
