/*
 * Singleton over one private SharedPreferences file named by Keys.Local_Setting. Objects pass
 * through fastjson as JSON text and are parsed back into the requested class; strings are stored
 * unchanged. Writes use apply, so they are queued to disk without waiting for the result.
 */
package com.eltaza.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * SharedPreferences操作类: objects are stored as JSON, strings as they are; a null value removes
 * the key.
 */
public class Preferences {
	
	private static Preferences		instance;
	private final Context			context;
	private final SharedPreferences	sp;
	
	
	private Preferences(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(Keys.Local_Setting, Context.MODE_PRIVATE);
	}
	
	public static Preferences getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Kept on the application context, so no activity is held; the instance is rebuilt only if
		// that context differs.
		if (instance == null || instance.context != app) {
			instance = new Preferences(app);
		}
		return instance;
	}
	
	public void setValuesByKey(String key, Object value) {
		setStringByKey(key, value == null ? null : JSON.toJSONString(value));
	}
	
	public void setStringByKey(String key, String value) {
		if (value == null) {
			sp.edit().remove(key).apply();
		} else {
			sp.edit().putString(key, value).apply();
		}
	}
	
	public <T> T getValuesByKey(String key, Class<T> t) {
		String value = sp.getString(key, null);
		// A missing key gives null, not a default object.
		return value == null ? null : JSON.parseObject(value, t);
	}
	
	public String getStringByKey(String key) {
		return sp.getString(key, null);
	}
}
