package selnofen.ui.CustomPopUpWindow;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen helpers of the certification popups.
 */
public class CustomBPUtils {

    /**
     * Full size of the display in pixels, system bars included.
     */
    public static Point getDeviceScreenSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealSize includes the system bars, unlike getSize.
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }
}
