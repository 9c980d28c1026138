/*
 * Lets the user pair a sensor to each of four tire positions by sending request 8052 with a tire
 * index. Each position's request carries its own what code, so the shared listener knows which
 * position replied. Paired state lives in the "tire_info" preferences, which TireInfoActivity also
 * writes; setInitUI copies it into four boolean fields and recolours each button and label.
 * Clicking an already paired position only shows a notice. A reply containing a zero status marks
 * that position paired and redraws the screen, while any other reply or a failure shows a failure
 * message.
 */
package com.daltetia.example;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltetia.callback.RequestResponseListener;
import com.daltetia.dialog.CustomAlertDialog;
import com.daltetia.dialog.CustomProgressDialog;
import com.daltetia.http.SendRequest;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Locale;

public class TirePairSettingActivity extends Activity implements View.OnClickListener{
    /**
     * One what code per tire position, returned with the reply so onSucceed knows which flag to
     * set. All four positions send the same 8052 request.
     */
    private static final int REQUEST_TIRE_LEFT_FRONT = 805201;
    private static final int REQUEST_TIRE_LEFT_BACK = 805202;
    private static final int REQUEST_TIRE_RIGHT_FRONT = 805203;
    private static final int REQUEST_TIRE_RIGHT_BACK = 805204;

    private CustomProgressDialog progressDialog;
    private CustomAlertDialog doneDialog;

    private TextView tvLeftF = null, tvLeftB = null, tvRightF = null, tvRightB = null;
    private Button btnLeftF = null, btnLeftB = null, btnRightF = null, btnRightB = null;

    /**
     * Cached copies of the preference flags, refreshed only by setInitUI. The click handler checks
     * these fields rather than reading preferences.
     */
    private boolean isPairLeftF = false, isPairLeftB = false, isPairRightF = false, isPairRightB = false;

    private RequestResponseListener<String> onResponseListener = new RequestResponseListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            int responseCode = response.getHeaders().getResponseCode();    // 服务器响应码。
            String result = response.get();

            String headResult = String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis());
            Log.i("logan", "#######TireInfo onSucceed what:" + what + ", responseCode:" + responseCode + ", headResult:" + headResult + ", result:\n" + result);

            // Closed on every reply, whatever its status, before the outcome message is shown.
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }

            SharedPreferences sp = getSharedPreferences("tire_info", MODE_PRIVATE);
            // Success is decided by a plain text match on the reply body, not by parsing it, so a
            // zero Status element anywhere in the body counts.
            if(result.contains("<Status>0</Status>")) {
                // Shown before the flag is saved; showDoneDialog drops this message if an earlier
                // one is still visible.
                showDoneDialog(getString(R.string.pairing));

                if(what == REQUEST_TIRE_LEFT_FRONT) {
                    sp.edit().putBoolean("tire_pair_left_f", true).commit();
                } else if(what == REQUEST_TIRE_LEFT_BACK) {
                    sp.edit().putBoolean("tire_pair_left_b", true).commit();
                }else if(what == REQUEST_TIRE_RIGHT_FRONT) {
                    sp.edit().putBoolean("tire_pair_right_f", true).commit();
                } else if(what == REQUEST_TIRE_RIGHT_BACK) {
                    sp.edit().putBoolean("tire_pair_right_b", true).commit();
                }

                // Re-reads all four flags from preferences, so the newly paired position turns
                // blue and a second click on it is refused.
                setInitUI();
            } else {
                showDoneDialog(getString(R.string.pair_fail));
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
            // A transport failure gets the same message as a non-zero status and leaves every flag
            // unchanged.
            showDoneDialog(getString(R.string.pair_fail));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tire_pair_setting);
        initView();

        // Runs here and again only after a successful pairing, so flags written by
        // TireInfoActivity while this screen exists appear only at one of those two points.
        setInitUI();
    }

    private void initView() {
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.tire_pair);

        ImageButton leftBtn = findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(this);

        tvLeftF = findViewById(R.id.tv_tire_left_f);
        tvLeftB = findViewById(R.id.tv_tire_left_b);
        tvRightF = findViewById(R.id.tv_tire_right_f);
        tvRightB = findViewById(R.id.tv_tire_right_b);

        btnLeftF = findViewById(R.id.btn_tire_left_f);
        btnLeftB = findViewById(R.id.btn_tire_left_b);
        btnRightF = findViewById(R.id.btn_tire_right_f);
        btnRightB = findViewById(R.id.btn_tire_right_b);

        btnLeftF.setOnClickListener(this);
        btnLeftB.setOnClickListener(this);
        btnRightF.setOnClickListener(this);
        btnRightB.setOnClickListener(this);

        tvLeftF.setOnClickListener(this);
        tvLeftB.setOnClickListener(this);
        tvRightF.setOnClickListener(this);
        tvRightB.setOnClickListener(this);

        progressDialog = new CustomProgressDialog(TirePairSettingActivity.this);
    }

    @Override
    public void onClick(View v) {
        // Tire index sent to the device: 0 left back, 1 left front, 2 right front, 3 right back
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;

            case R.id.btn_tire_left_f:
                // An already paired position only shows a notice, and the early return also skips
                // the progress dialog.
                if(isPairLeftF) {
                    showDoneDialog(getString(R.string.pair_already));
                    return;
                }
                // The request is sent before the progress dialog is shown; index 1 means left
                // front.
                SendRequest.setTirePair(REQUEST_TIRE_LEFT_FRONT, 8052, String.valueOf(1), onResponseListener);
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.setMessage(getString(R.string.processing));
                    progressDialog.show();
                }
                break;

            case R.id.btn_tire_left_b:
                if(isPairLeftB) {
                    showDoneDialog(getString(R.string.pair_already));
                    return;
                }
                SendRequest.setTirePair(REQUEST_TIRE_LEFT_BACK, 8052, String.valueOf(0), onResponseListener);
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.setMessage(getString(R.string.processing));
                    progressDialog.show();
                }
                break;

            case R.id.btn_tire_right_f:
                if(isPairRightF) {
                    showDoneDialog(getString(R.string.pair_already));
                    return;
                }
                SendRequest.setTirePair(REQUEST_TIRE_RIGHT_FRONT, 8052, String.valueOf(2), onResponseListener);
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.setMessage(getString(R.string.processing));
                    progressDialog.show();
                }
                break;

            case R.id.btn_tire_right_b:
                if(isPairRightB) {
                    showDoneDialog(getString(R.string.pair_already));
                    return;
                }
                SendRequest.setTirePair(REQUEST_TIRE_RIGHT_BACK, 8052, String.valueOf(3), onResponseListener);
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.setMessage(getString(R.string.processing));
                    progressDialog.show();
                }
                break;

            case R.id.tv_tire_left_f:
                // Labels forward to their button's listener, so tapping a label goes through the
                // same paired check and request.
                btnLeftF.callOnClick();
                break;

            case R.id.tv_tire_left_b:
                btnLeftB.callOnClick();
                break;

            case R.id.tv_tire_right_f:
                btnRightF.callOnClick();
                break;

            case R.id.tv_tire_right_b:
                btnRightB.callOnClick();
                break;

            default:
                break;
        }
    }

    private void setInitUI() {
        SharedPreferences sp = getSharedPreferences("tire_info", MODE_PRIVATE);
        // Missing keys default to false, so positions with no stored flag show as unpaired.
        isPairLeftF = sp.getBoolean("tire_pair_left_f", false);
        isPairLeftB = sp.getBoolean("tire_pair_left_b", false);
        isPairRightF = sp.getBoolean("tire_pair_right_f", false);
        isPairRightB = sp.getBoolean("tire_pair_right_b", false);

        setIsPairUI(btnLeftF, tvLeftF, isPairLeftF);
        setIsPairUI(btnLeftB, tvLeftB, isPairLeftB);
        setIsPairUI(btnRightF, tvRightF, isPairRightF);
        setIsPairUI(btnRightB, tvRightB, isPairRightB);
    }

    private void setIsPairUI(Button b, TextView t, boolean isPair) {
        // A paired position gets a blue background and blue text on both the button and the label;
        // an unpaired one gets black for both. The label ternary is inverted in form but gives the
        // same mapping.
        b.setBackgroundResource(isPair ? R.drawable.bg_view_corner_blue : R.drawable.bg_view_corner_black);
        b.setTextColor(getResources().getColor(isPair ? R.color.color_blue_bg : R.color.color_txt_black));
        t.setTextColor(getResources().getColor(!isPair ? R.color.color_txt_black : R.color.color_blue_bg));
    }

    /**
     * A new dialog replaces the old one only when the old one is no longer showing. While one is
     * visible, later messages are dropped, and nothing is shown once the screen is finishing.
     */
    private void showDoneDialog(String message) {
        if (isFinishing()) {
            return;
        }
        // The first message always creates a dialog. After that the field is kept only for the
        // isShowing test that decides whether a new one may replace it.
        if (doneDialog == null) {
            doneDialog = new CustomAlertDialog(this, message);
            doneDialog.show();
        } else if (!doneDialog.isShowing() && !isFinishing()) {
            doneDialog = new CustomAlertDialog(this, message);
            doneDialog.show();
        }
    }

}
