/*
 * Robolectric tests of the result code ActivityExtractDatas returns and of what it leaves on
 * storage. A full unpack returns 1 and writes readme.txt under DATAS. A later run still returns 1
 * but does not unpack again. A run whose datas_zip stream fails after 64 bytes returns 0, leaves
 * no DATAS folder, and the next normal run unpacks fully.
 */
package com.calderen.extrememotocrossfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityExtractDatasTest {

	/**
	 * An ActivityExtractDatas whose storage goes away once its unpacking thread has read 64 bytes of
	 * datas_zip. The main thread keeps the real Resources, as its layout's drawables need them.
	 */
	public static class Unmounted extends ActivityExtractDatas {
		@Override
		public Resources getResources() {
			Resources real = super.getResources();
			if (Looper.myLooper() == Looper.getMainLooper())
				return real;
			// Only this copy, used off the main thread, limits openRawResource; other resource
			// calls behave as in the real Resources.
			return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
				@Override
				public InputStream openRawResource(int id) {
					return new FilterInputStream(real.openRawResource(id)) {
						int left = 64;
						@Override
						public int read(byte[] b, int off, int len) throws IOException {
							if (left == 0)
								throw new IOException("unmounted");
							// Capping the length at left makes the limit exact: a request for 8192
							// bytes gets at most 64, and the next read throws.
							int read = super.read(b, off, Math.min(len, left));
							left -= read;
							return read;
						}
					};
				}
			};
		}
	}

	/** Where the unpacked DATAS folder goes, under this test's external storage. */
	static File datas() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.calderen.extrememotocrossfree/Motocross/1.0/files/DATAS");
	}

	@Test
	public void unpacksOnceThenSkipsAndReturnsOne() throws InterruptedException {
		File data = new File(datas(), "readme.txt");
		assertEquals(1, shadowOf(Start.extract(ActivityExtractDatas.class, null)).getResultCode());
		assertTrue(data.exists());

		// Deleting the file shows whether the second run unpacks: it returns 1 yet does not
		// restore it.
		data.delete();
		assertEquals(1, shadowOf(Start.extract(ActivityExtractDatas.class, null)).getResultCode());
		assertFalse(data.exists());
	}

	@Test
	public void failedUnpackingReturnsZeroAndIsRetried() throws InterruptedException {
		File datas = datas();
		assertEquals(0, shadowOf(Start.extract(Unmounted.class, null)).getResultCode());
		// The failed run must leave no partial DATAS folder behind.
		assertFalse(datas.exists());
		assertEquals(1, shadowOf(Start.extract(ActivityExtractDatas.class, null)).getResultCode());
		assertTrue(new File(datas, "readme.txt").exists());
	}
}
