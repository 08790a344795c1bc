/*
 * Shows an app-update prompt built from the launching intent's extras. The OK button hands the
 * file named by appUrl to the system package installer through a readable URI and closes; cancel
 * just closes.
 */
package com.weltaria.common.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weltaria.common.BaseAct;
import com.weltaria.common.R;

import cn.brivovia.library.util.ApkFileProvider;

import java.io.File;

public class UpdateDialogAct extends BaseAct implements View.OnClickListener {
	
	/**
	 * These three fields are filled once from intent extras in initView, before any click can
	 * happen.
	 */
	private String updateInfo = null;
	private int verCode = 0;
	private String appUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initView always returns true, so this branch never runs.
		if (!initView()) {
		}
	}
	
	protected boolean initView() {
		// The launching intent must carry extras, since the result is used without a null check.
		Bundle bundle = getIntent().getExtras();
		updateInfo = bundle.getString("updateInfo");
		// Falls back to 100 when the sender omits verCode.
		verCode = bundle.getInt("verCode", 100);
		// Despite its name, onClick treats this as a local file path.
		appUrl = bundle.getString("appUrl");
		
		// findView and setlistener
		setContentView(R.layout.dbt_update_dialog);
		TextView umeng_update_content = (TextView)findViewById(R.id.umeng_update_content);
		Button umeng_update_id_ok = (Button)findViewById(R.id.umeng_update_id_ok);
		Button umeng_update_id_cancel = (Button)findViewById(R.id.umeng_update_id_cancel);
		umeng_update_content.setText(updateInfo);
		umeng_update_id_ok.setOnClickListener(this);
		umeng_update_id_cancel.setOnClickListener(this);

		return true;
	}

	@Override
	public void onClick(View v) {
		int clickedId = v.getId();
		if (R.id.umeng_update_id_ok == clickedId) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The package-archive MIME type routes this view intent to the installer.
			intent.setDataAndType(ApkFileProvider.getUri(this, new File(appUrl)), "application/vnd.android.package-archive");
			// Lets the installer read the URI without holding storage permission itself.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
			
			finish();
			
		}else if(R.id.umeng_update_id_cancel == clickedId){
			finish();
		}
	}
	
	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void finish(){
		super.finish();
	}
}
