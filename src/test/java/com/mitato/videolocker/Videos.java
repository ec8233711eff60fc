package com.mitato.videolocker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** Video files and the host's media entries for them, made for a test run. */
final class Videos {
	/** Adds a video to the host's media store and writes its file, with its duration known under its plain and locked paths. */
	static File create(String name, String durationMillis) throws IOException {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		Uri entry = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		File file;
		try (Cursor cursor = resolver.query(entry, new String[] { MediaStore.Video.Media.DATA }, null, null, null)) {
			cursor.moveToFirst();
			file = new File(cursor.getString(0));
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		}
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMillis);
		ShadowMediaMetadataRetriever.addMetadata(file.getPath() + "xx", MediaMetadataRetriever.METADATA_KEY_DURATION, durationMillis);
		return file;
	}

	static SharedPreferences preferences() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
	}

	/** Starts the activity as the launcher does, its ad loaded. */
	static <T extends Activity> T start(Class<T> type) {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		T activity = Robolectric.buildActivity(type, launcher).setup().get();
		shadowOf(activity.getMainLooper()).idle();
		return activity;
	}

	/** Ticks the checkbox of the grid cell at the given position. */
	static void tick(GridView grid, int position) {
		Object holder = grid.getChildAt(position).getTag();
		if (holder instanceof PlaylistActivity.ViewHolder) {
			((PlaylistActivity.ViewHolder) holder).checkbox.performClick();
		} else {
			((LockedPhotoGallery.ViewHolder) holder).checkbox.performClick();
		}
	}
}
