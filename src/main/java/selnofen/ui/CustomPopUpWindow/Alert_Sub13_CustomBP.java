/*
 * Same as Alert_Sub11_CustomBP, except that the back key, an outside tap and a visible close
 * button dismiss it.
 */
package selnofen.ui.CustomPopUpWindow;

import android.content.Context;

// 只有一个认证按钮 并无实玩按钮
public class Alert_Sub13_CustomBP extends Alert_Sub11_CustomBP {

    public Alert_Sub13_CustomBP(Context context, ItemClickListener xClick) {
        super(context, xClick);
    }

    @Override
    protected boolean isAllowBackPress() {
        return true;
    }

}
