/*
 * Alert_Sub22_CustomBP with the name box still hidden, except that isBeforeShiWan answers false.
 */
package selnofen.ui.CustomPopUpWindow;

import android.content.Context;

public class Alert_Sub23_CustomBP extends Alert_Sub22_CustomBP {
    public Alert_Sub23_CustomBP(Context context, ItemClickListener xClick, EditTextChangeListener xEditListener) {
        super(context, xClick, xEditListener);
    }
    @Override
    protected boolean isBeforeShiWan() {
        return false;
    }
}
