/*
 * Handles the server's reply after a comment is submitted; only onMessage acts, choosing a toast
 * by the reply code. On code 200 it clears the input box, broadcasts "change.resource.comments" so
 * listeners can reload comments, and finishes the screen.
 */
package com.prisato.top.httpService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import com.prisato.top.bean.ServerSendCommand;
import com.prisato.top.tools.HanderAction;

public class CommitCard implements HanderAction{
	Context context;
	EditText cardcontent;
	
	public CommitCard(Context context, EditText cardcontent) {
		super();
		this.context = context;
		this.cardcontent = cardcontent;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onError(int errorcode) {
	}

	@Override
	public void onMessage(Object message) {
		ServerSendCommand commandOrder=(ServerSendCommand) message;
		// A null reply is reported as a network error.
		if (commandOrder==null) {
			Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
		}else if (commandOrder.code==200) {
			Toast.makeText(context, "评论提交成功", Toast.LENGTH_SHORT).show();
			cardcontent.setText("");
			cardcontent.setHint("说点什么吧~");
			// The finish call after this broadcast casts the context, so it must be an Activity.
			Intent intent=new Intent("change.resource.comments");
			context.sendBroadcast(intent);
			((Activity)context).finish();
		}else if (commandOrder.code==300) {
			// Code 300 means this user has already commented on the resource.
			Toast.makeText(context, "您已评论过该资源~", Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(context, "评论发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onEnd() {
	}

}
