package com.quaneria.snap4air.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.quaneria.snap4air.Login;

import java.util.HashMap;

public class SessionManager extends Application {
	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor, editor1;

	// Context
	Context _context;

	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Sharedpref file name
	private static String PREF_NAME = "Snap4Air";

	// All Shared Preferences Keys
	private static String IS_LOGIN = "IsLoggedIn";

	public static String KEY_PUBLIC = "public_key";

	public static String USER_ID = "user_id";

	public static String KEY_USER_PASSWORD = "user_pass";

	public static String USER_NAME = "user_name";

	public static String FIRST_TIME = "first_time";

	public static String NAME = "name";

	public static String TRANSACTION_PASSWORD = "transaction_password";

	// Constructor
	public SessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
		editor1 = pref.edit();
	}

	public void createLoginSession(String public_key, String user_id) {
		// Storing login value as TRUE
		editor.putBoolean(IS_LOGIN, true);
		// Storing public key in pref
		editor.putString(KEY_PUBLIC, public_key);
		// Storing user id in pref
		editor.putString(USER_ID, user_id);
		editor.commit();
	}

	public void createUserValidation() {
		editor1.putString(FIRST_TIME, "used");
		editor1.commit();
	}

	public void save_name(String acc_name) {
		// Storing name in pref
		editor1.putString(NAME, acc_name);
		editor1.commit();
	}

	public void createUSERLoginSession(String user_name, String user_pass) {
		// Storing login value as TRUE
		editor.putBoolean(IS_LOGIN, true);
		// Storing name in pref
		editor.putString(USER_NAME, user_name);
		// Storing password in pref
		editor.putString(KEY_USER_PASSWORD, user_pass);
		editor.commit();
	}

	public void SetTransactionPassword(String tansaction_pass) {
		// Storing Password in pref
		editor.putString(TRANSACTION_PASSWORD, tansaction_pass);

		editor.commit();
	}

	public void checkLogin() {
		// Check login status
		if (!this.isLoggedIn()) {
			// user is not logged in, redirect to Login
			Intent i = new Intent(_context, Login.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_context.startActivity(i);
		}

	}

	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		user.put(KEY_PUBLIC, pref.getString(KEY_PUBLIC, null));

		user.put(USER_ID, pref.getString(USER_ID, null));
		// return user
		return user;
	}

	public void logoutUser() {
		// Clearing the stored user password
		editor.remove(KEY_USER_PASSWORD);
		editor.commit();
		// After logout redirect user to Login
		Intent i = new Intent(_context, Login.class);
		// Closing all the Activities
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(i);
	}

	// Get Login State
	public boolean isLoggedIn() {
		return pref.getBoolean(IS_LOGIN, false);
	}

	public String getUsername() {
		String user_name = pref.getString(USER_NAME, "");
		Log.e("getUsername", user_name);
		return user_name;

	}

	public String getname() {
		String name = pref.getString(NAME, "");

		Log.e("getname", name);
		return name;

	}

	public String getTransactionPassword() {
		return pref.getString(TRANSACTION_PASSWORD, "");

	}

	public String getUserValidation() {
		return pref.getString(FIRST_TIME, "");

	}

	public String getUserPassword() {
		return pref.getString(KEY_USER_PASSWORD, "");

	}

	public String getPublicKey() {
		return pref.getString(KEY_PUBLIC, "");

	}

	public String getuser_id() {
		String user_id = pref.getString(USER_ID, "");
		Log.e("mail", user_id);
		return user_id;

	}
}
