/*
 * Static wrapper around one private SharedPreferences file holding a remember-me flag, an email
 * and a password. initializeAppPreference must run first: until then appPrefs and prefsEditor are
 * null and every getter and setter throws NullPointerException. Later calls keep the first
 * context's preferences.
 */
package com.solvirel.mynaijapackdroidtabapp.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferencesSolvirel {
	private static SharedPreferences appPrefs = null;
	private static final String prefName = "com.solvirel.app.preferences";
	/**
	 * One editor is shared by all setters; each setter commits synchronously, blocking its caller
	 * until the write finishes.
	 */
	private static SharedPreferences.Editor prefsEditor;
	private static final String rememberMe = "rememberMe";
	private static final String email = "email";
	private static final String password = "password";

	public static void initializeAppPreference(Context context){
		if (appPrefs == null){
			 appPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			 prefsEditor = appPrefs.edit();
		}
	}
	
	public static boolean getRememberMe(boolean defValue){
		return appPrefs.getBoolean(rememberMe, defValue);
	}
	
	public static String getEmail(String defValue){
		return appPrefs.getString(email, defValue);
	}
	
	public static String getPassword(String defValue){
		return appPrefs.getString(password, defValue);
	}
	
	public static void setRememberMe(boolean val){
		prefsEditor.putBoolean(rememberMe, val);
		prefsEditor.commit();
	}
	
	public static void setEmail(String val){
		prefsEditor.putString(email, val);
		prefsEditor.commit();
	}
	
	public static void setPassword(String val){
		prefsEditor.putString(password, val);
		prefsEditor.commit();
	}
}
