/*
 * A base popup sized to the screen's width and height that passes its events to an
 * ItemClickListener. The context is held only weakly. Dismissal is forwarded to viewDismiss.
 * Subclasses set the content layout through getMainLayoutId and can change settings in
 * configuration(), which runs at the end of the constructor. By default it has no show or dismiss
 * animation.
 */
package selnofen.ui.CustomPopUpWindow;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

import razerdp.basepopup.BasePopupWindow;

public abstract class CustomBPWindow extends BasePopupWindow {

    protected WeakReference<Context> mContext;

    public interface ItemClickListener
    {
        /**
         * Returning true makes the caller dismiss the popup after handling the click.
         */
        public boolean itemClick(int viewid, int clickType);//return true if wished to dismiss self after this time

        public void viewDismiss();
    }

    protected ItemClickListener mItemClick;

    public CustomBPWindow(Context context, ItemClickListener itemClickListener) {
        super(context, Alert_CustomBP.getScreenWidth_static(context), Alert_CustomBP.getScreenHeight_static(context));
        mContext = new WeakReference<Context>(context);
        mItemClick = itemClickListener;

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mItemClick.viewDismiss();
            }
        });

        // This runs while the constructor is still going, so subclass overrides run before the
        // subclass's own field initializers.
        configuration();
    }

    protected void configuration()
    {

    }

    protected int getMainLayoutId()
    {
        return 0;
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(getMainLayoutId());
    }


    @Override
    protected Animation onCreateShowAnimation() {
        return null;
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return null;
    }


    protected int getOrientation() {
        // With no context, it falls back to portrait.
        if (getContext() == null) return Configuration.ORIENTATION_PORTRAIT;
        else return getContext().getResources().getConfiguration().orientation;
    }
}
