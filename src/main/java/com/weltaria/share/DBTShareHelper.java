/*
 * List adapter for a share picker in which each row is a map whose "plat" entry is a
 * DBTShare.C2DXPlatType. getView inflates the dbt_share_item layout only when no view is offered
 * for reuse, then sets the row's icon and label from that platform. The adapter reads the list
 * passed to its constructor directly, so changes to that list show once the adapter is notified of
 * a data change.
 */
package com.weltaria.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaria.common.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DBTShareHelper extends BaseAdapter {
	private Context context;
	/**
	 * Kept as given, not copied; getCount and getItem read it live.
	 */
	private ArrayList<HashMap<String, Object>> appInfoList;

	public DBTShareHelper(Context mContext,
			ArrayList<HashMap<String, Object>> appInfos) {
		super();
		this.context = mContext;
		this.appInfoList = appInfos;
	}

	public int getCount() {
		return appInfoList.size();
	}

	public Object getItem(int position) {
		return appInfoList.get(position);
	}

	public long getItemId(int position) {
		// The row position serves as the id, so ids do not follow an item if the list is
		// reordered.
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflate = LayoutInflater.from(context);
			// Inflated with no parent, so the root's layout_* attributes are not applied; that is
			// why the InflateParams lint warning is suppressed.
			convertView = mInflate.inflate(R.layout.dbt_share_item, null);
		}
		// Bind on every call so recycled views show the current item
		ImageView icon = (ImageView) convertView
				.findViewById(R.id.share_icon_iamge);
		TextView iconName = (TextView) convertView
				.findViewById(R.id.share_icon_name_text);
		// The cast requires a "plat" value of that enum type; a missing entry gives null, and the
		// switch then throws NullPointerException.
		DBTShare.C2DXPlatType plat = (DBTShare.C2DXPlatType) appInfoList
				.get(position).get("plat");
		switch (plat) {
		case C2DXPlatTypeFacebook:
			icon.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.dbt_share_facebook));
			iconName.setText(context.getResources().getString(
					R.string.dbt_share_facebook));
			break;
		case C2DXPlatTypeTwitter:
			icon.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.dbt_share_twitter));
			iconName.setText(context.getResources().getString(
					R.string.dbt_share_twitter));
			break;
		case C2DXPlatTypeWeChat:
			icon.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.dbt_share_wechat));
			iconName.setText(context.getResources().getString(
					R.string.dbt_share_wechat));
			break;
		case C2DXPlatTypeQQ:
			icon.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.dbt_share_qq));
			iconName.setText(context.getResources().getString(
					R.string.dbt_share_qq));
			break;
		case C2DXPlatTypeLine:
			icon.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.dbt_share_line));
			iconName.setText(context.getResources().getString(
					R.string.dbt_share_line));
			break;
		case C2DXPlatTypeSinaWeibo:
			icon.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.dbt_share_weibo));
			iconName.setText(context.getResources().getString(
					R.string.dbt_share_sina));
			break;
		}
		return convertView;
	}

}
