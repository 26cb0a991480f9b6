/*
 * Builds web-service URLs whose paths end in a checksum computed from hex-encoded digests. The
 * login URL carries the MD5 of the password, plus a checksum that is the MD5 of the SHA-1 hex of
 * "id|md5(password)". The profile and product URLs apply the same SHA-1-then-MD5 chain to
 * "id|public_key". Intermediate and final values are kept in static fields that every call
 * overwrites.
 */
package com.quaneria.snap4air.service;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public class RequestResultURL {

	public static int NO_OPTIONS = 0;
	String user_id;
	static String url;
	static String password_md5;
	static String checksum_sh1;

	public static String LoginData(String id, String pass) {

		password_md5 = computeMD5Hash(pass);
		String toEncrypt = id + "|" + password_md5;

		checksum_sh1 = computeSHAHash(toEncrypt);
		// MD5 of the 40-character SHA-1 hex string, giving 32 lowercase hex characters.
		checksum_sh1 = computeMD5Hash(checksum_sh1);

		Log.d("checksum_sh1", "checksum_sh1 : " + checksum_sh1);
		url = "https://service.example/WebService/iTopUp/agentmobile.php/MobileAuthentication/LoginUsername/"
				+ id
				+ "/LoginPassword/"
				+ password_md5
				+ "/Checksum/"
				+ checksum_sh1;

		return url;
	}

	public static String UserProfile_url(String id, String public_key) {

		String toEncrypt = id + "|" + public_key;
		checksum_sh1 = computeSHAHash(toEncrypt);

		checksum_sh1 = computeMD5Hash(checksum_sh1);
		Log.d("checksum_sh1", "checksum_sh1 : " + checksum_sh1);
		url = "https://service.example/WebService/iTopUp/agentmobile.php/GetPersonalInfo"
				+ "" + "/LoginId/" + id + "/Checksum/" + checksum_sh1;
		return url;
	}

	public static String Product_detail_url(String id, String public_key) {

		String toEncrypt = id + "|" + public_key;
		checksum_sh1 = computeSHAHash(toEncrypt);

		checksum_sh1 = computeMD5Hash(checksum_sh1);
		Log.d("checksum_sh1", "checksum_sh1 : " + checksum_sh1);

		url = "https://service.example/WebService/iTopUp/agentmobile.php/ProductDetails"
				+ "" + "/LoginId/" + id + "/Checksum/" + checksum_sh1;

		return url;
	}

	/**
	 * Returns the bare endpoint, with no path segments and no checksum.
	 */
	public static String CloseRecharge() {
		url = "https://service.example/WebService/iTopUp/agentmobile.php";
		return url;
	}

	public static String computeMD5Hash(String text) {
		StringBuffer MD5Hash = null;
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			// getBytes() uses the platform default charset, while computeSHAHash encodes as UTF-8,
			// so non-ASCII input may hash differently in the two methods.
			digest.update(text.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			MD5Hash = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// The 0xFF mask maps a signed byte to 0–255, so byte -1 gives "ff" rather than a
				// negative value. The padding loop turns a value like 0x0a into "0a", so each byte
				// always contributes two characters.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				MD5Hash.append(h);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return MD5Hash.toString();
	}

	public static String computeSHAHash(String text) {
		MessageDigest mdSha1 = null;
		String sha1 = "";
		try {
			mdSha1 = MessageDigest.getInstance("SHA-1");
			mdSha1.reset();
			mdSha1.update(text.getBytes("UTF-8"));
			sha1 = byteToHex(mdSha1.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sha1;

	}

	private static String byteToHex(final byte[] hash) {
		Formatter formatter = new Formatter();
		for (byte b : hash) {
			// %02x on a Byte prints its unsigned value padded to two digits, so -1 gives "ff" and
			// 10 gives "0a".
			formatter.format("%02x", b);
		}
		String result = formatter.toString();
		formatter.close();
		return result;
	}
}
