/*
 * Answers one connectivity check through the system ConnectivityManager.
 */
package com.renledex.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	/**
	 * Whether a network connection is up.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network returns null, which counts as not connected. An active network must
		// also be connected, not merely connecting.
		return info != null && info.isConnected();
	}
}
