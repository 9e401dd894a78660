/*
 * Binds news items to rows of zixunitem, keeping a view holder in each row's tag. Each bind sets
 * the title, greys it once util reports the item's id as clicked, and writes its age from
 * age(stime - publish time). A tap records the id with util, makes every row bind again so the
 * colour changes, and starts ZiXunDetailActivity with the item's url, title and id.
 */
package com.prisato.top.adpter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisato.top.R;
import com.prisato.top.ZiXunDetailActivity;
import com.prisato.top.bean.Message;
import com.prisato.top.tools.util;

import java.util.List;

/**
 * List adapter for news items; each row shows the title and the item's age against the server
 * time stime, paler once read. type is kept for the callers and not used.
 */
public class ZiXunAdapter extends BaseAdapter {
	Context context;
	List<Message> messages;
	long stime;
	int type;
	util readUtil;
	public ZiXunAdapter(Context context, List<Message> messages, long stime, int type) {
		super();
		this.context = context;
		this.messages = messages;
		this.stime = stime;
		this.type = type;
		readUtil = new util(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// Only a fresh row is inflated and given a holder; a recycled row's tag already holds its
		// TextViews.
		if (convertView==null) {
			holderView=new HolderView();
			convertView=LayoutInflater.from(context).inflate(R.layout.zixunitem, null);
			holderView.title=(TextView) convertView.findViewById(R.id.title);
			holderView.time=(TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holderView);
		}else {
			holderView=(HolderView) convertView.getTag();
		}
		final Message message=messages.get(position);
		holderView.title.setText(message.getTitle());
		// util's methods take the id as text, hence the concatenation; 0xFFAAAAAA marks a read
		// item and 0xFF222222 an unread one.
		holderView.title.setTextColor(readUtil.isclickMessage(""+message.getId()) ? 0xFFAAAAAA : 0xFF222222);
		holderView.time.setText(age(stime-message.getTime()));
		// The listener is replaced on each bind, so a recycled row opens its current item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				readUtil.storeClickMessageid(""+message.getId());
				// notifyDataSetChanged makes every visible row bind again, which repaints this
				// title in the read colour.
				notifyDataSetChanged();
				Intent intent=new Intent(context,ZiXunDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("weburl", message.getUrl());
				bundle.putString("title", message.getTitle());
				bundle.putInt("id", message.getId());
				bundle.putString("urltitle", message.getTitle());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * seconds as 刚刚, N分钟前, N小时前 or N天前.
	 */
	static String age(long seconds) {
		// Integer division floors each unit: 300 gives 5分钟前, 4000 gives 1小时前 and 90000 gives 1天前.
		// Both 59 and any negative age, as for an item newer than stime, give 刚刚.
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 3600) {
			return seconds/60+"分钟前";
		} else if (seconds < 86400) {
			return seconds/3600+"小时前";
		}
		return seconds/86400+"天前";
	}

	class HolderView{
		TextView title;
		TextView time;
	}
}
