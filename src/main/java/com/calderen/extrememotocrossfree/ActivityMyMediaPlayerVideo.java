/*
 * Plays the video whose path arrives in the "videoPath" intent extra, and ends the same way
 * whether it completes, fails or the user presses back: ActivityPlay.resumeGame, then the native
 * AndroidEndOfVideo, then finish.
 */
package com.calderen.extrememotocrossfree;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.VideoView;

public class ActivityMyMediaPlayerVideo extends Activity implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener
{
	
	static 
	{ 
		// Loads the DG native library when the class is first used, so AndroidEndOfVideo is bound
		// before any call to it.
		System.loadLibrary("DG");
	}
	
    private VideoView mPreview;
    public String videoPath;
    private boolean _active = false;

    public void onCreate(Bundle icicle) 
    { 
        super.onCreate(icicle);

        _active = false;
        setContentView(R.layout.videoview);
        
        mPreview = findViewById(R.id.surface_view); 
        
        // The launching intent must carry extras; without them getExtras returns null and this
        // line throws.
        videoPath = getIntent().getExtras().getString("videoPath");
        
        mPreview.setOnCompletionListener(this);
        mPreview.setOnErrorListener(this);
        mPreview.setKeepScreenOn(true);
        mPreview.setVideoPath(videoPath);
        mPreview.requestFocus();
        mPreview.start();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {    	
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
    	_active = true;
    	mPreview.stopPlayback();
    	mPreview.clearFocus();
    	
    	ActivityPlay.resumeGame();
    	AndroidEndOfVideo();
    	finish();
    }
    
    public boolean onTouchEvent(MotionEvent event)
    {
	    int eventAction = event.getAction();
	
	    switch (eventAction)	
	    {
	        case MotionEvent.ACTION_DOWN:
			{
			}
			break;
	    }
		// Every touch is consumed and nothing is done with it, so tapping does not skip the video;
		// only back ends it early.
		return true;
    }    
    
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		_active = true;
    	
		ActivityPlay.resumeGame();
		AndroidEndOfVideo();
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		ActivityPlay.resumeGame();
		AndroidEndOfVideo();
		finish();
		// Returning true marks the error as handled, so VideoView shows no error dialog and the
		// completion listener is not called as well.
		return true;
	}

	///////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////   NDK METHOD   ////////////////////////////////////  	
	///////////////////////////////////////////////////////////////////////////////////
	
	public native void AndroidEndOfVideo();
}
