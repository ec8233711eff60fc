/*
 * Drives the locked-video screen end to end. Each test first locks real files through the playlist
 * screen, which renames them and fills the shared preferences with a count and numbered paths. It
 * then starts the gallery and checks its listing, its Unlock and Unlock all buttons and its
 * password dialog against the files on disk and those stored entries.
 */
package com.mitato.videolocker;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LockedPhotoGalleryTest {
	/** Locks the given videos through PlaylistActivity, as its user does, and returns their locked files. */
	private File[] lock(File... videos) {
		// Locking goes through the real playlist screen, so the stored count and paths are written
		// by the app itself, not set up by hand.
		PlaylistActivity playlist = Videos.start(PlaylistActivity.class);
		GridView grid = playlist.findViewById(R.id.list);
		for (int i = 0; i < videos.length; i++) {
			// Cell positions are assumed to follow the order in which the videos were created.
			Videos.tick(grid, i);
		}
		playlist.findViewById(R.id.selectBtn).performClick();
		File[] locked = new File[videos.length];
		for (int i = 0; i < videos.length; i++) {
			// Each locked file is expected at the plain path with "xx" appended; Videos.create
			// also registers the duration under that path, so the gallery can show it.
			locked[i] = new File(videos[i].getPath() + "xx");
		}
		return locked;
	}

	@Test
	public void listsTheLockedVideos() throws Exception {
		lock(Videos.create("a.mp4", "61000"), Videos.create("b.mp4", "2000"));
		GridView grid = Videos.start(LockedPhotoGallery.class).findViewById(R.id.PhoneImageGrid);

		assertEquals(2, grid.getChildCount());
		LockedPhotoGallery.ViewHolder cell = (LockedPhotoGallery.ViewHolder) grid.getChildAt(0).getTag();
		// 61000 ms is 0 hours, 1 minute and 1 second, shown unpadded as 0:1:1.
		assertEquals("0:1:1", cell.durationtext.getText().toString());
		// The second cell is titled by its number, "Locked Video :2", not by its file name.
		assertEquals("Locked Video :2", ((LockedPhotoGallery.ViewHolder) grid.getChildAt(1).getTag()).titletext.getText().toString());
	}

	@Test
	public void unlockRenamesTickedVideosBackAndStoresTheRest() throws Exception {
		File a = Videos.create("a.mp4", "1000"), b = Videos.create("b.mp4", "2000");
		File[] locked = lock(a, b);
		LockedPhotoGallery activity = Videos.start(LockedPhotoGallery.class);
		// Only a is ticked, so b must stay locked.
		Videos.tick((GridView) activity.findViewById(R.id.PhoneImageGrid), 0);
		TextView unlock = activity.findViewById(R.id.selectBtn);
		assertEquals("Unlock", unlock.getText().toString());
		unlock.performClick();

		assertTrue(a.exists());
		assertTrue(locked[1].exists());
		// Once a is unlocked, the count drops from 2 to 1 and b's locked path moves to entry 1.
		assertEquals(1, Videos.preferences().getInt("NO_OF_LOCKPHOTOS", 0));
		assertEquals(locked[1].getPath(), Videos.preferences().getString("LOCKED_PHOTO_PATH_1", null));
		// Entry 2 is removed rather than left stale, so the entries run from 1 with no gap.
		assertFalse(Videos.preferences().contains("LOCKED_PHOTO_PATH_2"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unlockWithNothingTickedOnlyAsksForAChoice() throws Exception {
		File[] locked = lock(Videos.create("a.mp4", "1000"));
		LockedPhotoGallery activity = Videos.start(LockedPhotoGallery.class);
		activity.findViewById(R.id.selectBtn).performClick();

		// The toast text is compared word for word, so any change to the app's message breaks this
		// test.
		assertEquals("Choose at lease One Image file", ShadowToast.getTextOfLatestToast());
		assertTrue(locked[0].exists());
		assertEquals(1, Videos.preferences().getInt("NO_OF_LOCKPHOTOS", 0));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void unlockAllRenamesVideosBackAndKeepsTheOnesThatFail() throws Exception {
		File a = Videos.create("a.mp4", "1000"), b = Videos.create("b.mp4", "2000");
		File[] locked = lock(a, b, Videos.create("c.mp4", "3000"));
		// Moving c's locked file away makes renaming it back fail, so c should be the only entry
		// left.
		locked[2].renameTo(new File(locked[2].getPath() + ".moved"));
		LockedPhotoGallery activity = Videos.start(LockedPhotoGallery.class);
		TextView unlockAll = activity.findViewById(R.id.audioBtn);
		assertEquals("Unlock all", unlockAll.getText().toString());
		unlockAll.performClick();

		assertTrue(a.exists());
		assertTrue(b.exists());
		// Three were locked and two restored, so the count is 1. The default of -1 shows that the
		// count was written, not just missing.
		assertEquals(1, Videos.preferences().getInt("NO_OF_LOCKPHOTOS", -1));
		// The failed file keeps its locked path and is renumbered from 3 to 1.
		assertEquals(locked[2].getPath(), Videos.preferences().getString("LOCKED_PHOTO_PATH_1", null));
		assertFalse(Videos.preferences().contains("LOCKED_PHOTO_PATH_2"));
		assertTrue(activity.isFinishing());
	}

	private Dialog openPasswordDialog() {
		// The editpwd button opens the dialog, and the latest dialog shown is the one returned.
		Videos.start(LockedPhotoGallery.class).findViewById(R.id.editpwd).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void changeSavesAFourCharacterPassword() {
		Dialog dialog = openPasswordDialog();
		EditText password = dialog.findViewById(R.id.edit_pwd);
		// With no PASSWORD stored, the field starts filled with 1234.
		assertEquals("1234", password.getText().toString());
		password.setText("5678");
		dialog.findViewById(R.id.changebt).performClick();

		assertEquals("5678", Videos.preferences().getString("PASSWORD", null));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void shortPasswordIsRefusedAndCancelClosesTheDialog() {
		// A password is stored before the dialog opens, so the field shows it instead of 1234.
		Videos.preferences().edit().putString("PASSWORD", "4321").commit();
		Dialog dialog = openPasswordDialog();
		EditText password = dialog.findViewById(R.id.edit_pwd);
		assertEquals("4321", password.getText().toString());
		// Two digits are fewer than the four required, so saving is refused and the dialog stays
		// open.
		password.setText("12");
		dialog.findViewById(R.id.changebt).performClick();

		assertEquals("Please enter 4 numbers for password", ShadowToast.getTextOfLatestToast());
		assertEquals("4321", Videos.preferences().getString("PASSWORD", null));
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.cancelbt).performClick();
		assertFalse(dialog.isShowing());
	}
}
