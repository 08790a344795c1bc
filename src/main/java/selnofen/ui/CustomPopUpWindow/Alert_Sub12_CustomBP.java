/*
 * The two-button alert, except that the back key, an outside tap and a visible close button can
 * all dismiss it.
 */
package selnofen.ui.CustomPopUpWindow;

import android.content.Context;

public class Alert_Sub12_CustomBP extends Alert_Sub1_CustomBP {

    public Alert_Sub12_CustomBP(Context context, ItemClickListener xClick) {
        super(context, xClick);
    }

    @Override
    protected boolean isAllowBackPress() {
        return true;
    }

}
