/*
 * Static helpers for the SDK's UI and network code. They take the last path segment of a URL as a
 * file name, and they scale bitmaps and banner sizes using RequestUtil's density and screen-size
 * lookups. They also check whether a given Activity context is at the top of the foreground task,
 * resolve resource ids by reflection on the app's R class, and URL-encode and decode text. The
 * methods share no state; each works only on its arguments and on Android services reached through
 * the passed Context.
 */
package com.weltaria.api.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class SDKFunc {

    /**
     * 获取网络地址文件名
     * @param imgUrl 图片完整URl地址
     * @return null:表示没有需要获取的内容 否则返回对应的文件名
     */
    public static String getUrlFileName(String imgUrl) {
        String imgName = null;

        if(imgUrl == null){
            Logger.LogD("", "getFileName url 为空");
            return null;
        }

        String[] names = imgUrl.split("/");
        imgName = names[names.length - 1];

        if(!imgName.contains(".")){
            Logger.LogD("", "getFileName url不是文件");
            return null;
        }

        return imgName;
    }

    /**
     * 按目标高度等比缩放bitmap
     * @param bitmap 原始图片
     * @param height 调整的高
     */
    public static Bitmap resizeImage(Context _ctx, Bitmap bitmap,int height) {

        // 图片原始宽度
        int oldWidth = bitmap.getWidth();
        // 图片原始高度
        int oldHeight = bitmap.getHeight();
        // 根据高度计算比例
        float heightScale = ((float) RequestUtil.changeDensity(_ctx, height) / oldHeight);
        // 创建操作图片的matrix对象
        Matrix matrix = new Matrix();
        // 缩放大小,按高度缩放
        matrix.postScale(heightScale, heightScale);
        // 重新创建一个图片
        return Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix,
                true);
    }


    /**
     * 当前是否前台运行，没有的话可能是打开了其他app
     * @param context 上下文
     * @return 是否前台运行
     */
    public static boolean isForeground(Context context){
        if(context == null){
            return false;
        }
        // This runtime class name is compared later with the top Activity's class name, so only an
        // Activity context can ever match.
        String className = context.getClass().getName();
        if(TextUtils.isEmpty(className)){
            return false;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        //查找到当前应用的所有进程
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // Only the entry whose process name equals the package name is examined; the break below
        // stops the loop after that entry whether or not the checks passed.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(context.getPackageName())) {
                // Foreground importance is not enough on its own: a restricted keyguard or a
                // different top Activity still gives false.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if(isKeyguardRestricted(context)){
                        //灭屏情况
                        return false;
                    }

                    // 获得当前任务栈
                    List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks( 1);
                    // getRunningTasks(1) asks for at most one task, the top one; a null or empty
                    // list falls through to false.
                    if(runningTaskInfo != null && runningTaskInfo.size() > 0){
                        // 获得当前任务栈顶的Activity名称
                        String topActivityName = runningTaskInfo.get(0).topActivity
                                .getClassName();
                        if(className.equals(topActivityName)){
                            return true;
                        }
                    }
                }
                // 只检查本应用的第一个进程
                break;
            }
        }
        // Reached when no process matches the package name or any check above fails.
        return false;
    }

    /**
     * True whenever the keyguard restricts input; the screen state itself is not read.
     */
    private static boolean isKeyguardRestricted(Context context) {

        KeyguardManager keyguard=(KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        // inKeyguardRestrictedInputMode gives the result directly; the branch only maps it to true
        // or false.
        if(keyguard.inKeyguardRestrictedInputMode()){
            return true;
        }
        return false;
    }

    /**
     * 计算原始比例
     * @param context 上下文
     * @param oriWidth 原始宽度
     * @param oriHeight 原始高度
     * @return AdSize
     */
    public static AdSize getBannerSize(Context context, int oriWidth, int oriHeight) {
        AdSize adSize = new AdSize();
        int screenWidth = RequestUtil.getDeviceSceenWidth(context);
        RequestUtil.getDeviceSceenHeight(context);

        // Scale that makes the height equal to 100 units converted by RequestUtil.changeDensity,
        // applied to both axes to keep the aspect ratio.
        float scaleHeight = (float) RequestUtil.changeDensity(context, 100) / (float) oriHeight;

        // 按比例缩放，不会挤压图片

        float enscale = scaleHeight;

        //计算边界 ，小于屏幕宽度才行
        if(enscale * oriWidth > screenWidth){
            // The width limit wins when the scaled width passes the screen. For example, 600x100
            // with a 300px target gives 1800px on a 1080px screen, so the scale becomes 1.8 and
            // the result is 1080x180.
            enscale = (float) screenWidth / (float) oriWidth;
        }

        // The int casts truncate, so the result can be up to one pixel smaller than the exact
        // product.
        adSize.width = (int) (oriWidth * enscale);
        adSize.height = (int) (oriHeight * enscale);
        return adSize;
    }

    /**
     * 根据资源名获取资源
     * @param context 上下文
     * @param className 类名
     * @param fileName 文件名
     * @return 资源id
     */
    public static int getIdByName(Context context, String className, String fileName) {
        // -1 is returned when no nested R class matches, when the field is missing, or when any
        // exception is thrown.
        int id = -1;

        try {
            String packageName = context.getPackageName();
            // Looks up the app package's generated R class by reflection; its nested classes, such
            // as R$layout, hold the id fields.
            Class<?> r = Class.forName(packageName + ".R");

            Class<?>[] classes = r.getClasses();
            Class<?> desireClass = null;

            for (int i = 0; i < classes.length; ++i) {
                // Nested class names have the form package.R$type, so the part after '$' is
                // compared with className.
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }

            if (desireClass != null) {
                // Resource id fields are static, so the object passed to getInt is ignored.
                id = desireClass.getField(fileName).getInt(desireClass);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.LogE("API", fileName + " is not exits");
        }
        return id;

    }

    /**
     * 判断网址是否存在
     * @param url 原始网址
     * @return true:存在  false:不存在
     */
    public static boolean isUrl(String url){
        // Only null and the empty string are rejected; any other text counts, even without a
        // scheme.
        if(url == null || url.length() == 0){
            return false;
        }else{
            return true;
        }
    }

    /**
     * toast显示
     */
    public static void showToast(Context ctx, String content){
        Toast.makeText(ctx, content, Toast.LENGTH_LONG).show();
    }
    
	public static String urlEncode(String text) { 
		// UTF-8 is the charset used by urlEncodeEx.
		return urlEncodeEx(text, "UTF-8"); 
	} 
    
   public static String urlEncodeEx(String text, String enc) { 
		// Null input becomes the empty string.
		if(text ==null){
			return "";
		} 
		try { 
			// URLEncoder applies form encoding, so a space becomes '+'. With an unsupported
			// charset, the text is returned unchanged.
			text = URLEncoder.encode(text, enc); 
		} catch (UnsupportedEncodingException e) { 
			e.printStackTrace(); 
		} 
 
		return text; 
	} 
 
	public static String urlDecode(String text) { 
		return urlDecodeEx(text, "UTF-8"); 
	} 

	public static String urlDecodeEx(String text, String enc) { 
		
		try { 
			// With an unsupported charset the exception is dropped and the input is returned as
			// given.
			text = URLDecoder.decode(text, enc); 
		} catch (UnsupportedEncodingException e) { 
		} 

		return text; 
	} 
}
