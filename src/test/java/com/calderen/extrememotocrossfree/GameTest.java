/*
 * Drives ActivityPlay and MyRenderer together, with a recording Engine in place of the native
 * calls. Request tests call the renderer's request methods and run the main looper so the posted
 * messages reach ActivityPlay.doRequest. They then check the views, intents, media players and
 * files that result. Renderer callbacks and touches are checked through the strings Engine
 * records, on an ActivityPlay whose extraction already succeeded.
 */
package com.calderen.extrememotocrossfree;

import static com.calderen.extrememotocrossfree.Start.GL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/** A MyRenderer whose engine calls are recorded instead of reaching libDG. */
	static class Engine extends MyRenderer {
		/**
		 * Each overridden call appends one string in call order, so a test compares the whole
		 * sequence at once; touch entries hold the fractions handed in and the pointer id.
		 */
		final List<String> calls = new ArrayList<>();
		Engine(Activity activity) { super(activity); }
		@Override public void AndroidInit(int w, int h, char c1, char c2, String name) { calls.add("init " + w + "x" + h + " " + c1 + c2 + " " + name); }
		@Override public void AndroidOnSurfaceChanged() { calls.add("changed"); }
		@Override public void AndroidReLoadAllTextures() { calls.add("reload"); }
		@Override public int AndroidLoop(long dt) { calls.add("loop"); return 0; }
		@Override public void BackFromStartURL(int trigger) { calls.add("back " + trigger); }
		@Override public void AndroidLButtonDown(float x, float y, int id) { calls.add("down " + x + " " + y + " " + id); }
		@Override public void AndroidLButtonUp(float x, float y, int id) { calls.add("up " + x + " " + y + " " + id); }
		@Override public void AndroidMove(float x, float y, int id) { calls.add("move " + x + " " + y + " " + id); }
	}

	ActivityPlay play;
	Engine engine;

	@Before
	public void start() throws InterruptedException {
		play = Start.launch();
		// The renderer is swapped in after launch so that touches sent to play reach the recording
		// engine.
		play.mRenderer = engine = new Engine(play);
		// A 400 by 400 surface makes touch fractions simply x/400 and y/400; the init entry it
		// records is cleared before each test.
		engine.onSurfaceChanged(GL, 400, 400);
		engine.calls.clear();
	}

	/**
	 * Requests reach ActivityPlay as messages on the main looper, so tests run this before
	 * checking any effect.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startAsksForDatasThenShowsGameView() {
		ActivityPlay fresh = Robolectric.buildActivity(ActivityPlay.class).setup().get();
		Intent extract = shadowOf(fresh).getNextStartedActivity();
		assertEquals(ActivityExtractDatas.class.getName(), extract.getComponent().getClassName());
		ViewGroup main = fresh.findViewById(R.id.mainLayout);
		// Until extraction reports back the layout is empty; result code 1 puts the GLSurfaceView
		// at index 0, and any other code finishes the activity.
		assertEquals(0, main.getChildCount());
		shadowOf(fresh).receiveResult(extract, 1, null);
		assertTrue(main.getChildAt(0) instanceof GLSurfaceView);

		ActivityPlay failed = Robolectric.buildActivity(ActivityPlay.class).setup().get();
		shadowOf(failed).receiveResult(shadowOf(failed).getNextStartedActivity(), 0, null);
		assertTrue(failed.isFinishing());
	}

	@Test
	public void firstSurfaceChangeInitsEngineLaterOnesReloadTextures() {
		Engine first = new Engine(play);
		first.onSurfaceChanged(GL, 800, 480);
		first.onDrawFrame(GL);
		first.onSurfaceChanged(GL, 480, 800);
		// The first surface change initialises with the size, the default locale's country US and
		// a null name when no account exists. After a frame, a second change reloads textures and
		// reports the change instead of initialising again.
		assertEquals(List.of("init 800x480 US null", "loop", "reload", "changed"), first.calls);

		// With a Google account present, the name passed to init becomes the part of the account
		// name before the @.
		shadowOf(AccountManager.get(play)).addAccount(new Account("rider@example.com", "com.google"));
		Engine withAccount = new Engine(play);
		withAccount.onSurfaceChanged(GL, 800, 480);
		assertEquals("init 800x480 US rider", withAccount.calls.get(0));

		// A locale with no country gives a space for each country character; the account added
		// above still supplies the name.
		RuntimeEnvironment.setQualifiers("fr");
		Engine noCountry = new Engine(Robolectric.buildActivity(ActivityPlay.class).setup().get());
		noCountry.onSurfaceChanged(GL, 800, 480);
		assertEquals("init 800x480    rider", noCountry.calls.get(0));
	}

	@Test
	public void touchReachesEngineAsFractionsWithPointerId() {
		play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 300, 0));
		play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 400, 0));
		// On the 400 by 400 surface, (100, 200) becomes 0.25, 0.5 and (300, 400) becomes 0.75,
		// 1.0, all with pointer id 0.
		assertEquals(List.of("down 0.25 0.5 0", "move 0.5 0.75 0", "up 0.75 1.0 0"), engine.calls);
	}

	@Test
	public void secondPointerIsTakenFromTheAction() {
		PointerProperties[] ids = { new PointerProperties(), new PointerProperties() };
		PointerCoords[] at = { new PointerCoords(), new PointerCoords() };
		at[0].x = at[0].y = 200;
		ids[1].id = 5;
		at[1].x = 300;
		at[1].y = 100;
		// The action names pointer index 1, so its id 5 and position (300, 100) are reported as
		// 0.75, 0.25; pointer 0 is not reported.
		play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(List.of("down 0.75 0.25 5"), engine.calls);
	}

	@Test
	public void urlsOpenAndStartURLReturnReachesEngineOnce() {
		engine.OpenURL("https://example.com/news");
		idle();
		assertEquals("https://example.com/news", shadowOf(play).getNextStartedActivity().getDataString());

		engine.StartURL("https://example.com/rate");
		idle();
		IntentForResult started = shadowOf(play).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
		assertEquals("https://example.com/rate", started.intent.getDataString());
		shadowOf(play).receiveResult(started.intent, 3, null);
		// Result code 3 is forwarded by the next frame before its loop, and only once: the second
		// frame just loops.
		engine.onDrawFrame(GL);
		engine.onDrawFrame(GL);
		assertEquals(List.of("back 3", "loop", "loop"), engine.calls);
	}

	@Test
	public void musicPlaysReplacesSetsVolumeAndStops() {
		// Registering both paths lets ShadowMediaPlayer prepare them, each with a 1000 ms
		// duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music1.ogg"), new MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music2.ogg"), new MediaInfo(1000, 0));
		engine.PlayMusic("/music1.ogg");
		idle();
		MediaPlayer first = play.mMusic;
		// Both requests are queued before one idle, so the second PlayMusic releases the first
		// player and the volume goes to the new one.
		engine.PlayMusic("/music2.ogg");
		engine.SetMusicVolume(0.5f);
		idle();
		ShadowMediaPlayer second = shadowOf(play.mMusic);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, second.getState());
		assertEquals(DataSource.toDataSource("/music2.ogg"), second.getDataSource());
		assertEquals(0.5f, second.getLeftVolume(), 0);
		assertEquals(0.5f, second.getRightVolume(), 0);
		engine.StopMusic();
		idle();
		assertNull(play.mMusic);
		assertEquals(ShadowMediaPlayer.State.END, second.getState());
	}

	@Test
	public void dialogShowsTitleAndMessage() {
		engine.ShowDialog("Crash", "Try again");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Crash", shadowOf(dialog).getTitle());
		assertEquals("Try again", shadowOf(dialog).getMessage());
	}

	@Test
	public void deleteFileRemovesIt() throws Exception {
		File file = File.createTempFile("save", ".dat");
		engine.DeleteFile(file.getPath());
		idle();
		assertFalse(file.exists());
	}

	@Test
	public void adShowsAtBottomOrTopAndIsFreed() {
		ViewGroup main = play.findViewById(R.id.mainLayout);
		engine.InitAD(1);
		idle();
		assertSame(main, play.mAd.getParent());
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) play.mAd.getLayoutParams()).gravity);
		engine.InitAD(0);
		idle();
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) play.mAd.getLayoutParams()).gravity);
		// The second InitAD frees the first banner before adding its own, leaving the game view
		// plus one banner.
		assertEquals(2, main.getChildCount());
		engine.FreeAD();
		idle();
		assertNull(play.mAd);
		assertEquals(1, main.getChildCount());
	}

	/** An ActivityPlay that records which started activity it ends. */
	public static class Play extends ActivityPlay {
		/**
		 * finished stays -1 until finishActivity is called, which here only records the request
		 * code.
		 */
		int finished = -1;
		@Override public void finishActivity(int requestCode) { finished = requestCode; }
	}

	@Test
	public void videoStartsWithItsPathAndStops() {
		// Building withVideo replaces the static mHandler, so the engine's requests now reach
		// withVideo instead of play; mGLView is static too, so PlayVideo pauses the view that play
		// created.
		Play withVideo = Robolectric.buildActivity(Play.class).setup().get();
		engine.PlayVideo("/intro.mp4");
		idle();
		IntentForResult video = shadowOf(withVideo).getNextStartedActivityForResult();
		assertEquals(ActivityMyMediaPlayerVideo.class.getName(), video.intent.getComponent().getClassName());
		assertEquals("/intro.mp4", video.intent.getStringExtra("videoPath"));
		engine.StopVideo();
		idle();
		// StopVideo must end the activity started under the request code that PlayVideo used.
		assertEquals(video.requestCode, withVideo.finished);
	}
}
