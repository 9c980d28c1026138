/*
 * Shows live pressure and temperature for four tires by polling the device with two requests that
 * share one response listener. Request 8056 supplies a pressure upper bound, and request 8057
 * supplies the per-tire readings. onCreate shows a progress dialog and sends both requests at
 * once. onResume then starts a five-second repeating poll, which onPause and onDestroy cancel. The
 * 8056 reply sets curKpaUpper, and each later 8057 reply divides every tire's pressure by it to
 * pick a gauge image; each 8057 reply also records, in the "tire_info" preferences, whether each
 * tire returned a full reading, the same flags the pairing screen reads.
 */
package com.daltetia.example;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetia.callback.RequestResponseListener;
import com.daltetia.dialog.CustomAlertDialog;
import com.daltetia.dialog.CustomProgressDialog;
import com.daltetia.http.SendRequest;
import com.daltetia.util.ConvertUtil;
import com.daltetia.util.ParseResult01;
import com.daltetia.util.TireInfo;
import com.daltetia.util.XmlPullParseUtil;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Locale;

public class TireInfoActivity extends Activity implements View.OnClickListener {
    /**
     * Shown in onCreate and closed only when an 8057 reply arrives, so it stays up until the
     * readings are first drawn.
     */
    private CustomProgressDialog progressDialog;
    private ImageView img_left_f = null, img_left_b = null, img_right_f = null, img_right_b = null;
    private TextView kpa_left_f = null, kpa_left_b = null, kpa_right_f = null, kpa_right_b = null;
    private TextView temp_left_f = null, temp_left_b = null, temp_right_f = null, temp_right_b = null;
    /**
     * Pressure upper bound in kPa taken from the 8056 reply. It stays 0 until such a reply
     * arrives, and every gauge ratio divides by it.
     */
    private int curKpaUpper = 0;
    /**
     * Created during field initialisation on the main thread, so the polling runnable also runs
     * there, where views may be touched.
     */
    private Handler handler = new Handler();
    private CustomAlertDialog dialog;

    /**
     * Handles replies to both requests, and the what code tells them apart, so a reply with any
     * other code is only logged.
     */
    private RequestResponseListener<String> onResponseListener = new RequestResponseListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            int responseCode = response.getHeaders().getResponseCode();    // 服务器响应码。
            String result = response.get();

            String headResult = String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis());
            Log.i("logan", "#######TireInfo onSucceed what:" + what + ", responseCode:" + responseCode + ", headResult:" + headResult + ", result:\n" + result);
            // Parsed once and shared by both branches below; each branch skips its work when
            // parsing returns null.
            ParseResult01 parseResult = XmlPullParseUtil.parse(result);
            
            if(what == 8056 && parseResult != null
                    && parseResult.getData0() != null) {
                String hexStr = parseResult.getData0();
                // Only a six-character payload is read, and its first two characters give the
                // bound in tens of kPa: if hexToInt turns them into 30, curKpaUpper becomes 300.
                // Any other length keeps the previous bound.
                if(hexStr.length() == 6) {
                    curKpaUpper = ConvertUtil.hexToInt(hexStr.substring(0, 2)) * 10;
                }
            }

            if (what == 8057) {
                // Replies keep arriving on every poll, so the dialog is usually already closed;
                // the isShowing test keeps dismiss from running again.
                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                }
                if (parseResult != null) {
                    parseTireInfo(parseResult);
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tire_info);
        initView();

        if (progressDialog != null && !isFinishing()) {
            progressDialog.setMessage(getString(R.string.getting_tire_info));
            progressDialog.show();
        }
        // Immediate first fetch, because the repeating poll only begins five seconds after
        // onResume.
        getTireInfo();
    }

    private void initView() {
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.tire_info);

        ImageButton leftBtn = findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(this);

        TextView settingBtn = findViewById(R.id.btn_tire_setting);
        settingBtn.setOnClickListener(this);

        img_left_f = findViewById(R.id.img_tire_left_f);
        img_left_b = findViewById(R.id.img_tire_left_b);
        img_right_f = findViewById(R.id.img_tire_right_f);
        img_right_b = findViewById(R.id.img_tire_right_b);

        kpa_left_f = findViewById(R.id.tv_Kpa_left_f);
        kpa_left_b = findViewById(R.id.tv_Kpa_left_b);
        kpa_right_f = findViewById(R.id.tv_Kpa_right_f);
        kpa_right_b = findViewById(R.id.tv_Kpa_right_b);

        temp_left_f = findViewById(R.id.tv_temperature_left_f);
        temp_left_b = findViewById(R.id.tv_temperature_left_b);
        temp_right_f = findViewById(R.id.tv_temperature_right_f);
        temp_right_b = findViewById(R.id.tv_temperature_right_b);

        progressDialog = new CustomProgressDialog(TireInfoActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Posts the first poll, and loopRequestRun then reposts itself, so this one call keeps
        // polling until it is removed. Because onPause removes it, a pause and resume cycle does
        // not leave two loops running.
        handler.postDelayed(loopRequestRun, 5 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(loopRequestRun);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also removed here because the anonymous runnable holds a reference to the activity;
        // removeCallbacks does nothing if nothing is queued.
        handler.removeCallbacks(loopRequestRun);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;

            case R.id.btn_tire_setting:
                startActivity(new Intent(this, TireSettingActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Both requests go out together with no wait between them. Which reply is handled first
     * depends on arrival order, so on the first round an early 8057 reply can be scaled against a
     * zero bound.
     */
    private void getTireInfo() {
        SendRequest.sendRequest(8056, 8056, onResponseListener);
        SendRequest.sendRequest(8057, 8057, onResponseListener);
    }

    /**
     * Reads four slots in this order: data0 is left back, data1 left front, data2 right front and
     * data3 right back, matching the tire indexes the pairing screen sends. A slot counts as
     * present only when its string is exactly eight characters; otherwise its views keep their
     * last values and its pair flag is set to false.
     */
    private void parseTireInfo(ParseResult01 parseResult01) {
        TireInfo tireInfo_left_b = new TireInfo();
        String result = parseResult01.getData0();

        // Shared with TirePairSettingActivity, which reads these flags. Each poll overwrites them,
        // so a position marked paired there is reset to false here whenever its slot comes back
        // without eight characters.
        SharedPreferences sp = getSharedPreferences("tire_info", MODE_PRIVATE);
        // Each tire entry is 4 hex bytes: pressure low byte, pressure high byte, temperature, unused
        if (result != null && result.length() == 8) {
            // The first two bytes are swapped before conversion, so "2C01…" becomes "012C", which
            // gives 300 kPa if hexToInt parses hex.
            tireInfo_left_b.setPressure(ConvertUtil.hexToInt(result.substring(2, 4) + result.substring(0, 2)));
            tireInfo_left_b.setTemperature(ConvertUtil.hexToInt(result.substring(4, 6)));
            kpa_left_b.setText(String.format(getString(R.string.format_kpa), tireInfo_left_b.getPressure()));
            temp_left_b.setText(String.format(getString(R.string.format_temperature), tireInfo_left_b.getTemperature()));
            // With a bound of 300, a reading of 150 kPa gives 0.5 and the second gauge image. If
            // curKpaUpper is still 0, the float division gives Infinity, or NaN for a zero
            // reading, and both fall to the last image.
            setKpaLevelView(img_left_b, (float) tireInfo_left_b.getPressure() / curKpaUpper);
            
            // commit writes synchronously and returns only after the value is stored.
            sp.edit().putBoolean("tire_pair_left_b", true).commit();
        } else {
            sp.edit().putBoolean("tire_pair_left_b", false).commit();
        }

        // Same byte layout and steps as the left back slot, applied to the second entry.
        TireInfo tireInfo_left_f = new TireInfo();
        result = parseResult01.getData1();
        if (result != null && result.length() == 8) {
            tireInfo_left_f.setPressure(ConvertUtil.hexToInt(result.substring(2, 4) + result.substring(0, 2)));
            tireInfo_left_f.setTemperature(ConvertUtil.hexToInt(result.substring(4, 6)));
            kpa_left_f.setText(String.format(getString(R.string.format_kpa), tireInfo_left_f.getPressure()));
            temp_left_f.setText(String.format(getString(R.string.format_temperature), tireInfo_left_f.getTemperature()));
            setKpaLevelView(img_left_f, (float) tireInfo_left_f.getPressure() / curKpaUpper);
            sp.edit().putBoolean("tire_pair_left_f", true).commit();
        } else {
            sp.edit().putBoolean("tire_pair_left_f", false).commit();
        }

        TireInfo tireInfo_right_f = new TireInfo();
        result = parseResult01.getData2();
        if (result != null && result.length() == 8) {
            tireInfo_right_f.setPressure(ConvertUtil.hexToInt(result.substring(2, 4) + result.substring(0, 2)));
            tireInfo_right_f.setTemperature(ConvertUtil.hexToInt(result.substring(4, 6)));
            kpa_right_f.setText(String.format(getString(R.string.format_kpa), tireInfo_right_f.getPressure()));
            temp_right_f.setText(String.format(getString(R.string.format_temperature), tireInfo_right_f.getTemperature()));
            setKpaLevelView(img_right_f, (float) tireInfo_right_f.getPressure() / curKpaUpper);
            sp.edit().putBoolean("tire_pair_right_f", true).commit();
        } else {
            sp.edit().putBoolean("tire_pair_right_f", false).commit();
        }

        // Fourth entry, handled exactly like the others; its flag feeds the pairing screen's right
        // back button.
        TireInfo tireInfo_right_b = new TireInfo();
        result = parseResult01.getData3();
        if (result != null && result.length() == 8) {
            tireInfo_right_b.setPressure(ConvertUtil.hexToInt(result.substring(2, 4) + result.substring(0, 2)));
            tireInfo_right_b.setTemperature(ConvertUtil.hexToInt(result.substring(4, 6)));
            kpa_right_b.setText(String.format(getString(R.string.format_kpa), tireInfo_right_b.getPressure()));
            temp_right_b.setText(String.format(getString(R.string.format_temperature), tireInfo_right_b.getTemperature()));
            setKpaLevelView(img_right_b, (float) tireInfo_right_b.getPressure() / curKpaUpper);
            sp.edit().putBoolean("tire_pair_right_b", true).commit();
        } else {
            sp.edit().putBoolean("tire_pair_right_b", false).commit();
        }

    }

    /**
     * Maps a pressure-to-bound ratio onto five images, with upper limits inclusive. A ratio of
     * exactly 0 gives img_air_00, up to 0.25 gives 01, up to 0.5 gives 02 and up to 0.75 gives 03.
     * Anything else gives 04, including values above 0.75, negatives and NaN.
     */
    private void setKpaLevelView(ImageView img, float level) {
        if(level > 0 && level <= 0.25) {
            img.setImageResource(R.drawable.img_air_01);
        }else if(level > 0.25 && level <= 0.5) {
            img.setImageResource(R.drawable.img_air_02);
        }else if(level > 0.5 && level <= 0.75) {
            img.setImageResource(R.drawable.img_air_03);
        }else if(level == 0) {
            img.setImageResource(R.drawable.img_air_00);
        }
        else {
            img.setImageResource(R.drawable.img_air_04);
        }
    }

    /**
     * Refreshes both requests every five seconds. Once the activity is finishing it stops
     * reposting itself, which ends the loop even without removeCallbacks.
     */
    private Runnable loopRequestRun = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                getTireInfo();

                handler.postDelayed(this, 5 * 1000);
            }
        }
    };
}
