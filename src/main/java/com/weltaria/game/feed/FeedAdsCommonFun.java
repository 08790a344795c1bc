/*
 * Static helpers for the feed-ad code. They build a FeedAdsGameInfo from a loosely typed ad map,
 * append it to a list unless an equal entry is already there (choosing its display type at that
 * point), and drop duplicates from FeedAdsInfo lists while keeping order. They also manage cache
 * storage: they choose and create a cache subdirectory, delete a directory tree, and recycle
 * bitmaps. They also build a rounded, filled button background. None of the methods shares state
 * with the others.
 */
package com.weltaria.game.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsInfo;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeedAdsCommonFun {
	
    public static final String TAG = FeedAdsGameUtils.TAG;
    private static Object lock = new Object();
	
    /**
     * Copies only the keys that are present, so absent keys keep FeedAdsGameInfo's defaults. A
     * view entry is kept only if it has the expected class: any View for icon_view, a Button for
     * active_view, a TextView for the text views, and a ViewGroup for parent_view and media_view.
     * The type entry is cast directly, so a value that is not a FeedAdsType throws
     * ClassCastException. The key subtitle_view fills sub_title_view.
     */
    public static FeedAdsGameInfo feedMap2Obj(GameAdsBtnType gameAdsBtnType, HashMap<String, Object> adsMap, int index, AdsManagerTemplate manager) {
        FeedAdsGameInfo feedAdsGameInfo = new FeedAdsGameInfo();
        feedAdsGameInfo.gameAdsBtnType = gameAdsBtnType;
        feedAdsGameInfo.index = index;

        if(adsMap.containsKey("type")) {
        	feedAdsGameInfo.type = (FeedAdsType) adsMap.get("type");
        }

        if(adsMap.containsKey("icon_url")) {
        	feedAdsGameInfo.icon_url = TypeUtil.ObjectToString(adsMap.get("icon_url"));
        }
        if(adsMap.containsKey("img_url")) {
        	feedAdsGameInfo.img_url = TypeUtil.ObjectToString(adsMap.get("img_url"));
        }

        if(adsMap.containsKey("title")) {
        	feedAdsGameInfo.title = TypeUtil.ObjectToString(adsMap.get("title"));
        }
        if(adsMap.containsKey("sub_title")) {
        	feedAdsGameInfo.sub_title = TypeUtil.ObjectToString(adsMap.get("sub_title"));
        }
        if(adsMap.containsKey("click_button_txt")) {
        	feedAdsGameInfo.click_button_txt = TypeUtil.ObjectToString(adsMap.get("click_button_txt"));
        }
        if(adsMap.containsKey("parent_view")) {
        	Object parent = adsMap.get("parent_view");
        	if(parent != null && parent instanceof ViewGroup) {
        		feedAdsGameInfo.parent_view = (ViewGroup) parent;
        	}
        }
        if(adsMap.containsKey("active_view")){
        	Object active = adsMap.get("active_view");
        	if(active != null && active instanceof Button) {
        		feedAdsGameInfo.active_view = (Button) active;
        	}
        }
        if(adsMap.containsKey("media_view")) {
        	Object view = adsMap.get("media_view");
        	if(view != null && view instanceof ViewGroup) {
        		feedAdsGameInfo.media_view = (ViewGroup) view;
        	}
        }
    	if(adsMap.containsKey("img_view")) {
    		Object view = adsMap.get("img_view");
    		if(view != null && view instanceof ImageView) {
    			feedAdsGameInfo.img_view = (ImageView) view;
    		}
    	}
    	if(adsMap.containsKey("icon_view")) {
    		Object view = adsMap.get("icon_view");
    		if(view != null && view instanceof View) {
    			feedAdsGameInfo.icon_view = (View) view;
    		}
    	}
    	if(adsMap.containsKey("title_view")) {
    		Object view = adsMap.get("title_view");
    		if(view != null && view instanceof TextView) {
    			feedAdsGameInfo.title_view = (TextView) view;
    		}
    	}
    	if(adsMap.containsKey("subtitle_view")) {
    		Object view = adsMap.get("subtitle_view");
    		if(view != null && view instanceof TextView) {
    			feedAdsGameInfo.sub_title_view = (TextView) view;
    		}
    	}
    	if(adsMap.containsKey("text_view")) {
    		Object view = adsMap.get("text_view");
    		if(view != null && view instanceof TextView) {
    			feedAdsGameInfo.text_view = (TextView) view;
    		}
    	}
    	if(adsMap.containsKey("company")) {
    		feedAdsGameInfo.company = TypeUtil.ObjectToString(adsMap.get("company"));
    	}
    	
        feedAdsGameInfo.manager = manager;
        
        return feedAdsGameInfo;
    }
    
    /**
     * 删除目录
     */
    public static void deleteDirWihtFile(File fileDir) {
        // Expects a directory. Files are deleted and subdirectories handled recursively before the
        // directory itself is removed. Delete results are not checked, so one file that stays
        // behind makes the final delete fail without notice.
        if (fileDir == null || !fileDir.exists()) return;
        for (File file : fileDir.listFiles()) {
            if (file.isFile()) {  
            	UserApp.LogD(TAG, "初始化之前删除图片:"+file.getName());
                file.delete();   
            }
            else if (file.isDirectory())  
                deleteDirWihtFile(file);   
        }  
        fileDir.delete();  
    }

    /**
     * 回收图片
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // Skips null and already-recycled bitmaps, so a repeated call does nothing.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    /**
     * Returns 0 for any other type. DATA without a picture gives 3. DATA with a picture, DATA_VIEW
     * and DATA_VIEW_ADMOB give 1, raised to 2 when icon_view or title_view is set. For example,
     * DATA with hasPicture true and a title_view gives 2.
     */
    private static int getAdsShowType(FeedAdsGameInfo feedAdsGameInfo) {
        int showType = 0;
        if(feedAdsGameInfo.type.equals(FeedAdsType.DATA)) {
            if(feedAdsGameInfo.hasPicture) {
                showType = 1;
                if(feedAdsGameInfo.icon_view != null || feedAdsGameInfo.title_view != null) {
                    showType = 2;
                }
            } else {
                showType = 3;
            }
        } else if(feedAdsGameInfo.type.equals(FeedAdsType.DATA_VIEW)) {
            if(feedAdsGameInfo.parent_view != null) {
                int vis = feedAdsGameInfo.parent_view.getVisibility();
            }
            showType = 1;
            if(feedAdsGameInfo.icon_view != null || feedAdsGameInfo.title_view != null) {
                showType = 2;
            }
        }else if(feedAdsGameInfo.type.equals(FeedAdsType.DATA_VIEW_ADMOB)) {
            if(feedAdsGameInfo.parent_view != null && feedAdsGameInfo.parent_view.getVisibility() != View.GONE && feedAdsGameInfo.media_view != null) {
                int vis = feedAdsGameInfo.media_view.getVisibility();
            }
            showType = 1;
            if(feedAdsGameInfo.icon_view != null || feedAdsGameInfo.title_view != null) {
                showType = 2;
            }
        }
        UserApp.LogD("Feed", "设置广告展示类型为:"+showType);
        return showType;
    }

    public static void addFeedAdsGameInfo(List<FeedAdsGameInfo> FeedAdsGameInfoArrayAll, FeedAdsGameInfo tempInfo) {
        // Collections.copy needs a destination at least as long as the source, hence the list of
        // nulls of the same size. The scan runs over this copy while the append goes to the
        // original list.
        List<FeedAdsGameInfo> FeedAdsGameInfoArray = new ArrayList(Arrays.asList(new FeedAdsGameInfo[FeedAdsGameInfoArrayAll.size()]));
        Collections.copy(FeedAdsGameInfoArray, FeedAdsGameInfoArrayAll);
        boolean exist = false;
        for (FeedAdsGameInfo info : FeedAdsGameInfoArray) {
            // Equality is decided by FeedAdsGameInfo.equals. An equal entry means the new item is
            // logged and dropped, and the earlier entry stays.
            if(tempInfo.equals(info)) {
            	UserApp.LogD(TAG, String.format("两个相等的广告:\n(1).%s\n(2).%s",tempInfo.toString(), info.toString()));
				exist = true;
                break;
            }
        }
        if(!exist) {
            // The show type is worked out only for items that are actually appended.
            tempInfo.showType =  getAdsShowType(tempInfo);
            FeedAdsGameInfoArrayAll.add(tempInfo);
        }
    }
	
    /**
     * 获取磁盘缓存文件夹
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Uses the external cache when storage is mounted or not removable. Any exception while
        // reading it, such as a null external cache dir, falls back to the internal cache. Only
        // the last level is created with mkdir and its result is not checked, so the returned File
        // may not exist. For example, uniqueName "feed" gives <cache>/feed.
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            try {
                cachePath = context.getExternalCacheDir().getPath();
            } catch (Exception e) {
                cachePath = context.getCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        File dir = new File(cachePath + File.separator + uniqueName);
        if (!dir.exists())
        	dir.mkdir();
      
        return dir;
    }

    /**
     * 去掉重复的元素，而且不能改变list的顺序
     */
    public static List<FeedAdsInfo> removeDuplicateWithOrder(List<FeedAdsInfo> list) {
        // HashSet.add returns false for an element already seen, so only first occurrences are
        // copied, in input order. For example, [A, B, A, C] gives [A, B, C]. The input list is
        // left unchanged, and the result depends on FeedAdsInfo's equals and hashCode.
        Set<FeedAdsInfo> set = new HashSet<>();
        List<FeedAdsInfo> newList = new ArrayList<>();
        
        for (FeedAdsInfo element : list) {
            if (set.add(element)) //set.add操作，如果成功返回true
                newList.add(element);
		}
        
        return newList;
    }

    /**
     * Returns a new drawable on each call. The corner radius (5) and stroke width (1) are in
     * pixels, and the stroke has the same colour as the fill, so the border does not stand out.
     */
    public static GradientDrawable getActionBackground(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(5f);
        gradientDrawable.setStroke(1, color);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }
    
}
