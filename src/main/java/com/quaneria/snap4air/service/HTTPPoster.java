/*
 * Form-posts name/value pairs to a service URL and returns the reply body, with post as the shared
 * transport for the other posters here. doPost builds the CloseRecharge form, and checksum builds
 * the hash the agent service checks. IO errors are not caught, so callers must handle them.
 */
package com.quaneria.snap4air.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Posts forms to the agent service and returns the reply's body.
 */
public class HTTPPoster {

	public static final String AGENT_URL = "https://topup-admin.example/WebService/iTopUp/agentmobile.php/";

	// Asks for a PIN of the given batch; the checksum is keyed with the session's public key.
	public static String doPost(String url, String login_id, String batch_id,
			String referal_number, String public_key, String device_id)
			throws ClientProtocolException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Method", "CloseRecharge"));
		params.add(new BasicNameValuePair("LoginId", login_id));
		params.add(new BasicNameValuePair("BatchID", batch_id));
		params.add(new BasicNameValuePair("ReferalNumber", referal_number));
		// The public key is only an input to the checksum and is not sent.
		params.add(new BasicNameValuePair("Checksum", checksum(login_id + "|"
				+ batch_id + "|" + referal_number + "|" + public_key)));
		return post(url, params, device_id);
	}

	static String checksum(String text) {
		// Takes the SHA hash first, then the MD5 of that hash text.
		return RequestResultURL.computeMD5Hash(RequestResultURL.computeSHAHash(text));
	}

	public static String post(String url, List<NameValuePair> params, String device_id)
			throws ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		// Every request carries the device id in a TerminalID header; ChangePasswordPoster passes
		// null here.
		httppost.setHeader("TerminalID", device_id);
		// Parameters are URL-encoded as UTF-8, in the order of the given list.
		httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		HttpResponse response = httpclient.execute(httppost);
		return EntityUtils.toString(response.getEntity());
	}
}
