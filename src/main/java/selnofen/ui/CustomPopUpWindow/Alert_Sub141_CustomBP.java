/*
 * Alert_Sub14_CustomBP with the same custom texts, which can also be dismissed by the back key, an
 * outside tap or a visible close button.
 */
package selnofen.ui.CustomPopUpWindow;

import android.content.Context;

public class Alert_Sub141_CustomBP extends Alert_Sub14_CustomBP {


    public Alert_Sub141_CustomBP(Context context, ItemClickListener xClick, String renzhengTips, String shiwanTips, String subShiWanTips, boolean isImportant) {
        super(context, xClick, renzhengTips, shiwanTips, subShiWanTips, isImportant);
    }

    @Override
    protected boolean isAllowBackPress() {
        return true;
    }

}
