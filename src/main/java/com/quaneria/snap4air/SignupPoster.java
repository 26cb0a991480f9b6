/*
 * Builds the registration form (name, first and last name, mobile, email, IMEI, ID number) and
 * posts it through HTTPPoster.post to the caller's URL; IO errors propagate to the caller.
 */
package com.quaneria.snap4air;

import com.quaneria.snap4air.service.HTTPPoster;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts a registration to the distributor service and returns the reply's body.
 */
public class SignupPoster {

	public static String doPost(String url, String user_name, String first_name,
			String last_name, String mobile_number, String email, String android_id,
			String imei, String id_number) throws ClientProtocolException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Name", user_name));
		params.add(new BasicNameValuePair("FirstName", first_name));
		params.add(new BasicNameValuePair("LastName", last_name));
		params.add(new BasicNameValuePair("Mobile", mobile_number));
		params.add(new BasicNameValuePair("Email", email));
		params.add(new BasicNameValuePair("IMEI", imei));
		params.add(new BasicNameValuePair("IDNumber", id_number));
		// The android id is sent as the TerminalID header rather than as a field, and unlike the
		// agent calls, no Method field is added.
		return HTTPPoster.post(url, params, android_id);
	}
}
