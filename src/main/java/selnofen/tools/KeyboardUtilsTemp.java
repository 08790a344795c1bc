package selnofen.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's visible frame and reports the soft keyboard showing and hiding.
 */
public class KeyboardUtilsTemp {

    public interface KeyboardChangeListener {
        void onKeyboardShow(int keyboardHeight);

        void onKeyboardHide(boolean isFinish);
    }

    private View decorView;
    private KeyboardChangeListener listener;
    private int lastKeyboardHeight;

    /**
     * Runs on every layout pass. The lastKeyboardHeight check below turns that into one call per
     * change.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (listener == null) return;
            Rect frame = new Rect();
            decorView.getWindowVisibleDisplayFrame(frame);
            int rootHeight = decorView.getRootView().getHeight();
            // Part of the root view below the visible frame. For example, a root of 2400 with a
            // bottom of 1500 gives 900.
            int keyboardHeight = rootHeight - frame.bottom;
            // Less than a quarter of the screen is a system bar, not a keyboard.
            if (keyboardHeight < rootHeight / 4) keyboardHeight = 0;
            // Repeated layout passes at the same height are skipped, so each show or hide is
            // reported once. Starting at 0, no hide comes before a first show.
            if (keyboardHeight == lastKeyboardHeight) return;
            lastKeyboardHeight = keyboardHeight;
            if (keyboardHeight > 0) listener.onKeyboardShow(keyboardHeight);
            else listener.onKeyboardHide(true);
        }
    };

    /**
     * With a null activity decorView stays null, nothing is watched, and clearListener only drops
     * the listener.
     */
    public KeyboardUtilsTemp(Activity activity) {
        if (activity != null) {
            decorView = activity.getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public void setOnKeyboardChangeListener(KeyboardChangeListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        // Without this removal the decor view's observer keeps holding and calling this object.
        if (decorView != null) decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        listener = null;
    }
}
