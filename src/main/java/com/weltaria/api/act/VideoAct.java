/*
 * Plays a local video full screen with a seconds countdown, a mute toggle and, after a delay, a
 * skip button, then replaces the video with a static end screen showing an image, icon, title,
 * subtitle, action image and close button. onCreate reads every setting from the launching
 * intent's extras, builds the tracker and the views, and from then on playback callbacks drive the
 * flow. The first rendered frame starts a once-a-second timer, and the countdown reaching zero,
 * the skip button or a playback error each lead through doTrackClose to showCadView. Timer ticks
 * are handed to the UI thread with runOnUiThread, so the shared playback fields change there. The
 * close button returns the launching intent as the result, with completion and click flags.
 */
package com.weltaria.api.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.weltaria.api.utils.FileUtils;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.Position;
import com.weltaria.api.utils.RequestUtil;
import com.weltaria.api.video.VideoController;
import com.weltaria.api.video.VideoEvent;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ct.CtUrlHelper;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoAct extends Activity{

	/**
	 * Serves as the log tag, as the test for adding the skip button, and as the position_type
	 * result extra; initBundle replaces this default with the positionType extra.
	 */
	private String ADAPTERTYPE = "video";
	private String mVideoPath,mCadStartFile,mCadEndFile;
	private int mClickPosType;
	private int mUrlAtt;
	private int mApiID,mVideoDura;
	/**
	 * Playback position in milliseconds saved by onPause; zero means no pause has happened yet,
	 * which lets the info listener tell a first start from a resume.
	 */
	private int mSeekPosition = 0;
	/**
	 * addTimerView overwrites this default with mVideoDura, and each timer tick lowers it by one.
	 */
	private int mCountDowntime = 15;
	/**
	 * Seconds of playback before the skip button appears; initBundle overwrites it, and
	 * Bundle.getInt yields 0 when the keep extra is absent.
	 */
	private int mKeep = 5;
	private String mIconFile,mTitle,mSubTitle;
	private boolean mMoreEndCar;

	private RelativeLayout rootView;
	private TextView mTimeText;
	private Button mSkipView;
	private ImageView mMuteView;
	private Drawable mDrawableMute, mDrawableUnmute;
	
	private VideoView mWidgetVideoView;
	/**
	 * Assigned only when the first frame renders, so mute clicks before that are ignored.
	 */
	private MediaPlayer mMediaPlayer;
	private Timer mTimer;
	private VideoEvent mVideoTrack;
	/**
	 * Set by the error listener; makes the close button delete the video file and report
	 * video_complete as false.
	 */
	private boolean mPlayError;
	
	/**
	 * The order matters: initBundle fills mVideoDura and mApiID for addTimerView and addMuteView,
	 * initTrack creates mVideoTrack before any listener can use it, and initLayout sets rootView
	 * before initView adds children to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBundle();
		initTrack();
		initLayout();
		initView();
	}

	private void initBundle() {
		Intent intent = getIntent();
		// Requires the launching intent to carry extras, since the bundle is used without a null
		// check; missing int extras read as 0 and missing strings as null.
		Bundle bundle = intent.getExtras();
		ADAPTERTYPE = bundle.getString("positionType");
		mVideoPath = bundle.getString("videoPath");
		mCadStartFile = bundle.getString("cadStart");
		mCadEndFile = bundle.getString("cadEnd");
		mClickPosType = bundle.getInt("clickPosType");
		mUrlAtt = bundle.getInt("urlAtt");
		
		mApiID = bundle.getInt("apiId");
		mVideoDura = bundle.getInt("videoDura");
		mKeep = bundle.getInt("keep");
		mIconFile = bundle.getString("icon");
		mTitle = bundle.getString("title");
		mSubTitle = bundle.getString("subtitle");
	}
	
	private void initTrack() {
		mVideoTrack = new VideoEvent(this);
		mVideoTrack.setBundle(getIntent().getExtras());
	}
	
	private void initLayout() {
		// Layout, view and drawable ids are looked up by resource name at run time through
		// CtUrlHelper.
		setContentView(CtUrlHelper.getIdByName("layout", "video_act_main"));
		rootView = (RelativeLayout) findViewById(CtUrlHelper.getIdByName("id", "act_main"));
		rootView.setOnTouchListener(onTouchListener);
	}

	private void initView() {
		addVideoView();
		addTimerView();
		addMuteView();
	}
	
	private void addVideoView() {
		mWidgetVideoView = new VideoView(this);
		// The black background covers the view until the first frame renders, when the info
		// listener makes it transparent.
		mWidgetVideoView.setBackgroundColor(Color.BLACK);
		mWidgetVideoView.setVideoPath(mVideoPath);
		mWidgetVideoView.setOnPreparedListener(mPreparedListener);
		mWidgetVideoView.setOnErrorListener(mOnErrorListener);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		rootView.addView(mWidgetVideoView, lp);
	}
	
	private void addTimerView() {
		mCountDowntime = mVideoDura;
		mTimeText = new TextView(this);
		// Shows the full duration first; the first tick, one second later, shows duration minus
		// one.
		mTimeText.setText(Integer.toString(mCountDowntime));
		mTimeText.setTextSize(16);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(40, 30, 0, 0);
		rootView.addView(mTimeText, lp);
	}
	
	private void addMuteView() {
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lp1.setMargins(40, 0, 0, 30);
		mDrawableMute = getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "ic_video_mute"));
		mDrawableUnmute = getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "ic_video_unmute"));
		mMuteView = new ImageView(this);
		// The mute drawable marks sound on. The click handler compares the background by identity
		// with the two cached drawables, so a first click swaps to mDrawableUnmute, sets volume 0
		// and sends "mtk"; a second click reverses this and sends "umtk".
		mMuteView.setBackgroundDrawable(mDrawableMute);
		mMuteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMediaPlayer == null) {
					return;
				}
				if (v.getBackground() == mDrawableMute) {
					v.setBackgroundDrawable(mDrawableUnmute);
					mMediaPlayer.setVolume(0, 0);
					mVideoTrack.doVideoEvtTrack("mtk");
				} else {
					v.setBackgroundDrawable(mDrawableMute);
					mMediaPlayer.setVolume(1, 1);
					mVideoTrack.doVideoEvtTrack("umtk");
				}
			}
		});
		// For apiId 25 the toggle is built but never added, so it stays hidden and showCadView's
		// removeView finds nothing to remove.
		if (mApiID != 25) {
			rootView.addView(mMuteView, lp1);
		}
	}
	
	/**
	 * Each call makes a new Timer that ticks every second after a one-second delay; ticks are
	 * skipped once the activity is finishing, and the view work is posted to the UI thread.
	 */
	private void startTimer() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(isFinishing())
					return;
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mCountDowntime--;
						String str = String.valueOf(mCountDowntime);
						mTimeText.setText(str);
						mVideoTrack.doVideoTimeTrack(str);
						// Example: mVideoDura 15 and mKeep 5 show the skip button when the count
						// reaches 10, after five ticks, and the end screen at 0, after fifteen.
						// With mKeep 0 the count never equals mVideoDura after a decrement, so no
						// skip button appears.
						if (mCountDowntime == 0) {
							doTrackClose();
							stopVideo();
							showCadView();
						} else if (mCountDowntime == mVideoDura - mKeep) {
							showSkipBtn();
						}
					}
				});
			}
		}, 1000, 1000);
	}

	/**
	 * Unlike stopVideo, this also clears the field.
	 */
	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Sends "petk" only when the countdown ran out, then always sends "pbktk" with the seconds
	 * left; mVideoDura is overwritten with that count, so any later comparison in the timer uses
	 * the new value.
	 */
	private void doTrackClose() {
		if (mCountDowntime == 0) {
			mVideoTrack.doVideoEvtTrack("petk");
		}
		mVideoDura = mCountDowntime;
		mVideoTrack.doVideoEvtTrack("pbktk", mVideoDura);
	}

	/**
	 * Removing the VideoView and nulling the field marks playback as finished: onPause and
	 * onResume then skip their work, and the touch listener stops blocking touches.
	 */
	private void stopVideo() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mTimeText != null) {
			mTimeText.setVisibility(View.GONE);
		}
		if (mWidgetVideoView != null) {
			mWidgetVideoView.stopPlayback();
			mWidgetVideoView.setVisibility(View.GONE);
			rootView.removeView(mWidgetVideoView);
			mWidgetVideoView = null;
		}
	}
	
	/**
	 * Reached from the countdown ending, the skip button or a playback error. Example sizes for a
	 * 1080-pixel-wide screen: the gray square is 972 by 972, centered, leaving 54 pixels on each
	 * side.
	 */
	private void showCadView() {
		Logger.LogD(ADAPTERTYPE, "showCadView mSubTitle ： " + mSubTitle + " mTitle ： " + mTitle + " mUrlAtt ： " + mUrlAtt + " mIconFile ： " + mIconFile);
        int ScreenWidth = BaseActivityHelper.getScreenWidth(this);
        if (mSkipView != null) {
			rootView.removeView(mSkipView);
		}
		if (mMuteView != null) {
			rootView.removeView(mMuteView);
		}
		addCloseButton(rootView);
		// The show event is sent for apiId 23, and for apiId 22 only when mUrlAtt is not 2.
		if (mApiID == 23 ||
				(mApiID == 22 &&
				mUrlAtt != 2)) {
			Logger.LogD(ADAPTERTYPE, "showCadView track show");
			mVideoTrack.doVideoShowTrack("Track_Show", null);
		}
		rootView.setBackgroundColor(Color.WHITE);
		RelativeLayout relativeLayout = new RelativeLayout(this);
		// The fixed ids let siblings anchor to this square and the icon with ABOVE, BELOW,
		// RIGHT_OF and ALIGN_TOP rules.
		relativeLayout.setId(1000);
		relativeLayout.setBackgroundColor(Color.GRAY);
		int width = (int) ((float) ScreenWidth * 0.9);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		rootView.addView(relativeLayout, lp);
		ImageView imageview = new ImageView(this);
		// The image is scaled to the full screen width and then drawn inside the square, which
		// fills it.
		Bitmap bitmap = getImgByPath(mCadEndFile, ScreenWidth);
		imageview.setImageBitmap(bitmap);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.addView(imageview, lp);

		TextView textView = new TextView(this);
		textView.setId(1002);
		textView.setText(mSubTitle);
		textView.setTextSize(16f);
		textView.setTextColor(Color.BLACK);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ABOVE, relativeLayout.getId());
		// The left margin of 5% of the screen width lines the subtitle up with the square's left
		// edge, because the centered square leaves 5% on each side.
		lp.setMargins((int) ((float) ScreenWidth * 0.05), 0, 0, RequestUtil.changeDensity(this, 10));
		rootView.addView(textView, lp);

		ImageView iconImageView = new ImageView(this);
		iconImageView.setId(1003);
		// Scaled to a width of changeDensity(this, 100) pixels; getImgByPath returns null when
		// mIconFile names no existing file, and the view then shows nothing.
		bitmap = getImgByPath(mIconFile, RequestUtil.changeDensity(this, 100));
		iconImageView.setImageBitmap(bitmap);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ABOVE, relativeLayout.getId());
		lp.setMargins((int) ((float) ScreenWidth * 0.05), 0, 0, RequestUtil.changeDensity(this, 80));
		rootView.addView(iconImageView, lp);

		TextView titleTextView = new TextView(this);
		titleTextView.setId(1004);
		titleTextView.setText(mTitle);
		titleTextView.setTextSize(24f);
		titleTextView.setTextColor(Color.BLACK);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ABOVE, relativeLayout.getId());
		// Without an icon the title is centered; with one it sits right of the icon, aligned to
		// its top, using the same 80-unit bottom margin.
		if(TextUtils.isEmpty(mIconFile)){
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			lp.setMargins(0, 0, 0, RequestUtil.changeDensity(this, 80));
		}else{
			lp.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());
			lp.addRule(RelativeLayout.ALIGN_TOP, iconImageView.getId());
			lp.setMargins(RequestUtil.changeDensity(this, 10), 0, 0, RequestUtil.changeDensity(this, 80));
		}
		rootView.addView(titleTextView, lp);

		int butImg = CtUrlHelper.getIdByName("drawable", "btn_action");
		// urlAtt 2 selects a different action image; the same value lets touches through to click
		// reporting during playback.
		if (mUrlAtt == 2) {
			butImg = CtUrlHelper.getIdByName("drawable", "install_bn_normal_bg_img");
		}
		ImageView actionImg = new ImageView(this);
		actionImg.setBackgroundDrawable(getResources().getDrawable(butImg));
		RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		actionParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		actionParams.addRule(RelativeLayout.BELOW, relativeLayout.getId());
		actionParams.setMargins(0, RequestUtil.changeDensity(this, 80), 0, 0);
		rootView.addView(actionImg, actionParams);

	}
	
	/**
	 * Shares the skip button's top-right position and margins; showCadView removes the skip button
	 * before adding this one.
	 */
	private void addCloseButton(RelativeLayout layout) {
		Drawable closeDrawable = getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "ic_ad_close"));
		Button closeButton = new Button(this);
		closeButton.setBackgroundDrawable(closeDrawable);
		closeButton.setPadding(0, 0, 0, 0);
		closeButton.setId(103);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.LogD(ADAPTERTYPE, "CloseButton onClick");
                mVideoTrack.doVideoEvtTrack("lpcltk");
                Intent intent = getIntent();
                intent.putExtra("api_id", mApiID);
                intent.putExtra("position_type", ADAPTERTYPE);
                // After a playback error the downloaded video is deleted when a path is known, and
                // completion is reported as false.
                if (mPlayError) {
                        if (mVideoPath != null) {
                                VideoController.deleteFile(new File(mVideoPath));
                        }
                        intent.putExtra("video_complete", false);
                } else {
                        intent.putExtra("video_complete", true);
                }
                if (mVideoTrack.hasClicked()) {
                        intent.putExtra("video_click", true);
                }
                // setResult must come before finish so the caller receives api_id, position_type
                // and the flags.
                VideoAct.this.setResult(Activity.RESULT_OK, intent);
                finish();
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.setMargins(0, 30, 40, 0);
		layout.addView(closeButton, lp);
	}

	/**
	 * Looks for the file in FileUtils.getLocatDirPath(); a missing file gives null, and a failed
	 * decode also gives null through resizeSubImage.
	 */
	private Bitmap getImgByPath(String imgFile, int scaleWidth) {
		File filePath = new File(FileUtils.getLocatDirPath() + File.separator + imgFile);
		if (filePath.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(filePath.getPath());
			return resizeSubImage(bm, scaleWidth);
		} else
			return null;
	}
	
	private Bitmap resizeSubImage(Bitmap bm, int scaleWidth) {
		if (bm == null) {
			return null;
		}
		int width = bm.getWidth();
		int height = bm.getHeight();
		Logger.LogD(ADAPTERTYPE, "resizeSubImage scaleWidth : " + scaleWidth);
		Logger.LogD(ADAPTERTYPE, "resizeSubImage width : " + width + " height : " + height);
		// One factor for both axes keeps the aspect ratio. Example: a 540x300 bitmap with
		// scaleWidth 1080 gives scale 2.0 and a 1080x600 result.
		float scale = (float) scaleWidth / (float) width;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap scaledBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		Logger.LogD(ADAPTERTYPE, "resizeSubImage getWidth : " + scaledBitmap.getWidth() + " getHeight : " + scaledBitmap.getHeight());
		return scaledBitmap;
	}

	private void showSkipBtn() {
		Drawable closeDrawable = getResources().getDrawable(CtUrlHelper.getIdByName("drawable", "ic_video_close"));
		mSkipView = new Button(this);
		mSkipView.setBackgroundDrawable(closeDrawable);
		mSkipView.setPadding(0, 0, 0, 0);
		mSkipView.setOnClickListener(new View.OnClickListener() {
	        @Override
            public void onClick(View v) {
        		Logger.LogD(ADAPTERTYPE, "SkipBtn onClick");
                mVideoTrack.doVideoEvtTrack("stk");
                doTrackClose();
                stopVideo();
                showCadView();
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0, 30, 40, 0);
        // The button is created for every type but added to the layout only when ADAPTERTYPE is
        // "itst".
        if (TextUtils.equals("itst", ADAPTERTYPE)) {
        	rootView.addView(mSkipView, lp);
        }
	}
	
	/**
	 * Installs the info listener before starting playback so that the first-frame event is caught,
	 * then sends "pbtk".
	 */
	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(final MediaPlayer mediaplayer) {
			Logger.LogD(ADAPTERTYPE, "showView onPrepared");
			mediaplayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					Logger.LogD(ADAPTERTYPE, "showView what : " + what);
					if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
						mMediaPlayer = mp;
						Logger.LogD(ADAPTERTYPE, "showView mSeekPosition : " + mSeekPosition);
						// On a first start the black cover is cleared, "fstk" is sent and the
						// countdown begins.
						if (mSeekPosition == 0) {
							mWidgetVideoView.setBackgroundColor(Color.TRANSPARENT);
		                    mVideoTrack.doVideoEvtTrack("fstk");
		                    startTimer();
						} else if (mSeekPosition > 0 && mMuteView != null) {
							if (mMuteView.getBackground() == mDrawableUnmute) {
								mMediaPlayer.setVolume(0, 0);
							} else {
								mMediaPlayer.setVolume(1, 1);
							}
						}
					}
					// Returns true for every info event, not only the first-frame one.
					return true;
				}
			});
			mWidgetVideoView.start();
			mVideoTrack.doVideoEvtTrack("pbtk");
		}
	};

	private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Logger.LogD(ADAPTERTYPE, "showView onError");
            // Unlike the countdown end and skip, this path does not call stopVideo, so
            // mWidgetVideoView stays set while the end screen is built over it.
            mPlayError = true;
            cancelTimer();
            doTrackClose();
            showCadView();
			// Returning true marks the error as handled by this listener, so VideoView shows no
			// error dialog of its own.
			return true;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home presses are consumed; the close button on the end screen is the way out.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Runs only after onPause saved a position and while the VideoView still exists; it seeks
		// back, restarts playback and the countdown, and sends "rstk".
		if (mWidgetVideoView != null && mSeekPosition != 0 && !mWidgetVideoView.isPlaying()) {
			mWidgetVideoView.seekTo(mSeekPosition);
			mWidgetVideoView.start();
			mVideoTrack.doVideoEvtTrack("rstk");
			startTimer();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Saves the position and stops the countdown only while the video is playing.
		if (mWidgetVideoView != null && mWidgetVideoView.isPlaying()) {
			mWidgetVideoView.pause();
			mSeekPosition = mWidgetVideoView.getCurrentPosition();
			mVideoTrack.doVideoEvtTrack("ptk");
			cancelTimer();
		}
		super.onPause();
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // Kept across events, so values stored on ACTION_DOWN are still there when ACTION_UP
        // reports the click.
        Position position = new Position();
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			Logger.LogD(ADAPTERTYPE, "onTouch ");
			// While the video is still present, apiId 23 consumes every touch without recording
			// it.
			if (mApiID == 23 &&
					mWidgetVideoView != null) {
				return true;
			}
			Logger.LogD(ADAPTERTYPE, "onTouch 1");
			// While the video is present, only urlAtt 2 lets touches reach the recording below.
			if (mWidgetVideoView != null) {
				if (mUrlAtt != 2) {
					return true;
				}
			}
			Logger.LogD(ADAPTERTYPE, "onTouch 2");
			int[] location = new int[2];
	        view.getLocationOnScreen(location);
	        int[] viewSize = {view.getWidth(), view.getHeight()};

	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            // clickPosType 1 records screen coordinates by adding the view's screen offset;
	            // otherwise it records view-local coordinates plus per-mille ratios, e.g. x 540 in
	            // a 1080-wide view gives down_r_x 500.
	            if(mClickPosType == 1) {
	                position.down_x = (int)(event.getX() + location[0]);
	                position.down_y = (int)(event.getY() + location[1]);
	            }
	            else {
	                position.down_x = (int)event.getX();
	                position.down_y = (int)event.getY();
	            position.down_r_x = (int)((event.getX() / viewSize[0]) * 1000);
	            position.down_r_y = (int)((event.getY() / viewSize[1]) * 1000);
	            }
	            break;
	        case MotionEvent.ACTION_UP:
	            if(mClickPosType == 1) {
	                position.up_x = (int)(event.getX() + location[0]);
	                position.up_y = (int)(event.getY() + location[1]);
	            }
	            else {
	                position.up_x = (int)event.getX();
	                position.up_y = (int)event.getY();
	                position.up_r_x = (int)((event.getX() / viewSize[0]) * 1000);
	                position.up_r_y = (int)((event.getY() / viewSize[1]) * 1000);
	            }
	            // A click is reported only on ACTION_UP, together with the down values stored
	            // earlier.
	            mVideoTrack.onClickAction(VideoAct.this, position);
	            break;
	        case MotionEvent.ACTION_CANCEL:
	            break;
	        }
	        // Every touch is consumed, whether or not it was recorded.
	        return true;
		}
    };
}
