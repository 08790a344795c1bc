/*
 * Runs the parent layout, then hides nameEdit and sets a 40dp top margin on identificationEdit and
 * btnFather.
 */
package selnofen.ui.CustomPopUpWindow;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 隐藏名字输入框的认证页面
 */
public class Alert_Sub22_CustomBP extends Alert_Sub2_CustomBP {
    public Alert_Sub22_CustomBP(Context context, ItemClickListener xClick, EditTextChangeListener xEditListener) {
        super(context, xClick, xEditListener);
        this.nameText = "PlaceHolder";//名字输入框被隐藏，用占位值代替
    }

    @Override
    protected void afterLayoutAlertContent(int contentViewWidth, int contentViewHeight) {
        super.afterLayoutAlertContent(contentViewWidth, contentViewHeight);
        nameEdit.setVisibility(View.GONE);
        // This calls the private method below, not the base class's private one of the same name,
        // which is not visible here; it must follow super so the edit views exist.
        this.resetContentViewSize();
    }

    // 隐藏名字输入框后调整身份证输入框和下一步按钮所在行的上边距
    private void resetContentViewSize() {
        RelativeLayout.LayoutParams identificationLp = (RelativeLayout.LayoutParams) identificationEdit.getLayoutParams();
        RelativeLayout.LayoutParams nextButtonLp = (RelativeLayout.LayoutParams) btnFather.getLayoutParams();
        // At density 3, 40dp is 120 px, and both parents must be RelativeLayouts for these casts.
        identificationLp.topMargin = Alert_CustomBP.dip2px(this.getContext(), 40);
        nextButtonLp.topMargin = Alert_CustomBP.dip2px(this.getContext(), 40);
        identificationEdit.setLayoutParams(identificationLp);
        btnFather.setLayoutParams(nextButtonLp);
    }
}
