/*
 * Links a Unity game to Google Play Games sign-in, leaderboards and one cloud save slot, and sends
 * results to "MyApp" as JSON built by GameHelper.convertMap2Json. callLogin and callResume check
 * authentication and then go to onConnected, which stores the player and snapshots client and
 * reports the login, or to onDisconnect, which clears them. submitData stores a pending upload;
 * saveSnapshot opens the slot through SnapshotCoordinator and settles conflicts by comparing
 * "conflict" fields. writeSnapshot then commits the upload, or returns the stored save when that
 * ranks higher. An empty mPlayerId and a null mSnapshotsClient mark the signed-out state.
 */
package com.games.helper.game;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class GGHelper {
    private static GGHelper mInstance = null;
    private static final int RC_LEADERBOARD_UI = 9004;
    /**
     * Holds a single empty id, so index 0 opens the all-leaderboards screen and any other index is
     * out of range.
     */
    private String[] mLdBoards = {""};

    private boolean isInitGG = false;

    /**
     * The default snapshot name, made from a fixed prefix and the app_id string resource; it is
     * also the fallback for an empty player id and for a nickname stripped to nothing.
     */
    private String mCurrSaveName = null;


    private SnapshotsClient mSnapshotsClient = null;    // Client used to interact with the Snapshot system.
    private String mPlayerId;
    /**
     * The cleaned form of mPlayerId; submitData accepts uploads only for this name.
     */
    private String mPlayerCl;
    /**
     * The pending upload and its player, set by submitData and read by writeSnapshot, which
     * refuses to write while mTPlayerId is empty.
     */
    private String mTUpload;
    private String mTPlayerId;

    private GGHelper(){
        mCurrSaveName = "gungoon"+UnityPlayer.currentActivity.getResources().getString(R.string.app_id);

        mSnapshotsClient = null;
        mPlayerId = "";
        mPlayerCl = "";
        mTUpload = "";
        mTPlayerId = "";

    }

    private String stringByRemovingNonAlphanumericCharacters(String s){
        return s.replaceAll("[^a-zA-Z0-9]","");
    }

    /**
     * Example: "Ab_12!" becomes "Ab12". Empty input returns "", while input with no letters or
     * digits, such as "__", returns mCurrSaveName.
     */
    private String getNickClient(String nick){
        String snickCl = "";
        if (nick.length() > 0){
            snickCl = stringByRemovingNonAlphanumericCharacters(nick);
            if(snickCl.length()==0)
                snickCl = mCurrSaveName;
        }
        return snickCl;
    }

    /**
     * deleteData sends error 0 with the player name on success and error 3 with an empty acc on
     * any failure.
     */
    private void javaDeleteResult(String status, int errorCode) {
        Map<String,Object> map = new HashMap<>();
        map.put("error",errorCode);
        map.put("acc",status);
        UnityPlayer.UnitySendMessage("MyApp", "nativeOnDeleteData",GameHelper.convertMap2Json(map));
        map.clear();
    }
    /**
     * onConnected sends error 0 with the cleaned player name; onDisconnect sends error 1 with an
     * empty name.
     */
    private void javaLoginResult(String status, int errorCode) {
        Map<String,Object> map = new HashMap<>();
        map.put("error",errorCode);
        map.put("acc",status);
        UnityPlayer.UnitySendMessage("MyApp", "nativeOnLogin",GameHelper.convertMap2Json(map));
        map.clear();
    }
    private void javaSubmitResult(String status, String result) {
        // A null result becomes "" so that datax is always a string in the JSON.
        if(result == null) result = "";
        Map<String,Object> map = new HashMap<>();
        map.put("acc",status);
        map.put("datax",result);
        UnityPlayer.UnitySendMessage("MyApp", "nativeOnNewData",GameHelper.convertMap2Json(map));
        map.clear();
    }
    private void onConnected() {
        final Task<Player> currPlayer = PlayGames.getPlayersClient(UnityPlayer.currentActivity).getCurrentPlayer();
        currPlayer.addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                // A failed player lookup counts as a disconnect.
                if(!task.isSuccessful()){
                    onDisconnect();
                    return;
                }

                String snickID = task.getResult().getPlayerId();
                if(snickID==null || snickID.length()==0){
                    snickID = mCurrSaveName;
                }

                mSnapshotsClient = PlayGames.getSnapshotsClient(UnityPlayer.currentActivity);

                // nativeOnLogin fires only when the player changes, so repeated resume checks for
                // the same player send nothing.
                if (!mPlayerId.equalsIgnoreCase(snickID)) {
                    mPlayerId = snickID;
                    mPlayerCl = getNickClient(snickID);
                    javaLoginResult(mPlayerCl,0);
                }
            }
        });
    }

    /**
     * Clearing mTPlayerId means a write still in flight closes the snapshot in writeSnapshot
     * instead of committing.
     */
    private void onDisconnect(){
        mSnapshotsClient = null;
        mPlayerId = "";
        mPlayerCl = "";

        mTUpload = "";
        mTPlayerId = "";

        javaLoginResult("",1);
    }

    /**
     * Ranks two comma-separated info strings by fields 1 to 6 read as longs. The first differing
     * field decides, field 0 is ignored, and the result is 1, -1 or 0. If A has fewer than seven
     * fields the result is -1, whatever B holds. Example: "v,1,5,0,0,0,0" against "v,1,4,9,9,9,9"
     * ties on field 1, then 5 > 4 on field 2 gives 1.
     */
    private int compareConflict(String infoA, String infoB){

        String[] partsA = infoA.split(",");
        if(partsA.length < 7)
            return -1;
        String[] partsB = infoB.split(",");
        if(partsB.length < 7)
            return 1;

        for (int i = 1;i < 7 ;i++){
            long a = Long.parseLong(partsA[i]);
            long b = Long.parseLong(partsB[i]);
            if(a > b){
                return 1;
            }else if (a < b){
                return -1;
            }
        }
        return 0;
    }

    /**
     * Returns the value after the last `conflict":"` marker, which the offset 11 skips, up to the
     * next quote. Example: `{"conflict":"v,1,2"}` gives "v,1,2". A missing marker or closing quote
     * gives "".
     */
    private String getInfoConflict(String src){
        int indx = src.lastIndexOf("conflict\":\"");
        if(indx == -1){
            return "";
        }
        int start = indx + 11;
        int end = src.indexOf("\"",start);
        if(end == -1){
            return "";
        }
        if(indx >= end){
            return "";
        }
        return src.substring(start, end);
    }

    /**
     * A non-conflict result returns its snapshot. For a conflict, the local copy wins only when
     * compareConflict returns 1; a tie or lower rank picks the server copy. The method then
     * returns null, because resolveSnapshotConflict carries the write forward asynchronously and
     * callers must stop. On an IOException the local name is marked closed.
     */
    private Snapshot processOpenDataOrConflict(SnapshotsClient.DataOrConflict<Snapshot> result){
        if (!result.isConflict()) {
            return result.getData();
        }
        SnapshotsClient.SnapshotConflict conflict = result.getConflict();
        Snapshot snapshotLocal = conflict.getSnapshot();
        Snapshot snapshotServer = conflict.getConflictingSnapshot();

        try {
            // read info snapshot
            String strLocal = new String(snapshotLocal.getSnapshotContents().readFully(), StandardCharsets.UTF_8);
            String strServer = new String(snapshotServer.getSnapshotContents().readFully(), StandardCharsets.UTF_8);

            String strInfoLocal = getInfoConflict(strLocal);
            String strInfoServer = getInfoConflict(strServer);

            if(compareConflict(strInfoLocal,strInfoServer) == 1){
                resolveSnapshotConflict(conflict.getConflictId(), snapshotLocal.getMetadata().freeze(), snapshotLocal);
            }else{
                resolveSnapshotConflict(conflict.getConflictId(), snapshotServer.getMetadata().freeze(), snapshotServer);
            }

        } catch (IOException e) {
            SnapshotCoordinator.getInstance().setClosed(snapshotLocal.getMetadata().getUniqueName());
        }
        return null;
    }

    /**
     * Opens the default slot without creating it, using the most-recently-modified policy, once
     * the coordinator reports the name closed. The continuation returns null when the wait failed
     * or no client exists.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpenDelete(){
        return SnapshotCoordinator.getInstance().waitForClosed(mCurrSaveName)
                .continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(Task<Result> task) throws Exception {
                        if(!task.isSuccessful())
                            return null;
                        if(mSnapshotsClient == null){
                            return null;
                        }
                        return SnapshotCoordinator.getInstance().open(mSnapshotsClient, mCurrSaveName, false,
                                SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);
                    }
                });
    }

    /**
     * Metadata with a unique name opens that snapshot; otherwise the default name opens with
     * create set to true, so the first save creates the slot. saveSnapshot passes null.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen(SnapshotMetadata metadata) {

        final boolean useMetadata = (metadata != null && metadata.getUniqueName() != null);
        final String fileName = useMetadata ? metadata.getUniqueName() : mCurrSaveName;

        return SnapshotCoordinator.getInstance().waitForClosed(fileName)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                })
                .continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(Task<Result> task) throws Exception {
                        if(mSnapshotsClient == null){
                            return null;
                        }

                        Task<SnapshotsClient.DataOrConflict<Snapshot>> open;

                        if (useMetadata) {
                            open = SnapshotCoordinator.getInstance().open(mSnapshotsClient, metadata);
                        } else {
                            open = SnapshotCoordinator.getInstance()
                                    .open(mSnapshotsClient, fileName, true);
                        }
                        return open.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                            }
                        });
                    }
                });
    }

    /**
     * A failed open, a conflict handed to resolveSnapshotConflict, or a skipped write each end
     * this chain quietly; Unity gets no save-success callback.
     */
    private void saveSnapshot(SnapshotMetadata metadata) {
        waitForClosedAndOpen(metadata)
                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                        Snapshot snapshot = processOpenDataOrConflict(result);
                        if(snapshot == null){
                            return;
                        }

                        Task<SnapshotMetadata> tSMeta = writeSnapshot(snapshot);
                        if (tSMeta == null) {
                            return;
                        }
                        tSMeta.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                            @Override
                            public void onComplete(Task<SnapshotMetadata> task) {
                                if (!task.isSuccessful()) {
                                    return;
                                }
                            }
                        });

                    }
                });
    }

    /**
     * Every path here either commits or discards through the coordinator or calls setClosed on the
     * name, so the name is not left marked open.
     */
    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot) {
        String metaName = snapshot.getMetadata().getUniqueName();

        if(mSnapshotsClient == null || mTPlayerId.length() == 0){
            SnapshotCoordinator.getInstance().setClosed(metaName);
            return null;
        }

        // compare conflict , only local
        try {
            String strLocal = new String(snapshot.getSnapshotContents().readFully(), StandardCharsets.UTF_8);
            String strInfoLocal = getInfoConflict(strLocal);
            // Example: an upload without a conflict field gives "", which splits into one field,
            // so a stored save with seven fields ranks 1 and the upload is dropped. When the ranks
            // are equal, the upload is written.
            String strInfoServer = getInfoConflict(mTUpload);

            // If the stored save is greater than the pending upload, the upload is dropped, the
            // snapshot is discarded and the stored content goes to Unity through nativeOnNewData.
            if(compareConflict(strInfoLocal,strInfoServer) > 0){
                SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot);
                javaSubmitResult(mTPlayerId,strLocal);
                return null;
            }
        } catch (IOException e) {
            SnapshotCoordinator.getInstance().setClosed(metaName);
            return null;
        }


        // The slot's contents are replaced with the pending upload as UTF-8, and the commit
        // description is stamped with the current time.
        snapshot.getSnapshotContents().writeBytes(mTUpload.getBytes(StandardCharsets.UTF_8));
        // Save the snapshot.
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                        .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                        .build();
        return SnapshotCoordinator.getInstance()
                .commitAndClose(mSnapshotsClient, snapshot, metadataChange);
    }

    /**
     * An empty id or an out-of-range index opens the all-leaderboards screen. Both screens start
     * with RC_LEADERBOARD_UI, and exceptions are dropped.
     */
    private void processShowLeaderBoard(int idxLdBoard){
        try {
            String ldBoardID = "";
            if(idxLdBoard >= 0 && idxLdBoard < mLdBoards.length)
                ldBoardID = mLdBoards[idxLdBoard];

            if(ldBoardID.length()==0){
                PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity).getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            UnityPlayer.currentActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
            }else{
                PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity).getLeaderboardIntent(ldBoardID)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            UnityPlayer.currentActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
            }
        } catch (Exception ignored) {}
    }

    /**
     * An out-of-range index submits nothing, and exceptions are dropped.
     */
    private void processSubmitScore(int score,int idxLdBoard){
        try {
            if(idxLdBoard >= 0 && idxLdBoard < mLdBoards.length)
                PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity).submitScore(mLdBoards[idxLdBoard],score);
        } catch (Exception ignored) {}
    }

    /**
     * With no client, the name is marked closed and null is returned. Otherwise the resolution
     * result goes back through processOpenDataOrConflict, so any further conflict is resolved
     * again before the snapshot is written with the pending upload.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>>  resolveSnapshotConflict(
            final String conflictId, final SnapshotMetadata snapshotMetadata,
            Snapshot snapshotLC) {

        if(mSnapshotsClient == null){
            SnapshotCoordinator.getInstance().setClosed(snapshotMetadata.getUniqueName());
            return null;
        }

        return SnapshotCoordinator.getInstance()
                .resolveConflict(mSnapshotsClient, conflictId, snapshotLC)
                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        if (!task.isSuccessful()) {
                            SnapshotCoordinator.getInstance().setClosed(snapshotMetadata.getUniqueName());
                            return;
                        }
                        SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                        Snapshot tSnapshot = processOpenDataOrConflict(result);
                        if (tSnapshot == null) {
                            return;
                        }

                        Task<SnapshotMetadata> tSMeta = writeSnapshot(tSnapshot);
                        if (tSMeta == null) {
                            return;
                        }
                        tSMeta.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                            @Override
                            public void onComplete(Task<SnapshotMetadata> task) {
                                if (!task.isSuccessful()) {
                                    return;
                                }

                            }
                        });
                    }
                });
    }

    public static GGHelper getInstance() {
        if (mInstance == null) {
            mInstance = new GGHelper();
        }
        return mInstance;
    }

    /**
     * Does nothing when a player is already known. Sign-in runs on the UI thread, and isInitGG is
     * set once an attempt completes, whatever its result, which enables callResume.
     */
    public void callLogin(){
        if(mPlayerId.length() > 0 )
            return;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() { @Override public void run() {
            PlayGames.getGamesSignInClient(UnityPlayer.currentActivity)
                .signIn().addOnCompleteListener(task -> {
                    isInitGG = true;
                    if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                        onConnected();
                        return;
                    }
                    onDisconnect();
                });
        }});
    }
    public void callResume(){
        // Does nothing until the first sign-in attempt has completed; after that it re-checks the
        // authentication state without a sign-in prompt.
        if(!isInitGG) return;

        PlayGames.getGamesSignInClient(UnityPlayer.currentActivity)
            .isAuthenticated().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                    onConnected();
                    return;
                }
                onDisconnect();
            });
    }
    /**
     * True means the request was queued while signed in, not that the screen was shown.
     */
    public boolean callShowLeaderBoard(int idxbd){
        if (mPlayerId.length() == 0) {
            return false;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() { @Override public void run() {
            processShowLeaderBoard(idxbd);
        }});
        return true;
    }
    public void callSubmitScore(int score,int s){
        if (mPlayerId.length() == 0) {
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() { @Override public void run() {
            processSubmitScore(score,s);
        }});
    }
    /**
     * Does not check mPlayerId. A failed open, a missing result or a null client reports error 3;
     * otherwise the opened snapshot is deleted by its metadata and nsPlayer is reported with error
     * 0.
     */
    public void deleteData(final String nsPlayer){

        waitForClosedAndOpenDelete().addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                if(task == null || !task.isSuccessful() || task.getResult() == null ){
                    javaDeleteResult("", 3);
                    return;
                }

                if(mSnapshotsClient == null){
                    javaDeleteResult("", 3);
                    return;
                }

                SnapshotsClient.DataOrConflict<Snapshot> rSnap = task.getResult();
                SnapshotCoordinator.getInstance().delete(mSnapshotsClient, rSnap.getData().getMetadata())
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if(!task.isSuccessful()){
                                javaDeleteResult("", 3);
                                return;
                            }

                            javaDeleteResult(nsPlayer,0);
                        }
                    });
            }
        });
    }

    /**
     * The call is ignored when signed out or when nsPlayer differs from mPlayerCl, ignoring case.
     * writeSnapshot reads mTUpload when it writes, so the latest submitted data is the data saved.
     */
    public void submitData(final String nsData,final String nsPlayer) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() { @Override public void run() {

            if(mSnapshotsClient == null){
                return;
            }

            if(!nsPlayer.equalsIgnoreCase(mPlayerCl)){
                return;
            }

            mTUpload = nsData;
            mTPlayerId = nsPlayer;
            saveSnapshot(null);
        }});
    }
}
