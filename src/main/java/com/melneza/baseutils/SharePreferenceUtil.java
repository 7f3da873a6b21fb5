/*
 * Static helpers that read and write single typed values in named preference files, obtained
 * through MultiprocessSharedPreferences with the application context from ContextUtils, plus the
 * file-name and key constants that callers pass in. Every call looks the file up again, so callers
 * never hold a preferences object, and each write commits with apply(). Only removeKey catches
 * exceptions; the other helpers let them reach the caller.
 */
package com.melneza.baseutils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

	/**
	 * The FILE_ constants go in the fileName argument; nothing here ties a key constant to a
	 * particular file, so callers must read a key from the same file they wrote it to.
	 */
	public static final String FILE_SYSTEM_DATA = "file_system_data";

	public static final String FILE_USER_DATA = "file_user_data";

	public static final String FILE_USER_ACCOUNT_DATA = "file_user_account_data";

	public static final String KEY_USER_ACCOUNT_YID = "key_user_account_yid";

	public static final String KEY_USER_ACCOUNT_UID = "key_user_account_uid";

	public static final String KEY_DEVICE_ID = "key_device_id";

	public static final String KEY_USER_AGENT = "key_user_agent";

	public static final String INSTALL_VERSION = "ins_version";

	public static final String LOCATION_ACCURACY = "location_accuracy";

	public static final String LOCATION_LATITUDE = "location_latitude";

	public static final String LOCATION_LONGITUDE = "location_longitude";

	public static final String LOCATION_TIME = "location_time";

	public static final String KEY_USER_ACCOUNT_UNAME = "key_user_account_uname";

	public static final String KEY_USER_ACCOUNT_IS_TOURISTS
			= "key_user_account_is_tourists";

	public static final String FIRST_LAUNCH = "first_launch";


	/**
	 * Any exception from the lookup or the edit is swallowed, and apply() returns no result, so a
	 * failed removal goes unreported.
	 */
	public static void removeKey(String fileName, String key){
		try {
			SharedPreferences preferences = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),
					fileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(key);
			editor.apply();
		}catch (Exception e){

		}



	}

	/**
	 * Writes one string under key in fileName; unlike removeKey, an exception during the lookup
	 * propagates to the caller.
	 */
	public static void saveString(final String fileName, String key, String value) {
		SharedPreferences preferences = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),
				fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * Returns defaultVal when key has no entry in fileName.
	 */
	public static String getString(String fileName, String key, String defaultVal) {
		SharedPreferences preferences = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),
				fileName, Context.MODE_PRIVATE);

		String str = preferences.getString(key, defaultVal);
		return str;
	}

	/**
	 * The long, int, float and boolean pairs below repeat the saveString/getString pattern with
	 * the matching typed editor method and getter.
	 */
	public static void savelong(String fileName, String key, long value) {
		SharedPreferences preferences = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),
				fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	/**
	 * Reads a value stored by savelong; defaultVal, for example 0, comes back when key is absent.
	 */
	public static long getlong(String fileName, String key, long defaultVal) {
		SharedPreferences preferences = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),
				fileName, Context.MODE_PRIVATE);

		long value = preferences.getLong(key, defaultVal);
		return value;
	}

	public static void saveInt(String fileName, String key, int value) {
		SharedPreferences preferences = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),
				fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static int getInt(String fileName, String key, int defaultVal) {
		SharedPreferences preferences = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),
				fileName, Context.MODE_PRIVATE);

		int value = preferences.getInt(key, defaultVal);
		return value;
	}


	/**
	 * A float keeps only about seven significant digits, so a value such as a coordinate saved
	 * here loses precision compared with a double.
	 */
	public static void saveFloat(String fileName, String key, float value) {
		SharedPreferences preferences = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),
				fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(key, value);
		editor.apply();
	}

	public static float getFloat(String fileName, String key, float defaultVal) {
		SharedPreferences preferences = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),
				fileName, Context.MODE_PRIVATE);
		float value = preferences.getFloat(key, defaultVal);
		return value;
	}

	public static void saveBoolean(String fileName, String key, boolean value) {
		SharedPreferences preferences = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),
				fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	/**
	 * Returns defaultVal when key is absent, so a caller that passes true for FIRST_LAUNCH reads
	 * true until something saves false.
	 */
	public static boolean getBoolean(String fileName, String key, boolean defaultVal) {
		SharedPreferences preferences = MultiprocessSharedPreferences.getSharedPreferences(ContextUtils.getApplicationContext(),
				fileName, Context.MODE_PRIVATE);
		boolean value = preferences.getBoolean(key, defaultVal);
		return value;
	}


}
