package com.daltetia.example;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.daltetia.util.PreferencesService;

import java.util.Locale;

/**
 * Base of the app's screens: before the screen inflates, sets the resources' locale to the language
 * saved by LanguageActivity ("English", "TW", "Chinese"; nothing saved gives the system's), so the
 * choice holds after a restart. Safe to run again, as SetupActivity does from onResume.
 */
public class BaseActivity extends Activity {
	private PreferencesService languagePrefs = new PreferencesService(BaseActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 在加载界面之前切换语言
		String language = languagePrefs.getPerferences().get("Language");
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		if (language.equals("English")) {
			configuration.locale = Locale.ENGLISH;
		} else if (language.equals("TW")) {
			configuration.locale = Locale.TRADITIONAL_CHINESE;
		} else if (language.equals("Chinese")) {
			configuration.locale = Locale.CHINESE;
		} else {
			configuration.locale = Resources.getSystem().getConfiguration().locale;
		}
		resources.updateConfiguration(configuration, dm);
		super.onCreate(savedInstanceState);
	}
}
