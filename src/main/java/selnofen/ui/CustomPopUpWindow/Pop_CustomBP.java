/*
 * A popup that behaves exactly like Present_CustomBP and adds nothing of its own.
 */
package selnofen.ui.CustomPopUpWindow;

import android.content.Context;
import android.view.View;

public class Pop_CustomBP extends Present_CustomBP {

    public Pop_CustomBP(Context context, ItemClickListener itemClickListener) {
        super(context, itemClickListener);
    }


    @Override
    public View onCreateContentView() {
        return super.onCreateContentView();
    }
}
