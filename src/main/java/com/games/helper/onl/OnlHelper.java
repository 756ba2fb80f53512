/*
 * Wraps a Firestore instance over configuration, mail, user and pvp-history collections, and
 * exposes asynchronous api methods that answer through CallbackInterface with status 1 and a JSON
 * string on success, or -1 and an empty string on failure. Query results pass through
 * getListObjectFrSnap or getListWorldBossFrSnap, which add each document id under "mid" and wrap
 * the array under one key. Two snapshot listeners, one on the settings document and one on a user
 * profile, are shared state: starting either again replaces the earlier one, and onDestroy removes
 * both. The constructor applies cache settings to the shared FirebaseFirestore instance before any
 * api call reaches it.
 */
package com.games.helper.onl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.Filter;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.PersistentCacheSettings;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlHelper {
    /**
     * Collection names used by every query and write; changing one moves all reads and writes for
     * that kind of data to another collection.
     */
    private static String COL_CONFIG = "configs";
    private static String COL_MAILS = "mails";
    private static String COL_USERS = "users";
    private static String COL_PVP_HIS = "pvphis";
    private FirebaseFirestore mDb;
    /**
     * Registration of the profile listener started by apiProfileListener; null when none is
     * active.
     */
    private ListenerRegistration mPrfListener = null;
    /**
     * Registration of the settings listener started by apiGetSetting; null when none is active.
     */
    private ListenerRegistration mStListener = null;

    /**
     * Lazily creates and then reuses one helper, so the Firestore settings in the constructor are
     * applied on the first call.
     */
    public static OnlHelper getInstance()
    {
        if(mInstance == null) mInstance = new OnlHelper();
        return mInstance;
    }

    public static OnlHelper mInstance = null;
    public OnlHelper()
    {
        // Caps the persistent Firestore cache at 30 * 1024 * 1024 = 31,457,280 bytes.
        PersistentCacheSettings cacheSetting = PersistentCacheSettings.newBuilder()
                                                    .setSizeBytes(30 * 1024 * 1024L)
                                                    .build();
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setLocalCacheSettings(cacheSetting)
                .build();

        mDb = FirebaseFirestore.getInstance();
        // Firestore accepts settings only before the instance is used for anything else, so this
        // has to run ahead of any query the api methods issue.
        mDb.setFirestoreSettings(settings);

    }
    /**
     * Turns a query result into a JSON object whose only key is the given name and whose value is
     * an array of document maps, each with its document id added under "mid". For example, key
     * "list" and one document abc holding name x give {"list":[{"name":"x","mid":"abc"}]}, with
     * key order inside each entry not fixed. An empty result gives an empty array.
     */
    private String getListObjectFrSnap(QuerySnapshot docs, String key)
    {
        List<Map<String, Object>> arrData = new ArrayList<>();
        Map<String, Object> item;
        for (QueryDocumentSnapshot doc : docs) {
            if(!doc.exists()) continue;
            item = doc.getData();
            // A stored field already named mid is overwritten by the document id in the output.
            item.put("mid", doc.getId());
            arrData.add(item);
        }
        String strData = convertList2Json(arrData);
        arrData.clear();
        // The key is pasted in without escaping, so callers pass fixed names such as "list".
        return "{\"" + key + "\":" + strData + "}";
    }

    /**
     * Builds the same {"list":[...]} shape as getListObjectFrSnap, but first copies one score into
     * a common wbscr field so the caller reads a single key whatever the day: true picks
     * wbsevensrc, false picks wbsoddsrc, and either defaults to 0 when absent.
     */
    private String getListWorldBossFrSnap(QuerySnapshot docs, boolean isCurDate) {
        List<Map<String, Object>> arrData = new ArrayList<>();
        Map<String, Object> item;

        for (QueryDocumentSnapshot doc : docs) {
            if(!doc.exists()) continue;
            item = doc.getData();
            if(isCurDate)
                item.put("wbscr", item.getOrDefault("wbsevensrc", 0));
            else
                item.put("wbscr", item.getOrDefault("wbsoddsrc", 0));
            item.put("mid", doc.getId());
            arrData.add(item);
        }
        String strData = convertList2Json(arrData);
        arrData.clear();
        return "{\"list\":" + strData + "}";
    }

    /**
     * Writes one pvphis document from the list built by apiPvpResult, read by fixed index: status
     * at 0, the player's id, ava, frm, name and rank at 1 to 5 stored under a_ keys, and the
     * opponent's at 6 to 10 under d_ keys. Only status 1 is logged, so a rejected result (status
     * 2) leaves no history; the list is cleared either way.
     */
    private void logPvpHis(List<Object> result, String nsResult, long tmCur) {
        if((int) result.get(0) != 1)
        {
            result.clear();
            return;
        }
        Map<String, Object> output = new HashMap<>();
        output.put("a_id", result.get(1));
        output.put("a_ava", result.get(2));
        output.put("a_frm", result.get(3));
        output.put("a_name", result.get(4));
        output.put("a_rank", result.get(5));

        output.put("d_id", result.get(6));
        output.put("d_ava", result.get(7));
        output.put("d_frm", result.get(8));
        output.put("d_name", result.get(9));
        output.put("d_rank", result.get(10));
        // tcur is the time the caller passed in, which apiPvpHis filters and sorts on.
        output.put("tcur", tmCur);
        output.put("rs", nsResult);
        // The add is not awaited and its outcome is not reported to anyone.
        mDb.collection(COL_PVP_HIS).add(output);
        result.clear();

    }

    /**
     * Returns defaultVal when the field is missing or holds null, so callers can use -1 or 0 as a
     * marker; for example, a user with no pvprank read with default -1 yields -1.
     */
    private long getLongValue(DocumentSnapshot dssUsr, String nsField, long defaultVal) {
        if(!dssUsr.contains(nsField)) return defaultVal;
        Long vLong = dssUsr.getLong(nsField);
        if(vLong == null) return defaultVal;
        return vLong;
    }

    /**
     * Detaches the settings listener if present and nulls the field, so a second call does
     * nothing.
     */
    private void removeStListener()
    {
        if(mStListener != null) mStListener.remove();
        mStListener = null;
    }

    /**
     * Detaches the profile listener if present and nulls the field, so a second call does nothing.
     */
    private void removePrfListener()
    {
        if(mPrfListener != null) mPrfListener.remove();
        mPrfListener = null;
    }

    /**
     * Replaces any earlier profile listener with one on the given user document, so at most one
     * profile is watched at a time. Each later change delivers status 1 with the document as JSON
     * plus its id under mid; a listen error or a missing or deleted document delivers -1. The
     * callback can fire many times until removePrfListener or onDestroy runs.
     */
    private void apiProfileListener(String nsUsrID, CallbackInterface callback) {
        removePrfListener();

        DocumentReference docRef = mDb.collection(COL_USERS).document(nsUsrID);
        mPrfListener = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    callback.onCallback(-1, "");
                    return;
                }

                // A null snapshot without an error produces no callback at all.
                if (snapshot == null) {
                    return;
                }

                if(!snapshot.exists())
                {
                    callback.onCallback(-1, "");
                    return;
                }
                Map<String, Object> itemData = snapshot.getData();
                itemData.put("mid", snapshot.getId());
                callback.onCallback(1, convertMap2Json(itemData));

            }
        });
    }

    /**
     * JSONObject also converts nested maps and lists, so Firestore map and array fields come out
     * as JSON objects and arrays.
     */
    private String convertMap2Json(Map<String, Object> map)
    {
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }
    public String convertList2Json(List<Map<String, Object>> list)
    {
        JSONArray jsonArray = new JSONArray(list);
        return jsonArray.toString();
    }

    /**
     * Parses a JSON object string into a map of its top-level keys only; returns null for text
     * that is not a JSON object, which every caller treats as failure. Nested values stay as
     * JSONObject or JSONArray, and JSON null arrives as JSONObject.NULL.
     */
    private Map<String, Object> convertJson2Map(String json)
    {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                map.put(key, jsonObject.get(key));
            } catch (JSONException e) {
                return null;
            }
        }
        return map;
    }

    /** Got data setting
     */
    public void apiGetSetting(CallbackInterface cbAll) {
        // Removing the old listener first keeps repeated calls from stacking listeners on the same
        // document.
        removeStListener();
        // Watches one fixed configuration document; each change re-sends its fields as JSON with
        // status 1, and unlike the profile listener no mid key is added.
        DocumentReference docRef = mDb.collection(COL_CONFIG).document("cjnwcMZmAgvNfNVfKZIO");
        mStListener = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    cbAll.onCallback(-1, "");
                    return;
                }

                if (snapshot == null) {
                    return;
                }

                if(!snapshot.exists())
                {
                    cbAll.onCallback(-1, "");
                    return;
                }
                Map<String, Object> itemData = snapshot.getData();
                cbAll.onCallback(1, convertMap2Json(itemData));
            }
        });
    }

    /** List mail
     */
    public void apiMailList(String nsUsrID, CallbackInterface cbAll)
    {
        // An empty user id returns without ever calling cbAll, so the caller gets no answer at
        // all.
        if(nsUsrID.length() == 0) return;
        // Matches documents whose idur equals the user id and whose rei is false, at most 20, with
        // no order requested.
        mDb.collection(COL_MAILS).where(Filter.and(Filter.equalTo("idur", nsUsrID), Filter.equalTo("rei", false)))
                .limit(20)
                .get()
            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (!task.isSuccessful()) {
                        cbAll.onCallback(-1, "");
                        return;
                    }
                    String jsonOut = getListObjectFrSnap(task.getResult(), "list");
                    cbAll.onCallback(1, jsonOut);
                }
            });
    }

    /** Reward a mail
     */
    public void apiMailReward(String idMail, CallbackInterface cbAll)
    {
        // Claiming a mail is done by deleting its document, so it no longer appears in
        // apiMailList; Firestore reports a delete of an id that does not exist as a success too.
        DocumentReference docMail = mDb.collection(COL_MAILS).document(idMail);
        docMail.delete()
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) {
                        cbAll.onCallback(-1, "");
                        return;
                    }
                    cbAll.onCallback(1, "");
                }
            });
    }

    /** Reward all mail
     */
    public void apiMailRewardAll(String sIds, CallbackInterface cbAll)
    {
        // Splits a comma list of ids without trimming, so spaces become part of an id; trailing
        // commas are dropped by split, so "a,b," gives a and b.
        String ids[] = sIds.split(",");
        // All deletes go into one batch, so they commit together or not at all; a Firestore batch
        // holds at most 500 writes.
        WriteBatch btch = mDb.batch();
        for(int i = 0; i < ids.length; i++) {
            String mailId = ids[i];
            DocumentReference refMail = mDb.collection(COL_MAILS).document(mailId);
            btch.delete(refMail);
        }
        btch.commit()
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) {
                        cbAll.onCallback(-1, "");
                        return;
                    }
                    cbAll.onCallback(1, "");
                }
            });
    }

    /** Create user
     */
    public void apiPlayerAdd(String strAdd, CallbackInterface cbAll, CallbackInterface cbListener)
    {
        // Creates a user document with a new automatic id inside a transaction; the function
        // returns that id, or an empty string when strAdd is not a JSON object, which the
        // completion handler turns into -1.
        mDb.runTransaction(new Transaction.Function<String>() {
            @Override
            public String apply(Transaction transaction) throws FirebaseFirestoreException {
                Map<String, Object> mapArgs = convertJson2Map(strAdd);
                if(mapArgs == null) return "";

                // Every new user starts with zeroed world boss time and score fields and empty
                // equip, hero, rune, artif and sktree strings, overriding same-named keys from
                // strAdd; ctname starts at 0 and apiPlayerEdit sets it to 1 when a name is sent.
                mapArgs.put("wbseventime", 0L);
                mapArgs.put("wbsevensrc", 0L);
                mapArgs.put("wbsoddtime", 0L);
                mapArgs.put("wbsoddsrc", 0L);
                mapArgs.put("ctname", 0);
                mapArgs.put("equip", "");
                mapArgs.put("hero", "");
                mapArgs.put("rune", "");
                mapArgs.put("artif", "");
                mapArgs.put("sktree", "");
                // document() with no path picks a random id on the client, so the id is known
                // before the write commits.
                DocumentReference dr = mDb.collection(COL_USERS).document();
                transaction.set(dr, mapArgs);
                return dr.getId();
            }
        }).addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    cbAll.onCallback(-1, "");
                    return;
                }
                String nsId = task.getResult();
                if(nsId.length() == 0) {
                    cbAll.onCallback(-1, "");
                    return;
                }
                cbAll.onCallback(1, nsId);
                // After the id is reported, the profile listener starts on the new document, so
                // cbListener receives the stored profile and every later change.
                apiProfileListener(nsId, cbListener);

            }
        });

    }

    /** User Modify
     */
    public void apiPlayerEdit(String strEdit, String nsPlayerID, CallbackInterface cbAll)
    {
        // Copies only name, ava and frm from the JSON into the update and ignores other keys; the
        // update fails if the user document does not exist.
        int i;
        Object vData;
        Map<String, Object> mapArgs = convertJson2Map(strEdit);
        if(mapArgs == null)
        {
            cbAll.onCallback(-1, "");
            return;
        }
        Map<String, Object> dataVal = new HashMap<>();
        String[] arrFields = {"name", "ava", "frm"};
        for (i = 0; i < arrFields.length; i++) {
            String nsField = arrFields[i];
            if(mapArgs.containsKey(nsField))
            {
                vData = mapArgs.get(nsField);
                dataVal.put(nsField, vData);
                // Index 0 is name, so ctname is set to 1 only when a name is sent; reordering
                // arrFields would attach the flag to a different field.
                if(i == 0) dataVal.put("ctname", 1);
            }
        }
        mDb.collection(COL_USERS).document(nsPlayerID).update(dataVal)
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) {
                        cbAll.onCallback(-1, "");
                        return;
                    }
                    cbAll.onCallback(1, "");
                }

            });
    }

    /** Profile
     */
    public void apiPlayerProfile(String nsUsrID, boolean isOpenUpdate, CallbackInterface cbAll)
    {
        // With isOpenUpdate the call becomes a live listener that replaces any earlier one and may
        // answer many times; otherwise one read answers once.
        if(isOpenUpdate)
        {
            apiProfileListener(nsUsrID, cbAll);

            return;
        }
        mDb.collection(COL_USERS).document(nsUsrID)
            .get()
            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (!task.isSuccessful()) {
                        cbAll.onCallback(-1, "");
                        return;
                    }
                    DocumentSnapshot dssUsr = task.getResult();
                    if(!dssUsr.exists())
                    {
                        cbAll.onCallback(-1, "");
                        return;
                    }
                    Map<String, Object> itemData = dssUsr.getData();
                    itemData.put("mid", dssUsr.getId());
                    cbAll.onCallback(1, convertMap2Json(itemData));
                }
            });
    }

    /** Update player summary
     */
    public void apiPlayerSumary(String nsUsrID, String dataVal)
    {
        // Merges the top-level JSON keys into the user document with no callback, so bad JSON, a
        // missing document or a failed write are never reported.
        Map<String, Object> mapArgs = convertJson2Map(dataVal);
        if(mapArgs == null) return;
        DocumentReference refUsr = mDb.collection(COL_USERS).document(nsUsrID);
        refUsr.update(mapArgs);
    }

    /** Pvp history
     */
    public void apiPvpHis(String nsUsrId, long tDurTime, CallbackInterface cbAll)
    {
        // Returns up to 30 history entries, newest first, whose tcur is at or after tDurTime and
        // where the user appears as either a_id or d_id; an entry with tcur equal to tDurTime is
        // included.
        mDb.collection(COL_PVP_HIS).where(
                            Filter.and(Filter.greaterThanOrEqualTo("tcur", tDurTime),
                            Filter.or(Filter.equalTo("a_id", nsUsrId), Filter.equalTo("d_id", nsUsrId))
                                        ))
                        .orderBy("tcur", Query.Direction.DESCENDING)
                        .limit(30)
                        .get()
                        .addOnCompleteListener(
                                new OnCompleteListener<QuerySnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                        if (!task.isSuccessful()) {
                                            cbAll.onCallback(-1, "");
                                            return;
                                        }
                                        String jsonOut = getListObjectFrSnap(task.getResult(), "list");
                                        cbAll.onCallback(1, jsonOut);
                                    }
                        });
    }

    /** PVP opponent
     */
    public void apiPvpOpponent(long tsBeginArena, long tsEndArena, String strOppRank, CallbackInterface cbAll)
    {
        // strOppRank is a comma list of ranks, e.g. "3, 7,12" becomes [3, 7, 12]; any entry that
        // is not an integer throws NumberFormatException before a query is sent.
        String[] arrRank = strOppRank.split(",");
        List<Integer> eRank = new ArrayList<>();
        for (String s : arrRank) eRank.add(Integer.parseInt(s.trim()));

        // Picks up to 50 users whose pvprank is in the list and whose timeins lies in
        // [tsBeginArena, tsEndArena).
        mDb.collection(COL_USERS).where(
                        Filter.and(
                                Filter.inArray("pvprank", eRank),
                                Filter.greaterThanOrEqualTo("timeins", tsBeginArena),
                                Filter.lessThan("timeins", tsEndArena)
                            )
                        )
                    .limit(50)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (!task.isSuccessful()) {
                                cbAll.onCallback(-1, "");
                                return;
                            }
                            String jsonOut = getListObjectFrSnap(task.getResult(), "list");
                            cbAll.onCallback(1, jsonOut);
                        }
                    });
        eRank.clear();
    }

    /** Rank pvp
     */
    public void apiPvpRank(long tsRankStart, long tsRankEnd, CallbackInterface cbAll) {
        // Lists the 20 lowest pvprank values of 0 or more among users with timeins in
        // [tsRankStart, tsRankEnd); users at -1 or without a pvprank field never appear.
        mDb.collection(COL_USERS).where(
                Filter.and(
                        Filter.greaterThanOrEqualTo("pvprank", 0),
                        Filter.greaterThanOrEqualTo("timeins", tsRankStart),
                        Filter.lessThan("timeins", tsRankEnd)
                )
                )
                .orderBy("pvprank", Query.Direction.ASCENDING)
                .limit(20)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (!task.isSuccessful()) {
                            cbAll.onCallback(-1, "");
                            return;
                        }
                        String jsonOut = getListObjectFrSnap(task.getResult(), "list");
                        cbAll.onCallback(1, jsonOut);
                    }
                });
    }

    /** Result pvp
     * nsResult = "1": win
     * output:
     * result: 1: O,K; 2: Invalid
     */
    public void apiPvpResult(long crTime, final String nsPlayer, final String nsOpponent, final long rankPlayer, final long rankOpponent,
                             final String nsResult, final String nsSeg, CallbackInterface cbAll) {
        // Checks and applies one match result in a transaction: reads both users, requires both to
        // fall in the same segment of nsSeg, and on a win may swap their pvprank values. The
        // function returns null for bad input or a missing user; otherwise a list whose index 0 is
        // 1 (accepted) or 2 (rejected), followed by the fields logPvpHis reads.
        mDb.runTransaction(new Transaction.Function<ArrayList<Object>>() {
            @Override
            public ArrayList<Object> apply(Transaction transaction) throws FirebaseFirestoreException {
                if(nsSeg.isEmpty()) return null;
                ArrayList<Object> arrResult = null;
                int nPlayerRk = -1;
                int nOpponentRk = -1;
                // nsSeg is a comma list of times and needs at least two entries, because the loop
                // below never compares the last one.
                String[] arrSeg = nsSeg.split(",");
                int nLength = arrSeg.length;
                if(nLength < 2) return null;

                DocumentReference drPlayer = mDb.collection(COL_USERS).document(nsPlayer);
                DocumentSnapshot dssPlayer = transaction.get(drPlayer);
                if (dssPlayer == null || !dssPlayer.exists()) {
                    return arrResult;
                }

                DocumentReference drOpponent = mDb.collection(COL_USERS).document(nsOpponent);
                DocumentSnapshot dssOpponent = transaction.get(drOpponent);
                if (dssOpponent == null || !dssOpponent.exists()) {
                    return arrResult;
                }

                int idx;
                long tSeg;
                // A missing pvprank reads as -1 and a missing timeins as 0, which is below any
                // positive boundary and so leads to status 2.
                long lnPlayerRk = getLongValue(dssPlayer, "pvprank", -1);
                long lnPlayerIn = getLongValue(dssPlayer, "timeins", 0);
                long lnOppRk = getLongValue(dssOpponent, "pvprank", -1);
                long lnOppIn = getLongValue(dssOpponent, "timeins", 0);
                arrResult = new ArrayList<>();

                // Status starts at 1 and is changed to 2 where a check fails; the order of the
                // following adds is the order logPvpHis reads by index.
                arrResult.add(1);

                arrResult.add(dssPlayer.getId());
                arrResult.add(dssPlayer.get("ava"));
                arrResult.add(dssPlayer.get("frm"));
                arrResult.add(dssPlayer.get("name"));
                arrResult.add(lnPlayerRk);

                arrResult.add(dssOpponent.getId());
                arrResult.add(dssOpponent.get("ava"));
                arrResult.add(dssOpponent.get("frm"));
                arrResult.add(dssOpponent.get("name"));
                arrResult.add(lnOppRk);

                // From the second-to-last entry downward, each user takes the highest index whose
                // time is at or below their timeins; with "100,200,300", timeins 250 gives 1, 150
                // gives 0, 50 gives -1, and 350 still gives 1 because 300 is never tested.
                for(idx = nLength - 2; idx >= 0; idx--) {
                    tSeg = Long.parseLong(arrSeg[idx].trim());
                    if(nPlayerRk == -1 && lnPlayerIn >= tSeg) nPlayerRk = idx;
                    if(nOpponentRk == -1 && lnOppIn >= tSeg) nOpponentRk = idx;
                }
                // Both users must land in the same segment; otherwise the result is 2 and no rank
                // changes.
                if(nPlayerRk == -1 || nOpponentRk == -1 || nPlayerRk != nOpponentRk) {
                    arrResult.set(0, 2);
                    return arrResult;
                }
                // A result other than "1" is accepted as 1 without touching ranks.
                if(!nsResult.equalsIgnoreCase("1")) return arrResult;
                // A win over an opponent with pvprank -1 is rejected, since there is no rank to
                // take.
                if(lnOppRk == -1) {
                    arrResult.set(0, 2);
                    return arrResult;
                }

                // Rejects a win when the stored player rank is known and at most the opponent's
                // while the passed rankPlayer is greater than rankOpponent; e.g. stored 3 and 5
                // with passed 8 and 5 gives 2.
                if(lnPlayerRk != -1 && lnPlayerRk <= lnOppRk && rankPlayer > rankOpponent)
                {
                    arrResult.set(0, 2);
                    return arrResult;
                }

                // After the check above, a swap happens only when the player is at -1 or stored
                // higher than the opponent: stored 9 and 4 makes the player 4 and the opponent 9,
                // a player at -1 hands -1 to the opponent, and stored 3 and 5 with passed 2 and 5
                // keeps both ranks.
                if(lnPlayerRk == -1 || lnPlayerRk > lnOppRk || rankPlayer > rankOpponent)
                {
                    transaction.update(drPlayer, "pvprank", lnOppRk);
                    transaction.update(drOpponent, "pvprank", lnPlayerRk);
                }

                return arrResult;
            }
        }).addOnCompleteListener(new OnCompleteListener<ArrayList<Object>>() {
            @Override
            public void onComplete(@NonNull Task<ArrayList<Object>> task) {
                if (!task.isSuccessful()) {
                    cbAll.onCallback(-1, "");
                    return;
                }
                ArrayList<Object> arrResult = task.getResult();
                if(arrResult == null) {
                    cbAll.onCallback(-1, "");
                    return;
                }
                // Only the status goes back, as {"result":1} or {"result":2}; the other list
                // entries are used for logging.
                Map<String, Object> output = new HashMap<>();
                output.put("result", arrResult.get(0));
                cbAll.onCallback(1, convertMap2Json(output));

                // Logging runs after the callback and writes history for every status 1, accepted
                // non-wins included.
                logPvpHis(arrResult, nsResult, crTime);
            }
        });
    }

    /** Rank boss
     */
    public void apiRankWorldBoss(long curDate, long lnStart, long lnEnd, CallbackInterface cbAll)
    {
        // Ranks up to 200 users by the score field for curDate's day parity, limited to users
        // whose stored time for that parity equals curDate exactly and whose timeins lies in
        // [lnStart, lnEnd).
        Query qrUsr;

        // Even and odd days keep separate score fields
        boolean isEvenDay = (curDate / 86400L) % 2 == 0;

        // curDate 172800 divides to 2, so the even fields are used; 259200 divides to 3 and uses
        // the odd ones.
        if(isEvenDay) {
            qrUsr = mDb.collection(COL_USERS).where(
                            Filter.and(
                                    Filter.equalTo("wbseventime", curDate),
                                    Filter.greaterThanOrEqualTo("timeins", lnStart),
                                    Filter.lessThan("timeins", lnEnd)
                            ))
                    .orderBy("wbsevensrc", Query.Direction.DESCENDING)
                    .limit(200);
        } else {
            qrUsr = mDb.collection(COL_USERS).where(
                            Filter.and(
                                    Filter.equalTo("wbsoddtime", curDate),
                                    Filter.greaterThanOrEqualTo("timeins", lnStart),
                                    Filter.lessThan("timeins", lnEnd)
                            ))
                    .orderBy("wbsoddsrc", Query.Direction.DESCENDING)
                    .limit(200);
        }
        qrUsr.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (!task.isSuccessful()) {
                    cbAll.onCallback(-1, "");
                    return;
                }
                // Passing isEvenDay makes each entry's wbscr equal the field the query sorted by.
                String jsonOut = getListWorldBossFrSnap(task.getResult(), isEvenDay);
                cbAll.onCallback(1, jsonOut);
            }
        });
    }

    /** World boss
     * output:
     * result: -1: error, 1: success
     */
    public void apiWorldBoss(final long score, final long stTime, final String nsUsr, CallbackInterface cbAll) {
        // Records a world boss score in a transaction, writing the even or odd field pair chosen
        // by stTime's day parity. The higher of old and new score is kept only when the stored
        // time equals stTime, otherwise the new score replaces the old: stored 172800 with 500 and
        // a new 300 at 172800 keeps 500, while 300 at 345600 writes 300.
        mDb.runTransaction(new Transaction.Function<String>() {
            @Override
            public String apply(Transaction transaction) throws FirebaseFirestoreException {
                DocumentReference drUsr = mDb.collection(COL_USERS).document(nsUsr);
                DocumentSnapshot dssPlayer = transaction.get(drUsr);
                // A missing user returns an empty id, which the completion handler reports as -1.
                if (dssPlayer == null || !dssPlayer.exists()) return "";

                boolean isEvenDay = false;
                long tCurDate = stTime / 86400;
                if(tCurDate % 2 == 0) isEvenDay = true;
                long tsStoredTime, lnCurrent;
                if(isEvenDay)
                {
                    // Users created by apiPlayerAdd start with these four fields at 0, so the
                    // reads find numbers there.
                    tsStoredTime = dssPlayer.getLong("wbseventime");
                    lnCurrent = dssPlayer.getLong("wbsevensrc");
                } else {
                    tsStoredTime = dssPlayer.getLong("wbsoddtime");
                    lnCurrent = dssPlayer.getLong("wbsoddsrc");
                }
                long lnNewScore = score;
                if(tsStoredTime == stTime)
                {
                    if(lnCurrent > lnNewScore) lnNewScore = lnCurrent;
                }

                // Time and score are written together, so each pair always refers to one stTime.
                if(isEvenDay)
                    transaction.update(drUsr, "wbseventime", stTime, "wbsevensrc", lnNewScore);
                else
                    transaction.update(drUsr, "wbsoddtime", stTime, "wbsoddsrc", lnNewScore);


                return drUsr.getId();
            }
        }).addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    cbAll.onCallback(-1, "");
                    return;
                }
                String nsId = task.getResult();
                if(nsId.length() == 0) {
                    cbAll.onCallback(-1, "");
                    return;
                }
                cbAll.onCallback(1, "");
            }
        });
    }



    /**
     * Detaches both live listeners so no further listener callbacks arrive; one-shot calls already
     * sent are not cancelled by this.
     */
    public void onDestroy()
    {
        removePrfListener();
        removeStListener();
    }

}
