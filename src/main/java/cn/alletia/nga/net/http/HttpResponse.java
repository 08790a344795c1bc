package cn.alletia.nga.net.http;

import java.io.Closeable;
import java.io.IOException;

/**
 * A finished HTTP exchange: status code and body text.
 */
public class HttpResponse implements Closeable {
    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    /**
     * Same value as getCode.
     */
    public int getStatusCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    /**
     * Nothing to release: the connection is closed before this object exists.
     */
    @Override
    public void close() throws IOException {
    }
}
