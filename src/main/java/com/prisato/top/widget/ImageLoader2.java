package com.prisato.top.widget;

import android.content.Context;

/**
 * Created by the article screen, which calls nothing else on it.
 */
public class ImageLoader2 {
	Context context;

	public ImageLoader2(Context context) {
		// The context is held for as long as this object lives.
		this.context = context;
	}
}
