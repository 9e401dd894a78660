package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Replacement for xUtils' BitmapUtils (not served by any registry), with the members the
 * adapters call: display loads the image from its address off the main thread and shows it, the
 * loading image meanwhile and the failed image when it can't be had.
 */
public class BitmapUtils {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private int loadFailedImage;

	public BitmapUtils(Context context) {
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void display(View container, final String uri) {
		final ImageView imageView = (ImageView) container;
		final int failed = loadFailedImage;
		imageView.setImageResource(loadingImage);
		// A recycled row may be asked for another address before this one arrives.
		imageView.setTag(uri);
		// Fetches and decodes the address on every call, unlike xUtils, which caches bitmaps in
		// memory and on disk.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(uri).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (imageView.getTag() != uri) {
							return;
						}
						if (result == null) {
							imageView.setImageResource(failed);
						} else {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		}).start();
	}
}
