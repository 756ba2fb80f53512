/*
 * Checks how submitData settles a conflict staged through SnapshotsClient.stagedConflict. The
 * saves differ only in level, and the highest of the stored copy, the staged copy and the upload
 * is kept. The first plain upload of 5 sends nothing back. The upload of 4 then loses twice, first
 * to stored 5 and then to staged 6, so each of those rounds sends the winner through
 * nativeOnNewData, giving exactly two messages.
 */
package com.games.helper.game;

import static com.games.helper.game.GGSaveTest.save;
import static org.junit.Assert.assertEquals;

import com.games.helper.UnityHost;
import com.google.android.gms.games.SnapshotsClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GGConflictTest {
    @Test
    public void conflictKeepsTheGreaterCopy() throws Exception {
        UnityHost.start();
        GGHelper gg = GGHelper.getInstance();
        String acc = GGSaveTest.login(gg);
        gg.submitData(save(5), acc);
        UnityHost.run(1000);
        SnapshotsClient.stagedConflict = save(3); // stored 5 wins, beats the upload 4
        gg.submitData(save(4), acc);
        UnityHost.run(1000);
        SnapshotsClient.stagedConflict = save(6); // staged 6 wins, beats the upload 4
        gg.submitData(save(4), acc);
        UnityHost.run(1000);
        List<String> back = UnityHost.messages("MyApp", "nativeOnNewData");
        assertEquals(2, back.size());
        assertEquals(save(5), new JSONObject(back.get(0)).getString("datax"));
        assertEquals(save(6), new JSONObject(back.get(1)).getString("datax"));
    }
}
