/*
 * Provides the app's sandbox files for JSON config and bundled images, falling back to copies
 * packaged in assets. readFileContent and writeFileContent work on files directly under the local
 * directory from FileUtils. initZipFile unpacks bundled image zips through ComZipFile into its
 * non-backup folders. Two shared-preference keys tie these together: the saved root path and a
 * flag recording that the zips were unpacked. When readFileContent sees the local directory
 * change, it clears that flag, so the next initZipFile call unpacks again into the new location.
 */
package com.weltaria.api.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.weltaria.api.utils.FileUtils;
import com.weltaria.api.utils.Logger;
import com.weltaria.common.UserApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ComAssetsFile {

    private final static String TAG = "ComAssetsFile";

    /**
     * Preference keys for the last local directory seen by readFileContent and for the unpack flag
     * written by initZipFile, where any non-empty value means done.
     */
    private static final String KEY_ROOT_PATH = "key_root_path";
    private static final String KEY_ASSETS_ZIP = "key_assets_zip";

    private static String BANNER = "banner";
    private static String INSERT = "insert";
    private static String SPLASH = "splash";
    private static String FEED = "feed";

    private static void setRootPath(String rootPath) {
        UserApp.curApp().setSharePrefParamValue(KEY_ROOT_PATH, rootPath);
    }

    private static String getRootPath() {
        return UserApp.curApp().getSharePrefParamValue(KEY_ROOT_PATH, null);
    }

    //删除旧的数据源
    public static void deleteOldSource() {
        try {
            String locatDirPath = FileUtils.getLocatDirPath();
            File oldSourceFile = new File(locatDirPath);
            ComZipFile.deleteFile(oldSourceFile);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.LogD(TAG, "deleteOldSource e : " + e);
        }
    }

    public static String readFileContent(Context context, String jsonName)
            throws IOException {
        String locatDirPath = FileUtils.getLocatDirPath();
        String rootPath = getRootPath();
        if (!TextUtils.equals(locatDirPath, rootPath)) { //如果跟保存的目录不同了，重新写一遍文件和重拷一遍assets里数据
            // Clearing the flag to null makes the next initZipFile unpack the zips again; a null
            // saved root on first run also lands here, since TextUtils.equals accepts nulls and
            // treats null as unequal to a real path.
            setZipFileExists(null);
            setRootPath(locatDirPath);
        }

        StringBuffer strBuffer = new StringBuffer();
        File file = new File(locatDirPath + File.separator + jsonName);
        Logger.LogD(TAG, "readFileContent file: " + file);
        Logger.LogD(TAG, "readFileContent file.exists(): " + file.exists());
        // A missing file is seeded from the asset with the same name; copyAssets' result is
        // ignored, so if the asset is missing too, the FileInputStream below throws
        // FileNotFoundException.
        if (!file.exists()) {
            copyAssets(context, jsonName, file);
        }

        // Lines are joined without separators, so line breaks are dropped; this suits JSON but
        // changes multi-line text. The reader is closed once reading ends.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(file), "UTF-8"));
        try {
            String line = "";
            while ((line = reader.readLine()) != null) {
                strBuffer.append(line);
            }
        } finally {
            reader.close();
        }
        Logger.LogD(TAG, "readFileContent strBuffer: " + strBuffer);
        return strBuffer.toString();
    }

    /**
     * 拷贝assets的文件到沙盒
     */
    private static boolean copyAssets(Context context, String jsonName,
                                      File file) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream is = assetManager.open(jsonName);
            FileOutputStream fos = new FileOutputStream(file);
            // Copies in 1 KB chunks and returns false on any IOException, leaving whatever was
            // already written in the target file.
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            is.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Logger.LogD(TAG, "copyAssets e: " + e.getMessage());
            return false;
        }
        return true;
    }

    // _en _zh
    public static String _EN = "_en";
    public static String _ZH = "_zh";
    public static String _ZIP = ".zip";

    /**
     * Creates or truncates the named file under the local directory and writes the content as
     * UTF-8; returns true whenever it does not throw.
     */
    public static boolean writeFileContent(String fileName, String jsonContent)
            throws IOException {
        String locatDirPath = FileUtils.getLocatDirPath();
        File file = new File(locatDirPath + File.separator + fileName);
        Logger.LogD(TAG, "writeFileContent file.exists(): " + file.exists());
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(file);
        OutputStreamWriter osWriter = new OutputStreamWriter(fos, "UTF-8");
        osWriter.write(jsonContent);
        osWriter.flush();
        osWriter.close();
        fos.close();
        return true;
    }

    /**
     * Counts successful unpacks by loadLocalImg; it is static and nothing resets it, so it keeps
     * counting across initZipFile calls in the same process.
     */
    private static int loadZipCount = 0;

    public static void initZipFile(Context context) {
        String loadNum = UserApp.curApp().getSharePrefParamValue(KEY_ASSETS_ZIP, null);
        Logger.LogD(TAG, "initLocalImg loadNum : " + loadNum);
        // Any stored value skips the work, including "0": the count is saved even when no zip
        // unpacked, so a run with every asset missing still marks the job done.
        if (!TextUtils.isEmpty(loadNum)) {
            return;
        }
        // Each asset zip is unpacked under a short folder name, e.g. banner_en.zip into the ban_en
        // folder; there are eight calls, two languages for each of four modules.
        loadLocalImg(context, BANNER + _EN + _ZIP, "ban" + _EN);
        loadLocalImg(context, BANNER + _ZH + _ZIP, "ban" + _ZH);

        loadLocalImg(context, INSERT + _EN + _ZIP, "itst" + _EN);
        loadLocalImg(context, INSERT + _ZH + _ZIP, "itst" + _ZH);

        loadLocalImg(context, SPLASH + _EN + _ZIP, "splash" + _EN);
        loadLocalImg(context, SPLASH + _ZH + _ZIP, "splash" + _ZH);

        loadLocalImg(context, FEED + _EN + _ZIP, "feeds" + _EN);
        loadLocalImg(context, FEED + _ZH + _ZIP, "feeds" + _ZH);
        Logger.LogD(TAG, "initLocalImg loadZipCount : " + loadZipCount);

        ComAssetsFile.setZipFileExists(String.valueOf(loadZipCount));
    }

    public static void setZipFileExists(String loadNum) {
        UserApp.curApp().setSharePrefParamValue(KEY_ASSETS_ZIP, loadNum);
    }

    private static void loadLocalImg(Context context, String fileName, String zipName) {
        InputStream is = null;

        try {
            is = context.getAssets().open(fileName);
        } catch (IOException e) {
            Logger.LogD(TAG, "loadLocalImg error 1 : " + e.getMessage());
        }

        // Falls back to the other language: with banner_en.zip absent it opens banner_zh.zip, but
        // zipName is unchanged, so the images still land in ban_en. replaceAll treats the suffix
        // as a regex, and the suffix has no special characters.
        if (is == null) {
            if (fileName.contains(ComAssetsFile._EN)) {
                fileName = fileName.replaceAll(ComAssetsFile._EN, ComAssetsFile._ZH);
            } else if (fileName.contains(ComAssetsFile._ZH)) {
                fileName = fileName.replaceAll(ComAssetsFile._ZH, ComAssetsFile._EN);
            }
            try {
                is = context.getAssets().open(fileName);
            } catch (Exception e) {
                Logger.LogD(TAG, "loadLocalImg error 2 : " + e.getMessage());
            }
        }

        // If neither language exists, nothing is unpacked and the count stays unchanged.
        if (is == null) {
            return;
        }
        boolean ok = ComZipFile
                .unPackZipFile(zipName, false, is);
        if (ok) {
            loadZipCount++;
        }
    }

}
