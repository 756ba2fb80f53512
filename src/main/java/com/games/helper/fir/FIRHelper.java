/*
 * Connects a Unity game to Firebase Remote Config, the Play in-app review flow and AlarmManager
 * local notifications, and reports results to the "MyApp" object through UnitySendMessage. A
 * single lazily created instance holds the config client, a review manager and a reboot flag that
 * is read once from the "DV_ROOT" preferences. getIdxAds fetches and activates the config, then
 * getParamRemoteConfig forwards its values to Unity. showRateApp falls back to showRateFail when
 * no review info is returned. The three notification methods build the same broadcast intent keyed
 * by idx, so an alarm scheduled by either schedule method can be cancelled by notificationRemove.
 */
package com.games.helper.fir;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.receiver.Gungoon.NotifyReceiver;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class FIRHelper {
    private static FIRHelper mInstance = null;

    /**
     * This is read once, when the class loads, so a later change of UnityPlayer.currentActivity is
     * not seen here; the fetch listener and the store fallback read UnityPlayer.currentActivity
     * directly.
     */
    private static Activity mActivity = UnityPlayer.currentActivity;

    private FirebaseRemoteConfig mFirRemoteConfig = null;
    /**
     * This copies the "key_devices_rb" preference at construction; getReboot clears the stored
     * preference but leaves this field as it is.
     */
    private boolean mReboot = false;
    private ReviewManager mReviewManager;

    public FIRHelper(){
        mFirRemoteConfig = FirebaseRemoteConfig.getInstance();
        // 43200 seconds is twelve hours, so a fetchAndActivate within that window after a
        // successful fetch uses cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(43200)
                .build();
        mFirRemoteConfig.setConfigSettingsAsync(configSettings);

        SharedPreferences pref = mActivity.getSharedPreferences("DV_ROOT", Context.MODE_PRIVATE);
        mReboot = pref.getBoolean("key_devices_rb",false);	
        mReviewManager = ReviewManagerFactory.create(mActivity.getApplicationContext());
    }

    private void getParamRemoteConfig(){
        String maxver = mFirRemoteConfig.getString("maxver");
        String timex = mFirRemoteConfig.getString("time");
        String tierinters = mFirRemoteConfig.getString("tierinters");
        String tierreward = mFirRemoteConfig.getString("tierreward");
        String tierbanner = mFirRemoteConfig.getString("tierbanner");
        String dtabt = mFirRemoteConfig.getString("dt_abt");
        String cfdt = mFirRemoteConfig.getString("cf_dt");
        String dtabtall = mFirRemoteConfig.getString("dt_abt_all");

        // An empty or null tier becomes "0", so the dash-joined message always keeps five fields
        // in fixed order; maxver and time get no default. Example: maxver "12", time "30",
        // tierinters "", tierreward "2", tierbanner "" gives "12-30-0-2-0".
        if(tierinters == null || tierinters.length() == 0)
            tierinters = "0";
        if(tierreward == null || tierreward.length() == 0)
            tierreward = "0";
        if(tierbanner == null || tierbanner.length() == 0)
            tierbanner = "0";

        StringBuilder msg = new StringBuilder("");
        msg.append(maxver).append("-");
        msg.append(timex).append("-");
        msg.append(tierinters).append("-");
        msg.append(tierreward).append("-");
        msg.append(tierbanner);
        UnityPlayer.UnitySendMessage("MyApp", "nativeOnGetFull",msg.toString());

        // check ab
        if (dtabt != null) {
            UnityPlayer.UnitySendMessage("MyApp", "nativeOnDataAB",dtabt);
        }

        if (cfdt != null) {
            UnityPlayer.UnitySendMessage("MyApp", "nativeOnCfData",cfdt);
        }

        if (dtabtall != null) {
            UnityPlayer.UnitySendMessage("MyApp", "nativeOnDataABAll",dtabtall);
        }
    }

    /**
     * The instance is created on the first call; the constructor needs a non-null mActivity to
     * read preferences.
     */
    public static FIRHelper getInstance(){
        if(mInstance == null){
            mInstance = new FIRHelper();
        }
        return mInstance;
    }

    /**
     * Completion is delivered on the current activity. Success forwards the activated values, and
     * any failure sends nativeOnGetFullFail with an empty payload.
     */
    public void getIdxAds() {
        mFirRemoteConfig.fetchAndActivate()
            .addOnCompleteListener(UnityPlayer.currentActivity, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        getParamRemoteConfig();
                    } else {
                        UnityPlayer.UnitySendMessage("MyApp", "nativeOnGetFullFail","");
                    }
                }
            });
    }

    /**
     * This returns true whenever the flag read at construction was set. Clearing the preference on
     * the UI thread only changes what a new instance would read, so later calls on this instance
     * still return true.
     */
    public boolean getReboot(){
        if (!mReboot) {
            return false;
        }

        mActivity.runOnUiThread(new Runnable() { @Override public void run()
        {
            SharedPreferences pref = mActivity.getSharedPreferences("DV_ROOT", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("key_devices_rb", false);
            editor.apply();
        }});
        return mReboot;
    }

    /**
     * The store app is tried first through the market scheme; if no activity handles it, the
     * resulting ActivityNotFoundException opens the web store page for the same package instead.
     */
    private void showRateFail(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ UnityPlayer.currentActivity.getPackageName()));
        try
        {
            UnityPlayer.currentActivity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Intent intentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+ UnityPlayer.currentActivity.getPackageName()));
            UnityPlayer.currentActivity.startActivity(intentWeb);
        }
    }
    public void showRateApp(){
        Task<ReviewInfo> request = mReviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = mReviewManager.launchReviewFlow(mActivity, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    // Nothing to do once the flow has finished.
                });
            } else {
                // Fall back to the store page.
                showRateFail();
            }
        });
    }

    /**
     * Schedules a daily repeating broadcast to the receiver at h:m local time, with text and
     * subText in a "bundle" extra. The work runs on the UI thread, so the alarm exists only after
     * this method has returned.
     */
    public void notificationDaily(final String text,final String subText, final int h, final int m,final int idx){

        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
            final AlarmManager alarmManager = (AlarmManager) mActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                return;
            }
            Intent alarmIntent = new Intent("GUNGOON_ALARM_NOTIFICATIONX");
            alarmIntent.setClass(mActivity.getApplicationContext(), NotifyReceiver.class);
            Bundle bundle = new Bundle();
            bundle.putString("key_title", text);
            bundle.putString("key_body", subText);
            alarmIntent.putExtra("bundle", bundle);
            // Intents that differ only in extras match an existing PendingIntent with the same
            // idx. FLAG_UPDATE_CURRENT gives that PendingIntent the new title and body.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity.getApplicationContext(), idx, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // Set the alarm to start at approximately the defined time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY , h);
            calendar.set(Calendar.MINUTE , m);
            calendar.set(Calendar.SECOND, 0);
            // A time already past today moves to tomorrow. Example: a call at 20:30 with h=9, m=0
            // builds today 09:00:00, which is earlier than now, so the first alarm is tomorrow at
            // 09:00.
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }

            // With setInexactRepeating(), you have to use one of the AlarmManager interval
            // constants--in this case, AlarmManager.INTERVAL_DAY.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }});
    }

    /**
     * Sets a one-shot alarm timex seconds from now, which may fire during device idle; 3600 fires
     * about an hour later. Reusing a daily alarm's idx replaces that alarm, because both methods
     * build a matching PendingIntent.
     */
    public void notificationEvent(final String text,final String subText, final long timex,final int idx){
        
        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
            final AlarmManager alarmManager = (AlarmManager) mActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                return;
            }
            Intent alarmIntent = new Intent("GUNGOON_ALARM_NOTIFICATIONX");
            alarmIntent.setClass(mActivity.getApplicationContext(), NotifyReceiver.class);
            Bundle bundle = new Bundle();
            bundle.putString("key_title", text);
            bundle.putString("key_body", subText);
            alarmIntent.putExtra("bundle", bundle);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity.getApplicationContext(), idx, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+timex*1000, pendingIntent);
        }});
    }

    /**
     * The intent is rebuilt without extras and still matches. FLAG_NO_CREATE yields null when
     * nothing exists for idx, and then nothing is cancelled.
     */
    public void notificationRemove(final int idx){
        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
            final AlarmManager alarmManager = (AlarmManager) mActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                return;
            }
            Intent alarmIntent = new Intent("GUNGOON_ALARM_NOTIFICATIONX");
            alarmIntent.setClass(mActivity.getApplicationContext(), NotifyReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity.getApplicationContext(), idx, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
                // Cancelling the PendingIntent as well as the alarm means a later FLAG_NO_CREATE
                // lookup for this idx returns null.
                pendingIntent.cancel();
            }
        }});
    }
}
