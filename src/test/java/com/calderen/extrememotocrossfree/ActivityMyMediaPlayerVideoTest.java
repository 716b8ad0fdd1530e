/*
 * Builds ActivityMyMediaPlayerVideo with a videoPath extra and checks that its VideoView got that
 * path. It then checks that each of three endings finishes the activity: playback completion, a
 * playback error and the back key.
 */
package com.calderen.extrememotocrossfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyMediaPlayerVideoTest {

	@Test
	public void completionErrorAndBackEachFinish() {
		for (int end = 0; end < 3; end++) {
			ActivityMyMediaPlayerVideo video = Robolectric.buildActivity(ActivityMyMediaPlayerVideo.class,
					new Intent().putExtra("videoPath", "/intro.mp4")).setup().get();
			ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.surface_view));
			assertEquals("/intro.mp4", view.getVideoPath());
			// end picks the ending: 0 completes, 1 reports an error and 2 presses back.
			if (end == 0)
				view.getOnCompletionListener().onCompletion(null);
			else if (end == 1)
				view.getOnErrorListener().onError(null, 1, 0);
			else
				video.onBackPressed();
			assertTrue(video.isFinishing());
		}
	}
}
