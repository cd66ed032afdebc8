/*
 * Wraps the app's one private SharedPreferences file, named by Common.SHARED_TAG, behind typed
 * getters and setters for boolean, String and int values. A getter returns the given default when
 * the key is absent. Every setter and onRemove writes through apply(), which updates the in-memory
 * values at once and saves to disk in the background.
 */
package com.belrovel.airplaneotp.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrovel.airplaneotp.common.Common;

/**
 * Reads and writes the app's settings in its SharedPreferences file.
 */
public class SharedPreferencesControl {
	private SharedPreferences mPreferences;

	private SharedPreferencesControl(Context context) {
		mPreferences = context.getSharedPreferences(Common.SHARED_TAG, Context.MODE_PRIVATE);
	}

	/**
	 * Each call builds a new wrapper, but all of them open the same named file, so a value set
	 * through one is read back through any other.
	 */
	public static SharedPreferencesControl getInstance(Context context) {
		return new SharedPreferencesControl(context);
	}

	public boolean getValue(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public String getValue(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public int getValue(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void setValue(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}

	public void setValue(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	public void setValue(String key, int value) {
		mPreferences.edit().putInt(key, value).apply();
	}

	public void onRemove(String key) {
		mPreferences.edit().remove(key).apply();
	}
}
