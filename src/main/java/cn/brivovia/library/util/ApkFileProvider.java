package cn.brivovia.library.util;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Hands an APK from the apk folders (FileUtil.getApkDir, FileUtil.getInternalApkDir) to the system
 * installer as a content:// URI, which the install intent grants it to read; Android 7 and later
 * refuse file:// URIs in intents. Files outside those folders are not opened.
 */
public class ApkFileProvider extends ContentProvider {

    public static Uri getUri(Context context, File apk) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(context.getPackageName() + ".apkfiles").path(apk.getAbsolutePath()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File apk = new File(uri.getPath());
        try {
            String dir = apk.getCanonicalFile().getParent();
            if (dir.equals(FileUtil.getApkDir(getContext()).getCanonicalPath())
                    || dir.equals(FileUtil.getInternalApkDir(getContext()).getCanonicalPath())) {
                return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
            }
        } catch (IOException e) {
            // not a path that can be resolved: refused below
        }
        throw new FileNotFoundException(uri.getPath());
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
