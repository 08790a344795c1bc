package com.weltaria.ad;

/**
 * Per-game settings that the tree reads by name through com.weltaria.common.ContantReader
 * (public static fields), and the ad types that the app shows.
 */
public class AdsConstant {
	/**
	 * These names must stay as spelled and the fields public static, since ContantReader looks
	 * each one up by its field name.
	 */
	public static int GAMEID = 0;

	// ad types
	public static boolean ShowBannerAd = true;
	public static boolean ShowInterstitialAd = true;
	public static boolean ShowSplashAd = true;
	public static boolean ShowVideoAd = true;
	public static boolean isShowGameAdsBtn = true;
	public static boolean ShowAdsBuyItems = false;

	// pacing (seconds) and ad-free days
	public static int InterstititalIntervalTime = 30;
	public static boolean isOnlyOneInterTime = false;
	public static int NativeIntervalTime = 0;
	public static int NotShowVideoDay = -1;
	public static int ShowMoreTabDelay = 0;

	// app switches
	public static boolean AppSwitchTypeDownLoad = true;
	public static boolean AppSwitchTypePolicy = true;
	public static int AppSwitchTypeWarn = 0;
	public static int AppLocation = 0;

	// welcome screen and game features
	public static boolean IsBeiAnApp = true;
	public static boolean IsShowSplashBanhao = true;
	public static boolean ShowStartActPrivacyDlg = true;
	public static boolean ShowFeedback = true;
	public static boolean ShowShare = true;
	public static boolean ShowRealNameRegistration = true;
	public static boolean ShowContactInformation = true;
	public static int ShareMode = 0;
	public static String PrivacyPolicyUrl = "";
	public static String TermsServiceUrl = "";

	// login and share keys
	public static int AppLoginType = 30;
	public static int GameLoginType = 0;
	public static String SHARE_SDK_KEY = "YOUR_SHARE_SDK_KEY";
	public static String SHARE_SDK_SECRET = "YOUR_SHARE_SDK_SECRET";
}
