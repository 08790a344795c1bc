/*
 * Serves a file: or content: URL to a WebView from local storage as a WebResourceResponse, or
 * returns null. The stream is opened first, then the MIME type is worked out, and the open stream
 * is handed to the response.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import cn.brivovia.library.log.core.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class LocalResourceLoader {

    private static final Logger logger = Logger.getLogger(LocalResourceLoader.class.getName());

    @SuppressLint("NewApi")
    public static WebResourceResponse openLocalResource(Context context, String url) {
        WebResourceResponse response = null;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);

            InputStream stream = null;
            // file: URLs are read straight from their path; a missing file is logged and leaves
            // the stream null.
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                String path = uri.getPath();
                if (path != null) {
                    try {
                        File file = new File(path);
                        stream = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        logger.warnException(e);
                    }

                }
            }

            // Any other scheme, such as http, opens no stream and the method returns null.
            if (stream == null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                try {
                    stream = context.getContentResolver().openInputStream(uri);
                } catch (Exception e) {
                    logger.warnException(e);
                }

            }

            if (stream != null) {
                String mime = null;
                if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                    final String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                }

                if (mime == null) {
                    mime = context.getContentResolver().getType(uri);
                }

                if (mime == null) {
                    mime = "image/*";
                }

                response = new WebResourceResponse(mime, "utf-8", stream);
            }
        }
        return response;
    }
}
