/*
 * Forwards bus messages to its VideoAdLoader. Only messages whose arg1 equals the loader's
 * handlerId and whose obj is null or an AdResult are passed on.
 */
package cn.alletia.nga.plugin.tit.video;

import android.os.Message;

import cn.alletia.nga.message.MessageListener;
import cn.alletia.nga.plugin.ad.AdResult;

final class AdMessageHandler implements MessageListener {
    private VideoAdLoader owner;
    AdMessageHandler(VideoAdLoader owner) {
        this.owner = owner;
    }
    @Override
    public final void onMessage(Message msg) {
        if(msg.arg1 == owner.handlerId && (msg.obj == null || msg.obj instanceof AdResult)) owner.dispatchAdEvent((AdResult) msg.obj);
    }
}
