/*
 * Shows a full-width dialog pinned to the bottom with two choices and reports the chosen gender's
 * name and code to a listener. The dialog and its click wiring are built in the constructor, so
 * the Context held by the weak reference must still be alive then; show only displays it. Tapping
 * either choice calls the listener if one is set, then dismisses, and the listener may be set at
 * any time before the tap.
 */
package com.weltaria.app.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.weltaria.app.common.constant.GenderType;
import com.weltaria.app.common.listener.GenderSelectListener;
import com.weltaria.game.R;

import java.lang.ref.WeakReference;

public class GenderSelecteDialog implements View.OnClickListener {

	private WeakReference<Context> weakReference;
	private Dialog dialog;
	private View manLL;
	private View womanLL;
	private GenderSelectListener genderSelectListener;

	public GenderSelecteDialog(WeakReference<Context> weakReference){
		this.weakReference = weakReference;
		initParam();
	}
	
	private void initParam() {
        dialog = new Dialog(weakReference.get(), R.style.dialog);
        dialog.setCancelable(true);
        
        // Android requires window features to be requested before setContentView adds content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_gender_select);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        
        WindowManager windowManager = (WindowManager)weakReference.get()
        		.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width set to the display's pixel width so the dialog spans the screen.
        lp.width = dm.widthPixels;
        window.setAttributes(lp);
        
        manLL = dialog.findViewById(R.id.ll_man);
        manLL.setOnClickListener(this);
        womanLL = dialog.findViewById(R.id.ll_woman);
        womanLL.setOnClickListener(this);
	}

	public final void show() {
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity with the two stored ones; a click from any other view
		// does nothing and leaves the dialog open.
		if(v == manLL){
			if(genderSelectListener != null)
				genderSelectListener.genderResult(GenderType.MAN.getName(),GenderType.MAN.getType());
			dialog.dismiss();
		}else if(v == womanLL){
			if(genderSelectListener != null)
				genderSelectListener.genderResult(GenderType.WOMAN.getName(),GenderType.WOMAN.getType());
			dialog.dismiss();
		}
	}
	
	

	public void setGenderSelectListener(GenderSelectListener genderSelectListener) {
		this.genderSelectListener = genderSelectListener;
	}
}
