package cn.alletia.nga.message;

import android.os.Message;

import cn.alletia.nga.config.AdShowConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Delivers the SDK's messages (init result, video screen events) to the listeners registered for
 * their code (Message.what).
 */
public final class ListenerRegistry {

    private static final ListenerRegistry INSTANCE = new ListenerRegistry();
    /**
     * A linked map, so listeners hear messages in registration order. Registering a listener again
     * replaces its filter and keeps its place.
     */
    private final Map<MessageListener, AdShowConfig> listeners = new LinkedHashMap<>();

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(MessageListener listener, AdShowConfig config) {
        listeners.put(listener, config);
    }

    public synchronized void unregister(MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Delivered on the caller's thread.
     */
    public void dispatch(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        dispatch(msg);
    }

    public void dispatch(Message msg) {
        Map<MessageListener, AdShowConfig> copy;
        // Copied under the lock and delivered outside it, so a listener may unregister itself or
        // others during delivery. Those removed still get this message.
        synchronized (this) {
            copy = new LinkedHashMap<>(listeners);
        }
        for (Map.Entry<MessageListener, AdShowConfig> e : copy.entrySet()) {
            // A null filter means every code.
            if (e.getValue() == null || e.getValue().contains(msg.what)) {
                e.getKey().onMessage(msg);
            }
        }
    }
}
