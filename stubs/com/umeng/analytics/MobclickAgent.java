package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's agent (not served by any registry): the calls the
 * activities make, doing nothing.
 */
public class MobclickAgent {

	/**
	 * Records nothing, unlike the real agent, which starts a session.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
