/*
 * Shows a full-screen help image chosen from the stored "Language" preference, closes when the
 * layout is tapped, and fades out on back.
 */
package com.daltetia.example;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daltetia.util.PreferencesService;

public class HelpActivity extends Activity{
	/**
	 * Created during field initialization with this activity as its context, then read once in
	 * onCreate.
	 */
	PreferencesService languagePrefs=new PreferencesService(HelpActivity.this); 
	private FrameLayout helplayout;
	private String language;
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.alphain, R.anim.alphaout);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Drawable dw = getResources().getDrawable(R.drawable.bkcolor2);
		getWindow().setBackgroundDrawable(dw);
		
		setContentView(R.layout.activity_help);
		ImageView helpImage = findViewById(R.id.helpview);
		language=languagePrefs.getPerferences().get("Language");
		// "English" and "TW" each get their own image; any other value, such as "Chinese", falls
		// through to the simplified Chinese image.
		if (language.equals("English")) {
			helpImage.setImageResource(R.drawable.englishhelp601);
		}else if(language.equals(null)){
			helpImage.setImageResource(R.drawable.chinesehelp601);
		}else if(language.equals("TW")){
			helpImage.setImageResource(R.drawable.traditionalchinesehelp601);
		}else{
			helpImage.setImageResource(R.drawable.chinesehelp601);
		}
		
		helplayout = findViewById(R.id.helplayout);
		// A tap anywhere on the layout finishes the activity, returning to whatever screen is
		// beneath it.
		helplayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		});
	}

}
