package com.calderen.extrememotocrossfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityExtractDatasTest {

	@Test
	public void unpacksOnceThenSkipsAndAlwaysReturnsOne() throws InterruptedException {
		File data = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.calderen.extrememotocrossfree/Motocross/1.0/files/DATAS/readme.txt");
		assertEquals(1, shadowOf(Start.extract(null)).getResultCode());
		assertTrue(data.exists());

		data.delete();
		assertEquals(1, shadowOf(Start.extract(null)).getResultCode());
		assertFalse(data.exists());
	}
}
