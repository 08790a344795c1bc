/*
 * A popup pinned to the bottom of the screen. It has a translucent black backdrop, uses the
 * centered alert layout, and slides in and out over 250 ms. Subclasses send view clicks through
 * bindingClickWithView.
 */
package selnofen.ui.CustomPopUpWindow;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import com.dbttools.selnofen.R;

public class Present_CustomBP extends CustomBPWindow {

    public Present_CustomBP(Context context, ItemClickListener itemClickListener) {
        super(context, itemClickListener);
        setPopupGravity(Gravity.BOTTOM);
    }

    @Override
    protected void configuration() {
        super.configuration();
        // An alpha of 70 out of 255 gives a backdrop about 27% opaque.
        setBackgroundColor(Color.argb(70,0,0,0));
    }

    @Override
    protected int getMainLayoutId() {
        return R.layout.certification_alert_center;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // The vertical offset moves from 0.4 to 0 when showing. Dismissal runs the same path in
        // reverse.
        return getTranslateVerticalAnimation(0.4f,0f,250);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0f,0.4f,250);
    }


    protected void bindingClickWithView(View view, int clickType)
    {
        // The listener's return value decides this: true closes the popup, false leaves it open.
        if(mItemClick.itemClick(view.getId(), clickType)) dismiss();
    }

}
