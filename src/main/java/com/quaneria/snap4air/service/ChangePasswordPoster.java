/*
 * Hashes the new password with MD5, then posts ChangePassword to the agent service with a checksum
 * over the hashed value and returns the body; IO errors propagate to the caller.
 */
package com.quaneria.snap4air.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a new password (as its MD5) to the agent service and returns the reply's body.
 */
public class ChangePasswordPoster {

	public static String doPost(String login_id, String new_password,
			String transaction_password, String public_key)
			throws ClientProtocolException, IOException {
		String password_md5 = RequestResultURL.computeMD5Hash(new_password);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Method", "ChangePassword"));
		params.add(new BasicNameValuePair("LoginId", login_id));
		params.add(new BasicNameValuePair("NewPassword", password_md5));
		params.add(new BasicNameValuePair("TransactionPassword", transaction_password));
		// Fields are joined in the order login|md5|transaction password|public key; the public key
		// only goes into the checksum and is never sent itself.
		params.add(new BasicNameValuePair("Checksum", HTTPPoster.checksum(login_id + "|"
				+ password_md5 + "|" + transaction_password + "|" + public_key)));
		return HTTPPoster.post(HTTPPoster.AGENT_URL, params, null);
	}
}
