/*
 * Checks both answers of deleteData through nativeOnDeleteData. With a save present, the delete
 * reports error 0 and the signed-in acc. A second delete finds nothing and reports error 3 with an
 * empty acc.
 */
package com.games.helper.game;

import static com.games.helper.game.GGSaveTest.save;
import static org.junit.Assert.assertEquals;

import com.games.helper.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GGDeleteTest {
    @Test
    public void deletesTheSaveElseAnswersError3() throws Exception {
        UnityHost.start();
        GGHelper gg = GGHelper.getInstance();
        String acc = GGSaveTest.login(gg);
        gg.submitData(save(1), acc);
        UnityHost.run(1000);
        gg.deleteData(acc);
        UnityHost.run(1000);
        gg.deleteData(acc); // nothing left to delete
        UnityHost.run(1000);
        // Exactly two answers means the earlier submitData sends nothing on nativeOnDeleteData and
        // each delete answers once.
        List<String> answers = UnityHost.messages("MyApp", "nativeOnDeleteData");
        assertEquals(2, answers.size());
        JSONObject deleted = new JSONObject(answers.get(0));
        assertEquals(0, deleted.getInt("error"));
        assertEquals(acc, deleted.getString("acc"));
        JSONObject failed = new JSONObject(answers.get(1));
        assertEquals(3, failed.getInt("error"));
        assertEquals("", failed.getString("acc"));
    }
}
