package com.daltetia.example;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows the app's name and version, read from the package info. A tap anywhere closes it.
 */
public class AboutActivity extends BaseActivity {
	private static final String TAG = "AboutActivity";
	private FrameLayout aboutlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the window background; it shows wherever the layout leaves the window
		// unpainted.
		Drawable dw = getResources().getDrawable(R.drawable.bkcolor2);
		getWindow().setBackgroundDrawable(dw);

		setContentView(R.layout.activity_about);
		TextView aboutname = findViewById(R.id.aboutname);
		TextView aboutversion = findViewById(R.id.aboutversion);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The label is read through this screen's resources, so it follows the saved language.
			aboutname.setText(info.applicationInfo.labelRes);
			// versionName fills the placeholder of about_version.
			aboutversion.setText(getString(R.string.about_version, info.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			// Only logged; the name and version views then keep whatever text the layout gives
			// them.
			Log.e(TAG, "no package info: " + e);
		}

		aboutlayout = findViewById(R.id.aboutlayout);
		// 点击任意位置关闭
		aboutlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
	}
}
