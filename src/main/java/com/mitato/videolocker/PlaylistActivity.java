/*
 * Lists every video in the device's external media store in a grid showing a thumbnail, duration,
 * display name and a checkbox, and the Lock button renames each checked file by appending "xx" to
 * its path and records the new paths in shared preferences. The adapter fills arrPath and the
 * checkbox listener writes thumbnailsselection, and the Lock handler reads both. Both arrays are
 * created in the adapter constructor, so init_phone_video_grid has to run before Lock can be
 * pressed. An interstitial ad is requested during creation and shown as soon as it loads.
 */
package com.mitato.videolocker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

public class PlaylistActivity extends Activity {

	byte[] art;
	GridView videogrid;
	Cursor videocursor;
	MediaMetadataRetriever metaRetriever;
	/**
	 * video_column_index is overwritten in getView, first with the file path column and then with
	 * the display name column.
	 */
	int video_column_index, count;
	String displayName = null;
	String path = null;
	InterstitialAd mInterstitial;

	class ViewHolder {
		ImageView imageview;
		TextView titletext, durationtext;
		CheckBox checkbox;
		int id;
	}

	private int[] thumbID; // current thumbnails
	/**
	 * Holds one flag per cursor row, indexed by grid position; the checkbox listener toggles it
	 * and the Lock handler reads it.
	 */
	private boolean[] thumbnailsselection;
	/**
	 * Holds the absolute file path for each row, but getView sets an entry only once that position
	 * has been shown. A checked row has always been shown, so its path is set.
	 */
	private String[] arrPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInterstitial = new InterstitialAd(this);

		mInterstitial
				.setAdUnitId(getResources().getString(R.string.InterstitialAd_id));
		mInterstitial.loadAd(new AdRequest.Builder().build());
		// The ad is shown from the load callback, so it appears over this screen as soon as it
		// arrives, with no user action.
		mInterstitial.setAdListener(new ToastAdListener(this) {
			public void onAdLoaded() {
				super.onAdLoaded();
				if (mInterstitial.isLoaded()) {
					mInterstitial.show();
				}
				System.out.println("ad show in block");
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				System.out.println("ad failed");
			}
		});
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.playlistact);

		// This creates the adapter that allocates the selection and path arrays, so it must run
		// before the Lock listener can work.
		init_phone_video_grid();

		Button selectBtn = (Button) findViewById(R.id.selectBtn);
		selectBtn.setText("Lock");
		selectBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final int len = thumbnailsselection.length;
				SharedPreferences preferences = getSharedPreferences(
						getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
				// This is the running total of locked entries, and new keys continue from it. For
				// example, a stored 3 with two files locked gives keys LOCKED_PHOTO_PATH_4 and
				// LOCKED_PHOTO_PATH_5 and a saved total of 5.
				int number_lockphotos = preferences.getInt("NO_OF_LOCKPHOTOS", 0);
				int cnt = 0;
				for (int i = 0; i < len; i++) {
					if (thumbnailsselection[i]) {
						cnt++;
					}
				}
				// Nothing is renamed or stored unless at least one box is checked.
				if (cnt != 0) {
					ArrayList<String> selectImages = new ArrayList<String>();
					selectImages.clear();

					SharedPreferences shared = getSharedPreferences(
							getResources().getString(R.string.app_name),
							Context.MODE_PRIVATE);
					Editor ed = shared.edit();
					for (int i = 0; i < len; i++) {
						if (thumbnailsselection[i]) {
							selectImages.add(arrPath[i]);

							File from = new File(arrPath[i]);
							// The new name is the old path plus a suffix, e.g. /sdcard/a.mp4
							// becomes /sdcard/a.mp4xx.
							File to = new File(arrPath[i] + "xx");
							String prefix = "LOCKED_PHOTO_PATH_";
							Toast.makeText(getApplicationContext(), "path:"+to.getAbsolutePath(), Toast.LENGTH_LONG).show();
							// The counter is incremented and a key stored only when the rename
							// succeeds, so a failed rename leaves no entry and the total stays in
							// step with the stored keys.
							if (from.renameTo(to)) {
								number_lockphotos++;
								ed.putString(prefix + number_lockphotos,
										to.getAbsolutePath());

								// Up to API 18 a media-mounted broadcast for the storage root asks
								// for a rescan; later versions send a scan-file broadcast and also
								// scan the renamed path directly.
								if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
									sendBroadcast(new Intent(
											Intent.ACTION_MEDIA_MOUNTED,
											Uri.parse("file://"
													+ Environment
															.getExternalStorageDirectory())));
								} else {
									try {
										sendBroadcast(new Intent(
												Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
												Uri.parse("file://"
														+ Environment
																.getExternalStorageDirectory())));
										MediaScannerConnection
												.scanFile(
														getApplicationContext(),
														new String[] { to
																.toString() },
														null,
														new MediaScannerConnection.OnScanCompletedListener() {
															public void onScanCompleted(
																	String path,
																	Uri uri) {
																Log.e("MediaScannerConnection",
																		"it works!");
															}
														});
									} catch (Exception e) {
										Log.e("MediaScannerConnection",
												"Not working!");
									}
								}

							}

						}
					}
					// The total is written once after the loop, and commit saves it synchronously
					// before finish closes the screen.
					ed.remove("NO_OF_LOCKPHOTOS");
					ed.putInt("NO_OF_LOCKPHOTOS", number_lockphotos);
					ed.commit();
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							"Choose at lease One Image file", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	// initialisation with phone videos
	private void init_phone_video_grid() {
		videogrid = (GridView) findViewById(R.id.list);
		// Queries all external video rows with every column, sorted by title; the adapter takes
		// its row count and data from this one cursor.
		videocursor = managedQuery(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
				"title");
		videogrid.setAdapter(new VideoAdapter(this));
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public class VideoAdapter extends BaseAdapter {
		private Context mContext;

		public VideoAdapter(Context c) {
			mContext = c;
			// The arrays are sized once, to the row count at construction time, and positions from
			// the grid index into them.
			thumbID = new int[videocursor.getCount()];
			thumbnailsselection = new boolean[videocursor.getCount()];
			arrPath = new String[videocursor.getCount()];
		}

		public int getCount() {
			return videocursor.getCount();
		}

		/**
		 * Item and id are both just the position; row data is always read from the cursor.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
		public View getView(int position, View convertView, ViewGroup parent) {
			System.gc();
			LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			ViewHolder viewholder;
			// A new row view is inflated only when none is recycled; otherwise its child views
			// come back from the holder in the tag.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.galleryitem, null);
				viewholder.imageview = (ImageView) convertView
						.findViewById(R.id.list_image);
				viewholder.checkbox = (CheckBox) convertView
						.findViewById(R.id.itemCheckBox);
				viewholder.titletext = (TextView) convertView
						.findViewById(R.id.songTitle);
				viewholder.durationtext = (TextView) convertView
						.findViewById(R.id.duration);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// The cursor is shared by all rows, so it is moved to this position before every read.
			// It is moved again before the name is read.
			video_column_index = videocursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			videocursor.moveToPosition(position);
			String filename = videocursor.getString(video_column_index);
			arrPath[position] = filename;
			try {
				Bitmap bm = ThumbnailUtils.createVideoThumbnail(filename,
						MediaStore.Images.Thumbnails.MINI_KIND);
				// If no thumbnail can be made, the launcher icon becomes the background, and a
				// null bitmap clears the foreground so a recycled row does not keep an old image.
				if (bm == null)
					viewholder.imageview.setBackgroundResource(R.drawable.ic_launcher);
				viewholder.imageview.setImageBitmap(bm);
			} catch (Exception e) {
				viewholder.imageview.setBackgroundResource(R.drawable.ic_launcher);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
				try {
					metaRetriever.setDataSource(filename);
					String duration = metaRetriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					long millis = Long.parseLong(duration);

					// For example, 3,725,000 ms gives 3725 s, which is 1 h, 2 min and 5 s, shown
					// as "1:2:5" because the fields are not zero-padded.
					long seconds = millis / 1000;

					long hours = seconds / 3600;
					long minutes = (seconds - hours * 3600) / 60;
					long sec = seconds - (hours * 3600 + minutes * 60);
					String time = hours + ":" + minutes + ":" + sec;
					viewholder.durationtext.setText(time);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The retriever is released in every case, including when parsing the duration
					// fails.
					try { metaRetriever.release(); } catch (Exception e) { }
				}
			}
			video_column_index = videocursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
			videocursor.moveToPosition(position);
			displayName = videocursor.getString(video_column_index);
			viewholder.titletext.setText(displayName);
			// The position is stored as the view id so the shared click listener can use it as the
			// index into the selection array.
			viewholder.checkbox.setId(position);
			viewholder.imageview.setId(position);
			viewholder.imageview.setScaleType(ScaleType.FIT_XY);
			viewholder.checkbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					int id = cb.getId();
					// The stored flag, not the box's own state, decides the new value, and the box
					// is then set to match it.
					if (thumbnailsselection[id]) {
						cb.setChecked(false);
						thumbnailsselection[id] = false;
					} else {
						cb.setChecked(true);
						thumbnailsselection[id] = true;
					}
					int count = 0;
					for (int j = 0; j < thumbnailsselection.length; j++) {
						if (thumbnailsselection[j]) {
							count++;
						}
					}

				}
			});
			// The checked state is restored from the array because a recycled view may still show
			// another row's state.
			viewholder.checkbox.setChecked(thumbnailsselection[position]);
			viewholder.id = position;
			return convertView;
		}

	}
}
