/* Stand-in for the UC Apollo video player library (not served anywhere): called members only,
 * a view that "plays" without decoding: start() makes it prepared at once (render start info
 * 3), the position runs with the clock, and after the duration (DEFAULT_DURATION_MS) it completes.
 * An empty path is an error (what 1). */
package com.uc.apollo.widget;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.uc.apollo.media.MediaPlayer;

public class VideoView extends View {

    public static final int DEFAULT_DURATION_MS = 15000;

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    private final MediaPlayer player = new MediaPlayer();
    private MediaPlayer.OnCompletionListener onCompletion;
    private MediaPlayer.OnPreparedListener onPrepared;
    private MediaPlayer.OnErrorListener onError;
    private OnInfoListener onInfo;
    private String path;
    private long startedAt = -1;
    private int stoppedAt;

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            stoppedAt = DEFAULT_DURATION_MS;
            startedAt = -1;
            if (onCompletion != null) {
                onCompletion.onCompletion(player);
            }
        }
    };

    public VideoView(Context context) {
        super(context);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) { onCompletion = l; }
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) { onPrepared = l; }
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) { onError = l; }
    public void setOnInfoListener(OnInfoListener l) { onInfo = l; }

    public void setVideoPath(String path) {
        this.path = path;
    }

    public void start() {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(path)) {
                    if (onError != null) {
                        onError.onError(player, 1, 0);
                    }
                    return;
                }
                startedAt = SystemClock.uptimeMillis() - stoppedAt;
                if (onPrepared != null) {
                    onPrepared.onPrepared(player, DEFAULT_DURATION_MS, 0, 0);
                }
                if (onInfo != null) {
                    onInfo.onInfo(player, 3, 0);
                }
                postDelayed(complete, DEFAULT_DURATION_MS - stoppedAt);
            }
        });
    }

    public int getDuration() {
        return DEFAULT_DURATION_MS;
    }

    public int getCurrentPosition() {
        if (startedAt < 0) {
            return stoppedAt;
        }
        return (int) Math.min(DEFAULT_DURATION_MS, SystemClock.uptimeMillis() - startedAt);
    }

    public boolean isPlaying() {
        return startedAt >= 0;
    }

    public void stopPlayback() {
        removeCallbacks(complete);
        stoppedAt = getCurrentPosition();
        startedAt = -1;
    }

    public void destroy() {
        stopPlayback();
        path = null;
    }
}
