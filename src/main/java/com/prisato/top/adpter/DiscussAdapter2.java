/*
 * Fills the comment list with one fixed message row when an item has no comments; it holds no
 * data, so getItem has nothing to return and ids are just positions.
 */
package com.prisato.top.adpter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The empty state of the comment list: one row telling that there are no comments yet.
 */
public class DiscussAdapter2 extends BaseAdapter {
	Context context;

	public DiscussAdapter2(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a new centred TextView with 48 px of
		// padding above and below.
		TextView textView=new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, 48, 0, 48);
		textView.setText("暂无评论，快来抢沙发吧~");
		return textView;
	}
}
