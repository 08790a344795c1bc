/*
 * Authorization-only alert that hides the second button through useForAuthorized and sets the
 * first button's top margin from the card height.
 */
package selnofen.ui.CustomPopUpWindow;

import android.content.Context;
import android.widget.RelativeLayout;

public class Alert_Sub11_CustomBP extends Alert_Sub1_CustomBP {


    public Alert_Sub11_CustomBP(Context context, ItemClickListener xClick) {
        super(context, xClick);
    }

    @Override
    protected void afterLayoutAlertContent(int contentViewWidth, int contentViewHeight) {
        super.afterLayoutAlertContent(contentViewWidth, contentViewHeight);
        RelativeLayout.LayoutParams yanzhenlp = (RelativeLayout.LayoutParams) qvYanZheng.getLayoutParams();
        // Must follow the super call, which finds qvYanZheng. Example: a 974 px card at density 3
        // gives (int)(0.645 * 974) = 628, minus 150 for 50dp, halved to 239.
        yanzhenlp.topMargin = ((int) (0.645 * contentViewHeight) - Alert_CustomBP.dip2px(this.getContext(), 50)) / 2;
        qvYanZheng.setLayoutParams(yanzhenlp);
    }

    @Override
    protected boolean useForAuthorized() {
        return true;
    }
}
