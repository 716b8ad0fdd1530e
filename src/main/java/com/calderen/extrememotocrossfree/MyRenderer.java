/*
 * Connects a GLSurfaceView render thread to the native DG library. onSurfaceChanged initializes
 * the native side once and later reloads textures on each resize, onDrawFrame steps it at most
 * about every 33 ms, and touches are scaled to the surface size and forwarded. Requests for
 * ActivityPlay (URLs, dialogs, ads, video, music, file deletion) are posted as coded messages with
 * Bundle data to its static handler. bAuthorizedAndroidReLoadAllTextures is shared by the draw and
 * resize paths: it is false while a frame runs, and a resize after initialization waits for it
 * before touching textures.
 */
package com.calderen.extrememotocrossfree;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// Wrapper for native library
class MyRenderer implements GLSurfaceView.Renderer
{
static {
	// Loads the DG library once, when the class is first initialized, so the native methods
	// declared at the end resolve.
	System.loadLibrary("DG");
  }

/**
 * Current surface size in pixels, set in onSurfaceChanged and used to scale touch coordinates.
 * Being static, it is shared by every instance.
 */
public static int width = 320;
public static int height = 240;

Activity mActivity;
/**
 * Time in ms of the previous frame, seeded at first initialization and advanced each frame to
 * measure dt.
 */
long startTime = 0;

private long lastTimeMs = 0;


public boolean bReadyToRender = false;
/**
 * Becomes true after AndroidInit and decides whether a later surface change initializes or only
 * reloads textures.
 */
private boolean bInitialized = false;
/**
 * False from the start of onDrawFrame until it returns, so a resize waiting on it continues only
 * between frames.
 */
public boolean bAuthorizedAndroidReLoadAllTextures = false;


MyRenderer(Activity activity) {
	mActivity = activity;
	
	bInitialized = false;
      }

public void StartURL(String URLToStart)
{
	// Each request method only queues a message and returns at once. The code and Bundle key must
	// match what ActivityPlay's handler reads.
	Message m = ActivityPlay.mHandler.obtainMessage();
	m.what = 6;

	Bundle b = new Bundle();
	b.putString("URLToStart", URLToStart);
	m.setData(b);				
	ActivityPlay.mHandler.sendMessage(m);				
}
public void OpenURL(String URLToOpen)
{
	Message m = ActivityPlay.mHandler.obtainMessage();
	m.what = 5;

	Bundle b = new Bundle();
	b.putString("URLToOpen", URLToOpen);
	m.setData(b);				
	ActivityPlay.mHandler.sendMessage(m);				
}
public void ShowDialog(String title, String message)
{	
	Message m = ActivityPlay.mHandler.obtainMessage();
	m.what = 2;

	Bundle b = new Bundle();
	b.putString("title", title);					
	b.putString("message", message);
	m.setData(b);			
	ActivityPlay.mHandler.sendMessage(m);		
}

public void DeleteFile(String filename) 
{	
	Message m = ActivityPlay.mHandler.obtainMessage();
	m.what = 4;

	Bundle b = new Bundle();
	b.putString("filename", filename);
	m.setData(b);			
	ActivityPlay.mHandler.sendMessage(m);		
}

public void InitAD(int bBottom)
{
	Message m = ActivityPlay.mHandler.obtainMessage();
	m.what = 7;

	Bundle b = new Bundle();
	b.putInt("bBottom", bBottom);
	m.setData(b);			
	ActivityPlay.mHandler.sendMessage(m);
}

public void FreeAD()
{
	// No Bundle is attached here; the message code alone is the request.
	Message m = ActivityPlay.mHandler.obtainMessage();
	m.what = 8;
	ActivityPlay.mHandler.sendMessage(m);
}

public void PlayVideo(String video)
{
	Message m = ActivityPlay.mHandler.obtainMessage();
	m.what = 9;

	Bundle b = new Bundle();
	b.putString("video", video);
	m.setData(b);
	ActivityPlay.mHandler.sendMessage(m);
}

public void PlayMusic(String music)
{
	Message m = ActivityPlay.mHandler.obtainMessage();
	m.what = 1;

	Bundle b = new Bundle();
	b.putString("music", music);
	m.setData(b);
	ActivityPlay.mHandler.sendMessage(m);
}

public void SetMusicVolume(float vol)
{
	Message m = ActivityPlay.mHandler.obtainMessage();
	m.what = 11;

	Bundle b = new Bundle();
	b.putFloat("vol", vol);
	m.setData(b);
	ActivityPlay.mHandler.sendMessage(m);
}

public void StopVideo()
{
	Message m = ActivityPlay.mHandler.obtainMessage();
	m.what = 10;
	
	ActivityPlay.mHandler.sendMessage(m);
}

public void StopMusic()
{
	Message m = ActivityPlay.mHandler.obtainMessage();
	m.what = 12;
	
	ActivityPlay.mHandler.sendMessage(m);
}

public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	bReadyToRender = false;
    }

public void onSurfaceChanged(GL10 gl, int w, int h) 
{	
	// Rendering stays off for the whole resize, so onDrawFrame skips the native loop meanwhile.
	bReadyToRender = false;
	
	
	gl.glViewport(0, 0, w, h);
	width = w;
	height = h;
	if (bInitialized) 
	{
		bReadyToRender = false;
		
		// Polls every 10 ms until no frame is in progress. An interrupt only restores the thread's
		// interrupt flag, and the loop keeps polling.
		while (! bAuthorizedAndroidReLoadAllTextures)
		{	
			try {
				Thread.sleep(10); // attends 10 ms
				   } catch (InterruptedException e)
			{
				// On re-interrompt le thread pour le propager à celui qui l'a appelé
				Thread.currentThread().interrupt();
			}					
		}
		// Textures are reloaded before the native resize hook, then rendering resumes.
		AndroidReLoadAllTextures();
		AndroidOnSurfaceChanged();
		
		bReadyToRender = true;
	}
	else 
	{					
		// Two spaces are appended so the two charAt calls below stay in range.
		String countryCode = mActivity.getResources().getConfiguration().locale.getCountry() + "  ";			
		String Computername = getUserName();
		// The country code's first two characters, passed as two separate chars; blanks without one.
		AndroidInit(width, height, countryCode.charAt(0), countryCode.charAt(1), Computername);		
						
		bInitialized = true;
		bReadyToRender = true;
		// Seeds the frame timer so the first frame's dt counts from initialization.
		startTime = System.currentTimeMillis();
	}	
    }


/**
 * Returns the text before the first '@' of the first Google-type account name, or null with no
 * such account; "name@host" gives "name".
 */
public String getUserName() {
		String possibleEmail = null;
		
		AccountManager manager = AccountManager.get(mActivity); 
		Account[] accounts = manager.getAccountsByType("com.google"); 
		List<String> possibleEmails = new LinkedList<String>();

		for (Account account : accounts) {
		  possibleEmails.add(account.name);
		}

		if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
		    String email = possibleEmails.get(0);
		    String[] parts = email.split("@");
		    if(parts.length > 0 && parts[0] != null)
		    	possibleEmail = parts[0];
		}
		return possibleEmail;
	}
    
public void onDrawFrame(GL10 gl) 
{
	// Marks a frame as in progress; every path below sets the flag back to true before returning.
	bAuthorizedAndroidReLoadAllTextures = false;	
	if (gl == null)
	{
		bAuthorizedAndroidReLoadAllTextures = true;
		return;
	}
	 
	gl.glEnable(GL10.GL_TEXTURE_2D);  
	if (bInitialized && bReadyToRender)
	{
		// Handles a pending return from ActivityPlay. The flag is cleared first, so it runs only
		// once.
		if(ActivityPlay.bBackFromStartURL)
		{
			ActivityPlay.bBackFromStartURL = false;
			BackFromStartURL(ActivityPlay.ValTrigger);		
		}
		
		// cap the frame rate at about 30 fps
		long endTime = System.currentTimeMillis();
		long dt = endTime - startTime;
		// A frame shorter than 33 ms sleeps the remainder: dt 20 sleeps 13 and becomes about 33.
		// Longer frames pass their real dt.
		if (dt < 33) 
		{
			SystemClock.sleep(33 - dt);
			endTime = System.currentTimeMillis();
			dt = endTime - startTime;
		}
		startTime = endTime;
		AndroidLoop(dt);		
		bAuthorizedAndroidReLoadAllTextures = true;			
	}
	else
	{
		bAuthorizedAndroidReLoadAllTextures = true;
	}
    }



private static final int INVALID_POINTER_ID = -1;
private int mActivePointerId = INVALID_POINTER_ID;

public void onTouchEvent(MotionEvent event) 
{
	int action = event.getAction();
	int iPointer = 0; 
	// With several pointers the action carries the changed pointer's index. ACTION_MOVE has no
	// index bits, so moves report pointer index 0 only.
	if (event.getPointerCount() > 1)
		iPointer = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					
	int pointerId = event.getPointerId(iPointer);
	switch (action & MotionEvent.ACTION_MASK) {
	case MotionEvent.ACTION_DOWN:
	case MotionEvent.ACTION_POINTER_DOWN: 
	{	
		// Coordinates become fractions of the surface: x 160 on a 320-wide surface gives 0.5.
		float xx = event.getX(iPointer) / width;
		float yy = event.getY(iPointer) / height;
		AndroidLButtonDown(xx, yy, pointerId);
	}		
	break;		

	case MotionEvent.ACTION_UP:
	case MotionEvent.ACTION_POINTER_UP:
	// A cancel is reported to the native side the same way as a release.
	case MotionEvent.ACTION_CANCEL: 
	{	
		float xx = event.getX(iPointer) / width;
		float yy = event.getY(iPointer) / height;
		AndroidLButtonUp(xx, yy, pointerId);	
	}									
	break;

	case MotionEvent.ACTION_MOVE: 
	{	
		float xx = event.getX(iPointer) / width;
		float yy = event.getY(iPointer) / height;
		AndroidMove(xx, yy, pointerId);			
	}	
	break;		
	}

    }

    
/**
 * AndroidInit receives the surface size, two country characters and the account-name prefix, which
 * may be null.
 */
public native void AndroidInit(int width, int height, char charLang1, char charLang2, String Computername);
public native void AndroidOnSurfaceChanged();
public native void AndroidLButtonDown(float xx, float yy, int pointerId);
public native void AndroidLButtonUp(float xx, float yy, int pointerId);
public native void AndroidMove(float xx, float yy, int pointerId);
public native int AndroidLoop(long dt);
public native void AndroidReLoadAllTextures();    
public native void BackFromStartURL(int triger);
}
