/*
 * Two-button alert whose button and tips texts can be replaced; a null string keeps the layout's
 * text, and isImportant turns the tips red.
 */
package selnofen.ui.CustomPopUpWindow;

import android.content.Context;
import android.graphics.Color;

public class Alert_Sub14_CustomBP extends Alert_Sub1_CustomBP {

    public Alert_Sub14_CustomBP(Context context, ItemClickListener xClick, String renzhengTips, String shiwanTips, String subShiWanTips, boolean isImportant) {
        super(context, xClick);
        // These views are set only in afterLayoutAlertContent, so these lines need the super
        // constructor to have built the content already.
        if (renzhengTips != null) {
            qvYanZheng.setText(renzhengTips);
        }
        if (shiwanTips != null) {
            qvshiwan.setText(shiwanTips);
        }
        if (subShiWanTips != null) {
            qvshiwanTips.setText(subShiWanTips);
        }
        if (isImportant) {
            qvshiwanTips.setTextColor(Color.RED);
        }

    }
}
