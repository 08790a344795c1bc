/* Stand-in for the UC Apollo video player library (not served anywhere): called members only,
 * the player handle its callbacks carry, and their listener types. */
package com.uc.apollo.media;

public class MediaPlayer {

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp, int duration, int width, int height);
    }
}
