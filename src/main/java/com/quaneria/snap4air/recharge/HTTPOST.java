/*
 * Posts a caller-built XML body as text/xml in UTF-8 with a fresh DefaultHttpClient and returns
 * the response body as a string.
 */
package com.quaneria.snap4air.recharge;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Posts a SOAP envelope to the recharge service and returns the reply's body.
 */
public class HTTPOST {
	/**
	 * Kept across calls: when the request throws an IOException, the method returns the previous
	 * reply, or the empty string on an instance's first call.
	 */
	String res = "";

	public String getResponseByXML(String url, String xml) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try {
			StringEntity entity = new StringEntity(xml, HTTP.UTF_8);
			entity.setContentType("text/xml; charset=utf-8");
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			res = EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
			Log.e("HTTPOST", e.toString());
		}
		return res;
	}
}
