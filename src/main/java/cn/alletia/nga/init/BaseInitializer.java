package cn.alletia.nga.init;

import android.app.Application;

/**
 * One step of the SDK init chain. A step that throws fails the chain instead of leaving it
 * waiting.
 */
public abstract class BaseInitializer {

    /**
     * Final, so every step runs inside this catch. Errors as well as exceptions fail the chain. On
     * the non-throwing path the step must still call the listener itself.
     */
    public final void start(Application application, InitListener listener) {
        try {
            init(application, listener);
        } catch (Throwable e) {
            listener.onFail(String.valueOf(e.getMessage()));
        }
    }

    protected abstract void init(Application application, InitListener listener);
}
