/*
 * Remembers which message ids have been clicked, storing a true flag under each id in its own
 * private preferences file named id plus "_id". isclickMessage reads that flag and returns false
 * for ids never stored.
 */
package com.prisato.top.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class util {
	Context context;

	public util(Context context) {
		super();
		this.context = context;
	}
	
	public void storeClickMessageid(String id){
		SharedPreferences sharedPreferences= context.getSharedPreferences(id+"_id", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putBoolean(id, true);
		// commit writes to disk synchronously on the calling thread.
		editor.commit();
	}
	
	public boolean isclickMessage(String id){
		SharedPreferences sharedPreferences= context.getSharedPreferences(id+"_id", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(id, false);
	}
}
