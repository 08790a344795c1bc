package cn.alletia.nga.message;

import android.os.Message;

/**
 * Called on the dispatching thread for each code its filter admits.
 */
public interface MessageListener {
    void onMessage(Message msg);
}
