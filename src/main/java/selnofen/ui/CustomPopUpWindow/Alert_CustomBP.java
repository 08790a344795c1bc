/*
 * Shows a centered, dimmed popup whose alert card is sized from the screen and a fixed background
 * aspect ratio, then hands layout to subclasses through two hooks. onCreateContentView finds the
 * views and calls resetContentViewSize. That method sizes the card and title, offsets the close
 * button and stores alertHeight. It then calls afterLayoutAlertContent, and then
 * afterLayoutWithScaleFactor with the card height over a 379dp design height, so subclasses fill
 * subContentV before it is scaled. When isAdaptToKeyboard is true, a keyboard listener moves
 * fatherView up in portrait and is released on dismiss, and button clicks go through
 * bindingClickWithView to the item-click listener.
 */
package selnofen.ui.CustomPopUpWindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dbttools.selnofen.R;

import selnofen.DBTLogControl;
import selnofen.tools.KeyboardUtilsTemp;

public class Alert_CustomBP extends CustomBPWindow {
    /**
     * Outer container whose bottom margin moves for the keyboard; its parent must be a
     * FrameLayout, since the keyboard handlers cast its params to FrameLayout.LayoutParams.
     */
    protected RelativeLayout fatherView;
    /**
     * The card view sized in resetContentViewSize; its parent must be a RelativeLayout for the
     * params cast there.
     */
    protected RelativeLayout contentView;
    protected ImageView closeBtn;
    protected TextView titleV;
    /**
     * Empty container that subclasses fill with their own body in afterLayoutAlertContent.
     */
    protected FrameLayout subContentV;

    // Alert页面在竖直窗口的最大宽高(没收键盘情况)
    static final int MAX_WIDTH_HEIGHT_DP = 400;//400dp
    // 缩放比例 如果 实际值/设计值=scaleFactor  画面里的尺寸乘以scaleFactor值
    @SuppressWarnings("WeakerAccess")
    private double scaleFactor;
    /**
     * Card height in pixels, set in resetContentViewSize; it stays 0 if no activity was available,
     * and the keyboard offset reads it.
     */
    int alertHeight;

    private KeyboardUtilsTemp keyboardUtils;
    private static final int KEYBOARD_SHOW_VERTICAL_OFFSET = 200;


    static final float ALERT_RATIO = 1.0478f;//alert背景图的高宽比

    static final float ALERT_TITLE_RATIO = 0.1630f; // title对全局高度的比例

    public Alert_CustomBP(Context context, ItemClickListener xClick) {
        super(context, xClick);
        setPopupGravity(Gravity.CENTER);

        // Called from the constructor, so an override runs before the subclass's own fields and
        // constructor body are set and should return a fixed answer.
        if (isAdaptToKeyboard()) {
            DBTLogControl.i("DBT-CertificationManager", "开启键盘监听");
            keyboardUtils = new KeyboardUtilsTemp(this.getContext());
            keyboardUtils.setOnKeyboardChangeListener(new KeyboardUtilsTemp.KeyboardChangeListener() {
                @Override
                public void onKeyboardShow(final int keyboardHeight) {
                    DBTLogControl.i("DBT-CertificationManager", "键盘弹出来了 高度=" + keyboardHeight);
                    Alert_CustomBP.this.resetKeyboardShowContentView(keyboardHeight);
                }

                @Override
                public void onKeyboardHide(boolean isFinish) {
                    // Only a finished hide resets the margin; other hide events leave the raised
                    // position in place.
                    if (isFinish) {
                        DBTLogControl.i("DBT-CertificationManager", "键盘关闭了");
                        Alert_CustomBP.this.resetKeyboardHiddenContentView();
                    }
                }
            });
        }
    }

    /**
     * 处理键盘显示需要的内容
     *
     * @param keyboardHeight 键盘的高度
     */
    private void resetKeyboardShowContentView(int keyboardHeight) {
        // Landscape is left unchanged. Example: screen 2000 px, alertHeight 974, keyboard 800
        // gives leftHeight 1026 and a margin of (800 - 513) * 2 = 574. A keyboard shorter than
        // half the free space gives a negative margin.
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fatherView.getLayoutParams();
            int screenHeight = CustomBPUtils.getDeviceScreenSize(getContext()).y;
            // 剩余高度= 全屏高度-弹框高度
            int leftHeight = screenHeight - this.alertHeight;
            // (键盘高度-剩余高度的一半)*2
            layoutParams.bottomMargin = (keyboardHeight - leftHeight / 2) * 2;

            // TransitionManager exists from API 19 on, and beginDelayedTransition must come before
            // setLayoutParams so the margin change animates over 200 ms; older devices jump
            // straight to the new margin.
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                AutoTransition autoTransition = new AutoTransition();
                autoTransition.setDuration(200L);
                TransitionManager.beginDelayedTransition(fatherView, autoTransition);
            }
            fatherView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 处理键盘隐藏需要的内容
     */
    private void resetKeyboardHiddenContentView() {
        // Returns the margin to 0 with the same 200 ms transition, again only in portrait.
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fatherView.getLayoutParams();
            layoutParams.bottomMargin = 0;

            if (android.os.Build.VERSION.SDK_INT >= 19) {
                AutoTransition autoTransition = new AutoTransition();
                autoTransition.setDuration(200L);
                TransitionManager.beginDelayedTransition(fatherView, autoTransition);
            }
            fatherView.setLayoutParams(layoutParams);
        }
    }

    /**
     * The casts require alertBackgroud and fatherView to be RelativeLayouts in the inflated
     * layout; sizing runs right after the views are found, so both hooks can use them.
     */
    @Override
    public View onCreateContentView() {
        View contentView = super.onCreateContentView();
        this.contentView = (RelativeLayout) contentView.findViewById(R.id.alertBackgroud);
        this.fatherView = (RelativeLayout) contentView.findViewById(R.id.fatherView);
        titleV = contentView.findViewById(R.id.title);
        subContentV = contentView.findViewById(R.id.subContentV);
        closeBtn = contentView.findViewById(R.id.closeBtn);
        resetContentViewSize();
        return contentView;
    }

    /**
     * 设定内容布局的尺寸
     */
    private void resetContentViewSize() {
        Activity activity = getContext();//得到activity

        // With no activity nothing is sized and neither hook runs, so views a subclass would find
        // in afterLayoutAlertContent stay null and alertHeight stays 0.
        if (activity == null) {
            return;
        }
        // At density 3, 400dp is 1200 px.
        final int maxSize = dip2px(activity, MAX_WIDTH_HEIGHT_DP);//宽或高的最大值
        RelativeLayout.LayoutParams contentlp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();// 布局内容的容器布局
        RelativeLayout.LayoutParams titlelp = (RelativeLayout.LayoutParams) titleV.getLayoutParams();//title容器布局
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {//如果是竖屏的模式
            // Portrait fits the width, landscape the height, each leaving 50dp and capped at
            // maxSize, and the other side comes from ALERT_RATIO rounded by +0.5. Portrait
            // example: width 1080 px at density 3 gives 1080 - 150 = 930, under 1200, so the width
            // is 930 and the height is (int)(930 * 1.0478 + 0.5) = 974.
            int portraitWidth = getScreenWidth(activity) - dip2px(activity, 50);

            // 竖屏模式（按屏幕宽为主）
            contentlp.width = portraitWidth >= maxSize ? maxSize : portraitWidth;
            //宽度乘以背景图的高宽比就等于高度了；
            contentlp.height = (int) (contentlp.width * ALERT_RATIO + 0.5);
        } else {
            // Landscape example: height 1080 px at density 3 gives a height of 930 and a width of
            // (int)(930 / 1.0478 + 0.5) = 888.
            int landscapeHeight = getScreenHeight(activity) - dip2px(activity, 50);
            // 横屏模式（按屏幕高度为主）
            contentlp.height = landscapeHeight >= maxSize ? maxSize : landscapeHeight;
            // 高度除以背景图的高宽比得出宽度
            contentlp.width = (int) (contentlp.height / ALERT_RATIO + 0.5);
        }
        // 重新计算title里标题的大小
        titlelp.height = (int) (contentlp.height * ALERT_TITLE_RATIO);
        // Title height truncates: a 974 px card gives (int)(974 * 0.1630) = 158.
        titleV.setLayoutParams(titlelp);
        contentView.setLayoutParams(contentlp);

        // Both margins use the button's own height, so its layout height must be an exact pixel
        // size, not a negative wrap or match constant. Example: button 90 px and title 158 px give
        // -90 - (158 - 90) / 2 = -124 for both the bottom and the left margin.
        RelativeLayout.LayoutParams btnLp = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();

        // 重新计算closeBtn的位置
        btnLp.bottomMargin = -btnLp.height - (titlelp.height - btnLp.height) / 2;
        btnLp.leftMargin = -btnLp.height - (titlelp.height - btnLp.height) / 2;
        closeBtn.setLayoutParams(btnLp);


        // Stored before the hooks so the keyboard handlers and any subclass see the final height.
        alertHeight = contentlp.height;
        // Runs before scaling, so views a subclass inflates here exist when
        // afterLayoutWithScaleFactor resizes them.
        afterLayoutAlertContent(contentlp.width, contentlp.height);
        this.setScaleFactor(alertHeight);
    }

    /**
     * Default off; when true the constructor installs the keyboard listener.
     */
    protected boolean isAdaptToKeyboard() {
        return false;
    }

    /**
     * Empty hook that receives the final card size in pixels.
     */
    protected void afterLayoutAlertContent(int contentViewWidth, int contentViewHeight) {

    }

    /**
     * Multiplies the current pixel size, so every call compounds; it runs once per
     * resetContentViewSize.
     */
    protected void afterLayoutWithScaleFactor(float scaleF) {
        titleV.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleV.getTextSize() * scaleF);
    }

    /**
     * Fade-in over 200 ms that speeds up as it goes.
     */
    @Override
    protected Animation onCreateShowAnimation() {
        AlphaAnimation centerStart = new AlphaAnimation(0.0f, 1.0f);
        centerStart.setDuration(200L);
        centerStart.setInterpolator(new AccelerateInterpolator());
        return centerStart;
    }

    /**
     * No dismiss animation is supplied.
     */
    @Override
    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /**
     * Pixel size over density, rounded by +0.5; 1080 px at density 3 gives 360dp.
     */
    protected int getScreenDPWidth(Context activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return (int) (dm.widthPixels / dm.density + 0.5f);
    }

    protected int getScreenDPHeight(Context activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return (int) (dm.heightPixels / dm.density + 0.5f);
    }

    protected int getScreenWidth(Context activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight_static(Context activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getScreenWidth_static(Context activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
    protected int getScreenHeight(Context activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Rounds half up for positive input: 50dp at density 2.75 is 137.5 + 0.5, giving 138 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse rounding: 974 px at density 3 is 324.67 + 0.5, giving 325dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    protected void configuration() {
        super.configuration();
        setBackgroundColor(Color.argb(204, 0, 0, 0)); // 80%不透明度的黑色遮罩
        // Outside-tap and back-key dismissal both follow isAllowBackPress. Input-method adjustment
        // is turned off, so any response to the keyboard comes from the listener set up in the
        // constructor.
        if (isAllowBackPress()) {
            setOutSideDismiss(true);
            setBackPressEnable(true);
        } else {
            setOutSideDismiss(false);
            setBackPressEnable(false);
        }
        setAdjustInputMethod(false);
    }

    @Override
    protected int getMainLayoutId() {
        return R.layout.certification_alert_center;
    }

    /**
     * Default false; Alert_Sub1_CustomBP also shows a close button when a subclass returns true.
     */
    protected boolean isAllowBackPress() {
        return false;
    }

    /**
     * Default declines every op code by returning false.
     */
    public boolean doExtraThing(int opCode, Object extraArgument) {
        return false;
    }

    /**
     * whichBtn tells the listener which button was hit (Alert_Sub1_CustomBP passes 1 and 2). Only
     * a true result notifies viewDismiss and closes the popup; otherwise it stays open.
     */
    void bindingClickWithView(View view, int whichBtn) {
        if (mItemClick.itemClick(view.getId(), whichBtn)) {
            mItemClick.viewDismiss();
            this.dismiss();
        }
    }

    /**
     * The listener is dropped after the window is dismissed and the field is nulled, so a repeated
     * dismiss skips this block, and the listener is not set up again.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (keyboardUtils != null) {
            DBTLogControl.i("CertificationManager", "移除键盘监听");
            keyboardUtils.clearListener();
            keyboardUtils = null;
        }
    }

    /**
     * px2dip returns an int, so the dp height is rounded before dividing: 974 px at density 3
     * gives 325dp and a factor of 325 / 379, about 0.858.
     */
    private void setScaleFactor(int alertHeightPx) {
        // 设计高度为379dp
        scaleFactor = px2dip(this.getContext(), alertHeightPx) * 1.0 / 379.0;
        this.afterLayoutWithScaleFactor((float) scaleFactor);
    }
}
