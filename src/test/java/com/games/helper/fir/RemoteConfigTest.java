/*
 * Checks how getIdxAds turns remote-config values, set through FirebaseRemoteConfig.serverValues,
 * into messages to Unity; fetch returns every line logged under the tag Unity, in order.
 * nativeOnGetFull gets maxver, time, tierinters, tierreward and tierbanner joined by dashes, so
 * 12, 3600, 2, 1 and 3 give 12-3600-2-1-3. dt_abt, cf_dt and dt_abt_all each follow in a message
 * of their own.
 */
package com.games.helper.fir;

import static org.junit.Assert.assertEquals;

import com.games.helper.UnityHost;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private static List<String> fetch(Map<String, String> server) {
        UnityHost.start();
        FirebaseRemoteConfig.serverValues = server;
        FIRHelper.getInstance().getIdxAds();
        UnityHost.run(100);
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) sent.add(item.msg);
        return sent;
    }

    @Test
    public void getIdxAdsSendsTheServerValues() {
        assertEquals(List.of("MyApp.nativeOnGetFull: 12-3600-2-1-3", "MyApp.nativeOnDataAB: ab",
                        "MyApp.nativeOnCfData: cf", "MyApp.nativeOnDataABAll: all"),
                fetch(Map.of("maxver", "12", "time", "3600", "tierinters", "2", "tierreward", "1",
                        "tierbanner", "3", "dt_abt", "ab", "cf_dt", "cf", "dt_abt_all", "all")));
    }

    @Test
    public void missingTiersAreZeroAndAFailedFetchIsReported() {
        // Without the three tier keys, each tier is sent as 0.
        fetch(Map.of("maxver", "12", "time", "3600"));
        assertEquals(List.of("12-3600-0-0-0"), UnityHost.messages("MyApp", "nativeOnGetFull"));

        // Null server values make the fetch fail: nativeOnGetFullFail gets an empty message and
        // nativeOnGetFull gets nothing more, so its count stays at the one from the first fetch.
        fetch(null);
        assertEquals(List.of(""), UnityHost.messages("MyApp", "nativeOnGetFullFail"));
        assertEquals(1, UnityHost.messages("MyApp", "nativeOnGetFull").size());
    }
}
