/*
 * Lets the user pick the app language from radio buttons and relaunches itself so the new locale
 * takes effect. On a change, it sets the resources' configuration locale, stores "Chinese",
 * "English" or "TW" through PreferencesService, finishes, and restarts in a cleared task. Tapping
 * the layout or pressing back opens SetupActivity instead of returning to the previous screen.
 */
package com.daltetia.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daltetia.util.PreferencesService;

import java.util.Locale;

public class LanguageActivity extends Activity {

	private FrameLayout languagelayout;
	private RadioGroup radioGroup;
	private RadioButton radiochinese,radioenglish,radioTaiwan;
	private String language;
	/**
	 * Created during field initialization with this activity as context; its map is read in
	 * onCreate, and its save method is called from the radio listener.
	 */
	PreferencesService languagePrefs=new PreferencesService(LanguageActivity.this); 
	private View viewTaiWan;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.alphain, R.anim.alphaout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Drawable dw = getResources().getDrawable(R.drawable.bkcolor);
		getWindow().setBackgroundDrawable(dw);
		setContentView(R.layout.activity_language);
		radioGroup = findViewById(R.id.radioGroup);
		radiochinese = findViewById(R.id.radiochinese);
		radioTaiwan = findViewById(R.id.radiotaiwan);
		
		radioenglish = findViewById(R.id.radioenglish);
		viewTaiWan=findViewById(R.id.view_Taiwan);
		// The Taiwan button and its divider are hidden and take no space.
		radioTaiwan.setVisibility(View.GONE);
		viewTaiWan.setVisibility(View.GONE);
		// This value drives both the preselected button and the checks inside the listener that
		// skip re-selecting the current language.
		language=languagePrefs.getPerferences().get("Language");
		Log.e("PPPii", language);
		
		// Preselects the stored language. "English" and "Chinese" check their buttons; every other
		// value checks the hidden Taiwan button.
		if (language.equals("English")) {
			radioenglish.setChecked(true);
		}else if(language.equals("Chinese")){
			radiochinese.setChecked(true);
		}else if(language.equals(null)){
			radioTaiwan.setChecked(true);
		}else if(language.equals("TW")){
			radioTaiwan.setChecked(true);
		}else{
			radioTaiwan.setChecked(true);
		}
		languagelayout = findViewById(R.id.languagesetup);
		// Tapping the background goes to SetupActivity and finishes this screen rather than just
		// popping back.
		languagelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent pIntent=new Intent(LanguageActivity.this,SetupActivity.class);
                startActivity(pIntent);
                finish();
            }
        });	
		
		// Attached only after the preselection above, so those setChecked calls do not trigger a
		// save and restart.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radiochinese.getId()) {
					// Re-selecting the language already stored does nothing.
					if (language.equals("Chinese")) {
						
					}else
					{
						// Changes the locale on the app's shared resource configuration in place,
						// so resources loaded afterwards, including the relaunched screen's, use
						// Chinese.
						Configuration config = getResources().getConfiguration();
						config.locale = Locale.CHINESE;
						getResources().updateConfiguration(config,
								getResources().getDisplayMetrics());
						languagePrefs.save("Chinese");
						// Finishes, then starts a new instance with NEW_TASK and CLEAR_TASK, which
						// clears the existing task so each screen is rebuilt under the new locale.
						// The fade replaces the default transition.
						finish();
						Intent intent = new Intent(LanguageActivity.this,
								LanguageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						overridePendingTransition(R.anim.alphain, R.anim.alphaout);
					}
					
				}else if (checkedId == radioenglish.getId()) {
					// Same steps as the Chinese branch, using Locale.ENGLISH and the value
					// "English".
					if (language.equals("English")) {
						
					}else
					{
						Configuration config = getResources().getConfiguration();
						config.locale = Locale.ENGLISH;
						getResources().updateConfiguration(config,
								getResources().getDisplayMetrics());
						languagePrefs.save("English");
						finish();
						Intent intent = new Intent(LanguageActivity.this,
								LanguageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						overridePendingTransition(R.anim.alphain, R.anim.alphaout);
					}
					
				}else if (checkedId == radioTaiwan.getId()) {
					if (language.equals("TW")) {
						
					}else
					{
						// Same sequence again, using Locale.TRADITIONAL_CHINESE and the value
						// "TW".
						Resources resources = getResources();
						Configuration configuration = resources.getConfiguration();
						DisplayMetrics dm = resources.getDisplayMetrics();
						configuration.locale = Locale.TRADITIONAL_CHINESE;
						resources.updateConfiguration(configuration, dm);
						languagePrefs.save("TW");
						finish();
						Intent intent = new Intent(LanguageActivity.this,
								LanguageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						overridePendingTransition(R.anim.alphain, R.anim.alphaout);
					}

				}				
			}
		});
	}

	/**
	 * Only the first back press, with repeat count 0, opens SetupActivity and finishes this
	 * screen; returning true consumes the key. Held-key repeats and all other keys go to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键时的操作
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent setupIntent = new Intent(LanguageActivity.this,
					SetupActivity.class);
			startActivity(setupIntent);
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
