/*
 * Runs the splash timer for WelcomeAct: a Runnable reposted to a Handler every 200 ms counts
 * ticks. On the first tick it calls the activity's initAppTask and copies app_show.png into
 * private storage. Once the minimum tick count has passed with the activity's flag set, or the
 * maximum count is reached, it calls initSuccess or initFail and stops reposting. Between those
 * points it moves a two-image highlight across imgAniPP. init must run before startProgressAnim,
 * because every tick reads theAct.
 */
package com.weltaria.common.act;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.weltaria.common.R;
import com.weltaria.common.UserApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 应用启动显示初始化页，初始化应用数据等
 */
public class WelcomeActHelper {
	public WelcomeAct theAct;

	/**
	 * The limits are counted in 200 ms ticks, so 6 ticks is about 1.2 s and 40 ticks is about 8 s.
	 */
	int showMinTime=6;
	int showMaxTime=40;
	
	public int getShowMinTime() {
		return showMinTime;
	}
	public void setShowMinTime(int showMinTime) {
		this.showMinTime = showMinTime;
	}
	public int getShowMaxTime() {
		return showMaxTime;
	}
	public void setShowMaxTime(int showMaxTime) {
		this.showMaxTime = showMaxTime;
	}
	public void init(WelcomeAct act) {
        theAct=act;
	}
	
	/**
	 * The Handler is bound to the thread that creates this helper.
	 */
	private Handler mHandler=new Handler();
	private boolean mAniRunning=true;
	
	/**
	 * When set, the array must have at least eight slots. Null entries are skipped.
	 */
	public ImageView[] imgAniPP=null;
	private int imgAniCounter=0;
	private int totalAniCounter=0;
	private Runnable mAniTask=new Runnable() {
		@Override
		public void run() {
			imgAniCounter++;
			totalAniCounter++;

			// The total is never reset, so this branch runs only on the first tick ever.
			if (totalAniCounter == 1) {
				theAct.initAppTask();
				
				initFile();
			}
			
			if(
				(totalAniCounter>=showMinTime && theAct.bIsInitReady!=0)
				|| totalAniCounter>=showMaxTime
			){
				// Reaching a decision does not repost the task, so the timer ends here.
				if(theAct.bIsInitReady==1){
					theAct.initSuccess();
				}else{
					theAct.initFail();
				}
			}else{
				// The counter cycles 0 to 6 and highlights images i and i+1. For example, a
				// counter of 3 selects images 3 and 4, so the pair moves from (0,1) to (6,7).
				if (imgAniCounter==7) {
					imgAniCounter=0;
				}
				
				if (imgAniPP!=null) {
					for (int i=0;i<8;i++) {
						if (imgAniPP[i]!=null) {
							if (i!=imgAniCounter && i!=imgAniCounter+1) {
								imgAniPP[i].setSelected(false);
							}else{
								imgAniPP[i].setSelected(true);
							}
						}
					}
				}
				
				// stopProgressAnim clears this flag, so a tick already running does not schedule
				// another.
				if(mAniRunning){
					mHandler.postDelayed(this,200);
				}
			}
	    }
	};
	
	public void startProgressAnim(){
		mAniRunning=true;
		// Starts at -1 so the first tick's increment gives 0.
		imgAniCounter=-1;
		mHandler.postDelayed(mAniTask,200);
	}
	public void stopProgressAnim(){
		mAniRunning=false;
		mHandler.removeCallbacks(mAniTask);
	}

	protected void initFile() {
		try {
			String filename = "app_show.png";
			File destFile = new File(theAct.getFilesDir(), filename);
			// The file is copied on the first start of a version, or whenever it is missing, in 1
			// KB chunks.
			if (UserApp.isFirstStartVer(theAct) || !destFile.exists()) {
				try {
					InputStream fosfrom = theAct.getAssets().open(filename);
					FileOutputStream fosto = theAct.openFileOutput(filename, Context.MODE_PRIVATE);
					byte bt[] = new byte[1024];
					int c;
					while ((c = fosfrom.read(bt)) > 0) {
						fosto.write(bt, 0, c);
					}
					fosfrom.close();
					fosto.close();
				} catch (Exception e) {
					// 资源中没有图片时，用应用图标代替
					Bitmap pic = decodeResource(theAct.getResources(), R.drawable.app_icon);
					
					FileOutputStream fosto = theAct.openFileOutput(filename, Context.MODE_PRIVATE);
					pic.compress(Bitmap.CompressFormat.PNG, 100, fosto);
					fosto.flush();
					fosto.close();
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the image targeting high density first. If that returns null, it retries at the
	 * resource's own density, which openRawResource stores in the TypedValue.
	 */
	private Bitmap decodeResource(Resources resources, int id) {
		TypedValue value = new TypedValue();
		resources.openRawResource(id, value);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = DisplayMetrics.DENSITY_HIGH;

		Bitmap bitmap = BitmapFactory.decodeResource(resources, id, opts);
		if (bitmap == null) {
			opts.inTargetDensity = value.density;
			
			bitmap = BitmapFactory.decodeResource(resources, id, opts);
		}
		return bitmap;
	}
}
