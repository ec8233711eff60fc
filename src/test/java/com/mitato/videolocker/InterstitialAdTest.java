/*
 * Checks that starting each of two screens prints one ad-show message, by capturing standard
 * output while the playlist and locked gallery start and their ads load.
 */
package com.mitato.videolocker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
	@Test
	public void eachScreenShowsItsAdOnceLoaded() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			Videos.start(PlaylistActivity.class);
			Videos.start(LockedPhotoGallery.class);
		} finally {
			// Restored in finally so later tests print to the real console even if a start throws.
			System.setOut(console);
		}
		// With limit -1, n occurrences split into n+1 pieces, so two messages give 3 pieces and a
		// count of 2.
		assertEquals(2, out.toString().split("ad show in block", -1).length - 1);
	}
}
