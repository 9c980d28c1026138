package com.daltetia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the language picked in LanguageActivity ("Chinese", "TW" or "English") in the app's
 * SharedPreferences. It is created in field initializers, before the activity is attached, so the
 * preferences are opened only inside the methods.
 */
public class PreferencesService {
	private Context context;

	public PreferencesService(Context context) {
		this.context = context;
	}

	/**
	 * 保存语言设置
	 */
	public void save(String language) {
		// File "language", key "Language". save and getPerferences must use the same two names.
		SharedPreferences preferences = context.getSharedPreferences("language", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Any string is stored as given. Nothing checks that it is one of the three names.
		editor.putString("Language", language);
		// commit writes at once, so the choice is there when the screen restarts.
		editor.commit();
	}

	/**
	 * 读取语言设置: "Language" is "" when nothing is saved.
	 */
	public Map<String, String> getPerferences() {
		Map<String, String> params = new HashMap<String, String>();
		SharedPreferences preferences = context.getSharedPreferences("language", Context.MODE_PRIVATE);
		// A new map is built on every call, so the caller may change it freely.
		params.put("Language", preferences.getString("Language", ""));
		return params;
	}
}
