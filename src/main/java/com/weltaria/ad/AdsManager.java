package com.weltaria.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.adapters.DAUNativeAdsInfo;
import com.jh.listenser.DAUBannerListener;
import com.jh.listenser.DAUInterstitialListener;
import com.jh.listenser.DAUNativeListener;
import com.jh.listenser.DAUSplashListener;
import com.jh.listenser.DAUVideoListener;
import com.jh.manager.DAUAdsManagerBase;
import com.weltaria.common.UserApp;
import com.weltaria.common.act.WelcomeAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The ad manager AdsManagerTemplate.getInstance() loads: it hands banner, interstitial, splash,
 * video and native calls on to the mediation (the managers of AdsClassLoader). The welcome screen
 * is marked ready when its splash is done, or at once when there is none to show. Video results
 * go back to the game through VideoManagerTemplate's handler.
 */
public class AdsManager extends AdsManagerTemplate {
	private static AdsManager instance;

	public static synchronized AdsManager getInstance() {
		if (instance == null) {
			instance = new AdsManager();
		}
		return instance;
	}

	private DAUAdsManagerBase dau;
	private Activity gameAct;
	private RelativeLayout bannerView;
	private List<DAUNativeAdsInfo> feedList = new ArrayList<>();
	/**
	 * One listener serves every video init, so reloadVideo reuses it. For the game's button it
	 * sends status 0 on failure, 2 when loaded, and 1 when started (in Listener).
	 */
	private final Listener videoListener = new Listener() {
		@Override
		public void onReceiveAdFailed(String error) {
			sendVideoMessage(VideoManagerTemplate.MSG_UPDATE_BUTTOM_STATUS, 0);
		}

		@Override
		public void onReceiveAdSuccess() {
			sendVideoMessage(VideoManagerTemplate.MSG_UPDATE_BUTTOM_STATUS, 2);
		}
	};

	private AdsManager() {
		adName = "AdsManager";
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Messages that come before the mediation and the game screen exist are dropped,
				// not queued.
				if (dau == null || gameAct == null) {
					return;
				}
				// what 0 shows the banner with arg1 passed to getBannerLayoutParams, 1 hides it, 3
				// shows an interstitial for the place in obj, and 5 closes it.
				if (msg.what == 0 && bannerView != null) {
					bannerView.setLayoutParams(getBannerLayoutParams(gameAct, msg.arg1));
					dau.showBanner();
				} else if (msg.what == 1) {
					dau.hiddenBanner();
				} else if (msg.what == 3) {
					// A null place is sent as "".
					String place = msg.obj == null ? "" : (String) msg.obj;
					// the pacing counts only interstitials that can be shown; with none ready the
					// mediation asks its failed platforms again
					if (!dau.isInterstitialReady() || canShowIntertitial(gameAct, place)) {
						dau.showInterstitial(place);
					}
				} else if (msg.what == 5) {
					dau.closeInterstitial();
				}
			}
		};
	}

	/** Starts the mediation managers of the game's registry (AdsClassLoader) with its adapter classes. */
	@Override
	@SuppressWarnings("unchecked")
	public void initPlatform() {
		try {
			Class<?> registry = Class.forName("com.weltaria.ad.AdsClassLoader");
			HashMap<String, DAUAdsManagerBase> managers = (HashMap<String, DAUAdsManagerBase>) registry.getMethod("getManagerClass").invoke(null);
			HashMap<String, List<Class<?>>> adapters = (HashMap<String, List<Class<?>>>) registry.getMethod("getAdapterClass").invoke(null);
			// Every manager of the registry is initialized, and the last one the HashMap yields
			// becomes dau.
			for (DAUAdsManagerBase manager : managers.values()) {
				manager.init(UserApp.curApp(), adapters);
				dau = manager;
			}
		} catch (Exception e) {
			// Without the registry, dau stays null and the calls here do nothing, and the welcome
			// screen is marked ready at once.
			UserApp.LogD(adName, "no mediation: " + e);
		}
	}

	/** Banner, interstitial and video on the game screen, the first time it resumes. */
	@Override
	public void initBannerAndInterstitial(Context context) {
		// gameAct is kept even without mediation, so onResume doesn't set up the same activity
		// again.
		gameAct = (Activity) context;
		if (dau == null) {
			return;
		}
		if (!isNoBanner()) {
			// The banner sits in its own full-screen layer over the game view, and the handler
			// later moves it with setLayoutParams.
			RelativeLayout root = new RelativeLayout(gameAct);
			bannerView = new RelativeLayout(gameAct);
			root.addView(bannerView, getBannerLayoutParams(gameAct, 1));
			gameAct.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			dau.initBanner(gameAct, bannerView, new Listener());
		}
		if (!isNoInterstitial()) {
			dau.initInterstitial(gameAct, new Listener());
		}
		if (isAllowShowVideo()) {
			dau.initVideo(gameAct, videoListener);
		}
	}

	@Override
	public void willInitSplash(final Activity act) {
		if (dau == null || isNoSplash()) {
			setInitReady(act);
			return;
		}
		RelativeLayout root = new RelativeLayout(act);
		act.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Both a failure and a close mark the welcome screen ready, so a shown splash holds it
		// until it closes.
		dau.initSplash(act, root, new Listener() {
			@Override
			public void onReceiveAdFailed(String error) {
				UserApp.LogD(adName, "splash failed: " + error);
				setInitReady(act);
			}

			@Override
			public void onCloseAd() {
				setInitReady(act);
			}
		});
	}

	@Override
	public void onDestroySplash(Activity act) {
		if (dau != null) {
			dau.destroySplash();
		}
	}

	private static void setInitReady(Activity act) {
		// Only a WelcomeAct has the flag; other activities are left as they are.
		if (act instanceof WelcomeAct) {
			((WelcomeAct) act).bIsInitReady = 1;
		}
	}

	@Override
	public void StarActResume() {
		if (dau != null) {
			dau.onResume();
		}
	}

	@Override
	public void StarActPause() {
		if (dau != null) {
			dau.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Context ctx = Cocos2dxActivity.getContext();
		// Banner, interstitial and video are set up again each time a different Cocos activity
		// resumes.
		if (gameAct != ctx && ctx instanceof Activity) {
			initBannerAndInterstitial(ctx);
		}
		if (dau != null) {
			dau.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (dau != null) {
			dau.onPause();
		}
	}

	@Override
	public void stop() {
		super.stop();
		if (dau != null) {
			dau.onDestroy();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (dau != null) {
			dau.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean isVideoReady(Context ctx) {
		return isAllowShowVideo() && dau != null && dau.isVideoReady();
	}

	@Override
	public void showVideo(Context ctx, int videoFlag) {
		if (isAllowShowVideo() && dau != null) {
			// The flag is set before the show, so it is in place when the video's messages reach
			// VideoManagerTemplate.
			VideoManagerTemplate.getInstance().videoFlag = videoFlag;
			dau.showVideo();
		}
	}

	@Override
	public void reloadVideo() {
		if (dau != null && gameAct != null) {
			dau.initVideo(gameAct, videoListener);
		}
	}

	private static void sendVideoMessage(int what, int status) {
		// the instance binds VideoManagerTemplate's handler, which calls UserGameHelper
		VideoManagerTemplate.getInstance();
		VideoManagerTemplate.handler.obtainMessage(what, status, 0).sendToTarget();
	}

	@Override
	public void requestFeedAds(Context ctx, final String position, int num, final AdsFeedCallback callback) {
		if (dau == null) {
			// Without mediation the template's own feed request answers.
			super.requestFeedAds(ctx, position, num, callback);
			return;
		}
		dau.requestNative(ctx, num, new Listener() {
			@Override
			public void onReceiveAdSuccess(List<DAUNativeAdsInfo> list) {
				// each ad keeps its own index across the requests of all the game's feed places
				for (DAUNativeAdsInfo info : list) {
					// This replaces the per-answer index DAUNativeManager set. feedList only
					// grows, so the indexes stay unique while the manager lives.
					info.index = feedList.size();
					feedList.add(info);
				}
				// The game gets the same objects, so trackFeedAds finds them by the index set
				// above.
				callback.onRequestFeedAdSuccess(position, new ArrayList<FeedAdsInfo>(list));
			}

			@Override
			public void onReceiveAdFailed(String error) {
				callback.onRequestFeedAdFail(error, 0);
			}
		});
	}

	@Override
	public void trackFeedAds(TrackType type, int index, View view) {
		// Every ad with that index is tracked, and any type other than show or click counts as
		// removal.
		for (DAUNativeAdsInfo info : feedList) {
			if (info.index != index) {
				continue;
			}
			if (type == TrackType.TRACK_SHOW) {
				info.onShowNativeAd(view);
			} else if (type == TrackType.TRACK_CLICK) {
				info.onClickNativeAd(view);
			} else {
				info.onRemoveNativeAd(view);
			}
		}
	}

	/** What the mediation reports back; video results become the game's button state and reward. */
	private class Listener implements DAUBannerListener, DAUInterstitialListener, DAUSplashListener,
			DAUVideoListener, DAUNativeListener {
		@Override
		public void onReceiveAdFailed(String error) {
			// Banner, interstitial and native failures are only logged.
			UserApp.LogD(adName, "ad failed: " + error);
		}

		@Override
		public void onReceiveAdSuccess() {
		}

		@Override
		public void onReceiveAdSuccess(List<DAUNativeAdsInfo> list) {
		}

		@Override
		public void onShowAd() {
		}

		@Override
		public void onClickAd() {
		}

		@Override
		public void onCloseAd() {
		}

		@Override
		public void onVideoStarted() {
			sendVideoMessage(VideoManagerTemplate.MSG_UPDATE_BUTTOM_STATUS, 1);
		}

		@Override
		public void onVideoCompleted() {
		}

		@Override
		public void onVideoRewarded(String reward) {
			sendVideoMessage(VideoManagerTemplate.MSG_VIDEO_REWARD, 0);
		}
	}
}
