package com.calderen.extrememotocrossfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game with Robolectric as its Android host (README: mvn -B test -Dtest=Start). Under
 * Robolectric a GLSurfaceView's GL thread never calls its renderer, so this plays that thread's part.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** A GL10 that does nothing. */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

	/** Launches ActivityPlay and hands it the result of the ActivityExtractDatas that it asked for. */
	static ActivityPlay launch() throws InterruptedException {
		ActivityPlay play = Robolectric.buildActivity(ActivityPlay.class).setup().get();
		Intent extract = shadowOf(play).getNextStartedActivity();
		shadowOf(play).receiveResult(extract, shadowOf(extract(ActivityExtractDatas.class, extract)).getResultCode(), null);
		return play;
	}

	/** Runs ActivityExtractDatas until its unpacking is done and it finishes. */
	static ActivityExtractDatas extract(Class<? extends ActivityExtractDatas> type, Intent intent) throws InterruptedException {
		ActivityExtractDatas datas = Robolectric.buildActivity(type, intent).setup().get();
		while (!datas.isFinishing()) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return datas;
	}

	@Test
	public void play() throws InterruptedException {
		MyRenderer renderer = launch().mRenderer;
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, 320, 470);
		for (int i = 0; i < 3; i++)
			renderer.onDrawFrame(GL);
		ActivityPlay play = (ActivityPlay) renderer.mActivity;
		play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 235, 0));
		play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 235, 0));
	}
}
