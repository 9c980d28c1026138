/*
 * Screen that reads and writes three tire alarm limits on the device: the temperature upper limit
 * and the pressure upper and lower limits. On start it sends a read request with code 8056 and
 * shows the current values as hints in the three fields. On confirm or reset it validates the
 * filled fields, sends one command-8054 write per filled field, each tagged with its own request
 * code, and counts the pending replies. One listener handles both read and write replies. When the
 * last write reply arrives, it closes the progress dialog and shows success only if no write in
 * the batch failed; dismissing the success message closes the screen.
 */
package com.daltetia.example;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltetia.callback.RequestResponseListener;
import com.daltetia.dialog.CustomAlertDialog;
import com.daltetia.dialog.CustomProgressDialog;
import com.daltetia.http.SendRequest;
import com.daltetia.util.ConvertUtil;
import com.daltetia.util.ParseResult01;
import com.daltetia.util.XmlPullParseUtil;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Locale;

public class TireAlarmSettingActivity extends Activity implements
        View.OnClickListener {

    private EditText edit_temp_up_limit = null;
    private EditText edit_kpa_up_limit = null;
    private EditText edit_kpa_low_limit = null;
    private CustomAlertDialog dialog;
    private CustomProgressDialog progressDialog;
    /**
     * These request codes route each write reply in the listener, while the read uses 8056 as both
     * its request code and its command.
     */
    private static final int REQUEST_TEMP_UPPER = 805401;
    private static final int REQUEST_KPA_UPPER = 805402;
    private static final int REQUEST_KPA_LOWER = 805403;
    /**
     * Holds the number of writes still waiting for a reply in the current batch. It is reset
     * before each batch and decremented by both onSucceed and onFailed.
     */
    private int requestCount = 0;
    /**
     * Set when any write of the current batch fails, so one saved limit does not hide another.
     */
    private boolean writeFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tire_alarm_setting);
        initView();
    }

    private void initView() {
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.alarm_param));

        ImageButton left_btn = findViewById(R.id.left_btn);
        left_btn.setOnClickListener(this);
        Button btn_sure = findViewById(R.id.btn_sure);
        btn_sure.setVisibility(View.VISIBLE);
        btn_sure.setOnClickListener(this);
        Button btn_reset = findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(this);
        edit_temp_up_limit = findViewById(R.id.edit_temperature_upper_limit);
        edit_kpa_up_limit = findViewById(R.id.edit_kpa_upper_limit);
        edit_kpa_low_limit = findViewById(R.id.edit_kpa_lower_limit);

        // The progress dialog is created once here and reused for the initial read and for every
        // later write batch.
        progressDialog = new CustomProgressDialog(this);
        if (progressDialog != null && !isFinishing()) {
            progressDialog.setMessage(getString(R.string.getting_tire_info));
            progressDialog.show();
        }
        // Reads the current limits; the reply reaches onResponseListener with what equal to 8056.
        SendRequest.sendRequest(8056, 8056, onResponseListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            // Reset and confirm both submit the entered values in the same way.
            case R.id.btn_reset:
            case R.id.btn_sure:
                settingLimit();
                break;
        }
    }

    private boolean settingLimit() {
        // A value of 0 stands for an empty field, because every accepted value is at least 50 and
        // so 0 never matches a real limit.
        int u_temp = 0;
        int u_kpa = 0;
        int l_kpa = 0;

        // All three fields are validated before any request is sent, so one invalid entry stops
        // the whole batch. The temperature must lie between 50 and 90.
        String temp_upper_limit = edit_temp_up_limit.getText().toString().trim();
        if (!TextUtils.isEmpty(temp_upper_limit)) {
            u_temp = Integer.parseInt(temp_upper_limit);
            if (u_temp < 50 || u_temp > 90) {
                showDialog(getString(R.string.enter_temp_up_limit_wrong), false);
                return false;
            }
        }

        // The pressure upper limit must lie between 270 and 400 in steps of 10, because it is sent
        // divided by 10.
        String kpa_upper_limit = edit_kpa_up_limit.getText().toString().trim();
        if (!TextUtils.isEmpty(kpa_upper_limit)) {
            u_kpa = Integer.parseInt(kpa_upper_limit);
            if (u_kpa < 270 || u_kpa > 400) {
                showDialog(getString(R.string.enter_kpa_up_limit_wrong), false);
                return false;
            }
            if (u_kpa % 10 != 0) {
                showDialog(getString(R.string.enter_kpa_up_must_10), false);
                return false;
            }
        }

        // The pressure lower limit must lie between 170 and 260, also in steps of 10 for the same
        // divide-by-10 encoding.
        String kpa_low_limit = edit_kpa_low_limit.getText().toString().trim();
        if (!TextUtils.isEmpty(kpa_low_limit)) {
            l_kpa = Integer.parseInt(kpa_low_limit);
            if (l_kpa < 170 || l_kpa > 260) {
                showDialog(getString(R.string.enter_kpa_low_limit_wrong), false);
                return false;
            }
            if (l_kpa % 10 != 0) {
                showDialog(getString(R.string.enter_kpa_low_must_10), false);
                return false;
            }
        }
        // Both counters are cleared before the requests go out, so replies to this batch start
        // from a clean state.
        requestCount = 0;
        writeFailed = false;
        // Each value is sent as an index, a dash and a hex number; temperature goes unchanged and
        // the pressures are divided by 10. For 60, 300 and 200 the strings are 2-3c, 0-1e and
        // 1-14.
        if (u_temp != 0) {
            requestCount++;
            SendRequest.sendRequestWithStr(REQUEST_TEMP_UPPER, 8054, "2-" + Integer.toHexString(u_temp), onResponseListener);
        }
        if (u_kpa != 0) {
            requestCount++;
            SendRequest.sendRequestWithStr(REQUEST_KPA_UPPER, 8054, "0-" + Integer.toHexString(u_kpa / 10), onResponseListener);
        }
        if (l_kpa != 0) {
            requestCount++;
            SendRequest.sendRequestWithStr(REQUEST_KPA_LOWER, 8054, "1-" + Integer.toHexString(l_kpa / 10), onResponseListener);
        }
        // This check follows the sends but is reached only when all three values are 0, so in that
        // case no request has been sent.
        if (u_temp == 0 && u_kpa == 0 && l_kpa == 0) {
            showDialog(getString(R.string.enter_not_empty), false);
            return false;
        }
        if (progressDialog != null && !isFinishing()) {
            progressDialog.setMessage(getString(R.string.processing));
            progressDialog.show();
        }
        // The keyboard is hidden once the batch is sent so the progress dialog is not covered.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_kpa_low_limit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        return true;
    }

    private RequestResponseListener<String> onResponseListener = new RequestResponseListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            int responseCode = response.getHeaders().getResponseCode();
            String result = response.get();
            Log.i("logan", "#######TireInfo onSucceed what:" + what + ", "
                    + "responseCode:" + responseCode
                    + ", headResult:" + String.format(Locale.getDefault(),
                    "{响应码:%1$d, 耗时:%2$d毫秒}",
                    responseCode, response.getNetworkMillis())
                    + ", result:\n" + result);
            // The read reply carries a six-character hex string in data0: characters 0–2 hold the
            // pressure upper limit, 2–4 the pressure lower limit and 4–6 the temperature upper
            // limit. The pressure parts are multiplied by 10, matching the write encoding, and a
            // string of any other length leaves the hints unchanged.
            if (what == 8056) {
                if (progressDialog != null && progressDialog.isShowing()
                        && !isFinishing()) {
                    progressDialog.dismiss();
                }

                ParseResult01 parseResult01 = XmlPullParseUtil.parse(result);
                if (parseResult01 != null) {
                    if (parseResult01.getData0() != null) {
                        String hexStr = parseResult01.getData0();
                        if (hexStr.length() == 6) {
                            int kpa_u = ConvertUtil.hexToInt(hexStr.substring(0,2)) * 10;
                            int kpa_l = ConvertUtil.hexToInt(hexStr.substring(2,4)) * 10;
                            int temp_u = ConvertUtil.hexToInt(hexStr.substring(4,6));
                            edit_temp_up_limit.setHint(getString(R.string.alarm_current_setting)+temp_u);
                            edit_kpa_up_limit.setHint(getString(R.string.alarm_current_setting)+kpa_u);
                            edit_kpa_low_limit.setHint(getString(R.string.alarm_current_setting)+kpa_l);
                        }
                    }
                }
            } else if (what == REQUEST_TEMP_UPPER
                    ||what == REQUEST_KPA_UPPER||what == REQUEST_KPA_LOWER){
                // A write reply counts as a success only if its body contains a Status of 0;
                // anything else marks the batch as failed.
                requestCount --;
                if (!result.contains("<Status>0</Status>")) {
                    writeFailed = true;
                }
                if (requestCount == 0) {
                    if (progressDialog != null && progressDialog.isShowing()
                            && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    // Success is shown only when every write of the batch reported success.
                    if (!writeFailed) {
                        showDialog(getString(R.string.alarm_setting_success), true);
                    } else {
                        showDialog(getString(R.string.alarm_setting_fail), false);
                    }
                }
            }
        }

        // A failed read closes the progress dialog; a failed write counts as a failed reply.
        @Override
        public void onFailed(int what, Response<String> response) {
            if (what == 8056) {
                if (progressDialog != null && progressDialog.isShowing()
                        && !isFinishing()) {
                    progressDialog.dismiss();
                }
            } else {
                // Any failed request other than the read is treated as a write of this batch and
                // decrements the same counter. The last reply to arrive, success or failure,
                // decides which dialog is shown.
                requestCount --;
                writeFailed = true;
                if (requestCount == 0) {
                    if (progressDialog != null && progressDialog.isShowing()
                            && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    showDialog(getString(R.string.alarm_setting_fail), false);
                }
            }
        }
    };

    /**
     * Replaces any visible alert with a new one. When isBack is true, its single button finishes
     * the screen; that happens only after a fully successful save.
     */
    private void showDialog(String msg, boolean isBack) {
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
        dialog = new CustomAlertDialog(this, msg);
        if (isBack) {
            dialog.setOnDialogSingleButtonClickListener(new CustomAlertDialog.OnDialogSingleButtonClickLister() {
                @Override
                public void single_Click(DialogInterface dialog) {
                    finish();
                }
            });
        }
        dialog.show();
    }
}
