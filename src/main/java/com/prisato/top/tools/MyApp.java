package com.prisato.top.tools;

import android.app.Application;
import android.telephony.TelephonyManager;

/**
 * The application; instance is set when it is created.
 */
public class MyApp extends Application {
	/**
	 * This stays null until the application's onCreate has run.
	 */
	public static MyApp instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * The device id that the telephony service reports; it identifies the user to the server.
	 */
	public String getImei() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// This can be null on a device without telephony, and it throws without the phone state
		// permission.
		return telephonyManager.getDeviceId();
	}
}
