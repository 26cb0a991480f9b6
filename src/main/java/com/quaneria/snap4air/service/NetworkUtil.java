/*
 * Reports whether an active network is connected, as one of two fixed strings that callers such as
 * ForgotPassword compare by exact text.
 */
package com.quaneria.snap4air.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static String getConnectivityStatusString(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected()) {
			return "Not connected to Internet";
		}
		return "Connected to Internet";
	}
}
