/*
 * On each delivered broadcast, passes the context to NetworkUtil.getConnectivityStatusString and
 * ignores whatever it returns.
 */
package com.quaneria.snap4air.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends  BroadcastReceiver {
  @Override
  public void onReceive(final Context context, final Intent intent) {
	  NetworkUtil.getConnectivityStatusString(context);
  }
}
