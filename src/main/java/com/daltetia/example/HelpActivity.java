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
	 * Reads the saved language preference for this context. The value picks which help image is
	 * shown.
	 */
	PreferencesService strLanguage2=new PreferencesService(HelpActivity.this); 
	private FrameLayout helplayout;
	private String str_Language2;
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Fade transition when leaving with back.
		overridePendingTransition(R.anim.alphain, R.anim.alphaout);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window background is set before the layout is inflated, so it appears behind the
		// content.
		Drawable dw = getResources().getDrawable(R.drawable.bkcolor2);
		getWindow().setBackgroundDrawable(dw);
		
		setContentView(R.layout.activity_help);
		ImageView helpl = findViewById(R.id.helpview);
		// Only "English" and "TW" have their own help images. Any other stored value shows the
		// Chinese image.
		str_Language2=strLanguage2.getPerferences().get("Language");
		if (str_Language2.equals("English")) {
			helpl.setImageResource(R.drawable.englishhelp601);
		}else if(str_Language2.equals(null)){
			helpl.setImageResource(R.drawable.chinesehelp601);
		}else if(str_Language2.equals("TW")){
			helpl.setImageResource(R.drawable.traditionalchinesehelp601);
		}else{
			helpl.setImageResource(R.drawable.chinesehelp601);
		}
		
		helplayout = findViewById(R.id.helplayout);
		// Tapping anywhere on the layout closes the help screen.
		helplayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		});
	}

}
