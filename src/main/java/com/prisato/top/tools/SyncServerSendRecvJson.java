/*
 * Runs one HTTP call off the main thread with HttpConnection.invoke, then relays the outcome to a
 * HanderAction on the UI thread. onStart fires before the work, then either onMessage or onError,
 * then onEnd. Progress values carry a result code, not a percentage: 5 means a reply arrived and 4
 * means the call threw.
 */
package com.prisato.top.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.prisato.top.bean.ServerSendCommand;

import java.util.Map;

public class SyncServerSendRecvJson extends AsyncTask<Map<String,String>,Integer, Void>{
	
	private String urlname;
	
	private HanderAction handerAction;
	
	/**
	 * Set before code 4 is published; onError unboxes it.
	 */
	private Integer errorcode=null;
	
	private ServerSendCommand ssc=null;
	
	Context context;
	
	int flag=0;
	
	public SyncServerSendRecvJson(Context context,String urlname,HanderAction handerAction, int flag){
		
		this.urlname=urlname;
		
		this.handerAction=handerAction;
		
		this.context=context;
		
		this.flag=flag;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {

		switch (values[0]) {
		
		case 4:
			handerAction.onError(errorcode);
			break;
			
		case 5:
			handerAction.onMessage(ssc);
			break;
			
		default:
			break;
		}
		
		super.onProgressUpdate(values);
		
	}
	
	@Override
	protected Void doInBackground(Map<String, String>... params) {
		
		try {
			
			// Only the first parameter map is sent, and flag is passed through unchanged.
			ssc=HttpConnection.invoke(context, urlname, params[0], flag);
			
			Log.e("###############", ""+ssc);
									
			publishProgress(5);
			
		} catch (Exception e) {
			
			// Every exception is reported with the same code, 101.
			errorcode=101; //服务器出现异常(没有响应)
			
			publishProgress(4);
		}
		
		return null;
	}

	

	@Override
	protected void onPostExecute(Void result) {

		handerAction.onEnd();
		
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		
		handerAction.onStart();
		
		super.onPreExecute();
	}

}
