/* Stand-in for the UC Apollo video player library (not served anywhere): called members only,
 * holds the audio focus switches. */
package com.uc.apollo.media.base;

public final class Config {
    static boolean useDefaultAudioFocusListener;
    static boolean pauseOnLossTransient;
    static boolean continueOnGain;

    public static void setShouldUseDefaultAudioFocusChangeListener(boolean v) { useDefaultAudioFocusListener = v; }
    public static void setShouldPausePlayWhenAudioFocusLossTransient(boolean v) { pauseOnLossTransient = v; }
    public static void setShouldContinuePlayWhenAudioFocusGainAfterLossTransient(boolean v) { continueOnGain = v; }
}
