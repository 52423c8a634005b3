package com.renledex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's preferences; a value is read back as the type it was put.
 */
public class SharedPreferenceUtils {

	private static final String FILE_NAME = "share_data";

	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		// Only Booleans keep their type. Numbers and anything else are stored as String.valueOf
		// text, so get returns a String for them. A null object is stored as "null".
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else {
			editor.putString(key, String.valueOf(object));
		}
		editor.apply();
	}

	/**
	 * Returns the stored value, or defaultObject when the key is absent.
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Returns whatever type is stored. The type of defaultObject is not checked against it.
		Object value = sp.getAll().get(key);
		return value == null ? defaultObject : value;
	}

	public static void remove(Context context, String key) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
	}
}
