/*
 * Stand-in for razerdp.basepopup.BasePopupWindow (BasePopup 2.x, served only as an AAR): the members
 * the certification popups call, on a plain PopupWindow laid over the activity.
 */
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    public static abstract class OnDismissListener implements PopupWindow.OnDismissListener {
    }

    private final Context context;
    private final FrameLayout mask;
    private final View contentView;
    private final PopupWindow popupWindow;
    private boolean outSideDismiss = true;
    private boolean backPressEnable = true;
    private boolean dismissing;

    public BasePopupWindow(Context context, int width, int height) {
        this.context = context;
        mask = new FrameLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (backPressEnable) dismiss();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outSideDismiss) dismiss();
            }
        });
        contentView = onCreateContentView();
        contentView.setClickable(true);
        mask.addView(contentView);
        popupWindow = new PopupWindow(mask, width, height, true) {
            @Override
            public void dismiss() {
                // The window's own back handling ends here; only BasePopupWindow.dismiss closes it.
                if (dismissing) super.dismiss();
                else if (backPressEnable) BasePopupWindow.this.dismiss();
            }
        };
    }

    public abstract View onCreateContentView();

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    public Activity getContext() {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public BasePopupWindow setOnDismissListener(OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
        return this;
    }

    public BasePopupWindow setPopupGravity(int gravity) {
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) ((FrameLayout.LayoutParams) lp).gravity = gravity;
        contentView.setLayoutParams(lp);
        return this;
    }

    public BasePopupWindow setBackgroundColor(int color) {
        mask.setBackgroundColor(color);
        return this;
    }

    public BasePopupWindow setOutSideDismiss(boolean outSideDismiss) {
        this.outSideDismiss = outSideDismiss;
        return this;
    }

    public BasePopupWindow setBackPressEnable(boolean backPressEnable) {
        this.backPressEnable = backPressEnable;
        return this;
    }

    public BasePopupWindow setAdjustInputMethod(boolean adjust) {
        popupWindow.setSoftInputMode(adjust ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return this;
    }

    protected Animation getTranslateVerticalAnimation(float start, float end, int durationMillis) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, start, Animation.RELATIVE_TO_PARENT, end);
        animation.setDuration(durationMillis);
        return animation;
    }

    public void showPopupWindow() {
        Activity activity = getContext();
        if (activity == null || popupWindow.isShowing()) return;
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        Animation animation = onCreateShowAnimation();
        if (animation != null) contentView.startAnimation(animation);
    }

    public void dismiss() {
        if (!popupWindow.isShowing() || dismissing) return;
        dismissing = true;
        Animation animation = onCreateDismissAnimation();
        Runnable close = new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
                dismissing = false;
            }
        };
        if (animation == null) {
            close.run();
        } else {
            contentView.startAnimation(animation);
            mask.postDelayed(close, animation.getDuration());
        }
    }
}
