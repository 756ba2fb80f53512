/*
 * Runs OnlHelper's settings, mail, player, PvP and world-boss calls against the Firestore database
 * and checks what reaches the callbacks. Each answer is a status and a payload joined by |: 1 for
 * success, -1 for failure, with JSON as the payload where there is data. Answers to cb wait in out
 * until done takes them, while cbPrf collects profile pushes in prf.
 */
package com.games.helper.onl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.games.helper.UnityHost;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The helper and the in-memory database live for the whole class: each test uses its own players. */
@RunWith(RobolectricTestRunner.class)
public class OnlHelperTest {
    /**
     * JUnit builds a new instance for each test, so out and prf start empty every time.
     */
    private final List<String> out = new ArrayList<>(), prf = new ArrayList<>();
    private final CallbackInterface cb = (s, m) -> out.add(s + "|" + m), cbPrf = (s, m) -> prf.add(s + "|" + m);
    private final OnlHelper onl = OnlHelper.getInstance();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * done runs the host so pending answers arrive, then returns a copy of out and empties it, so
     * each check sees only the answers since the last one.
     */
    private List<String> done() {
        UnityHost.run(100);
        List<String> r = new ArrayList<>(out);
        out.clear();
        return r;
    }

    private String one() {
        List<String> r = done();
        assertEquals(r.toString(), 1, r.size());
        return r.get(0);
    }

    private static JSONObject json(String r) throws JSONException {
        assertTrue(r, r.startsWith("1|"));
        return new JSONObject(r.substring(2));
    }

    /** "a:b" of each item of a callback's list. */
    private static List<String> list(String r, String a, String b) throws JSONException {
        JSONArray l = json(r).getJSONArray("list");
        List<String> items = new ArrayList<>();
        for (int i = 0; i < l.length(); i++) items.add(l.getJSONObject(i).get(a) + ":" + l.getJSONObject(i).get(b));
        return items;
    }

    /**
     * The whole success payload is the new player's id; the push of its profile goes to prf.
     */
    private String player(String json) {
        onl.apiPlayerAdd(json, cb, cbPrf);
        String r = one();
        assertTrue(r, r.startsWith("1|") && r.length() > 2);
        return r.substring(2);
    }

    private String pvpPlayer(String name, int rank, int timeins) {
        return player("{\"name\":\"" + name + "\",\"pvprank\":" + rank + ",\"timeins\":" + timeins + "}");
    }

    /**
     * Only players whose timeins lies between start and end are ranked, which keeps other tests'
     * players in the shared database out of the list; items come in rank order.
     */
    private List<String> ranks(long start, long end) throws JSONException {
        onl.apiPvpRank(start, end, cb);
        return list(one(), "name", "pvprank");
    }

    @Test
    public void settingsNowAndOnChange_onDestroyStopsListeners() throws JSONException {
        DocumentReference ref = db.collection("configs").document("cjnwcMZmAgvNfNVfKZIO");
        db.runTransaction(t -> t.set(ref, Map.of("ver", 1)));
        UnityHost.run(100);
        onl.apiGetSetting(cb);
        assertEquals(1, json(one()).getInt("ver"));
        ref.update(Map.of("ver", 2));
        assertEquals(2, json(one()).getInt("ver"));

        String id = player("{\"name\":\"S\"}");
        // After onDestroy, neither the settings update nor the summary reaches a callback: out
        // stays empty and prf keeps only the push from adding S.
        onl.onDestroy();
        ref.update(Map.of("ver", 3));
        onl.apiPlayerSumary(id, "{\"lv\":2}");
        assertEquals(List.of(), done());
        assertEquals(1, prf.size());
    }

    @Test
    public void mailListRewardAndRewardAll() throws JSONException {
        db.collection("mails").add(Map.of("idur", "u1", "rei", false, "gold", 100));
        db.collection("mails").add(Map.of("idur", "u1", "rei", false, "gold", 100));
        db.collection("mails").add(Map.of("idur", "u1", "rei", true, "gold", 5));
        db.collection("mails").add(Map.of("idur", "u2", "rei", false, "gold", 5));
        // Only u1's mails with rei false are listed, two of the four, and each item carries the
        // mid used to reward it.
        onl.apiMailList("u1", cb);
        String r = one();
        assertEquals(List.of("u1:100", "u1:100"), list(r, "idur", "gold"));
        JSONArray l = json(r).getJSONArray("list");
        String a = l.getJSONObject(0).getString("mid"), b = l.getJSONObject(1).getString("mid");

        onl.apiMailReward(a, cb);
        assertEquals("1|", one());
        // Rewarding by a comma-separated list answers 1| even though a was already rewarded, and
        // afterwards u1 has no unrewarded mail left.
        onl.apiMailRewardAll(b + "," + a, cb);
        assertEquals("1|", one());
        onl.apiMailList("u1", cb);
        assertEquals("1|{\"list\":[]}", one());
    }

    @Test
    public void newPlayerGetsDefaultFieldsAndProfileUpdates() throws JSONException {
        String id = player("{\"name\":\"N\"}");
        // The first push, from adding N, fills in the defaults: counters at 0 and equip, hero and
        // sktree empty.
        JSONObject p = json(prf.get(0));
        assertEquals(id, p.getString("mid"));
        assertEquals("N", p.getString("name"));
        assertEquals(0, p.getLong("wbsevensrc") + p.getLong("wbsoddtime") + p.getInt("ctname"));
        assertEquals("", p.getString("equip") + p.getString("hero") + p.getString("sktree"));

        onl.apiPlayerSumary(id, "{\"lv\":3}");
        done();
        assertEquals(2, prf.size());
        assertEquals(3, json(prf.get(1)).getInt("lv"));
    }

    @Test
    public void playerEditProfileAndSummary() throws JSONException {
        String id = player("{\"name\":\"E\",\"ava\":1}");
        onl.apiPlayerEdit("{\"name\":\"F\",\"frm\":2}", id, cb);
        assertEquals("1|", one());
        onl.apiPlayerSumary(id, "{\"lv\":4}");
        onl.apiPlayerProfile(id, false, cb);
        JSONObject p = json(one());
        // Renaming E to F raises ctname from 0 to 1, keeps ava 1, adds frm 2 and merges lv 4 from
        // the summary.
        assertEquals("F:1:1:2:4:" + id, p.get("name") + ":" + p.get("ctname") + ":" + p.get("ava") + ":"
                + p.get("frm") + ":" + p.get("lv") + ":" + p.get("mid"));

        // With true, the profile call keeps listening, so the later summary with lv 5 is answered
        // through cb as well.
        onl.apiPlayerProfile(id, true, cb);
        assertEquals(4, json(one()).getInt("lv"));
        onl.apiPlayerSumary(id, "{\"lv\":5}");
        assertEquals(5, json(one()).getInt("lv"));
    }

    @Test
    public void pvpOpponentRankWinOfLowerRankedSwapsAndHistory() throws JSONException {
        String a = pvpPlayer("A", 1, 1000), c = pvpPlayer("C", 3, 1200);
        pvpPlayer("B", 2, 1100);
        pvpPlayer("D", 4, 5000);
        // Opponents are picked by a timeins between 1000 and 2000 and a rank in the list 1, 3. B
        // falls out by rank and D by both, and since the order is not fixed the items are compared
        // as a set.
        onl.apiPvpOpponent(1000, 2000, "1, 3", cb);
        assertEquals(Set.of("A:1", "C:3"), Set.copyOf(list(one(), "name", "pvprank")));
        assertEquals(List.of("A:1", "B:2", "C:3", "D:4"), ranks(1000, 6000));

        // C at rank 3 beats A at rank 1 with rs 1, both within 0..4000 by timeins. They swap
        // ranks, result 1 is answered, and A's history for tcur 77 records C:3 against A:1; asking
        // with 78 finds nothing.
        onl.apiPvpResult(77, c, a, 3, 1, "1", "0,4000,9000", cb);
        assertEquals("1|{\"result\":1}", one());
        assertEquals(List.of("C:1", "B:2", "A:3", "D:4"), ranks(1000, 6000));
        onl.apiPvpHis(a, 77, cb);
        JSONObject h = json(one()).getJSONArray("list").getJSONObject(0);
        assertEquals(c + ":3:" + a + ":1:1:77", h.get("a_id") + ":" + h.get("a_rank") + ":" + h.get("d_id") + ":"
                + h.get("d_rank") + ":" + h.get("rs") + ":" + h.get("tcur"));
        onl.apiPvpHis(a, 78, cb);
        assertEquals("1|{\"list\":[]}", one());
    }

    @Test
    public void pvpOtherSegmentAndLossKeepRanks() throws JSONException {
        String p = pvpPlayer("P", 11, 20000), q = pvpPlayer("Q", 12, 20100), r = pvpPlayer("R", 13, 30000);
        // R's timeins of 30000 lies in 25000..40000 while P's 20000 lies in 10000..25000, so this
        // attack across segments answers result 2, changes no rank and writes no history.
        onl.apiPvpResult(1, r, p, 13, 11, "1", "10000,25000,40000", cb);
        assertEquals("1|{\"result\":2}", one());
        onl.apiPvpHis(r, 0, cb);
        assertEquals("1|{\"list\":[]}", one());
        // Q loses to P with rs 0, which answers result 1 and leaves both ranks as they were.
        onl.apiPvpResult(1, q, p, 12, 11, "0", "10000,25000,40000", cb);
        assertEquals("1|{\"result\":1}", one());
        assertEquals(List.of("P:11", "Q:12", "R:13"), ranks(20000, 40000));
    }

    @Test
    public void worldBossKeepsBestOfTheDayAndOddDaysApart() throws JSONException {
        // even is day 20000 counted in 86400-second days, and odd is the next day. W's later 30 on
        // the same day keeps its best at 50, and the board lists the higher scores first.
        long even = 20000 * 86400L, odd = even + 86400;
        String w = player("{\"name\":\"W\",\"timeins\":7000}"), x = player("{\"name\":\"X\",\"timeins\":7100}");
        onl.apiWorldBoss(50, even, w, cb);
        onl.apiWorldBoss(30, even, w, cb);
        onl.apiWorldBoss(70, even, x, cb);
        assertEquals(List.of("1|", "1|", "1|"), done());
        onl.apiRankWorldBoss(even, 7000, 8000, cb);
        assertEquals(List.of("X:70", "W:50"), list(one(), "name", "wbscr"));

        // A score on the next day goes on its own board and leaves the earlier day's board
        // unchanged.
        onl.apiWorldBoss(10, odd, w, cb);
        assertEquals("1|", one());
        onl.apiRankWorldBoss(odd, 7000, 8000, cb);
        assertEquals(List.of("W:10"), list(one(), "name", "wbscr"));
        onl.apiRankWorldBoss(even, 7000, 8000, cb);
        assertEquals(List.of("X:70", "W:50"), list(one(), "name", "wbscr"));
    }

    @Test
    public void badJsonAndMissingPlayerAnswerMinusOne_emptyMailIdNothing() {
        // Malformed JSON, an unknown player id and a PvP result between unknown players each
        // answer -1| exactly once; an empty id passed to apiMailList answers nothing at all.
        onl.apiPlayerAdd("{bad", cb, cbPrf);
        onl.apiPlayerEdit("{bad", "none", cb);
        onl.apiPlayerEdit("{\"name\":\"Z\"}", "none", cb);
        onl.apiPlayerProfile("none", false, cb);
        onl.apiWorldBoss(1, 86400, "none", cb);
        onl.apiPvpResult(1, "none", "none2", 1, 2, "1", "0,9", cb);
        assertEquals(Collections.nCopies(6, "-1|"), done());
        onl.apiMailList("", cb);
        assertEquals(List.of(), done());
    }
}
