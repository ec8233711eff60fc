/*
 * Receives ad events from the interstitial. The load, failure, open and leave callbacks do nothing
 * here. Closing prints a line to standard output, and the activity overrides load and failure.
 */
package com.mitato.videolocker;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener {
	private Context mContext;

	/**
	 * Creates a new <code>ToastAdListener</code>.
	 */
	public ToastAdListener(Context context) {
		mContext = context;
	}

	@Override
	public void onAdLoaded() {
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
	}

	@Override
	public void onAdOpened() {
	}

	@Override
	public void onAdClosed() {
		System.out.println("ads colsed from toastAdListener");
	}

	@Override
	public void onAdLeftApplication() {
	}
}
