/*
 * Stores image zips and extracts their pictures under the local directory from FileUtils, keeping
 * a working set and a backup set side by side. unPackZipFile first saves a stream as <name>.zip in
 * the save or backup zip folder from getZipPatch. decompressionZip then pulls only .png and .jpg
 * entries into the matching document folder from getDocumentPath. getImageFromFilePath reads a
 * picture back as a Bitmap, and CopyFilePath replaces the working document tree with the backup
 * one by deleting it through deleteFile and refilling it through copyFolder.
 */
package com.weltaria.api.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.weltaria.api.utils.FileUtils;
import com.weltaria.api.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ComZipFile {

    private static String TAG = "ComZipUtil";


    /**
     * Folder names under the local directory: zips and extracted images for the working set, and
     * the same pair for the backup set.
     */
    private static String API_SAVA_ZIP = "api_save_zip";
    private static String API_SAVA_DOCUMENT = "api_save_document";

    private static String API_BACKUP_ZIP = "api_backup_zip";
    private static String API_BACKUP_DOCUMENT = "api_backup_document";

    //根据zip放到zip根目录，图片解压到相应模块
    public static boolean unPackZipFile(String zipFile, boolean backup, InputStream is) {
        boolean ok = false;
        try {
            // Example: local dir /data/x, zipFile ban_en and backup false give
            // /data/x/api_save_zip/ban_en.zip, with images extracted into
            // /data/x/api_save_document/ban_en.
            String zipPatch = getZipPatch(backup);
            // With no local directory, nothing is written and false is returned.
            if (TextUtils.isEmpty(zipPatch)) {
                return ok;
            }
            File file = new File(zipPatch);
            if (!file.exists()) {
                file.mkdirs();
            }
            File zipPatchFile = new File(zipPatch + zipFile + ComAssetsFile._ZIP);
            // createNewFile leaves an existing zip in place; the FileOutputStream in
            // writeStreamToFile then truncates and overwrites it.
            zipPatchFile.createNewFile();
            writeStreamToFile(is, zipPatchFile);//先将zip文件保存到zip目录下

            String path = getDocumentPath(zipFile, backup); //根据zip名获取保存解压图片的路径，每个模块一个路径
            File zipFolderFile = new File(path);
            if (!zipFolderFile.exists()) {
                zipFolderFile.mkdirs();
            }
            decompressionZip(zipPatch + zipFile + ComAssetsFile._ZIP, path); //解压zip
            // true means the zip was saved and read through, even if it held no images; only an
            // IOException yields false.
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.LogD(TAG, "zipPath e: " + e.getMessage());
        }
        return ok;
    }

    //写入文件
    public static void writeStreamToFile(InputStream input, File file)
            throws IOException {
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(input);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            byte data[] = new byte[5120];
            int byteCount = 0;
            while ((byteCount = bis.read(data)) != -1) {
                bos.write(data, 0, byteCount);
            }
            bos.flush();
        } finally {
            // Closing bis also closes the caller's stream, so the input cannot be reused after
            // this call, whether copying succeeded or failed.
            if (bis != null) {
                bis.close();
            }
            if (bos != null) {
                bos.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    //解压出图片
    public static void decompressionZip(String path, String unzipDir)
            throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(
                path));
        ZipEntry zipEntry = null;
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            String name = zipEntry.getName();
            if (zipEntry.isDirectory()) {
            } else {
                // Entry paths are flattened to their last segment, so a/x.png and b/x.png both
                // write unzipDir/x.png, and the later entry wins.
                String[] split = name.split("/");
                if (split == null || split.length < 1) {
                    continue;
                }
                String tempName = split[split.length - 1];
                // The suffix match is case-sensitive, so entries such as x.PNG or x.jpeg are
                // skipped.
                if (tempName.endsWith(".png") || tempName.endsWith(".jpg")) {
                    File file = new File(unzipDir + File.separator + tempName);
                    file.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(
                            file);
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    // read returns -1 at the end of the current entry, not the archive, so this
                    // copies one image; getNextEntry then moves on.
                    while ((len = zipInputStream.read(bytes)) != -1) {
                        fileOutputStream.write(bytes, 0, len);
                    }
                    fileOutputStream.close();
                }
            }
        }
        zipInputStream.close();
    }

    //写入二进制文件
    public static void writeBytes(byte[] b, String filePath, String fileName)
            throws IOException {
        // filePath and fileName are joined without a separator, so filePath must end with one;
        // mkdir creates only the last folder level, so its parent must already exist.
        File dirFiles = new File(filePath);
        if (!dirFiles.exists()) {
            dirFiles.mkdir();
        }
        File file = new File(filePath + fileName);
        file.createNewFile();
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(b);
        } finally {
            if (bos != null) {
                bos.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }


    //zip包所在路径
    public static String getZipPatch(boolean backup) {
        String locatDirPath = FileUtils.getLocatDirPath();
        if (TextUtils.isEmpty(locatDirPath)) {
            return null;
        }
        String zipFolder = API_SAVA_ZIP;
        if (backup) {
            zipFolder = API_BACKUP_ZIP;
        }
        // Both branches yield a path ending in the separator, so callers append a file name
        // directly.
        if (locatDirPath.endsWith(File.separator)) {
            return locatDirPath + zipFolder + File.separator;
        } else {
            return locatDirPath + File.separator + zipFolder
                    + File.separator;
        }
    }

    //zip文件解压出文件路径
    public static String getDocumentPath(String folderName, boolean backup) {
        // Unlike getZipPatch, there is no empty check here: a null local path throws
        // NullPointerException at endsWith. An empty folderName returns the parent folder with a
        // trailing separator, e.g. .../api_backup_document/.
        String locatDirPath = FileUtils.getLocatDirPath();
        String documentFolder = API_SAVA_DOCUMENT;
        if (backup) {
            documentFolder = API_BACKUP_DOCUMENT;
        }
        if (locatDirPath.endsWith(File.separator)) {
            return locatDirPath + documentFolder + File.separator + folderName;
        } else {
            return locatDirPath + File.separator + documentFolder
                    + File.separator + folderName;
        }
    }

    public static Bitmap getImageFromFilePath(String fileName, String locationDir) {
        String dir = locationDir + File.separator + fileName;
        File imgFile = new File(dir);
        Bitmap bitmap;
        // 判断是否已经存在
        if (!imgFile.exists()) {
            Logger.LogD("getImageFromFilePath", "exists fail : ");
            bitmap = null;
        } else {
            // decodeFile returns null when the file exists but cannot be decoded, so callers must
            // handle null in both cases.
            bitmap = BitmapFactory.decodeFile(dir);
        }

        return bitmap;

    }

    //将备份目录数据拷贝到可用目录
    public static boolean CopyFilePath(String copyPath, String referPath) {

        Logger.LogD("CopyFilePath", " backupPath : " + copyPath);
        Logger.LogD("CopyFilePath", " path : " + referPath);
        //先删除旧目录下所有文件
        File referFile = new File(referPath);
        // Because deletion comes before copying, a failed copy leaves the working folder empty or
        // half filled rather than as it was.
        deleteFile(referFile);

        return copyFolder(copyPath, referPath);
    }

    public static void deleteFile(File referFile) {

        if (referFile.isDirectory()) {
            File[] childFiles = referFile.listFiles();
            // An empty directory returns here before its own delete, so it stays on disk; a
            // directory with children is removed after them.
            if (childFiles == null || childFiles.length < 1) {
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                deleteFile(childFiles[i]);
            }

            referFile.delete();
        } else {
            if (referFile.exists()) {

                referFile.delete();
            }
        }
    }

    public static boolean copyFolder(String oldPath, String newPath) {
        try {
            File newFile = new File(newPath);
            if (!newFile.exists()) {
                if (!newFile.mkdirs()) {
                    Logger.LogD("--Method--", "copyFolder: cannot create directory.");
                    return false;
                }
            }
            File oldFile = new File(oldPath);
            // list() returns null when oldPath is missing or not a directory; the loop then throws
            // NullPointerException, which is caught below and gives a false result.
            String[] files = oldFile.list();
            File temp;
            for (String file : files) {
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file);
                } else {
                    temp = new File(oldPath + File.separator + file);
                }
                if (temp.isDirectory()) {
                    // The nested copy's result is ignored, so a failure inside a subfolder does
                    // not make this call return false.
                    copyFolder(oldPath + "/" + file, newPath + "/" + file);
                } else if (!temp.exists()) {
                    Logger.LogD("--Method--", "copyFolder:  oldFile not exist.");
                    return false;
                } else if (!temp.isFile()) {
                    Logger.LogD("--Method--", "copyFolder:  oldFile not file.");
                    return false;
                } else if (!temp.canRead()) {
                    Logger.LogD("--Method--", "copyFolder:  oldFile cannot read.");
                    return false;
                } else {
                    FileInputStream fileInputStream = new FileInputStream(temp);
                    FileOutputStream fileOutputStream = new FileOutputStream(newPath + "/" +
                            temp.getName());
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = fileInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, byteCount);
                    }
                    fileInputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
