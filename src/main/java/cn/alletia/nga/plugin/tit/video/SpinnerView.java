/*
 * Shows a loading spinner by rotating its image one full turn per second, at constant speed, about
 * its own center. The rotation starts on construction and restarts when the view is attached to a
 * window while visible. setVisibility starts or clears it before the visibility itself changes.
 */
package cn.alletia.nga.plugin.tit.video;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * SpinnerView<br>
 * 视频进度条转圈视图
 */
public final class SpinnerView extends ImageView{
    
    public SpinnerView(Context context) {
        super(context);
        startSpin();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(getVisibility() == View.VISIBLE){
            startSpin();
        }
    }
    
    private void startSpin(){
        // Pivot values of 0.5 relative to self place the rotation axis at the view's center.
        Animation myAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        myAnim.setInterpolator(new LinearInterpolator());
        myAnim.setDuration(1000);
        // Repeats without end, so the spinner turns until it is hidden.
        myAnim.setStartOffset(-1);
        myAnim.setRepeatCount(Animation.INFINITE);
        myAnim.setRepeatMode(Animation.RESTART);
        startAnimation(myAnim);
    }
    
    @Override
    public void setVisibility(int visibility) {
        if(visibility == View.VISIBLE){
            startSpin();
        }else{
            // Clearing the animation on hide stops the rotation; showing again builds a fresh
            // animation.
            clearAnimation();
        }
        super.setVisibility(visibility);
    }

}
