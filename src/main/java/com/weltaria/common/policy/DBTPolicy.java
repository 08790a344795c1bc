/*
 * Shows a one-time, non-cancelable policy dialog and records in shared preferences that the user
 * accepted it. The value "1" under "DBTPolicyIsShow" marks acceptance; both checkPolicyIsShowed
 * and showPolocyDilog read that key with "0" as the default. The dialog sends its clicks back to
 * this object. Each link opens a web page, and the accept button closes the dialog and notifies
 * the listener set through setAcceptListener.
 */
package com.weltaria.common.policy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltaria.common.ContantReader;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.wedobest.common.act.ShowWebView;

/*
* 隐私协议统一弹窗
* */
public class DBTPolicy implements View.OnClickListener{


	/**
	 * Created on each call to showPolocyDilog that is not skipped. onClick does nothing while it
	 * is still null.
	 */
	private Dialog selectDialog;

	/*
	* 检测协议是否显示过
	* */
	public boolean checkPolicyIsShowed(Context context){
		return "1".equals(UserApp.getSharePrefParamValue(context, "DBTPolicyIsShow", "0"));
	}

	/*
	* 展示政策弹框
	* */
	public void showPolocyDilog(Context context){

		// This is the same check as checkPolicyIsShowed, so once the dialog has been accepted it
		// never appears again.
		if("1".equals(UserApp.getSharePrefParamValue(context, "DBTPolicyIsShow", "0"))){
			return;
		}

		selectDialog = new Dialog(context, R.style.dbtPolicy_dialog_style);
		// The dialog cannot be dismissed with back or an outside tap, so the accept button is the
		// only way this class closes it.
		selectDialog.setCancelable(false);
		selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectDialog.setContentView(R.layout.dbtpolicy_dialog_select);
		Window window = selectDialog.getWindow();
		window.setGravity(Gravity.CENTER);         //让dialog的内容显示在中间
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		WindowManager.LayoutParams params =  window.getAttributes();
		// Widens the window parameters to the full display width in pixels.
		params.width = displayMetrics.widthPixels;
		TextView policyTV = (TextView) selectDialog.findViewById(R.id.dbt_policy_policy_tv);
		policyTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		policyTV.getPaint().setAntiAlias(true);
		policyTV.setOnClickListener(this);
		TextView termsTV = (TextView) selectDialog.findViewById(R.id.dbt_policy_terms_tv);
		termsTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		termsTV.getPaint().setAntiAlias(true);
		termsTV.setOnClickListener(this);
		selectDialog.findViewById(R.id.dbt_policy_accept_btn).setOnClickListener(this);
		selectDialog.show();

	}

	@Override
	public void onClick(View v) {
		// Guards against clicks arriving before any dialog was built.
		if(selectDialog == null){
			return;
		}
		if(v.getId() == R.id.dbt_policy_policy_tv){
			// The page URL comes from the "PrivacyPolicyUrl" ads constant, with an empty string as
			// its default.
			ShowWebView.start(v.getContext(),
					v.getContext().getString(R.string.com_policy_context_privacy),
					ContantReader.getAdsContantValueString("PrivacyPolicyUrl",""));
		}else if(v.getId() == R.id.dbt_policy_terms_tv){
			ShowWebView.start(v.getContext(),
					v.getContext().getString(R.string.com_policy_context_terms),
					ContantReader.getAdsContantValueString("TermsServiceUrl",""));
		}else if(v.getId() == R.id.dbt_policy_accept_btn){
			selectDialog.dismiss();
			// The flag is saved only when a listener is set. With no listener, the dialog closes
			// but appears again on the next call.
			if(acceptListener != null){
				acceptListener.accept();
				UserApp.setSharePrefParamValue(v.getContext(), "DBTPolicyIsShow", "1");
			}
		}


	}

	private DBTPolicyAcceptListener acceptListener;

	public interface DBTPolicyAcceptListener{
		public void accept();
	};

	public void setAcceptListener(DBTPolicyAcceptListener listener){
		this.acceptListener = listener;
	}

}
