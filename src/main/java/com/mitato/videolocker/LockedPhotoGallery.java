/*
 * Shows a grid of locked video files whose paths are kept in the app's SharedPreferences, and lets
 * the user unlock the selected ones or all of them, or change the stored four-character password.
 * getInit reads the stored count and paths into arrPath and builds an ImageAdapter, which sizes
 * the thumbnail and selection arrays from that list, so the array indexes match list positions.
 * Each unlock handler renames files back, marks them in arrPath, rescans media, rewrites the
 * stored list without those entries and finishes the activity. An interstitial ad is requested
 * when the activity is created and shown once it loads.
 */
package com.mitato.videolocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class LockedPhotoGallery extends Activity 
{
	GridView imagegrid;
	
	private int[] thumbID;
	private Bitmap[] thumbnails;
	/**
	 * One flag per grid position, set by the row checkboxes; it has the same indexes as arrPath
	 * because the adapter builds it from arrPath's size.
	 */
	private boolean[] thumbnailsselection;
	
	/**
	 * Stored paths in their saved order, position i coming from key prefix+(i+1); unlocked entries
	 * become the marker "UNLOCKED" until the list is saved again.
	 */
	private ArrayList<String> arrPath;
	private ImageAdapter imageAdapter;
	String audiopath;
	/**
	 * Count read by the last getInit; the unlock handlers use it to remove every old numbered key
	 * before writing the shorter list.
	 */
	private int number_lockphotos;
	
	ArrayList<String> updated;
	
	/**
	 * Stored paths use one-based keys built from this prefix, so the first path is under prefix+1.
	 */
	String prefix = "LOCKED_PHOTO_PATH_";
	InterstitialAd mInterstitial ;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId(getResources().getString(R.string.InterstitialAd_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitial.loadAd(adRequest);
		// The listener shows the interstitial as soon as it finishes loading, so the ad appears
		// over the grid without any user action.
		mInterstitial.setAdListener(new ToastAdListener(this) {  
			  @Override
			  public void onAdLoaded() {
				  super.onAdLoaded();
							if (mInterstitial.isLoaded()) 
							{
								mInterstitial.show();

							}
				  System.out.println("ad show in block");
			  }
				@Override
				  public void onAdFailedToLoad(int errorCode) {
				  	 super.onAdFailedToLoad(errorCode);
					  System.out.println("ad failed");
				  }
			  });

		setContentView(R.layout.grid);
		
		imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);

		// Must run after imagegrid is found, because getInit attaches the new adapter to it.
		getInit();
		
		Button selectBtn = (Button) findViewById(R.id.selectBtn);
		selectBtn.setText("Unlock");
		selectBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The selection array's length equals arrPath's size at adapter creation, so i
				// indexes both lists.
				int len = thumbnailsselection.length;
				updated = new ArrayList<String>();
				updated.clear();
				int cnt = 0;
				for (int i = 0; i < len; i++) 
				{
					if (thumbnailsselection[i]) 
					{
						cnt++;
					}
				}
				if (cnt == 0) 
				{
					Toast.makeText(getApplicationContext(), "Choose at lease One Image file", Toast.LENGTH_SHORT).show();
				} 
				else 
				{
					ArrayList<String> selectedImages = new ArrayList<String>();
					selectedImages.clear();
					for (int i = 0; i < len; i++) 
					{						
						if (thumbnailsselection[i]) 
						{
							// the locked file carries a two-character suffix; dropping it restores the original name
							File from = new File(arrPath.get(i));
					        // For example, a 20-character path is cut to its first 18 characters;
					        // a failed rename leaves the path in the list, so it is saved again.
					        File to = new File(arrPath.get(i).substring(0, arrPath.get(i).length() - 2));
					        if (from.renameTo(to))
					        {
					        	// mark the entry as unlocked so it is left out of the saved list
					        	arrPath.remove(i);
					        	// Replacing the entry in place, rather than removing it, keeps
					        	// later indexes aligned with thumbnailsselection for the rest of
					        	// this loop.
					        	arrPath.add(i,"UNLOCKED");					        	
					        	// On API 18 and lower a media-mounted broadcast for all external
					        	// storage triggers a rescan; newer versions instead scan the
					        	// renamed file directly, with failures only logged.
					        	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
								{
									sendBroadcast(
											new Intent(Intent.ACTION_MEDIA_MOUNTED, 
											Uri.parse("file://" + Environment.getExternalStorageDirectory()))
										);
									System.out.println("MediaScannerConnectionit works!");
								}
								else
								{
									try
									{
											sendBroadcast(
												new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
														Uri.parse("file://" + Environment.getExternalStorageDirectory()))
											 );	
											MediaScannerConnection.scanFile(
												getApplicationContext(), new String[] { to.toString() }, null,
												new MediaScannerConnection.OnScanCompletedListener() {
													public void onScanCompleted(String path, Uri uri) {
														System.out.println("MediaScannerConnectionit works!");
													}
												}
											 );
								    }
								    catch(Exception e){
								         Log.e("MediaScannerConnection","Not working!");
								   }
								}
					        } 
						}							
					}
										
					// Compacts the list; for example, with three paths where the second was
					// unlocked, updated holds the first and third.
					for(int t=0;t<arrPath.size();t++)
					{
						if(!arrPath.get(t).equals("UNLOCKED"))
						{
							updated.add(arrPath.get(t));
						}						
					}
					
					SharedPreferences shared = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
				 	SharedPreferences.Editor editor = shared.edit();
				 	editor.remove("NO_OF_LOCKPHOTOS");
				 	
				 	// Old keys 1 to number_lockphotos are removed before the compacted list is
				 	// written as keys 1 to updated.size(), so no stale higher-numbered key
				 	// survives; in the example, key 3 is dropped and the former third path moves
				 	// to key 2.
				 	if (number_lockphotos > 0)
				 	{
				 		arrPath = new ArrayList<String>();
					 	for (int i = 0; i < number_lockphotos; i++) 
					 	{						
							editor.remove(prefix+(i+1));															
						}
				 	}
				 	
					editor.putInt("NO_OF_LOCKPHOTOS", updated.size());
					for (int i = 0; i < updated.size(); i++) 
					{
						editor.putString(prefix+(i+1), updated.get(i));						
					}
					
					// Commit writes synchronously, so the getInit call below reads the new list
					// back.
					editor.commit();
					getInit();
					imageAdapter.notifyDataSetChanged();
					finish();
				}
			}
		});
		
		
		Button unlockAllBtn = (Button) findViewById(R.id.audioBtn);
		unlockAllBtn.setText("Unlock all");
		unlockAllBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Ignores the checkboxes and tries every stored path; entries whose rename fails
				// stay in the saved list.
				int len = arrPath.size();
				for (int i = 0; i < len; i++) 
				{
							File from = new File(arrPath.get(i));
					        File to = new File(arrPath.get(i).substring(0, arrPath.get(i).length() - 2));
					        if(from.renameTo(to)) 
					        {
					        	arrPath.remove(i);
					        	arrPath.add(i,"UNLOCKED");					        	
					        	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
								{
									sendBroadcast(
											new Intent(Intent.ACTION_MEDIA_MOUNTED, 
											Uri.parse("file://" + Environment.getExternalStorageDirectory()))
										);
									System.out.println("MediaScannerConnectionit works!");
								}
								else
								{
									try
									{
											sendBroadcast(
												new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
														Uri.parse("file://" + Environment.getExternalStorageDirectory()))
											 );	
											MediaScannerConnection.scanFile(
												getApplicationContext(), new String[] { to.toString() }, null,
												new MediaScannerConnection.OnScanCompletedListener() {
													public void onScanCompleted(String path, Uri uri) {
														System.out.println("MediaScannerConnectionit works!");
													}
												}
											 );
								    }
								    catch(Exception e){
								         Log.e("MediaScannerConnection","Not working!");
								   }
								}
					        } 
				}								
				updated = new ArrayList<String>();
				// As in the selective unlock, only paths still not marked are kept and renumbered
				// from one.
				for (String path : arrPath)
				{
					if (!path.equals("UNLOCKED"))
					{
						updated.add(path);
					}
				}
					
			 	SharedPreferences shared = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
			 	SharedPreferences.Editor editor = shared.edit();				
			 	editor.remove("NO_OF_LOCKPHOTOS");
			
			 	if (number_lockphotos > 0)
			 	{
			 		arrPath = new ArrayList<String>();
				 	for (int i = 0; i < number_lockphotos; i++) 
				 	{						
						editor.remove(prefix+(i+1));															
					}
			 	}
			
				editor.putInt("NO_OF_LOCKPHOTOS", updated.size());
				for (int i = 0; i < updated.size(); i++)
				{
					editor.putString(prefix+(i+1), updated.get(i));
				}
				editor.commit();
				getInit();
				imageAdapter.notifyDataSetChanged();
				finish();

			}
		});

		Button editbt = (Button) findViewById(R.id.editpwd);
		editbt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 final Dialog d = new Dialog(LockedPhotoGallery.this);
			        d.setTitle("Edit Password");
			        d.setContentView(R.layout.editdialog);

			        final EditText editpwd = (EditText)d.findViewById(R.id.edit_pwd);
			        Button changebt = (Button) d.findViewById(R.id.changebt);
			        Button cancelbt = (Button) d.findViewById(R.id.cancelbt);
			        
			        SharedPreferences shared = getApplicationContext().getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
			        // The field is prefilled with the saved password, or with getString's default
			        // when none was saved.
			        String password = shared.getString("PASSWORD", "1234");
			        
			        editpwd.setText(password);
			       
			        changebt.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			                // SET EDIT PWD AS PASSWORD
			            	if(editpwd.getText().toString().trim() != null && editpwd.getText().toString().trim().length() == 4){
			            		
			            		SharedPreferences shared = getApplicationContext().getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
			    			 	SharedPreferences.Editor editor = shared.edit();			    			
			    			 	editor.putString("PASSWORD", editpwd.getText().toString().trim());
			    			 	editor.commit();
			    			 	
					        	d.cancel();
			            	}else if(editpwd.getText().toString().trim().length() < 4){
			            		Toast.makeText(LockedPhotoGallery.this, "Please enter 4 numbers for password", Toast.LENGTH_SHORT).show();
			            	}
			    				
			            }
			        });
			        
			        cancelbt.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {			                
					        d.cancel();
			            }
			        });
			        
			        d.show();   
				
			}
		});
		
	}
	
	/**
	 * Rebuilds arrPath from SharedPreferences and replaces the adapter, which clears every
	 * checkbox selection and recomputes all thumbnails.
	 */
	public void getInit() 
	{
		
		
		 	SharedPreferences shared = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		 	this.number_lockphotos = shared.getInt("NO_OF_LOCKPHOTOS", 0);		 	
		 	
		 	arrPath = new ArrayList<String>();
		 	arrPath.clear();
		 	
		 	for (int i = 0; i < number_lockphotos; i++) 
		 	{			 		
		 		// A missing key yields the text "null" as a path, which then gets no thumbnail and
		 		// no duration.
		 		arrPath.add(shared.getString(prefix+(i+1), "null"));						
			}
		 	
		 	
		imageAdapter = new ImageAdapter();
		imagegrid.setAdapter(imageAdapter);
	}

	public class ImageAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;

		/**
		 * Allocates the three per-position arrays from arrPath's current size and creates every
		 * thumbnail up front, so grid scrolling only reads the cache.
		 */
		public ImageAdapter() 
		{
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			thumbnails = new Bitmap[arrPath.size()];
			thumbID = new int[arrPath.size()];
			thumbnailsselection = new boolean[arrPath.size()];
			for (int i = 0; i < arrPath.size(); i++) 
			{				
					// Video frame thumbnails at the mini size; the entry is null when no frame can
					// be taken from the file.
					thumbnails[i] = ThumbnailUtils.createVideoThumbnail(arrPath.get(i),MediaStore.Video.Thumbnails.MINI_KIND);
				
			}
		}

		@Override
		public int getCount() 
		{
			return arrPath.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		/**
		 * Decodes the file at val and scales it to a 72-pixel square; any failure, including a
		 * file that does not decode, is caught and null is returned.
		 */
		public Bitmap getBitmap(String val) 
		{
		    Bitmap imgthumBitmap = null;
		    try {
		        final int THUMBSIZE = 72;
		        FileInputStream fis = new FileInputStream(val);
		        imgthumBitmap = BitmapFactory.decodeStream(fis);
		        imgthumBitmap = Bitmap.createScaledBitmap(imgthumBitmap, THUMBSIZE, THUMBSIZE, false);
		        ByteArrayOutputStream bytearroutstream = new ByteArrayOutputStream();
		        imgthumBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytearroutstream);
		    } catch (Exception ex) {
		    }
		    return imgthumBitmap;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			final ViewHolder holder;
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.galleryitem, null);
				holder.imageview = (ImageView) convertView.findViewById(R.id.list_image);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
				holder.durationtext = (TextView) convertView.findViewById(R.id.duration);
				holder.titletext = (TextView) convertView.findViewById(R.id.songTitle);
				
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// The checkbox's view id is set to its position so the click handler can find the
			// selection flag, since recycled rows serve different positions.
			holder.checkbox.setId(position);
			holder.imageview.setId(position);
			holder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.checkbox.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					CheckBox cb = (CheckBox) v;
					int id = cb.getId();
					// Toggles both the box and the stored flag, so the state survives when the row
					// is recycled and rebound by the setChecked call below.
					if (thumbnailsselection[id]) 
					{
						cb.setChecked(false);
						thumbnailsselection[id] = false;
						
					} 
					else 
					{
						cb.setChecked(true);						
						System.out.println(" uri of checked image "+ arrPath.get(id));
						
						thumbnailsselection[id] = true;
					}
					int count = 0;
					for ( int i = 0; i < thumbnailsselection.length; i++ ) 
					{
						if ( thumbnailsselection[i] ) 
						{
							count++;
						}
					}
				}
			});
			
			
				// Duration and title are filled only on API 10 and newer and only when the file's
				// metadata can be read.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
				    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
				    try {
				    	
				    	metaRetriever.setDataSource(arrPath.get(position));				    	
				    	// For example, 3725000 ms gives 3725 seconds, so h is 1, m is (3725 -
				    	// 3600) / 60 = 2 and s is 3725 - 3720 = 5, shown as "1:2:5" without zero
				    	// padding.
				    	long millis = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				    	
			            long duration = millis/1000;

			            long h = duration/3600;
			            long m = (duration - h*3600)/60;
			            long s = duration - (h*3600 + m*60);

			            String durationText = h+":"+m+":"+s;

				    	holder.durationtext.setText(durationText);
				    	holder.titletext.setText("Locked Video :"+(position+1));

				    } catch (Exception e) {
				        e.printStackTrace();
				    } finally {
				    	// The retriever is released in every case, and an error from release
				    	// itself is ignored.
				    	try { metaRetriever.release(); } catch (Exception e) { }
				    }				
				}
		
				holder.imageview.setImageBitmap(thumbnails[position]);
				holder.checkbox.setChecked(thumbnailsselection[position]);
				holder.id = position;
					
			
			return convertView;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
	}	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder 
	{
		ImageView imageview;
		CheckBox checkbox;
		TextView durationtext;
		TextView titletext;
		int id;
	}	
}
