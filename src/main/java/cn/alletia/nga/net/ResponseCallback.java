package cn.alletia.nga.net;

import cn.alletia.nga.net.http.HttpResponse;

/**
 * send calls exactly one of these per request, on the executor's thread.
 */
public interface ResponseCallback {
    void onResponse(HttpResponse response);

    void onFailure(Exception e);
}
