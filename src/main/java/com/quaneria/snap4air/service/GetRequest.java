/*
 * Sends HTTP GET requests with Apache HttpClient and returns each response body as a string. Every
 * request carries a TerminalID header holding the device id, and a TerminalRequestID header built
 * from the device id and the current local time. The three request methods differ only in how the
 * TerminalRequestID prefix is formed: the id once, the id twice, or the id twice followed by the
 * digit 2. Each call creates its own client and shuts down that client's connection manager before
 * returning.
 */
package com.quaneria.snap4air.service;

import android.util.Log;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetRequest {
	/**
	 * Body of the most recent response from any of the three request methods on this instance;
	 * every call overwrites it.
	 */
	String res;

	public String getRequestResult(String url, String device_id) {
		String time_stamp = getCurrentTimeStamp();

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);

		Log.e("url", url);
		httpget.setHeader("TerminalID", device_id);
		// With device id "D1" the header value is "D1|" followed by the timestamp from
		// getCurrentTimeStamp.
		httpget.setHeader("TerminalRequestID", device_id + "|" + time_stamp);
		Log.e("testapi", device_id + "|" + time_stamp);
		// A failed request answers "", which no caller reads as a reply.
		res = "";
		try {
			// Blocks the calling thread until the server answers or the connection fails.
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity httpEntity = response.getEntity();

			// The body is read whatever the status code, so an error page comes back as ordinary
			// text; the status line is only logged.
			res = EntityUtils.toString(httpEntity);
			Log.e("testapi response", response.getStatusLine().toString());

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		// Runs after both a successful read and a caught exception, because the catch blocks do
		// not return.
		httpclient.getConnectionManager().shutdown();
		return res;
	}

	/**
	 * Uses the device's default time zone and resolves only to seconds, so two requests sent in
	 * the same second carry the same TerminalRequestID.
	 */
	public static String getCurrentTimeStamp() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		System.out.println();
		return dateFormat.format(cal.getTime());
	}

	public String getProductRequestResult(String url, String device_id) {
		String time_stamp = getCurrentTimeStamp();

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);

		Log.e("url", url);
		httpget.setHeader("TerminalID", device_id);
		// The id is concatenated twice, so "D1" gives "D1D1|" followed by the timestamp.
		httpget.setHeader("TerminalRequestID", device_id + device_id + "|"
				+ time_stamp);
		Log.e("testapi", device_id + device_id + "|" + time_stamp);
		// A failed request answers "", which no caller reads as a reply.
		res = "";
		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity httpEntity = response.getEntity();

			res = EntityUtils.toString(httpEntity);
			Log.e("testapi response", response.getStatusLine().toString());

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		httpclient.getConnectionManager().shutdown();
		return res;
	}

	public String getLoginRequestResult(String url, String device_id) {
		String time_stamp = getCurrentTimeStamp();

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);

		Log.e("tag15", device_id + device_id + 2 + "|" + time_stamp);
		httpget.setHeader("TerminalID", device_id);
		// Because the left operand is already a String, the int 2 is appended as text: "D1" gives
		// "D1D12|" followed by the timestamp.
		httpget.setHeader("TerminalRequestID", device_id + device_id + 2
				+ "|" + time_stamp);
		Log.e("testapi", device_id + device_id + 2 + "|" + time_stamp);
		// A failed request answers "", which no caller reads as a reply.
		res = "";
		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity httpEntity = response.getEntity();

			res = EntityUtils.toString(httpEntity);
			Log.e("testapi response", response.getStatusLine().toString());

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		httpclient.getConnectionManager().shutdown();
		return res;
	}

}
