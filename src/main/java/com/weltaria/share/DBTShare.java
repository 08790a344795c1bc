/*
 * Shows a bottom share sheet listing which of a fixed set of app packages are installed, lets the
 * user copy the share text, and opens a chosen app after a confirm dialog. One static instance
 * holds all state, and init must run first with an Activity context: it creates the Handler that
 * shareApp posts to, and several methods cast context to Activity. shareApp stores the callback
 * and posts the text, and the handler then builds the popup in initView. Tapping a grid item leads
 * through onItemClick and showNormalDialog to copying the text, launching the package and
 * reporting the platform's ordinal. getAppListData and canShareApp apply the same package
 * selection rules.
 */
package com.weltaria.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The instance is its own listener for the copy button, the grid items and the sheet root's keys,
 * so those handlers read the fields that initView sets.
 */
public class DBTShare implements View.OnClickListener, OnItemClickListener,
		OnKeyListener {

	private static final String PK_FACEBOOK = "com.facebook.katana";
	private static final String PK_TWITTER = "com.twitter.android";
	private static final String PK_LINE = "jp.naver.line.android";
	private static final String PK_LINEL = "com.linecorp.linelite";
	private static final String PK_QQ = "com.tencent.mobileqq";
	private static final String PK_QQI = "com.tencent.mobileqqi";
	private static final String PK_QQL = "com.tencent.qqlite";
	private static final String PK_Wechat = "com.tencent.mm";
	private static final String PK_SINA = "com.sina.weibo";
	/**
	 * Stays null until init runs, and shareApp dereferences it, so shareApp must not be called
	 * before init.
	 */
	private Handler handler = null;
	/**
	 * Cast to Activity in initView, showNormalDialog and the dismiss listener, so it must be an
	 * Activity.
	 */
	private Context context = null;
	private PopupWindow popWindow;
	private ViewGroup rootView;
	private DBTShareHelper appAdapter;
	/**
	 * Each row map from getAppListData holds a C2DXPlatType under KEY_PLAT and a package name
	 * under KEY_PLATPK, and onItemClick reads both back.
	 */
	public static final String KEY_PLAT = "plat";
	public static final String KEY_PLATPK = "platPK";
	private ShareCallback shareCallback;
	/**
	 * onClick and showNormalDialog read the share text back from this view, so both depend on
	 * initView having run.
	 */
	private TextView content_text;
	private static DBTShare instance = null;
	public interface ShareCallback {
		/**
		 * tag is the ordinal of the chosen C2DXPlatType, for example 22 for C2DXPlatTypeQQ.
		 */
		public void callback(int tag);
	}

	public static DBTShare getInstance() {
		if (instance == null) {
			instance = new DBTShare();
		}
		return instance;
	}
	/**
	 * The no-argument Handler binds to the calling thread's Looper, so initView later runs on that
	 * thread.
	 */
	public void init(Context context) {
		this.context = context;
		handler = new Handler() {
			
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					// Only what 1, sent by shareApp, builds the sheet; the empty message 0 sent by
					// init falls through to default and does nothing.
					case 1:
						initView(TypeUtil.ObjectToString(msg.obj));
						break;
	
					default:
						break;
				}
				super.handleMessage(msg);
			}
	
		};
		handler.sendEmptyMessage(0);
	}

	/**
	 * The callback reports ordinals, so reordering or inserting constants changes the tag values
	 * receivers see. Only QQ, WeChat, SinaWeibo, Facebook, Twitter and Line are produced by this
	 * code.
	 */
	public enum C2DXPlatType {
		C2DXPlatTypeUnknown,
		C2DXPlatTypeSinaWeibo,
		C2DXPlatTypeTencentWeibo,
		C2DXPlatTypeDouBan,
		C2DXPlatTypeQZone,
		C2DXPlatTypeRenren,
		C2DXPlatTypeKaixin,
		C2DXPlatTypePengyou,
		C2DXPlatTypeFacebook,
		C2DXPlatTypeTwitter,
		C2DXPlatTypeEvernote,
		C2DXPlatTypeFoursquare,
		C2DXPlatTypeGooglePlus,
		C2DXPlatTypeInstagram,
		C2DXPlatTypeLinkedIn,
		C2DXPlatTypeTumblr,
		C2DXPlatTypeMail,
		C2DXPlatTypeSMS,
		C2DXPlatTypeAirPrint,
		C2DXPlatTypeCopy,
		C2DXPlatTypeWeChat,
		C2DXPlatTypeWeChatMoments,
		C2DXPlatTypeQQ,
		C2DXPlatTypeInstapaper,
		C2DXPlatTypePocket,
		C2DXPlatTypeYouDaoNote,
		C2DXPlatTypeSohuKan,
		C2DXPlatTypePinterest,
		C2DXPlatTypeFlickr,
		C2DXPlatTypeDropbox,
		C2DXPlatTypeVKontakte,
		C2DXPlatTypeWeChatFavorites,
		C2DXPlatTypeYiXinSession,
		C2DXPlatTypeYiXinTimeline,
		C2DXPlatTypeYiXinFav,
		C2DXPlatTypeMingDao,
		C2DXPlatTypeLine,
		C2DXPlatTypeWhatsApp, //WhatsApp
		C2DXPlatTypeKakaoTalk, //kakaoTalk
		C2DXPlatTypeKakaoStory, //Kakao Story
		C2DXPlatTypeFacebookMessenger, //Facebook Messenger
		C2DXPlatTypeBluetooth, //蓝牙分享
		C2DXPlatTypeAlipay, //支付宝分享
	}	

	@SuppressLint("NewApi")
	private void initView(String content) {
		// Both layouts must define the same share_portrait_* ids, because the lookups below do not
		// depend on which layout was inflated.
		if (isLandscape((Activity) context)) {
			rootView = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.dbt_share_landscape, null);
		} else {
			rootView = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.dbt_share_portrait, null);
		}
		// The sheet spans the screen width and its height fits its content.
		popWindow = new PopupWindow(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popWindow.setAnimationStyle(R.style.dbtshareAnimation);
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		popWindow.setTouchable(true);
		popWindow.setBackgroundDrawable(new ColorDrawable(0));
		popWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		// 分享内容文字
		content_text = (TextView) rootView
				.findViewById(R.id.share_portrait_content_text);
		content_text.setText(content);
		GridView shareGridview = (GridView) rootView
				.findViewById(R.id.share_portrait_image_button_gridview);
		Button copy_button = (Button) rootView
				.findViewById(R.id.share_portrait_copy_button);
		rootView.setOnKeyListener(this);
		// The list is rebuilt on each call, so apps installed or removed since the last sheet are
		// reflected.
		appAdapter = new DBTShareHelper(context, getAppListData());
		shareGridview.setAdapter(appAdapter);
		copy_button.setOnClickListener(this);
		shareGridview.setOnItemClickListener(this);

		// Pop Alpha
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		// Window alpha of 0.3 dims the activity while the sheet is up; the dismiss listener
		// restores 1.
		lp.alpha = 0.3f;
		((Activity) context).getWindow().setAttributes(lp);

		// This listener runs however the popup closes, whether by the back key, an outside tap or
		// dismissControl, so the dimming is always undone.
		popWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ((Activity) context)
						.getWindow().getAttributes();
				lp.alpha = 1;
				((Activity) context).getWindow().setAttributes(lp);
			}
		});
	}

	public boolean onKey(View v, int key, KeyEvent event) {
		// The action is not checked, so a back press calls dismissControl on both key down and key
		// up; the second call finds the popup no longer showing and skips dismiss.
		boolean consume = false;
		// The back key is consumed so the back press closes the sheet rather than reaching the
		// activity.
		if (KeyEvent.KEYCODE_BACK == key) {
			dismissControl();
			consume = true;
		}

		return consume;
	}

	/**
	 * Posting through the handler lets callers on any thread trigger initView on the handler's
	 * thread.
	 */
	public void shareApp(String content, ShareCallback shareCallback) {
		this.shareCallback = shareCallback;
		Message msg = new Message();
		msg.what = 1;
		msg.obj = content;
		handler.sendMessage(msg);
	}

	/**
	 * After this the views are detached, but content_text still holds its text, which
	 * showNormalDialog reads right after calling it.
	 */
	public void dismissControl() {
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
			rootView.removeAllViews();
		}
		if (popWindow != null) {
			if (popWindow.isShowing()) {
				popWindow.dismiss();
			}
		}
	}

	/**
	 * Rows come in the order QQ, WeChat, Weibo, Facebook, Twitter, Line. With nothing installed
	 * the list is empty and the grid shows no items.
	 */
	private ArrayList<HashMap<String, Object>> getAppListData() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		boolean isAddQQ = false;
		if (UserApp.checkInstallPkg(context, PK_QQ)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeQQ);
			map.put(KEY_PLATPK, PK_QQ);
			list.add(map);
			isAddQQ = true;
		}

		// Fallback chain: PK_QQI is tried only when PK_QQ is absent, and PK_QQL only when both are
		// absent. With PK_QQI and PK_QQL installed but not PK_QQ, one row with PK_QQI is added.
		if (!isAddQQ) {
			if (UserApp.checkInstallPkg(context, PK_QQI)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeQQ);
				map.put(KEY_PLATPK, PK_QQI);
				list.add(map);
				isAddQQ = true;
			}
		}

		if (!isAddQQ) {
			if (UserApp.checkInstallPkg(context, PK_QQL)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeQQ);
				map.put(KEY_PLATPK, PK_QQL);
				list.add(map);
			}
		}

		if (UserApp.checkInstallPkg(context, PK_Wechat)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeWeChat);
			
			map.put(KEY_PLATPK, PK_Wechat);
			list.add(map);
		}
		if (UserApp.checkInstallPkg(context, PK_SINA)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeSinaWeibo);
			map.put(KEY_PLATPK, PK_SINA);
			list.add(map);
		}
		if (UserApp.checkInstallPkg(context, PK_FACEBOOK)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeFacebook);
			map.put(KEY_PLATPK, PK_FACEBOOK);
			list.add(map);
		}
		if (UserApp.checkInstallPkg(context, PK_TWITTER)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeTwitter);
			map.put(KEY_PLATPK, PK_TWITTER);
			list.add(map);
		}
		
		// PK_LINEL is used only when PK_LINE is absent, so at most one Line row is added.
		boolean isAddLINE = false;
		if (UserApp.checkInstallPkg(context, PK_LINE)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeLine);
			map.put(KEY_PLATPK, PK_LINE);
			list.add(map);
			isAddLINE = true;
		}
		if (!isAddLINE) {
			if (UserApp.checkInstallPkg(context, PK_LINEL)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeLine);
				map.put(KEY_PLATPK, PK_LINEL);
				list.add(map);
			}
		}

		return list;
	}

	/**
	 * 根据activity判断横竖屏
	 */
	private boolean isLandscape(Activity ctx) {
		boolean flag = false;
		// A null or finishing activity yields false, so the portrait layout is used.
		if (ctx != null && !ctx.isFinishing()) {
			int rotation = ctx.getWindowManager().getDefaultDisplay().getRotation();

			// Rotation is measured from the display's natural orientation, so only quarter turns
			// of 90 and 270 count as landscape.
			switch (rotation) {
			case Surface.ROTATION_90:
				flag = true;
				break;
			case Surface.ROTATION_270:
				flag = true;

				break;
			default:
				break;
			}
		}
		return flag;
	}

	@Override
	public void onClick(View view) {
		// Only the copy button registers this listener, so the id check filters nothing else
		// today.
		if (R.id.share_portrait_copy_button == view.getId()) {
			copyMsgToClipboard(context, content_text.getText().toString());
		}
	}
	

	/**
	 * Closes the sheet, then shows a confirm dialog with the same text; confirm copies, launches
	 * pakn and reports, while cancel only closes the dialog.
	 */
	public void showNormalDialog(C2DXPlatType platType, final String pakn){
		dismissControl();
	    View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.dbt_share_openapp, null);
	    TextView tv_content = (TextView)layout.findViewById(R.id.tv_content);
	    TextView tv_sure = (TextView)layout.findViewById(R.id.tv_sure);
	    TextView tv_cancle = (TextView)layout.findViewById(R.id.tv_cancle);
	   	
	    final Dialog normalDialog = new Dialog(context, R.style.dbtshareDialog);
	    tv_content.setText(content_text.getText().toString());
	    tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copying happens before the launch so the text is already on the clipboard when
				// the target app opens.
				copyMsgToClipboard(context, content_text.getText().toString());
				normalDialog.dismiss();
				UserApp.curApp().doOpenApp(pakn);
				// Reports the ordinal, for example 20 for C2DXPlatTypeWeChat.
				shareCallback.callback(platType.ordinal());
			}
		});
	    tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				normalDialog.dismiss();
			}
		});
	    normalDialog.addContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    normalDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) appAdapter.getItem(position);
		// String.valueOf turns the stored package object into the string that doOpenApp receives.
		showNormalDialog((C2DXPlatType)map.get(KEY_PLAT), String.valueOf(map.get(KEY_PLATPK)));
	}

	private void copyMsgToClipboard(Context ctx, String msg) {
		// Empty text shows the copy_empty toast and leaves the clipboard untouched.
		if (msg == null || msg.length() == 0) {
			UserApp.showToast(ctx.getResources().getString(R.string.copy_empty));
			return;
		}
		try {
			// GINGERBREAD_MR1 is API 10, so API 11 and later use the content ClipboardManager with
			// the label copytxt, and older levels use the text variant.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				// Gets a handle to the clipboard service.
				ClipboardManager clipManager = (ClipboardManager) ctx
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipManager.setPrimaryClip(ClipData.newPlainText("copytxt", msg));
			} else {
				@SuppressWarnings("deprecation")
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) ctx
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(msg);
			}
			UserApp.showToast(ctx.getResources().getString(R.string.copy_success));
		} catch (Exception e) {
			UserApp.showToast(ctx.getResources().getString(R.string.copy_fail));
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same selection rules as getAppListData but takes its own context, so it works
	 * before init. It returns true when at least one row is built, for example when only PK_LINEL
	 * is installed.
	 */
	public static boolean canShareApp(Context ctx) {
		boolean isAddQQ = false;
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		if (UserApp.checkInstallPkg(ctx, PK_QQ)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeQQ);
			map.put(KEY_PLATPK, PK_QQ);
			list.add(map);
			isAddQQ = true;
		}

		if (!isAddQQ) {
			if (UserApp.checkInstallPkg(ctx, PK_QQI)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeQQ);
				map.put(KEY_PLATPK, PK_QQI);
				list.add(map);
				isAddQQ = true;
			}
		}

		if (!isAddQQ) {
			if (UserApp.checkInstallPkg(ctx, PK_QQL)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeQQ);
				map.put(KEY_PLATPK, PK_QQL);
				list.add(map);
			}
		}

		if (UserApp.checkInstallPkg(ctx, PK_Wechat)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeWeChat);
			
			map.put(KEY_PLATPK, PK_Wechat);
			list.add(map);
		}
		if (UserApp.checkInstallPkg(ctx, PK_SINA)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeSinaWeibo);
			map.put(KEY_PLATPK, PK_SINA);
			list.add(map);
		}
		if (UserApp.checkInstallPkg(ctx, PK_FACEBOOK)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeFacebook);
			map.put(KEY_PLATPK, PK_FACEBOOK);
			list.add(map);
		}
		if (UserApp.checkInstallPkg(ctx, PK_TWITTER)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeTwitter);
			map.put(KEY_PLATPK, PK_TWITTER);
			list.add(map);
		}
		
		boolean isAddLINE = false;
		if (UserApp.checkInstallPkg(ctx, PK_LINE)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeLine);
			map.put(KEY_PLATPK, PK_LINE);
			list.add(map);
			isAddLINE = true;
		}
		if (!isAddLINE) {
			if (UserApp.checkInstallPkg(ctx, PK_LINEL)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(KEY_PLAT, C2DXPlatType.C2DXPlatTypeLine);
				map.put(KEY_PLATPK, PK_LINEL);
				list.add(map);
			}
		}
		return list.size() > 0;
	}
}
