/*
 * Checks the screen that lists the phone's videos and locks the ticked ones. Videos.create puts
 * each video in the media store and on disk, then the screen is started and cells are ticked. The
 * tests compare the Lock button's effects on the files, the stored count and numbered paths, the
 * media scan, the toasts and whether the screen finishes.
 */
package com.mitato.videolocker;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {
	@Test
	public void listsThePhonesVideosWithDurationAndName() throws Exception {
		Videos.create("clip.mp4", "3725000");
		PlaylistActivity activity = Videos.start(PlaylistActivity.class);

		GridView grid = activity.findViewById(R.id.list);
		assertEquals(1, grid.getChildCount());
		PlaylistActivity.ViewHolder cell = (PlaylistActivity.ViewHolder) grid.getChildAt(0).getTag();
		// 3725000 ms is 3725 s, that is 1 hour (3600 s), 2 minutes (120 s) and 5 seconds, shown as
		// 1:2:5.
		assertEquals("1:2:5", cell.durationtext.getText().toString());
		assertEquals("clip.mp4", cell.titletext.getText().toString());
		// no thumbnail: the launcher icon behind the image shows
		assertNotNull(cell.imageview.getBackground());
	}

	@Test
	public void lockRenamesTickedVideosAndNumbersThemAfterTheStoredCount() throws Exception {
		File a = Videos.create("a.mp4", "1000"), b = Videos.create("b.mp4", "2000"), c = Videos.create("c.mp4", "3000");
		// With a stored count of 3, the two new entries take numbers 4 and 5 and the count becomes
		// 5.
		Videos.preferences().edit().putInt("NO_OF_LOCKPHOTOS", 3).commit();
		PlaylistActivity activity = Videos.start(PlaylistActivity.class);

		GridView grid = activity.findViewById(R.id.list);
		Videos.tick(grid, 0);
		Videos.tick(grid, 2);
		TextView lock = activity.findViewById(R.id.selectBtn);
		assertEquals("Lock", lock.getText().toString());
		lock.performClick();

		assertFalse(a.exists());
		assertTrue(b.exists());
		// Unticked b keeps its name, while c is renamed to c.mp4xx.
		assertTrue(new File(c.getPath() + "xx").exists());
		assertEquals(5, Videos.preferences().getInt("NO_OF_LOCKPHOTOS", 0));
		assertEquals(a.getAbsolutePath() + "xx", Videos.preferences().getString("LOCKED_PHOTO_PATH_4", null));
		assertEquals(c.getAbsolutePath() + "xx", Videos.preferences().getString("LOCKED_PHOTO_PATH_5", null));
		// The scan request and the last toast both name c, the last file locked.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(c.getPath() + "xx"));
		assertEquals("path:" + c.getAbsolutePath() + "xx", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lockStoresNothingForAFileThatCannotBeRenamed() throws Exception {
		File gone = Videos.create("gone.mp4", "1000");
		PlaylistActivity activity = Videos.start(PlaylistActivity.class);
		Videos.tick((GridView) activity.findViewById(R.id.list), 0);
		// The file is deleted after it is ticked, so the rename fails. The count is still written
		// as 0 and no path entry is stored.
		gone.delete();
		activity.findViewById(R.id.selectBtn).performClick();

		assertEquals(0, Videos.preferences().getInt("NO_OF_LOCKPHOTOS", -1));
		assertFalse(Videos.preferences().contains("LOCKED_PHOTO_PATH_1"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lockWithNothingTickedOnlyAsksForAChoice() throws Exception {
		File a = Videos.create("a.mp4", "1000");
		PlaylistActivity activity = Videos.start(PlaylistActivity.class);
		GridView grid = activity.findViewById(R.id.list);
		Videos.tick(grid, 0);
		Videos.tick(grid, 0); // ticked twice is unticked
		activity.findViewById(R.id.selectBtn).performClick();

		assertEquals("Choose at lease One Image file", ShadowToast.getTextOfLatestToast());
		assertTrue(a.exists());
		// The count key is absent, so Lock wrote nothing at all when no cell was ticked.
		assertFalse(Videos.preferences().contains("NO_OF_LOCKPHOTOS"));
		assertFalse(activity.isFinishing());
	}
}
