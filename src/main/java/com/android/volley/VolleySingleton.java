package com.android.volley;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

/**
 * 应用共用的Volley请求队列。
 * 设置了系统属性 app.server（如 http://127.0.0.1:8080）时，每个请求的协议、主机和端口换成它的。
 * 在主线程加入的请求在主线程回调；其他线程加入的（如统计线程里等待结果的请求）在队列自己的线程上回调，不依赖主线程Looper。
 */
public class VolleySingleton {
    public static final String SERVER_PROPERTY = "app.server";

    private static VolleySingleton mInstance;
    private RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return rewriteToServer(originalUrl);
            }
        });
        // Callbacks for requests added on the main thread are delivered here.
        final ResponseDelivery main = new ExecutorDelivery(new Handler(Looper.getMainLooper()));
        // All other callbacks are delivered here, one at a time and in order, on a thread that
        // needs no Looper.
        final ResponseDelivery own = new ExecutorDelivery(Executors.newSingleThreadExecutor());
        // The set is touched from the adding thread and from network threads, hence the locks.
        // Weak keys let a request that never gets a final answer drop out.
        final Set<Request<?>> fromMain = Collections.newSetFromMap(new WeakHashMap<Request<?>, Boolean>());
        // Four network dispatcher threads.
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(stack), 4, new ResponseDelivery() {
            private ResponseDelivery of(Request<?> r) {
                synchronized (fromMain) {
                    // A final response or error consumes the mark, so each request is routed by
                    // where it was added.
                    return fromMain.remove(r) ? main : own;
                }
            }
            @Override
            public void postResponse(Request<?> r, Response<?> response) {
                of(r).postResponse(r, response);
            }
            @Override
            public void postResponse(Request<?> r, Response<?> response, Runnable runnable) {
                // an intermediate (cached) response: the final one follows, so the request stays marked
                synchronized (fromMain) {
                    (fromMain.contains(r) ? main : own).postResponse(r, response, runnable);
                }
            }
            @Override
            public void postError(Request<?> r, VolleyError error) {
                of(r).postError(r, error);
            }
        }) {
            @Override
            public <T> Request<T> add(Request<T> request) {
                // Only the main thread marks requests; a request added from any other thread is
                // answered on the own thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    synchronized (fromMain) {
                        fromMain.add(request);
                    }
                }
                return super.add(request);
            }
        };
        // Started once here; requests added later are picked up by the running dispatchers.
        mRequestQueue.start();
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            // The application context keeps the singleton from holding an activity.
            mInstance = new VolleySingleton(context.getApplicationContext());
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * url 的协议、主机和端口换成 app.server 的（未设置时原样返回）
     */
    public static String rewriteToServer(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // With no property or an empty one, or a null url, the url comes back unchanged.
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        // Only trimmed for the rewrite; a url without "://" comes back untrimmed.
        String u = url.trim();
        int host = u.indexOf("://");
        if (host < 0) {
            return url;
        }
        int path = host + 3;
        // The host part ends at the first '/', '?' or '#', or at the end of the string.
        while (path < u.length() && "/?#".indexOf(u.charAt(path)) < 0) {
            path++;
        }
        return server + u.substring(path);
    }
}
