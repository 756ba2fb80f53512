/*
 * Drives AppLovin MAX interstitial, rewarded and banner ads for a Unity activity. It reports each
 * show outcome to AdsHelper, sends every paid revenue to AppsFlyer, and logs request, impression,
 * completion and click events to Firebase Analytics. initAds must run first: the request methods
 * return early until the SDK's init callback sets mIsInitAds to 1, and that callback issues the
 * first load for every placement. Interstitial and rewarded state lives in parallel arrays indexed
 * by placement, allocated once by initWithTier. Each ad object is created once and then reloaded
 * by its own listener: with backoff after a load failure, and after 5 s once it is hidden or fails
 * to display. When a placement is not ready, the show methods hand over to Admode.
 */
package com.games.helper.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.facebook.ads.AdSettings;
import com.games.config.Config;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Used through the single instance from getInstance, and registered as the revenue listener on
 * every ad object it creates.
 */
public class MaxAdsX implements MaxAdRevenueListener {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static MaxAdsX mInstance;

    /**
     * One interstitial per placement; it stays null until requestAdsFull creates it, and the same
     * object is reloaded after that.
     */
    private MaxInterstitialAd[] mInters = null;
    /**
     * Consecutive load failures for each placement; reset to 0 on a successful load, and used as
     * the backoff exponent.
     */
    private int[] mRetryInters = null;
    /**
     * Set by showAdsFull when a show starts and cleared on hide or display failure, so a placement
     * cannot be shown twice at once.
     */
    private boolean[] mIsShowingInters = null;
    /**
     * Time of the latest loadAd call, used to compute load_time.
     */
    private long[] mTimeLoadInters = null;
    /**
     * Time onAdDisplayed fired, used to compute ad_duration on hide.
     */
    private long[] mTimeShowInters = null;
    /**
     * Location passed to the latest show call; it is attached to the impression, click and
     * completion events.
     */
    private String[] mLocationInters = null;
    /**
     * Ad unit id per placement, also used to map revenue callbacks back to a placement; a non-null
     * value means initWithTier has already run.
     */
    private String[] mIdenInters = null;

    /**
     * Rewarded counterparts of the interstitial arrays above, with the same meaning and lifecycle.
     */
    private MaxRewardedAd[] mRewards = null;
    private int[] mRetryRewards = null;
    private boolean[] mIsShowingRewards = null;
    private long[] mTimeLoadRewards = null;
    private long[] mTimeShowRewards = null;
    private String[] mLocationRewards = null;
    private String[] mIdenRewards = null;

    /**
     * Banner ad unit id chosen by tier; it is also matched in onAdRevenuePaid.
     */
    private String mIdenBanner = null;

    /**
     * Bound to the main looper, so delayed reloads run on the main thread whatever thread
     * scheduled them.
     */
    private Handler mHandler = null;

    /**
     * The state only moves forward, so a second initAds call never starts SDK initialization
     * again.
     */
    private int mIsInitAds = -1; // -1: chua gan, 0: dang khoi tao, 1: khoi tao thanh cong

    /**
     * Shared by all rewarded placements; true only once onUserRewarded has fired for the current
     * show, and reset when a show starts and when the ad is displayed.
     */
    private boolean mIsCompleteReward = false;
    /**
     * Created once by requestBanner; it stays null while banner requests are blocked.
     */
    private MaxAdView mBannerView = null;
    /**
     * Set by the first banner load; showBanner and hideBanner do nothing until it is true.
     */
    private boolean mIsLoadBanner = false;

    public static MaxAdsX getInstance() {
        if (mInstance == null) mInstance = new MaxAdsX();
        return mInstance;
    }

    /**
     * The handler uses the main looper explicitly, so the constructor can be called from any
     * thread.
     */
    public MaxAdsX() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * initWithTier runs before the guard, but it returns early once ids exist, so the tiers from
     * the first call win. For example, initAds(2, 1, 3) selects interstitial id 2, rewarded id 1
     * and banner id 3.
     */
    public void initAds(final int tierInters, final int tierReward, final int tierBanner) {
        initWithTier(tierInters, tierReward, tierBanner);

        if (mIsInitAds != -1) return;
        mIsInitAds = 0;

        // Passes an empty data processing options list to the Audience Network settings before
        // mediation starts.
        AdSettings.setDataProcessingOptions(new String[] {});

        final AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY")
                .setMediationProvider("max")
                .build();
        // Initialization is asynchronous; no ad is requested until the listener below fires.
        AppLovinSdk.getInstance(UnityPlayer.currentActivity).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Must be set before the request calls below, because each of them returns early
                // unless the state is 1.
                mIsInitAds = 1;

                // The banner is requested only while AdsHelper.mIsRqChl is false.
                if (!AdsHelper.mIsRqChl) requestBanner();
                // Starts one load per placement; later loads come from each ad's own listener.
                for (int i = 0; i < Config.PLACEMENT_INTER; i++) requestAdsFull(i);
                for (int i = 0; i < Config.PLACEMENT_REWARD; i++) requestAdsGift(i);

                // Admode is initialized only after MAX is ready, with the same tier values.
                Admode.getInstance().initAds(tierInters, tierReward, tierBanner);
            }
        });
    }

    /**
     * Case-insensitive linear search that returns -1 when no id matches; it needs initWithTier to
     * have run first.
     */
    private int getPlacementInterFromIden(final String iden) {
        for (int i = 0; i < mIdenInters.length; i++) {
            if (mIdenInters[i].equalsIgnoreCase(iden)) return i;
        }
        return -1;
    }

    private int getPlacementRewardFromIden(final String iden) {
        for (int i = 0; i < mIdenRewards.length; i++) {
            if (mIdenRewards[i].equalsIgnoreCase(iden)) return i;
        }
        return -1;
    }

    /**
     * Any tier other than 1, 2 or 3 (for example 0 or 7) selects the fourth id. Each id list holds
     * one entry.
     */
    private void initWithTier(final int tierInters, final int tierReward, final int tierBanner) {
        if (mIdenInters != null) return;

        if (tierInters == 1) mIdenInters = new String[] {"YOUR_MAX_INTER_UNIT_ID_1"};
        else if (tierInters == 2) mIdenInters = new String[] {"YOUR_MAX_INTER_UNIT_ID_2"};
        else if (tierInters == 3) mIdenInters = new String[] {"YOUR_MAX_INTER_UNIT_ID_3"};
        else mIdenInters = new String[] {"YOUR_MAX_INTER_UNIT_ID_4"};

        if (tierReward == 1) mIdenRewards = new String[] {"YOUR_MAX_REWARDED_UNIT_ID_1"};
        else if (tierReward == 2) mIdenRewards = new String[] {"YOUR_MAX_REWARDED_UNIT_ID_2"};
        else if (tierReward == 3) mIdenRewards = new String[] {"YOUR_MAX_REWARDED_UNIT_ID_3"};
        else mIdenRewards = new String[] {"YOUR_MAX_REWARDED_UNIT_ID_4"};

        if (tierBanner == 1) mIdenBanner = "YOUR_MAX_BANNER_UNIT_ID_1";
        else if (tierBanner == 2) mIdenBanner = "YOUR_MAX_BANNER_UNIT_ID_2";
        else if (tierBanner == 3) mIdenBanner = "YOUR_MAX_BANNER_UNIT_ID_3";
        else mIdenBanner = "YOUR_MAX_BANNER_UNIT_ID_4";

        // State arrays are sized from Config, not from the id lists; the index is the placement.
        mInters = new MaxInterstitialAd[Config.PLACEMENT_INTER];
        mRetryInters = new int[Config.PLACEMENT_INTER];
        mIsShowingInters = new boolean[Config.PLACEMENT_INTER];
        mTimeLoadInters = new long[Config.PLACEMENT_INTER];
        mTimeShowInters = new long[Config.PLACEMENT_INTER];
        mLocationInters = new String[Config.PLACEMENT_INTER];

        mRewards = new MaxRewardedAd[Config.PLACEMENT_REWARD];
        mRetryRewards = new int[Config.PLACEMENT_REWARD];
        mIsShowingRewards = new boolean[Config.PLACEMENT_REWARD];
        mTimeLoadRewards = new long[Config.PLACEMENT_REWARD];
        mTimeShowRewards = new long[Config.PLACEMENT_REWARD];
        mLocationRewards = new String[Config.PLACEMENT_REWARD];

        // Java already zeroes the numeric, boolean and object slots; the loops matter mainly for
        // location, which starts as an empty string rather than null.
        for (int i = 0; i < Config.PLACEMENT_INTER; i++) {
            mInters[i] = null;
            mRetryInters[i] = 0;
            mIsShowingInters[i] = false;
            mTimeLoadInters[i] = 0;
            mTimeShowInters[i] = 0;
            mLocationInters[i] = "";
        }

        for (int i = 0; i < Config.PLACEMENT_REWARD; i++) {
            mRewards[i] = null;
            mRetryRewards[i] = 0;
            mIsShowingRewards[i] = false;
            mTimeLoadRewards[i] = 0;
            mTimeShowRewards[i] = 0;
            mLocationRewards[i] = "";
        }
    }

    /**
     * AppsFlyer receives every revenue callback. Firebase gets one impression, matched first
     * against interstitial ids, then rewarded ids, then the banner id. If an id appeared in both
     * lists, the interstitial match would win.
     */
    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
        final double revenue = ad.getRevenue();
        final AFAdRevenueData data = new AFAdRevenueData(ad.getNetworkName(), MediationNetwork.APPLOVIN_MAX, "USD", revenue);
        final Map<String, Object> additionalParams = new HashMap<>();
        additionalParams.put("ad_unit", ad.getAdUnitId());
        additionalParams.put("ad_type", ad.getFormat().getLabel());
        AppsFlyerLib.getInstance().logAdRevenue(data, additionalParams);

        final String adId = ad.getAdUnitId();
        final int placementInter = getPlacementInterFromIden(adId);
        // The bounds check uses the ad array length because the id list and the state arrays are
        // sized from different sources.
        if (placementInter >= 0 && placementInter < mInters.length) {
            logEvtImpression(ad.getFormat().getLabel(), "MAX", ad.getNetworkName(), placementInter, 1, 0, revenue, mLocationInters[placementInter]);
            return;
        }

        final int placementReward = getPlacementRewardFromIden(adId);
        if (placementReward >= 0 && placementReward < mRewards.length) {
            logEvtImpression(ad.getFormat().getLabel(), "MAX", ad.getNetworkName(), placementReward, 1, 0, revenue, mLocationRewards[placementReward]);
            return;
        }

        // Banner revenue is logged as placement 0 with location "banner"; an unmatched unit id is
        // reported only to AppsFlyer.
        if (mIdenBanner != null) {
            if (ad.getAdUnitId().equalsIgnoreCase(mIdenBanner)) {
                logEvtImpression(ad.getFormat().getLabel(), "MAX", ad.getNetworkName(), 0, 1, 0, revenue, "banner");
            }
        }
    }

    /**
     * An index past the end wraps to 0; for example, with two placements requestAdsFull(5) loads
     * placement 0. Once the object exists, further calls do nothing, because its listener keeps
     * reloading it.
     */
    public void requestAdsFull(int index) {
        if (mIsInitAds != 1) return; // Chua init xong thi khong request
        if (index >= mInters.length) index = 0;
        final int placement = index;
        // Per-placement permission flag owned by AdsHelper.
        if (!AdsHelper.mRequestInters[placement]) return; // Neu khong cho phep Request thi khong request
        // An existing object is already driven by its own reload loop, so creating a second one is
        // skipped.
        if (mInters[placement] != null) return; // Neu interaction khac null thi khong request

        final String idenInter = mIdenInters[placement];
        if (idenInter.length() == 0) return; // Neu iden rong thi khong request

        mInters[placement] = new MaxInterstitialAd(idenInter);
        mInters[placement].setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // Measured from the latest loadAd call, which callLoadFull also refreshes.
                final long timeMs = System.currentTimeMillis() - mTimeLoadInters[placement];
                // The logged retry count is the number of failures before this success.
                logEvtRequest(ad.getFormat().getLabel(), "MAX", ad.getNetworkName(), placement, 1, 0, mRetryInters[placement], timeMs);

                mRetryInters[placement] = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                mTimeShowInters[placement] = System.currentTimeMillis();
                AdsHelper.javaOnShowFull(AdsHelper.ADS_S_WILL_SHOW, AdsHelper.ADS_TYPE_MAX);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Duration runs from onAdDisplayed to onAdHidden, in milliseconds.
                final long duration = System.currentTimeMillis() - mTimeShowInters[placement];

                mIsShowingInters[placement] = false;
                // Reloads the same object 5 s after the close, so the next show has an ad ready.
                callLoadFull(placement, TimeUnit.SECONDS.toMillis(5));
                AdsHelper.javaOnShowFull(AdsHelper.ADS_S_DID_DIS, AdsHelper.ADS_TYPE_MAX);

                logEvtComplete(ad.getFormat().getLabel(), "MAX", ad.getNetworkName(), "done", duration, placement, mLocationInters[placement]);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                logEvtClick(ad.getFormat().getLabel(), "MAX", ad.getNetworkName(), placement, mLocationInters[placement]);
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                final long timeMs = System.currentTimeMillis() - mTimeLoadInters[placement];
                final int errorCode = error != null ? error.getCode() : -2;
                logEvtRequest("INTER", "MAX", "null", placement, 0, errorCode, mRetryInters[placement], timeMs);

                // Retry Load - Exponential backoff technique
                mRetryInters[placement]++;

                final long delayMs = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, mRetryInters[placement])));
                callLoadFull(placement, delayMs);

                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Admode.getInstance().requestAdsFull();
                    }
                });
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                final int errorCode = error != null ? error.getCode() : -2;

                mIsShowingInters[placement] = false;
                callLoadFull(placement, TimeUnit.SECONDS.toMillis(5));

                AdsHelper.javaOnShowFull(AdsHelper.ADS_S_DID_DIS, AdsHelper.ADS_TYPE_MAX);
                logEvtImpression(ad.getFormat().getLabel(), "MAX", ad.getNetworkName(), placement, 0, errorCode, 0, mLocationInters[placement]);
            }
        });
        // Routes paid revenue for this ad to onAdRevenuePaid.
        mInters[placement].setRevenueListener(this); // Sét sự kiện sau khi mua quảng cáo

        mTimeLoadInters[placement] = System.currentTimeMillis(); // Set thời điểm request
        mInters[placement].loadAd(); // Load quảng cáo
    }

    /**
     * Posted on the main-looper handler. The load timestamp is reset so that load_time measures
     * this attempt. It is only called from listeners attached after mInters[placement] was
     * assigned.
     */
    private void callLoadFull(final int placement, final long waitMs) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTimeLoadInters[placement] = System.currentTimeMillis(); // Set thời điểm request
                mInters[placement].loadAd(); // Request
            }
        }, waitMs);
    }

    /**
     * Same flow as requestAdsFull for rewarded placements, including index wrap, permission flag,
     * one object per placement and listener-driven reloads.
     */
    public void requestAdsGift(int index) {
        if (mIsInitAds != 1) return; // Chua init xong thi khong request
        if (index >= mRewards.length) index = 0;
        final int placement = index;
        if (!AdsHelper.mRequestRewards[placement]) return; // Neu khong cho phep Request thi khong request
        if (mRewards[placement] != null) return; // Neu interaction khac null thi khong request

        final String idenReward = mIdenRewards[placement];
        if (idenReward.length() == 0) return; // Neu iden rong thi khong request

        // The object comes from the SDK's getInstance factory for this unit id, not from a
        // constructor.
        mRewards[placement] = MaxRewardedAd.getInstance(idenReward);
        mRewards[placement].setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                final long timeMs = System.currentTimeMillis() - mTimeLoadRewards[placement];
                logEvtRequest(ad.getFormat().getLabel(), "MAX", ad.getNetworkName(), placement, 1, 0, mRetryRewards[placement], timeMs);

                mRetryRewards[placement] = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // Cleared at display, so only an onUserRewarded call during this show can mark it
                // complete.
                mIsCompleteReward = false;
                AdsHelper.javaOnShowGift(AdsHelper.ADS_S_WILL_SHOW, AdsHelper.ADS_TYPE_MAX);
                mTimeShowRewards[placement] = System.currentTimeMillis();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                final long duration = System.currentTimeMillis() - mTimeShowRewards[placement];

                mIsShowingRewards[placement] = false;
                callLoadReward(placement, TimeUnit.SECONDS.toMillis(5));

                String endType;
                // The outcome is decided at close: if onUserRewarded fired first, the game gets
                // ADS_S_COM with end type "done"; otherwise ADS_S_NOT_COM with "quit".
                if (!mIsCompleteReward) {
                    AdsHelper.javaOnShowGift(AdsHelper.ADS_S_NOT_COM, AdsHelper.ADS_TYPE_MAX);
                    endType = "quit";
                } else {
                    AdsHelper.javaOnShowGift(AdsHelper.ADS_S_COM, AdsHelper.ADS_TYPE_MAX);
                    endType = "done";
                }

                logEvtComplete(ad.getFormat().getLabel(), "MAX", ad.getNetworkName(), endType, duration, placement, mLocationRewards[placement]);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                logEvtClick(ad.getFormat().getLabel(), "MAX", ad.getNetworkName(), placement, mLocationRewards[placement]);
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                final long timeMs = System.currentTimeMillis() - mTimeLoadRewards[placement];
                final int errorCode = error != null ? error.getCode() : -2;
                logEvtRequest("REWARDED", "MAX", "null", placement, 0, errorCode, mRetryRewards[placement], timeMs);

                // Retry Load - Exponential backoff technique
                mRetryRewards[placement]++;

                final long delayMs = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, mRetryRewards[placement])));
                callLoadReward(placement, delayMs);

                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Admode.getInstance().requestAdsGift();
                    }
                });
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                final int errorCode = error != null ? error.getCode() : -2;

                mIsShowingRewards[placement] = false;
                callLoadReward(placement, TimeUnit.SECONDS.toMillis(5));

                AdsHelper.javaOnShowGift(AdsHelper.ADS_S_NOT_COM, AdsHelper.ADS_TYPE_MAX);
                logEvtImpression(ad.getFormat().getLabel(), "MAX", ad.getNetworkName(), placement, 0, errorCode, 0, mLocationRewards[placement]);
            }

            @Override
            public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                mIsCompleteReward = true;
            }
        });
        mRewards[placement].setRevenueListener(this); // Sét sự kiện sau khi mua quảng cáo

        mTimeLoadRewards[placement] = System.currentTimeMillis(); // Set thời điểm request
        mRewards[placement].loadAd(); // Load quảng cáo
    }

    /**
     * Mirror of callLoadFull for rewarded ads; the timestamp is reset before each reload.
     */
    private void callLoadReward(final int placement, final long waitMs) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTimeLoadRewards[placement] = System.currentTimeMillis();
                mRewards[placement].loadAd(); // Request
            }
        }, waitMs);
    }

    /**
     * Returns false without any fallback when this placement is already showing. When the ad is
     * missing or not ready, it returns Admode's result instead. Otherwise it returns true before
     * the ad is on screen, because the show itself is posted to the UI thread.
     */
    public boolean showAdsFull(int placement, final String location) {
        if (placement >= mInters.length) placement = 0;
        if (mIsShowingInters[placement]) return false; // Dang show thi k show nua
        final MaxInterstitialAd interaction = mInters[placement];
        if (interaction == null || !interaction.isReady()) {
            return Admode.getInstance().showAdsFull();
        }

        // Set synchronously, so a second call made before the posted show runs is rejected.
        mIsShowingInters[placement] = true; // Dang show
        mLocationInters[placement] = location;

        final int _placement = placement;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                mInters[_placement].showAd(UnityPlayer.currentActivity);
            }
        });
        return true;
    }

    /**
     * Same as showAdsFull for rewarded ads; the completion flag is cleared on the UI thread right
     * before showAd.
     */
    public boolean showAdsGift(int placement, final String location) {
        if (placement >= mRewards.length) placement = 0;
        if (mIsShowingRewards[placement]) return false; // Dang show thi k show nua
        final MaxRewardedAd interaction = mRewards[placement];
        if (interaction == null || !interaction.isReady()) {
            return Admode.getInstance().showAdsGift();
        }

        mIsShowingRewards[placement] = true; // Dang show
        mLocationRewards[placement] = location;

        final int _placement = placement;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                mIsCompleteReward = false;
                mRewards[_placement].showAd(UnityPlayer.currentActivity);
            }
        });
        return true;
    }

    // #######################
    // FOR BANNER
    public void requestBanner() {
        // Builds and loads the banner once; the guards make repeat calls no-ops after the view
        // exists.
        if (mIsInitAds != 1) return; // Chua init xong thi khong request
        if (!AdsHelper.mRequestBanner) return; // Neu khong cho phep Request thi khong request
        if (mBannerView != null) return; // Neu interaction khac null thi khong request
        if (mIdenBanner == null || mIdenBanner.length() == 0) return; // Neu iden rong thi khong request

        // A full-screen RelativeLayout is added over the Unity content, so the banner can be
        // pinned to the bottom edge inside it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout rlLayout = new RelativeLayout(UnityPlayer.currentActivity);
        rlLayout.setVisibility(View.VISIBLE);
        UnityPlayer.currentActivity.addContentView(rlLayout, lp);

        // Banner height comes from a dimension resource and spans the full width.
        final int height = UnityPlayer.currentActivity.getResources().getDimensionPixelSize(R.dimen.banner_height);
        final RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        mBannerView = new MaxAdView(mIdenBanner);
        mBannerView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // Every later load, including auto-refreshes, runs this callback again and
                // reapplies the current show or hide request.
                mIsLoadBanner = true;

                if (AdsHelper.isShowBanner) showBanner();
                else hideBanner();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            }
        });
        mBannerView.setRevenueListener(this); // Sét sự kiện sau khi mua quảng cáo
        mBannerView.setLayoutParams(rlParams);
        mBannerView.setBackgroundColor(UnityPlayer.currentActivity.getResources().getColor(R.color.bg_banner_color, UnityPlayer.currentActivity.getTheme()));
        rlLayout.addView(mBannerView);
        // Hidden before loading; visibility is decided in onAdLoaded from AdsHelper.isShowBanner.
        mBannerView.setVisibility(View.GONE);
        mBannerView.loadAd();
    }

    /**
     * Returns false before the first load; otherwise it returns true at once while the work runs
     * on the UI thread.
     */
    public boolean showBanner() {
        if (mBannerView == null) return false;
        if (!mIsLoadBanner) return false;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Adding 0.5 before rounding lifts the offset: 10.2 becomes 11, and 10.0 also
                // becomes 11.
                final int offset = Math.round(AdsHelper.mPositionBanner + 0.5f);
                final RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mBannerView.getLayoutParams();
                // The bottom margin raises the banner that many pixels above the screen edge.
                rlp.bottomMargin = offset;
                mBannerView.setLayoutParams(rlp);

                mBannerView.setVisibility(View.VISIBLE);
                // Refresh runs only while the banner is visible; hideBanner stops it.
                mBannerView.startAutoRefresh();
            }
        });
        return true;
    }

    /**
     * Does nothing before the first load, so a hide request made earlier is applied later by
     * onAdLoaded through AdsHelper.isShowBanner.
     */
    public void hideBanner() {
        if (mBannerView == null) return;
        if (!mIsLoadBanner) return;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                mBannerView.setVisibility(View.GONE);
                mBannerView.stopAutoRefresh();
            }
        });
    }

    /**
     * Reports the requested state from AdsHelper, not the view's actual visibility; it returns
     * false only when no banner view exists.
     */
    public boolean isShowBanner() {
        if (mBannerView == null) return false;

        return AdsHelper.isShowBanner;
    }

    // #################
    // FOR EVENT FIREBASE
    private void logEvtRequest(final String adFormat, final String adNetwork, final String adSource,
                               final int placement, final int isLoad, final int errorCode,
                               final int retryCount, final long time) {
        // Logs "ad_request"; is_load is 1 on success and 0 on failure, and load_time is in
        // milliseconds since the latest loadAd.
        final Bundle bundle = new Bundle();
        bundle.putString("ad_format", adFormat); // INTER, REWARDED, BANNER
        bundle.putString("ad_platform", adNetwork); // MAX
        bundle.putString("ad_network", adSource); // FACEBOOK, ...
        bundle.putInt("placement", placement);
        bundle.putInt("is_load", isLoad); // 1: load thanh cong, 0: that bai
        bundle.putInt("load_error_code", errorCode);
        bundle.putInt("retry_count", retryCount);
        bundle.putLong("load_time", time);
        FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).logEvent("ad_request", bundle);
    }

    private void logEvtImpression(final String adFormat, final String adNetwork, final String adSource,
                                  final int placement, final int isShow, final int errorCode,
                                  final double revenue, final String location) {
        // Logs "ad_impression" from revenue callbacks with is_show 1, and from display failures
        // with is_show 0 and value 0; the currency is always "USD".
        final Bundle bundle = new Bundle();
        bundle.putString("ad_format", adFormat); // INTER, REWARDED, BANNER
        bundle.putString("ad_platform", adNetwork); // MAX
        bundle.putString("ad_network", adSource); // FACEBOOK, ...
        bundle.putInt("placement", placement);
        bundle.putInt("is_show", isShow); // 1: show thanh cong, 0: that bai
        bundle.putInt("show_error_code", errorCode);
        bundle.putDouble("value", revenue);
        bundle.putString("currency", "USD");
        bundle.putString("location", location);
        FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).logEvent("ad_impression", bundle);
    }

    private void logEvtComplete(final String adFormat, final String adNetwork, final String adSource,
                                final String endType, final long duration, final int placement,
                                final String location) {
        // Logs "ad_complete" when an ad closes; ad_duration is in milliseconds and end_type is
        // "done" or "quit".
        final Bundle bundle = new Bundle();
        bundle.putString("ad_format", adFormat);
        bundle.putString("ad_platform", adNetwork); // MAX
        bundle.putString("ad_network", adSource); // FACEBOOK, ...
        bundle.putString("end_type", endType); // done, quit
        bundle.putLong("ad_duration", duration);
        bundle.putInt("placement", placement);
        bundle.putString("location", location);
        FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).logEvent("ad_complete", bundle);
    }

    private void logEvtClick(final String adFormat, final String adNetwork, final String adSource,
                             final int placement, final String location) {
        // Logs clicks for interstitial and rewarded ads; the banner listener does not call it.
        final Bundle bundle = new Bundle();
        bundle.putString("ad_format", adFormat); // INTER, REWARDED, BANNER
        bundle.putString("ad_platform", adNetwork); // MAX
        bundle.putString("ad_network", adSource); // FACEBOOK, ...
        bundle.putInt("placement", placement);
        bundle.putString("location", location);
        FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).logEvent("adx_click_s", bundle);
    }
}
