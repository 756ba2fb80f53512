/*
 * Bridges the Unity game to native ad networks and gates every ad load behind the Google UMP
 * consent flow. Unity calls the init, request and show methods, and each forwards to MaxAdsX, or
 * to Admode when mIsRqChl is set. Requests made before consent allows ads are queued in mLsUmp and
 * replayed by runAfterUMP once canRequestAds is true. The javaOn* callbacks post results back to
 * the Unity "AdsManager" object on the main looper after short delays. initAds must run before
 * requestAdsFull or requestAdsGift, because it allocates the placement flag arrays they index.
 */
package com.games.helper.ads;

import android.os.Handler;
import android.os.Looper;

import com.games.config.Config;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class AdsHelper {
    // type ads
    public static final int ADS_TYPE_ADMODE = 0;
    public static final int ADS_TYPE_FB = 1;
    public static final int ADS_TYPE_UNITY = 2;
    public static final int ADS_TYPE_VUNGLE = 3;
    public static final int ADS_TYPE_MAX = 4;
    // status ads
    public static final int ADS_S_LOADFAIL = 0;
    public static final int ADS_S_LOAD_OK = 1;
    public static final int ADS_S_WILL_SHOW = 2;
    public static final int ADS_S_DID_CLICK = 3;
    public static final int ADS_S_NOT_COM = 4;
    public static final int ADS_S_COM = 5;
    public static final int ADS_S_WILL_DIS = 6;
    public static final int ADS_S_DID_DIS = 7;
    public static final int ADS_S_START_FAIL = 8;
    // pos banner
    public static float mPositionBanner = -1;
    public static int mHeiBanner = 0;
    public static int mWidBanner = 0;
    //check request
    public static boolean[] mRequestInters;
    /**
     * Consent state: -2 means no consent attempt yet, -1 means the flow may start (after the first
     * front request or a failure), 0 means a flow is in progress, and 1 means ads may be
     * requested.
     */
    private static int mStatusUmp = -2;
    /**
     * Actions waiting for consent. Front actions are inserted at the head, so the SDK init runs
     * before the ad requests that were queued earlier.
     */
    private static List<Runnable> mLsUmp = new ArrayList<>();
    private static ConsentInformation mConsentInfo = null;
    public static boolean[] mRequestRewards;
    public static boolean mRequestBanner;
    public static boolean mRequestOpenAd;
    public static boolean isShowBanner;
    public static boolean mIsRqChl = false;
    /**
     * Bound to the main looper, so every callback to Unity runs on the UI thread after its delay.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static void requestOpenAd() {
        mRequestOpenAd = true;
    }

    public static void initAds(final int posBanner, boolean isRqChl, final int interType, final int rewardType, final int bannerType) {
        mIsRqChl = isRqChl;
        mPositionBanner = posBanner;
        // While a consent flow is running, a repeated init only updates the routing flag and
        // banner position, and queues nothing.
        if (mStatusUmp == 0) return;
        // The arrays are allocated only once, sized from Config. requestAdsFull and requestAdsGift
        // read their length, so those calls depend on this having run.
        if (mRequestInters == null) {
            mRequestInters = new boolean[Config.PLACEMENT_INTER];
            for (int i = 0; i < Config.PLACEMENT_INTER; i++) {
                mRequestInters[i] = false;
            }
        }
        if (mRequestRewards == null) {
            mRequestRewards = new boolean[Config.PLACEMENT_REWARD];
            for (int i = 0; i < Config.PLACEMENT_REWARD; i++) {
                mRequestRewards[i] = false;
            }
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isFront is true only here, so initAds is the only path that moves the state from
                // -2 to -1 and actually starts the consent request.
                processUMP(new Runnable() {
                    @Override
                    public void run() {
                        MaxAdsX.getInstance().initAds(interType, rewardType, bannerType);
                    }
                }, true);
            }
        });

    }

    public static void showOpenAd() {
        if (mRequestOpenAd) {
            Admode.getInstance().showOpenAd();
        }
    }

    public static void requestBanner() {
        mRequestBanner = true;
        // During a running consent flow, only the flag is recorded. No request is queued for this
        // call.
        if (mStatusUmp == 0) return;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processUMP(new Runnable() {
                    @Override
                    public void run() {
                        // Routing uses mIsRqChl as last set by initAds: Admode when it is true,
                        // MaxAdsX otherwise.
                        if (!mIsRqChl) {
                            MaxAdsX.getInstance().requestBanner();
                        } else {
                            Admode.getInstance().requestBanner();
                        }
                    }
                }, false);

            }
        });

    }

    public static void requestAdsFull(int placement) {
        // Placements at or past the array length fall back to slot 0. For example, with
        // Config.PLACEMENT_INTER of 3, placement 5 marks slot 0.
        if (placement >= mRequestInters.length) placement = 0;
        mRequestInters[placement] = true;
        if (mStatusUmp == 0) return;
        final int index = placement;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processUMP(new Runnable() {
                    @Override
                    public void run() {
                        MaxAdsX.getInstance().requestAdsFull(index);
                    }
                }, false);

            }
        });

    }

    public static void requestAdsGift(int placement) {
        if (placement >= mRequestRewards.length) placement = 0;
        mRequestRewards[placement] = true;
        if (mStatusUmp == 0) return;
        final int index = placement;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processUMP(new Runnable() {
                    @Override
                    public void run() {
                        MaxAdsX.getInstance().requestAdsGift(index);
                    }
                }, false);

            }
        });

    }

    public static int getHeightBanner() {
        // The reported height adds a quarter using integer division, so 100 becomes 125. The value
        // is cached once it is positive; a zero from Admode is fetched again on the next call.
        if (mHeiBanner > 0) return mHeiBanner + mHeiBanner / 4;
        else {
            mHeiBanner = Admode.getInstance().getHeightBanner();
            return mHeiBanner + mHeiBanner / 4;
        }
    }

    public static boolean showBanner() {
        isShowBanner = true;
        if (!mIsRqChl) {
            return MaxAdsX.getInstance().showBanner();
        } else {
            return Admode.getInstance().showBanner();
        }

    }

    public static void hideBanner() {
        isShowBanner = false;
        // Both networks are hidden whatever mIsRqChl says, so a banner shown before the routing
        // flag changed is also removed.
        MaxAdsX.getInstance().hideBanner();
        Admode.getInstance().hideBanner();
    }

    public static boolean showGiftWithType(int typeAds, String placement) {
        return MaxAdsX.getInstance().showAdsGift(typeAds, placement);
    }

    public static boolean showFullWithType(int typeAds, String placement) {
        return MaxAdsX.getInstance().showAdsFull(typeAds, placement);
    }

    public static boolean isShowingBanner() {

        if (!mIsRqChl) {
            return MaxAdsX.getInstance().isShowBanner();
        } else {
            return Admode.getInstance().isShowBanner();
        }
    }

    // Runs the action once consent allows ad requests; otherwise queues it and starts the consent flow
    private static void processUMP(Runnable runnable, boolean isFront) {
        // Before any front call, non-front requests are only queued and never start the consent
        // flow on their own.
        if (mStatusUmp == -2) {
            if (!isFront) {
                addAction(runnable);
                return;
            } else {
                mStatusUmp = -1;
            }
        }
        if (mStatusUmp == 1) {
            runnable.run();
            return;
        }
        // A flow is already in progress, so the action waits in the queue for runAfterUMP.
        if (mStatusUmp == 0) {
            if (!isFront) {
                addAction(runnable);
            } else {
                mLsUmp.add(0, runnable);
            }
            return;
        }

        // The state is marked in progress before the async calls, so re-entrant requests arriving
        // meanwhile are queued instead of starting a second flow.
        mStatusUmp = 0;
        if (!isFront) {
            addAction(runnable);
        } else {
            mLsUmp.add(0, runnable);
        }
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        mConsentInfo = UserMessagingPlatform.getConsentInformation(UnityPlayer.currentActivity);
        mConsentInfo.requestConsentInfoUpdate(
                UnityPlayer.currentActivity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                UnityPlayer.currentActivity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError) {
                                        // The queue runs before the state becomes 1. If ads still
                                        // can't be requested and there is no form error, the state
                                        // stays 0, and later requests keep queuing.
                                        if (mConsentInfo.canRequestAds()) {
                                            runAfterUMP();
                                            mStatusUmp = 1;
                                        } else if (formError != null) mStatusUmp = -1;
                                    }
                                });
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        mStatusUmp = -1;
                    }
                });
        // This synchronous check lets consent stored from an earlier session release the queue at
        // once, while the update request is still pending. A later dismissal callback then replays
        // an already emptied list.
        if (mConsentInfo.canRequestAds()) {
            runAfterUMP();
            mStatusUmp = 1;
        }
    }

    private static void addAction(Runnable runnable) {
        // Once the list holds more than 10 entries, new non-front actions are dropped, so this
        // path allows at most 11 entries. Front inserts bypass the cap.
        if (mLsUmp.size() > 10) return;
        mLsUmp.add(runnable);
    }

    private static void runAfterUMP() {
        // Actions run in list order, front inserts first. The list is cleared only after all have
        // run.
        for (int i = 0; i < mLsUmp.size(); i++) {
            mLsUmp.get(i).run();
        }
        mLsUmp.clear();
    }

    public static void javaOnVisibleBanner(final String data) {
        // The banner visibility payload is forwarded unchanged after a 100 ms delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("AdsManager", "nativeOnVisibleBanner", data);
            }
        },100);
    }

    public static void javaOnShowOpenAd(final String data) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("AdsManager", "nativeOnVisibleOpenAd", data);
            }
        },50);
    }

    public static void javaOnShowFull( final int status, final int type) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StringBuilder res = new StringBuilder("");
                // The payload is "status-type". For example, status ADS_S_COM (5) with type
                // ADS_TYPE_MAX (4) sends "5-4".
                res.append(status).append("-").append(type);
                UnityPlayer.UnitySendMessage("AdsManager", "nativeOnShowFull", res.toString());
            }
        },200);
    }

    public static void javaOnShowGift(final int status, final int type) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StringBuilder res = new StringBuilder("");
                res.append(status).append("-").append(type);
                // Uses the same "status-type" format as the interstitial callback, but goes to
                // nativeOnShowGift.
                UnityPlayer.UnitySendMessage("AdsManager", "nativeOnShowGift", res.toString());
            }
        },200);
    }
}
