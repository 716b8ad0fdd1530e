package com.calderen.extrememotocrossfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;

import stub.ads.AdBanner;

/**
 * The launcher. It has the game's data extracted first, then runs the engine in a GLSurfaceView
 * driven by MyRenderer, and does the requests that MyRenderer posts to mHandler.
 */
public class ActivityPlay extends Activity
{
	private static final int REQUEST_EXTRACT_DATAS = 0;
	private static final int REQUEST_START_URL = 1;
	private static final int REQUEST_VIDEO = 2;

	public static Handler mHandler;
	// Raised when the activity opened by StartURL returns, with its result code in ValTrigger;
	// MyRenderer.onDrawFrame forwards it once.
	public static boolean bBackFromStartURL = false;
	public static int ValTrigger = 0;

	static GLSurfaceView mGLView;
	MyRenderer mRenderer;
	MediaPlayer mMusic;
	AdBanner mAd;
	private FrameLayout mMainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		mMainLayout = findViewById(R.id.mainLayout);

		mHandler = new Handler(getMainLooper())
		{
			@Override
			public void handleMessage(Message m)
			{
				doRequest(m.what, m.getData());
			}
		};
		startActivityForResult(new Intent(this, ActivityExtractDatas.class), REQUEST_EXTRACT_DATAS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_EXTRACT_DATAS)
		{
			// without its data the engine can't run; the next start unpacks again
			if (resultCode != 1)
			{
				finish();
				return;
			}
			mRenderer = new MyRenderer(this);
			mGLView = new GLSurfaceView(this);
			mGLView.setRenderer(mRenderer);
			mMainLayout.addView(mGLView, 0);
		}
		else if (requestCode == REQUEST_START_URL)
		{
			ValTrigger = resultCode;
			bBackFromStartURL = true;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (mGLView != null)
			mGLView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumeGame();
	}

	/** Resumes the game view, which PlayVideo paused. */
	static void resumeGame()
	{
		if (mGLView != null)
			mGLView.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mRenderer != null)
			mRenderer.onTouchEvent(event);
		return true;
	}

	/** Does one request of the engine, with the 'what' code and Bundle keys that MyRenderer writes. */
	void doRequest(int what, Bundle b)
	{
		switch (what)
		{
		case 1: // PlayMusic
			stopMusic();
			mMusic = new MediaPlayer();
			try {
				mMusic.setDataSource(b.getString("music"));
				mMusic.prepare();
				mMusic.start();
			} catch (IOException e) {
				e.printStackTrace();
				stopMusic();
			}
			break;
		case 2: // ShowDialog
			new AlertDialog.Builder(this).setTitle(b.getString("title")).setMessage(b.getString("message"))
				.setPositiveButton("OK", null).show();
			break;
		case 4: // DeleteFile
			new File(b.getString("filename")).delete();
			break;
		case 5: // OpenURL
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(b.getString("URLToOpen"))));
			break;
		case 6: // StartURL
			startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(b.getString("URLToStart"))), REQUEST_START_URL);
			break;
		case 7: // InitAD
			freeAD();
			mAd = new AdBanner(this);
			mMainLayout.addView(mAd, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, b.getInt("bBottom") == 1 ? Gravity.BOTTOM : Gravity.TOP));
			break;
		case 8: // FreeAD
			freeAD();
			break;
		case 9: // PlayVideo
			mGLView.onPause();
			startActivityForResult(new Intent(this, ActivityMyMediaPlayerVideo.class).putExtra("videoPath", b.getString("video")), REQUEST_VIDEO);
			break;
		case 10: // StopVideo
			finishActivity(REQUEST_VIDEO);
			resumeGame();
			break;
		case 11: // SetMusicVolume
			if (mMusic != null)
				mMusic.setVolume(b.getFloat("vol"), b.getFloat("vol"));
			break;
		case 12: // StopMusic
			stopMusic();
			break;
		}
	}

	private void stopMusic()
	{
		if (mMusic != null)
		{
			mMusic.release();
			mMusic = null;
		}
	}

	private void freeAD()
	{
		if (mAd != null)
		{
			mMainLayout.removeView(mAd);
			mAd = null;
		}
	}
}
