package com.weltaria.api.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleySingleton;
import com.weltaria.api.utils.DownLoadUtils;
import com.weltaria.api.utils.Position;
import com.weltaria.api.utils.SDKCommonFunc;
import com.weltaria.api.utils.TrackUtils;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.act.FeedBackAct;

import java.util.List;
import java.util.Map;

/**
 * Tracking and click action of a playing video ad, from the bundle that VideoController filled.
 */
public class VideoEvent {

	private Context ctx;
	private Bundle bundle;
	private TrackUtils trackUtils;
	private boolean clicked;

	public VideoEvent(Context ctx) {
		this.ctx = ctx;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
		// Must be called before any track or click call, since bundle and trackUtils are null
		// until then.
		trackUtils = new TrackUtils(ctx, VolleySingleton.getInstance(ctx), bundle.getInt("apiId"), bundle.getString("positionType"));
	}

	/** Player events (pbtk, fstk, ptk, rstk, mtk, umtk, stk, petk, pbktk, lpcltk). */
	public void doVideoEvtTrack(String event) {
		// Passes -1 as the play second when the event has none.
		doVideoEvtTrack(event, -1);
	}

	public void doVideoEvtTrack(String event, int playSec) {
		// An unknown event or a missing map sends nothing.
		send(urls("videoEvtMap", event), playSec);
	}

	/** Progress tracking, keyed by the seconds left. */
	public void doVideoTimeTrack(String second) {
		send(urls("videoPgtMap", second), -1);
	}

	public void doVideoShowTrack(String trackType, Position position) {
		trackUtils.doTrack(map("trackMap"), trackType, position);
	}

	/**
	 * A click opens the deep link, else the action URL by its type (1 in-app page, 2 APK download,
	 * 3 market, other browser); each is tracked as a click.
	 */
	public void onClickAction(Context context, Position position) {
		// Set first, so hasClicked is true even when the action returns early.
		clicked = true;
		// Only a result of 1 counts as opened; anything else falls through to the action URL.
		if (SDKCommonFunc.deepLink(context, bundle.getString("dpUrl")) == 1) {
			doVideoShowTrack("Track_deeplink", position);
		} else {
			String url = TrackUtils.replaceUrl(bundle.getString("urlAtu"), position);
			int att = bundle.getInt("urlAtt");
			// Market needs no URL, so it is checked before the empty-URL return.
			if (att == 3) {
				BaseActivityHelper.gotoMaket(context, bundle.getString("dlpkg"), BaseActivityHelper.getChannelApp());
			} else if (TextUtils.isEmpty(url)) {
				// Returns without sending Track_Click.
				return;
			} else if (att == 1) {
				context.startActivity(new Intent(context, FeedBackAct.class).putExtra("url", url));
			} else if (att == 2) {
				DownLoadUtils downLoadUtils = new DownLoadUtils(context, url, null, trackUtils);
				downLoadUtils.setValue(bundle.getString("dlpkg"), map("trackMap"), SDKCommonFunc.getUrlFileName(url, ".apk"));
				downLoadUtils.setApiId(bundle.getInt("apiId"));
				downLoadUtils.downloadAPK();
			} else {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		}
		// A deep-link click sends both Track_deeplink and Track_Click.
		doVideoShowTrack("Track_Click", position);
	}

	public boolean hasClicked() {
		return clicked;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> map(String key) {
		return (Map<String, Object>) bundle.getSerializable(key);
	}

	@SuppressWarnings("unchecked")
	private List<String> urls(String mapKey, String key) {
		Map<String, Object> map = map(mapKey);
		// Only the List type is checked at runtime; the element types are not.
		return map == null ? null : (List<String>) map.get(key);
	}

	private void send(List<String> urls, int playSec) {
		if (urls == null) return;
		for (String url : urls) {
			trackUtils.doTrack(TrackUtils.replaceUrl(url, playSec));
		}
	}
}
