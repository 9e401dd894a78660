/*
 * Binds a list of comment beans to the rows of a list view, reusing inflated rows through a holder
 * stored in each row's tag. For each row it loads the avatar with xUtils BitmapUtils, fills in the
 * name, time and text, and shows a quoted parent block only for replies. Tapping a row's message
 * area opens PopwindowActivity with the resource id given at construction and the tapped comment's
 * id as the parent of a reply.
 */
package com.prisato.top.adpter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisato.top.PopwindowActivity;
import com.prisato.top.R;
import com.prisato.top.bean.comment;
import com.prisato.top.widget.RoundImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class DiscussAdapter extends BaseAdapter {
	Context context;
	List<comment> comments;
	BitmapUtils bitmapUtils;
	int resouceId;
	public DiscussAdapter(Context context, List<comment> comments, int resouceId) {
		super();
		this.context = context;
		this.comments = comments;
		bitmapUtils=new BitmapUtils(context);
		this.resouceId=resouceId;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Row ids are just positions, since comments carry no separate numeric key here.
		return position;
	}

	@Override 
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// A null convertView means no recycled row is available, so a row is inflated and its
		// child views are cached once to spare later binds the findViewById lookups.
		if (convertView==null) {
			holderView=new HolderView();
			convertView=LayoutInflater.from(context).inflate(R.layout.discussitem, null);
			holderView.headImage=(RoundImageView) convertView.findViewById(R.id.headimage);
			holderView.userName=(TextView) convertView.findViewById(R.id.username);
			holderView.date=(TextView) convertView.findViewById(R.id.date);
			holderView.content=(TextView) convertView.findViewById(R.id.content);
			holderView.parentLayout=(LinearLayout) convertView.findViewById(R.id.parentLayout);
			holderView.parentMessage=(TextView) convertView.findViewById(R.id.parentName);
			holderView.messageLayout=(LinearLayout) convertView.findViewById(R.id.messageLayout);
			convertView.setTag(holderView);
		}else {
			holderView=(HolderView) convertView.getTag();
		}
		// The same placeholder image is used while the avatar loads and if loading fails.
		bitmapUtils.configDefaultLoadingImage(R.mipmap.hc);
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.hc);
		bitmapUtils.display(holderView.headImage,comments.get(position).getUser_icon());
		holderView.userName.setText(comments.get(position).getUser_name());
		holderView.date.setText(comments.get(position).getComment_time());
		holderView.content.setText(comments.get(position).getComment());
		// A parent id of "0" marks a top-level comment; any other value is a reply, shown as
		// "parentName:parentText".
		if (! comments.get(position).getParent_comment_id().equals("0")) {
			holderView.parentLayout.setVisibility(View.VISIBLE);
			holderView.parentMessage.setText(comments.get(position).getParent_user_name()+":"+comments.get(position).getParent_comment());
		}else {
			holderView.parentLayout.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, replacing the one from the row's earlier position,
		// so the captured position always matches the data now shown.
		holderView.messageLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,PopwindowActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("id", resouceId);
				bundle.putString("parent_comment_id", comments.get(position).getId());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class HolderView{
		RoundImageView headImage;
		TextView userName;
		TextView date;
		TextView content;
		LinearLayout parentLayout;
		TextView parentMessage;
		LinearLayout messageLayout;
	}
}
