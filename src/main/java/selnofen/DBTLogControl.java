package selnofen;

import com.weltaria.common.UserApp;

/**
 * Log switch of the certification popups: logs only in debug versions, as UserApp.LogD does.
 */
public class DBTLogControl {

    /**
     * Tag and message are passed on unchanged, with no filtering of their own here.
     */
    public static void i(String tag, String msg) {
        UserApp.LogD(tag, msg);
    }
}
