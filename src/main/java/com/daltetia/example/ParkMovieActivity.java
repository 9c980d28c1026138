/*
 * Lets the user pick one of four levels with radio buttons and sends the choice to the device when
 * leaving the screen. onCreate preselects the button that matches the "currentStatus" extra,
 * clicks keep exactly one button checked, and getStatus maps the checked button to 0 to 3. Both
 * the back view and the hardware back key read that status on the UI thread and send it as par of
 * cmd=8005 through MiotoneModel from a worker thread. They then open MenuActivity and finish,
 * whether or not the request succeeded.
 */
package com.daltetia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.daltetia.util.Util;
import com.sz.junfeng.MiotoneModel;

import java.util.ArrayList;
import java.util.List;

public class ParkMovieActivity extends Activity implements View.OnClickListener {

	private RadioGroup rg;
	private RadioButton rbClose;
	private RadioButton rbLow;
	private RadioButton rbMedium;
	private RadioButton rbHigh;
	private LinearLayout layoutBack;

	String currentStatus = null;
	List<String> parkList = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parkmovie);
		initView();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			currentStatus = extras.getString("currentStatus");
			// Matches the four strings a caller may pass: "OFF", "等级1", "等级2" and "等级3". Any other
			// value leaves all buttons unchecked, so getStatus returns -1 and no command is sent
			// on leaving.
			if (currentStatus.equals("OFF")) {
				rbClose.setChecked(true);
				rbLow.setChecked(false);
				rbMedium.setChecked(false);
				rbHigh.setChecked(false);
			} else if (currentStatus.equals("等级1")){
				rbClose.setChecked(false);
				rbLow.setChecked(true);
				rbMedium.setChecked(false);
				rbHigh.setChecked(false);
			} else if (currentStatus.equals("等级2")){
				rbClose.setChecked(false);
				rbLow.setChecked(false);
				rbMedium.setChecked(true);
				rbHigh.setChecked(false);
			} else if (currentStatus.equals("等级3")){
				rbClose.setChecked(false);
				rbLow.setChecked(false);
				rbMedium.setChecked(false);
				rbHigh.setChecked(true);
			}
			parkList = extras.getStringArrayList("parkList");
		}
	}

	private void initView() {
		rg = findViewById(R.id.radioGroup1);
		rbClose = findViewById(R.id.radio_close);
		rbLow = findViewById(R.id.radio_low);
		rbMedium = findViewById(R.id.radio_medium);
		rbHigh = findViewById(R.id.radio_high);
		layoutBack = findViewById(R.id.view_back);
		rbClose.setOnClickListener(this);
		rbLow.setOnClickListener(this);
		rbMedium.setOnClickListener(this);
		rbHigh.setOnClickListener(this);

		layoutBack.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		// Each case sets all four buttons explicitly, so exactly one stays checked whichever was
		// tapped.
		switch (view.getId()) {
			case R.id.radio_close:
				rbClose.setChecked(true);
				rbLow.setChecked(false);
				rbMedium.setChecked(false);
				rbHigh.setChecked(false);
				break;
			case R.id.radio_low:
				rbClose.setChecked(false);
				rbLow.setChecked(true);
				rbMedium.setChecked(false);
				rbHigh.setChecked(false);
				break;
			case R.id.radio_medium:
				rbClose.setChecked(false);
				rbLow.setChecked(false);
				rbMedium.setChecked(true);
				rbHigh.setChecked(false);
				break;
			case R.id.radio_high:
				rbClose.setChecked(false);
				rbLow.setChecked(false);
				rbMedium.setChecked(false);
				rbHigh.setChecked(true);
				break;
            case R.id.view_back:
				// Read on the UI thread before the worker starts, so the worker never touches the
				// views; for example, a checked medium button gives par=2.
				final int status = getStatus();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (status != -1) {
							String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=8005&par=" + status;
							String result = MiotoneModel.customFunctionForCommand(url);
							LogUtils.e(result);
							// A null reply shows the failure toast through runOnUiThread, because
							// this worker thread has no Looper for a Toast; the navigation below
							// still happens.
							if(result == null){
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getApplicationContext(),"设置失败",Toast.LENGTH_SHORT).show();
									}
								});
							}
						}

						runOnUiThread(new Runnable() {
							public void run() {
								Intent intent = new Intent(ParkMovieActivity.this, MenuActivity.class);
								startActivity(intent);
								ParkMovieActivity.this.finish();
							}
						});
					}
				}).start();
                break;
			default:
				break;
		}
	}

	/**
	 * Checks close, low, medium and high in that order and returns the first checked one as 0, 1,
	 * 2 or 3, or -1 if none is checked.
	 */
	private int getStatus() {
		int status = -1;
		if (rbClose.isChecked()) {
			status = 0;
		} else if (rbLow.isChecked()) {
			status = 1;
		} else if (rbMedium.isChecked()) {
			status = 2;
		} else if (rbHigh.isChecked()) {
			status = 3;
		}
		return status;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first press, not to auto-repeat. Returning true
		// consumes the key, so the default back handling does not finish the activity before the
		// request completes. Failure is only logged here.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			final int status = getStatus();
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (status != -1) {
						String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=8005&par=" + status;
						String result = MiotoneModel.customFunctionForCommand(url);
						LogUtils.e(result);
						if(result == null){
							LogUtils.e("设置失败");
						}
					}

					runOnUiThread(new Runnable() {
						public void run() {
							Intent intent = new Intent(ParkMovieActivity.this, MenuActivity.class);
							startActivity(intent);
							ParkMovieActivity.this.finish();
						}
					});
				}
			}).start();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


}
