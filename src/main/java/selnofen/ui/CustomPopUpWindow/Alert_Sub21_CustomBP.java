/*
 * Alert_Sub2_CustomBP variant that answers false to isBeforeShiWan and, when shiwanTips is not
 * null, puts it into afterShiWantips after the parent constructor has run.
 */
package selnofen.ui.CustomPopUpWindow;

import android.content.Context;

public class Alert_Sub21_CustomBP extends Alert_Sub2_CustomBP {

    public Alert_Sub21_CustomBP(Context context, ItemClickListener xClick, EditTextChangeListener xEditListener, String shiwanTips) {
        super(context, xClick, xEditListener);
        if (shiwanTips != null) {
            afterShiWantips.setText(shiwanTips);
        }
    }

    @Override
    protected boolean isBeforeShiWan() {
        return false;
    }
}
