/*
 * Static helpers used by the ad code. They cover deriving file names from URLs, scaling bitmaps
 * and sizing banners by screen density, and finding resource ids by reflection. They also cover
 * URL encoding, writing text files, launching deep-link intents, MD5 hex digests and checking
 * whether a package is installed. The methods share no state. Most catch their own exceptions,
 * print or log them, and return null, -1, false or a status code instead.
 */
package com.weltaria.api.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.EncryptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDKCommonFunc {
    public SDKCommonFunc() {
    }

    public static String getUrlFileName(String urlpath, String defaultAppend) {
        String fileName = null;
        if (urlpath == null) {
            Logger.LogD("", "getUrlFileName url is null");
            return null;
        } else {
            String regSep = "\\w\\.\\-";
            String extSeg = "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|pdf|rar|zip|docx|doc";
            String extName = "[" + regSep + "]+[\\.](" + extSeg + ")";
            Pattern p = Pattern.compile(extName);
            Matcher m = p.matcher(urlpath);

            while(m.find()) {
                fileName = m.group();
            }

            if (TextUtils.isEmpty(fileName)) {
                try {
                    fileName = EncryptUtil.getMD5String(urlpath) + defaultAppend;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return fileName;
        }
    }

    /**
     * Both axes use the same factor, so the aspect ratio is kept and the new height equals the
     * density-converted height. Example: a 200x100 bitmap with a converted height of 50 gets
     * factor 0.5 and becomes 100x50.
     */
    public static Bitmap resizeImage(Context context, Bitmap bitmap, int height) {
        int width = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        height = RequestUtil.changeDensity(context, height);
        float scaleSize = (float)height / (float)oldHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleSize, scaleSize);
        return Bitmap.createBitmap(bitmap, 0, 0, width, oldHeight, matrix, true);
    }

    /**
     * Returns true only when the app is not in the background and the top activity has the same
     * class name as context. An application context therefore gives false.
     */
    public static boolean isForeground(Context context) {
        String classname;
        classname = context.getClass().getName();
        if (context != null && !TextUtils.isEmpty(classname)) {
            if (UserApp.isBackground()) {
                return false;
            }

            Activity topAct = UserApp.getTopAct();
            if (topAct != null && TextUtils.equals(classname, topAct.getClass().getName())) {
                return true;
            }
        }

        return false;
    }

    private static boolean isKeyguardRestricted(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * Scales the preset size to a height of changeDensity(context, 100). If the scaled width would
     * exceed the screen width, it scales to fit the width instead. Example: preset 320x50 with a
     * height of 300 gives ratio 6 and width 1920. On a 1080 screen the ratio becomes 3.375, giving
     * 1080x168.
     */
    public static AdSize getBannerSize(Context context,
                                       int prefilmSizewidth, int prefilmSizeheight) {
        AdSize ad = new AdSize();
        int width = RequestUtil.getDeviceSceenWidth(context);
        int height = RequestUtil.getDeviceSceenHeight(context) / 10;
        height = RequestUtil.changeDensity(context, 100);
        float ratio = (float) height / (float) prefilmSizeheight;
        float outide_ratio = (float) width / (float) prefilmSizewidth;
        if (prefilmSizewidth * ratio > width) {
            ratio = outide_ratio;
        }
        ad.width = (int) (prefilmSizewidth * ratio);
        ad.height = (int) (prefilmSizeheight * ratio);
        return ad;
    }

    /**
     * Picks the nested class of the app's R class whose name after '$' equals className, then
     * reads its static int field called name. Returns -1 and logs an error when the class or field
     * is not found.
     */
    public static int getIdByName(Context context, String className, String name) {
        int id = -1;
        try
        {
            String packageName = context.getPackageName();
            Class<?> desireClass = null;
            Class<?>[] classes = Class.forName(packageName + ".R").getClasses();

            for (int i = 0; i < classes.length; i++) {
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }

            if (desireClass != null) {
                id = desireClass.getField(name).getInt(desireClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.LogE("API", name + " is not exits");
        }
        return id;
    }

    /**
     * True only for non-empty strings starting with "http", so "https" URLs pass and "ftp" URLs do
     * not.
     */
    public static boolean isUrl(String url) {
        return url == null||url.length() == 0 || !url.startsWith("http") || url.equals("(null)") ? false : true;
    }

    public static void showToast(Context mContext, String show) {
        Toast toast = Toast
                .makeText(
                        mContext,
                        show, Toast.LENGTH_LONG);
        toast.show();
    }

    public static String urlEncode(String str) {
        return urlEncodeEx(str, "UTF-8");
    }

    /**
     * A null input gives "". An unsupported charset name returns the input unencoded.
     */
    public static String urlEncodeEx(String str, String charsetName) {
        if (str == null) {
            return "";
        }

        try {
            str = URLEncoder.encode(str, charsetName);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return str;
    }

    public static String urlDecode(String str) {
        return urlDecodeEx(str, "UTF-8");
    }

    /**
     * An unsupported charset name returns the input undecoded.
     */
    public static String urlDecodeEx(String str, String charsetName) {
        try {
            str = URLDecoder.decode(str, charsetName);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * If no child matches, null is returned.
     */
    public static View getChildViewByTag(ViewGroup parentView, final int tag) {
        // Compares each child's view id, not its tag object, with the given value. A value of -1,
        // a null parent or a parent with no children gives null.
        View foundView = null;
        if (tag != -1 && parentView != null && parentView.getChildCount() != 0) {
            for (int i = 0; i < parentView.getChildCount(); ++i) {
                foundView = parentView.getChildAt(i);
                if (foundView.getId() == tag) {
                    break;
                }
            }

            return foundView.getId() == tag ? foundView : null;
        } else {
            return null;
        }
    }

    public static String writeHtml2File(Context con, String name, String html) {
        String filePath = null;
        if (html == null) {
            return null;
        } else {
            try {
                File dir = new File(con.getFilesDir(), "/html/");
                if (!dir.exists()) {
                    dir.mkdir();
                }

                File file = new File(dir.getAbsolutePath() + "/" + name);
                if (!file.exists()) {
                    file.createNewFile();
                }

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(html.getBytes());
                fos.close();
                filePath = "file://" + file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return filePath;
        }
    }

    /**
     * Replaces the content of name in the FileUtils local directory. Failures are printed and not
     * reported to the caller.
     */
    public static void writeDataFile(String name, String data) {
        try {
            File file = new File(FileUtils.getLocatDirPath() +
                    File.separator + name);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for an empty link or one starting with http or ftp, 1 after starting the activity,
     * and 2 if parsing or launching throws. Clearing the component and selector leaves the intent
     * to be matched only by its action, data and categories.
     */
    public static int deepLink(Context context, String deepLinkStr) {
        if (deepLinkStr != null && deepLinkStr.length() != 0) {
            if (!deepLinkStr.startsWith("http") && !deepLinkStr.startsWith("ftp")) {
                try {
                    Logger.LogD("API", "使用Deeplink:" + deepLinkStr);
                    Intent intent = Intent.parseUri(deepLinkStr, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    context.startActivity(intent);
                    return 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 2;
                }
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Produces uppercase hex with two digits per byte. Adding 256 maps a negative byte to 0–255,
     * and a leading "0" pads values under 16. Example: byte -1 becomes 255 and "FF"; 10 becomes
     * "0A". Any exception, such as a null data, gives null.
     */
    public static String MD5(String data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data.getBytes());
            byte[] bytes = messageDigest.digest();
            StringBuffer stringBuffer = new StringBuffer();

            int temp;
            for (int i = 0; i < bytes.length; ++i) {
                temp = bytes[i];
                if (temp < 0) {
                    temp += 256;
                }

                if (temp < 16) {
                    stringBuffer.append("0");
                }

                stringBuffer.append(Integer.toHexString(temp));
            }

            return stringBuffer.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * getPackageInfo succeeds only for an installed package, so NameNotFoundException means not
     * installed and is logged. A null context or pkg gives false.
     */
    public static boolean checkInstallPkg(Context context, String pkg) {
        if (context != null && pkg != null) {
            boolean installed = false;
            PackageManager packageManager = context.getPackageManager();

            try {
                packageManager.getPackageInfo(pkg, 0);
                installed =true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                installed = false;
                Logger.LogD("API", pkg + "未安装.");
            }
            return installed;
        } else {
            return false;
        }
    }
}
