package com.games.helper.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.player.UnityPlayer;

/**
 * Bao gồm các tính năng của admob như <br/>
 *     1. BANNER AD <br/>
 *     2. INTERSTITIAL FULL <br/>
 *     3. VIDEO REWARDS <br/>
 *     4. APP OPEN <br/>
 * @see #getInstance
 */
public class Admode {
	private boolean isLoadingFull = false;
	private boolean isLoadingGift = false;
	private boolean isLoadingOpenAd = false;
	private boolean isShowingOpenAd = false;

	public InterstitialAd mFullView     	             	= null;
	public RewardedAd mGiftView		                    	= null;
	private AdView mBannerView						  		= null;
	private AppOpenAd mAppOpenAd                         	= null;

	private String mIdenInter		                   		= null;
	private String mIdenReward		                    	= null;
	private String mIdenOpenAd                              = null;
	private String mIdenBanner		                   		= null;

	/**
	 * SDK init state: 0 not started, 1 initializing, 2 ready. Every request method does nothing
	 * until this reaches 2.
	 */
	private int isInitAds 								    = 0;

	private boolean isCompleteReward 		   				= false;
	private boolean isShowedBn 								= false;

	/**
	 * Trạng thái của quảng cáo trả thường <br/>
	 * 		- [-1] : Không biết <br/>
	 * 		- [0]  : Đang request hoặc load lỗi<br/>
	 * 		- [1]  : Load xong	<br/>
	 */
	private int mStatusGift                         = -1;
	/**
	 * Xác định xem có đang hiển thị quảng cáo full không
	 */
	private boolean mAmIsShowingFull                = false;
	/**
	 * Xác định xem có đang hiển thị quảng cáo trả thường không
	 */
	private boolean mAmIsShowingGift                = false;

	/**
	 * Singleton
	 */
	private static Admode mInstance 			   	= null;
	private Admode() { }

	public static Admode getInstance() {
		if (mInstance == null) { mInstance = new Admode(); }
		return mInstance;
	}

	/** Chọn ad unit id cho từng loại quảng cáo theo tier */
	private void initWithTier(int tierInter, int tierReward, int tierBanner) {
		// Unit ids are chosen only once, so later calls with other tiers keep the first choice.
		// Tiers outside 1 to 3 take the last branch.
		if (mIdenInter != null) { return; }
		if (tierInter == 1) {
			mIdenInter = "YOUR_INTER_AD_UNIT_ID_TIER_1";
		} else if (tierInter == 2) {
			mIdenInter = "YOUR_INTER_AD_UNIT_ID_TIER_2";
		} else if (tierInter == 3) {
			mIdenInter = "YOUR_INTER_AD_UNIT_ID_TIER_3";
		} else {
			mIdenInter = "YOUR_INTER_AD_UNIT_ID_TIER_OTHER";
		}

		if (tierReward == 1) {

			mIdenReward = "YOUR_REWARD_AD_UNIT_ID_TIER_1";

		} else if (tierReward == 2) {

			mIdenReward = "YOUR_REWARD_AD_UNIT_ID_TIER_2";

		} else if (tierReward == 3) {

			mIdenReward = "YOUR_REWARD_AD_UNIT_ID_TIER_3";

		} else {
			mIdenReward = "YOUR_REWARD_AD_UNIT_ID_OTHER";
		}

		if (tierBanner == 1) {
			mIdenBanner = "YOUR_BANNER_AD_UNIT_ID_TIER_1";
		} else if (tierBanner == 2) {
			mIdenBanner = "YOUR_BANNER_AD_UNIT_ID_TIER_2";
		} else if (tierBanner == 3) {
			mIdenBanner = "YOUR_BANNER_AD_UNIT_ID_TIER_3";
		} else {
			mIdenBanner = "YOUR_BANNER_AD_UNIT_ID_TIER_OTHER";
		}

		mIdenOpenAd = "YOUR_OPEN_AD_UNIT_ID";
	}

	/**
	 * Kiểm tra OpenAd đã load xong chưa.
	 * @return trạng thái của OpenAd khả dụng hay không
	 */
	private boolean isOpenAdAvailable() {
		      return mAppOpenAd != null;
	}

	/**
	 * Thiết lập các đặc tính để request quảng cáo.
	 */
	private void setRequestConfiguration() {
		// This only applies when AdsHelper.mIsRqChl is set. It then caps content at the G rating
		// on the global MobileAds configuration before each request.
		if (!AdsHelper.mIsRqChl) { return; }
		RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
		builder.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G);
		RequestConfiguration configuration = builder.build();
		MobileAds.setRequestConfiguration(configuration);
	}

	/**
	 * Do lấy kích cỡ của thẻ banner phụ thuộc vào Context nên hãy chắc chắn bạn đã init banner rồi mới được gọi tới hàm
	 * @return chiều cao của Banner được tính bằng pixcel
	 * @see #requestBanner
	 */
	public int getHeightBanner() {
		// getHeightInPixels returns an int, so adding 0.5f and rounding always adds one pixel,
		// e.g. 50 becomes 51.
		return Math.round(AdSize.BANNER.getHeightInPixels(UnityPlayer.currentActivity) + 0.5f);
	}

	/**
	 * Do lấy kích cỡ của thẻ banner phụ thuộc vào Context nên hãy chắc chắn bạn đã init banner rồi mới được gọi tới hàm
	 * @return chiều rộng của Banner được tính bằng pixcel
	 * @see #requestBanner
	 */
	public int getWidthBanner() {
		// The same rounding applies here, so a width of 320 gives 321.
		return Math.round(AdSize.BANNER.getWidthInPixels(UnityPlayer.currentActivity) + 0.5f);
	}

	/**
	 * Ẩn banner khỏi màn hình
	 */
	public void hideBanner() {
		if (mBannerView == null) { return; }
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override public void run() {
				mBannerView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Khởi tạo các argument cần thiết cho việc hiển thị AD
	 * @param  interTier tier của quảng cáo full
	 * @param  giftTier  tier của quảng cáo trả thường
	 * @param bannerTier tier của banner
	 * @see   #initWithTier(int, int , int)
	 */
	public void initAds(int interTier, int giftTier, int bannerTier) {
		initWithTier(interTier, giftTier, bannerTier);
		// Only the first call starts SDK initialization. initWithTier still runs on every call,
		// but it returns at once after the first.
		if (isInitAds != 0) { return; }
		isInitAds = 1;
		// Initialization runs on a background thread. Once it completes, the app open ad, and the
		// banner when AdsHelper.mIsRqChl is set, are loaded automatically; requestOpenAd posts its
		// own load to the UI thread.
		new Thread(() -> MobileAds.initialize(UnityPlayer.currentActivity, new OnInitializationCompleteListener() {
			@Override public void onInitializationComplete(InitializationStatus initializationStatus) {
				isInitAds = 2;
				requestOpenAd();
				if (AdsHelper.mIsRqChl) { requestBanner(); }
			}
		})).start();
	}

	/**
	 * Trạng thái hiển thị của banner trên màn hình
	 * @return boolean trạng thái hiển thị của banner
	 */
	public boolean isShowBanner() {
		// This reports the state requested through AdsHelper, not the view's actual visibility,
		// and is false while no banner view exists.
		if (mBannerView == null) { return false; }
		return AdsHelper.isShowBanner;
	}

	/**
	 * Request Quảng cáo full AD
	 * @see #getInstance
	 * @see #showAdsFull
	 */
	public void requestAdsFull() {
		if (isInitAds != 2) {  return; }
		if (mFullView != null) { return; }
		if (mIdenInter.length() == 0) {return;}

		if (isLoadingFull) {return;}
		// The flag is set before the async load so repeated calls start no second load. Both load
		// callbacks clear it.
		isLoadingFull = true;

		setRequestConfiguration();

		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(UnityPlayer.currentActivity, mIdenInter, adRequest, new InterstitialAdLoadCallback() {
			@Override public void onAdFailedToLoad(LoadAdError loadAdError) {
				// Handle the error

				isLoadingFull = false;
				mFullView = null;
			}

			@Override
			public void onAdLoaded(final InterstitialAd interstitialAd) {
				isLoadingFull = false;
				mFullView = interstitialAd;
				mFullView.setFullScreenContentCallback(new FullScreenContentCallback(){
					@Override public void onAdDismissedFullScreenContent() {
						AdsHelper.javaOnShowFull(AdsHelper.ADS_S_DID_DIS, AdsHelper.ADS_TYPE_ADMODE);
						mAmIsShowingFull = false;
						// The ad is dropped and reloaded after dismissal, so each loaded ad is
						// shown at most once.
						mFullView = null;

						// Called when ad is dismissed.
						// Set the ad reference to null so you don't show the ad a second time.
						requestAdsFull();
					}

					// A failed show drops the ad and loads another, as dismissal does. Both report
					// the same code.
					@Override public void onAdFailedToShowFullScreenContent(AdError adError) {
						// Called when ad fails to show.
						mAmIsShowingFull = false;
						mFullView = null;
						requestAdsFull();
						AdsHelper.javaOnShowFull(AdsHelper.ADS_S_DID_DIS, AdsHelper.ADS_TYPE_ADMODE);
					}

					@Override public void onAdImpression() {
						// Called when an impression is recorded for an ad.
					}

					@Override public void onAdShowedFullScreenContent() {
						// Called when ad is shown.
						AdsHelper.javaOnShowFull(AdsHelper.ADS_S_WILL_SHOW, AdsHelper.ADS_TYPE_ADMODE);
					}
				});
			}
		});
	}

	/**
	 * Request Quảng cáo trả thường AD
	 * @see #getInstance
	 * @see #showAdsGift
	 */
	public void requestAdsGift() {
		if (isInitAds != 2) {  return; }
		if (mGiftView != null) { return; }
		if (mIdenReward.length() == 0) {return;}

		if (isLoadingGift) {return;}

		// Status goes to 0 while the request runs and on load failure. It goes to 1 only once an
		// ad is loaded.
		mStatusGift = 0;
		isLoadingGift = true;

		setRequestConfiguration();

		// Use an activity context to get the rewarded video instance.
		AdRequest adRequest = new AdRequest.Builder().build();
		RewardedAd.load(UnityPlayer.currentActivity, mIdenReward, adRequest, new RewardedAdLoadCallback() {
			@Override public void onAdFailedToLoad(LoadAdError loadAdError) {
				mStatusGift = 0;
				isLoadingGift = false;
				mGiftView = null;
			}

			@Override public void onAdLoaded(final RewardedAd rewardedAd) {
				mStatusGift = 1;
				isLoadingGift = false;

				mGiftView = rewardedAd;
				mGiftView.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override public void onAdDismissedFullScreenContent() {
						// isCompleteReward is set by the earned-reward listener in showAdsGift, so
						// the code reported here depends on whether the reward was earned.
						if (!isCompleteReward) {
							AdsHelper.javaOnShowGift(AdsHelper.ADS_S_NOT_COM, AdsHelper.ADS_TYPE_ADMODE);
						} else {
							AdsHelper.javaOnShowGift(AdsHelper.ADS_S_COM, AdsHelper.ADS_TYPE_ADMODE);
						}

						mAmIsShowingGift = false;
						mGiftView = null;

						requestAdsGift();
					}

					@Override public void onAdFailedToShowFullScreenContent(AdError adError) {
						// Called when ad fails to show.
						mAmIsShowingGift = false;
						mGiftView = null;
						requestAdsGift();
						AdsHelper.javaOnShowGift(AdsHelper.ADS_S_NOT_COM, AdsHelper.ADS_TYPE_ADMODE);
					}

					@Override public void onAdImpression() {
						// Called when an impression is recorded for an ad.
					}

					@Override public void onAdShowedFullScreenContent() {
						// Called when ad is shown.
						isCompleteReward = false;

						AdsHelper.javaOnShowGift(AdsHelper.ADS_S_WILL_SHOW, AdsHelper.ADS_TYPE_ADMODE);
					}
				});
			}
		});
	}

	/**
	 * Request BannerAd. <br/>
	 * BannerView được add vào content view của activity.
	 * @see AdsHelper#mRequestBanner
	 * @see #getInstance
	 * @see #showBanner
	 */
	public void requestBanner() {
		if (isInitAds != 2) {  return; }
		// A banner is built only once. A load failure before any success clears mBannerView so
		// that a later call can rebuild it.
		if (mBannerView != null) { return; }
		if (!AdsHelper.mRequestBanner) { return; }
		if (mIdenBanner.length() == 0) {return;}

		// A full-screen RelativeLayout is laid over the activity content, with the banner at its
		// bottom center.
		FrameLayout.LayoutParams adParamsCon = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
		);

		RelativeLayout.LayoutParams adParamsRel = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);

		adParamsRel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		adParamsRel.addRule(RelativeLayout.CENTER_HORIZONTAL,   RelativeLayout.TRUE);

		RelativeLayout relContainer = new RelativeLayout(UnityPlayer.currentActivity);
		relContainer.setVisibility(View.VISIBLE);

		// Views are added here without runOnUiThread, so callers need to be on the UI thread.
		UnityPlayer.currentActivity.addContentView(relContainer, adParamsCon);

		mBannerView = new AdView(UnityPlayer.currentActivity);
		mBannerView.setAdSize(AdSize.BANNER);
		mBannerView.setAdUnitId(mIdenBanner);

		relContainer.addView(mBannerView, adParamsRel);

		setRequestConfiguration();

		AdRequest adRequest = new AdRequest.Builder().build();
		mBannerView.loadAd(adRequest);
		// The banner stays hidden until onAdLoaded decides visibility from AdsHelper.isShowBanner.
		mBannerView.setVisibility(View.GONE);
		mBannerView.setAdListener(new AdListener() {
			@Override public void onAdFailedToLoad(LoadAdError adError) {
				super.onAdFailedToLoad(adError);
				// After one successful load, later failures leave the banner in place.
				if (isShowedBn) { return; }
				if (mBannerView == null) { return; }
				ViewGroup contView = (ViewGroup) mBannerView.getParent();
				if (contView != null) {
					contView.removeView(mBannerView);

					// contView is the RelativeLayout container, and its parent is the activity
					// content view, so both layers are removed.
					ViewGroup relView = (ViewGroup) contView.getParent();

					if (relView != null) { relView.removeView(contView); }
				}

				mBannerView = null;
			}

			@Override public void onAdLoaded() {
				super.onAdLoaded();

				if (mBannerView == null) { return; }

				isShowedBn = true;
				mBannerView.requestLayout();

				if (AdsHelper.isShowBanner) { showBanner(); } else { hideBanner(); }
			}
		});
	}

	/**
	 * Yêu cầu request OpenAd <br/>
	 * Nên kiểm tra AdsHelper.mRequestOpenAd trước khi thực hiện lệnh này
	 * @see AdsHelper#mRequestOpenAd
	 */
	public void requestOpenAd() {
		if (isInitAds != 2) { return; }
		if (!AdsHelper.mRequestOpenAd) { return; }
		if (mIdenOpenAd.length() == 0) { return; }

		if (isLoadingOpenAd)     { return; }
		// No load is started while an ad is already held.
		if (isOpenAdAvailable()) { return; }

		// The flag is set before posting, so a second call made before the UI thread runs does not
		// load twice.
		isLoadingOpenAd = true;

		setRequestConfiguration();

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() { @Override public void run() {
			AdRequest request = new AdRequest.Builder().build();
			AppOpenAd.load(UnityPlayer.currentActivity, mIdenOpenAd, request, new AppOpenAd.AppOpenAdLoadCallback() {
				@Override public void onAdFailedToLoad(LoadAdError loadAdError) {
					isLoadingOpenAd = false;
				}

				@Override public void onAdLoaded(AppOpenAd appOpenAd) {
					mAppOpenAd = appOpenAd;
					isLoadingOpenAd = false;
				}
			});
		}});
	}

	/**
	 * Request Show Quảng cáo full AD
	 * @see #getInstance
	 * @see #requestAdsFull
	 */
	public boolean showAdsFull() {
		// This blocks a second show while one is in progress. It returns true once the show is
		// scheduled, not when it has appeared.
		if (mAmIsShowingFull) { return false; }
		if (mFullView != null) {
			mAmIsShowingFull = true;
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {@Override public void run() {
				mFullView.show(UnityPlayer.currentActivity);
			}});

			return true;
		}

		// With no ad ready, this starts a load and returns false so the caller can retry later.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {@Override public void run() {
			requestAdsFull();
		}});

		return false;
	}

	/**
	 * Request Show Quảng cáo trả thường AD
	 * @see Admode#getInstance
	 * @see Admode#requestAdsGift
	 */
	public boolean showAdsGift() {
		if (mAmIsShowingGift) { return false; }
		if (mGiftView != null) {
			mAmIsShowingGift = true;
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {@Override public void run() {
				// Setting the reward flag here is what the dismiss callback later reads.
				OnUserEarnedRewardListener onUserEarnedRewardListener = new OnUserEarnedRewardListener() {
					@Override public void onUserEarnedReward(RewardItem rewardItem) {
						isCompleteReward = true;
					}
				};

				mGiftView.show(UnityPlayer.currentActivity, onUserEarnedRewardListener);
			}});

			return true;
		}

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {@Override public void run() {
			requestAdsGift();
		}});

		return false;
	}

	/**
	 * Hiển thị Banner trên màn hình
	 */
	public boolean showBanner() {
		if (mBannerView == null) { return false; }
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Adding 0.5 before rounding lifts whole values by one pixel, e.g. a position of
				// 10 gives a bottom margin of 11.
				int marginBottom = Math.round(AdsHelper.mPositionBanner + 0.5f);

				// The cast holds because requestBanner adds the banner to a RelativeLayout.
				RelativeLayout.LayoutParams paramMargin = (RelativeLayout.LayoutParams) mBannerView.getLayoutParams();
				paramMargin.bottomMargin = marginBottom;

				mBannerView.setLayoutParams(paramMargin);

				mBannerView.setVisibility(View.VISIBLE);

				AdsHelper.javaOnVisibleBanner("1");
			}
		});
		return true;
	}

	/**
	 * Request ShowOpenAD
	 */
	public boolean showOpenAd() {
		if (isShowingOpenAd) { return false; }
		// With no ad loaded, this triggers a load and reports false rather than waiting.
		if (!isOpenAdAvailable()) {
			requestOpenAd();
			return  false;
		}

		isShowingOpenAd = true;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() { @Override public void run() {
			// Dismissal and failed show both clear the ad, allow a new show, reload and report
			// "0".
			mAppOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override public void onAdDismissedFullScreenContent() {
					// Called when fullscreen content is dismissed.
					// Set the reference to null so isOpenAdAvailable() returns false.

					mAppOpenAd = null;
					isShowingOpenAd = false;

					requestOpenAd();
					AdsHelper.javaOnShowOpenAd("0");
				}

				@Override public void onAdFailedToShowFullScreenContent(AdError adError) {
					// Called when fullscreen content failed to show.
					// Set the reference to null so isOpenAdAvailable() returns false.

					mAppOpenAd = null;
					isShowingOpenAd = false;

					requestOpenAd();
					AdsHelper.javaOnShowOpenAd("0");
				}

				@Override public void onAdShowedFullScreenContent() {
					// Called when fullscreen content is shown.
					AdsHelper.javaOnShowOpenAd("1");
				}
			});

			mAppOpenAd.show(UnityPlayer.currentActivity);
		}});

		return true;
	}
}
