/*
 * Lets the user mark tires by tapping four labels and, once two are marked, asks for confirmation
 * before sending a swap request. Taps only ever set one of four boolean flags. setSelectUi paints
 * the labels from those flags and getSelectStr turns them into a pair code, so the flags are the
 * one piece of state every step shares. Confirming calls SendRequest.swapTire with
 * onResponseListener and shows the progress dialog. The listener later dismisses that dialog,
 * reports success or failure and calls setNoSelectUi to reset the flags for the next pair.
 */
package com.daltetia.example;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltetia.callback.RequestResponseListener;
import com.daltetia.dialog.CustomAlertDialog;
import com.daltetia.dialog.CustomProgressDialog;
import com.daltetia.http.SendRequest;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Locale;

/**
 * Lets the user pick two of the four tires and, after confirming, sends that pair's code as a swap
 * request. Only Cancel, a response with what == 8058 or a failed request clears the selection.
 */
public class TireSwapSettingActivity extends Activity implements View.OnClickListener {

    /**
     * Tire labels, bound in initView; their text colour is the only visible sign of which tires
     * are marked.
     */
    private TextView tvLeftF = null;
    private TextView tvLeftB = null;
    private TextView tvRightF = null;
    private TextView tvRightB = null;

    /**
     * Created once in initView and shown while a swap request is pending; onResponseListener
     * dismisses it.
     */
    private CustomProgressDialog progressDialog;

    /**
     * One flag per tire. A tap sets its flag to true and only setNoSelectUi sets it back, so
     * tapping a marked tire again does not unmark it.
     */
    private boolean is_left_f_select = false;
    private boolean is_left_b_select = false;
    private boolean is_right_f_select = false;
    private boolean is_right_b_select = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tire_swap_setting);

        // initView must run after setContentView, because it looks up views in that layout.
        initView();
    }

    private void initView() {
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.tire_exchange);

        ImageButton back = findViewById(R.id.left_btn);
        back.setOnClickListener(this);

        tvLeftF = findViewById(R.id.tv_tire_left_f);
        tvLeftB = findViewById(R.id.tv_tire_left_b);
        tvRightF = findViewById(R.id.tv_tire_right_f);
        tvRightB = findViewById(R.id.tv_tire_right_b);

        tvLeftF.setOnClickListener(this);
        tvLeftB.setOnClickListener(this);
        tvRightF.setOnClickListener(this);
        tvRightB.setOnClickListener(this);

        progressDialog = new CustomProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. Each tire label marks its tire and, once a pair is complete,
        // opens the confirmation dialog; the four tire cases differ only in which flag they set.
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.tv_tire_left_f:
                // With only one tire marked, getSelectStr returns null and the tap only recolours
                // the label; for example, a first tap on left front turns it blue and shows no
                // dialog.
                is_left_f_select = true;

                // Computed when the label is tapped and held in a final local, so the anonymous
                // listener sends the pair that was marked at that moment.
                final String swap_value_1 = getSelectStr();
                setSelectUi();

                if (swap_value_1 != null) {
                    // No title; the message asks for confirmation, the left button is Cancel and
                    // the right button is OK.
                    CustomAlertDialog customAlertDialog1 = new CustomAlertDialog(TireSwapSettingActivity.this, null, getString(R.string.exchange_confirm), getString(R.string.cancel), getString(R.string.ok));
                    customAlertDialog1.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                        @Override
                        public void leftClick(DialogInterface dialog) {
                            // Cancel clears all four flags and repaints, so the user starts a new
                            // pair from scratch.
                            setNoSelectUi();
                        }

                        @Override
                        public void rightClick(DialogInterface dialog) {
                            // 8058 is the same value onSucceed switches on to report the result.
                            // The flags stay set until the reply arrives.
                            SendRequest.swapTire(8058, 8058, swap_value_1, onResponseListener);
                            // The progress dialog is shown only while the activity is not
                            // finishing, since showing a dialog on a finishing activity can fail.
                            if (progressDialog != null && !isFinishing()) {
                                progressDialog.setMessage(getString(R.string.processing));
                                progressDialog.show();
                            }
                        }
                    });

                    customAlertDialog1.show();
                }
                break;
            case R.id.tv_tire_left_b:
                // Same flow as the left-front case, using the left-back flag.
                is_left_b_select = true;

                final String swap_value_2 = getSelectStr();
                setSelectUi();
                if (swap_value_2 != null) {
                    CustomAlertDialog customAlertDialog2 = new CustomAlertDialog(TireSwapSettingActivity.this, null, getString(R.string.exchange_confirm), getString(R.string.cancel), getString(R.string.ok));
                    customAlertDialog2.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                        @Override
                        public void leftClick(DialogInterface dialog) {
                            setNoSelectUi();
                        }

                        @Override
                        public void rightClick(DialogInterface dialog) {
                            SendRequest.swapTire(8058, 8058, swap_value_2, onResponseListener);
                            if (progressDialog != null && !isFinishing()) {
                                progressDialog.setMessage(getString(R.string.processing));
                                progressDialog.show();
                            }
                        }
                    });

                    customAlertDialog2.show();
                }

                break;
            case R.id.tv_tire_right_f:
                // Same flow as the left-front case, using the right-front flag.
                is_right_f_select = true;

                final String swap_value_3 = getSelectStr();
                setSelectUi();

                if (swap_value_3 != null) {
                    CustomAlertDialog customAlertDialog3 = new CustomAlertDialog(TireSwapSettingActivity.this, null, getString(R.string.exchange_confirm), getString(R.string.cancel), getString(R.string.ok));
                    customAlertDialog3.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                        @Override
                        public void leftClick(DialogInterface dialog) {
                            setNoSelectUi();
                        }

                        @Override
                        public void rightClick(DialogInterface dialog) {
                            SendRequest.swapTire(8058, 8058, swap_value_3, onResponseListener);
                            if (progressDialog != null && !isFinishing()) {
                                progressDialog.setMessage(getString(R.string.processing));
                                progressDialog.show();
                            }
                        }
                    });

                    customAlertDialog3.show();
                }

                break;
            case R.id.tv_tire_right_b:

                // Same flow as the left-front case, using the right-back flag.
                is_right_b_select = true;

                final String swap_value_4 = getSelectStr();
                setSelectUi();

                if (swap_value_4 != null) {
                    CustomAlertDialog customAlertDialog4 = new CustomAlertDialog(TireSwapSettingActivity.this, null, getString(R.string.exchange_confirm), getString(R.string.cancel), getString(R.string.ok));
                    customAlertDialog4.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                        @Override
                        public void leftClick(DialogInterface dialog) {
                            setNoSelectUi();
                        }

                        @Override
                        public void rightClick(DialogInterface dialog) {
                            SendRequest.swapTire(8058, 8058, swap_value_4, onResponseListener);
                            if (progressDialog != null && !isFinishing()) {
                                progressDialog.setMessage(getString(R.string.processing));
                                progressDialog.show();
                            }
                        }
                    });

                    customAlertDialog4.show();
                }

                break;
        }
    }

    /**
     * Checks the six possible pairs in a fixed order and returns the code of the first pair whose
     * two flags are set, or null when fewer than two are set. With three flags set, the earlier
     * pair wins: left front, left back and right front together give 0100.
     */
    private String getSelectStr() {
        if (is_left_f_select && is_left_b_select) {
            return "0100";
        }

        if (is_left_f_select && is_right_f_select) {
            return "0102";
        }

        if (is_left_f_select && is_right_b_select) {
            return "0103";
        }

        if (is_left_b_select && is_right_f_select) {
            return "0002";
        }

        if (is_left_b_select && is_right_b_select) {
            return "0003";
        }

        if (is_right_f_select && is_right_b_select) {
            return "0203";
        }

        return null;
    }

    /**
     * Paints each label blue when its flag is set and black otherwise; it must be called after any
     * flag changes so the labels match the flags.
     */
    private void setSelectUi() {
        tvLeftF.setTextColor(is_left_f_select ? getResources().getColor(R.color.color_txt_blue) : getResources().getColor(R.color.color_txt_black));
        tvLeftB.setTextColor(is_left_b_select ? getResources().getColor(R.color.color_txt_blue) : getResources().getColor(R.color.color_txt_black));
        tvRightF.setTextColor(is_right_f_select ? getResources().getColor(R.color.color_txt_blue) : getResources().getColor(R.color.color_txt_black));
        tvRightB.setTextColor(is_right_b_select ? getResources().getColor(R.color.color_txt_blue) : getResources().getColor(R.color.color_txt_black));
    }

    /**
     * Clears every flag first, then repaints, so labels and flags agree.
     */
    private void setNoSelectUi() {
        is_left_f_select = false;
        is_left_b_select = false;
        is_right_f_select = false;
        is_right_b_select = false;
        setSelectUi();
    }

    /**
     * Shared by all four confirm paths; it runs when the swap request completes.
     */
    private RequestResponseListener<String> onResponseListener = new RequestResponseListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            // 响应码
            int responseCode = response.getHeaders().getResponseCode();
            // 响应结果
            String result = response.get();
            // 响应头
            String headResult = String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis());
            // Logs the status code, network time and raw body; headResult is used only in this log
            // line.
            Log.i("logan", "#######TireInfo onSucceed what:" + what + ", responseCode:" + responseCode + ", headResult:" + headResult + ", result:\n" + result);
            // Dismisses only if the dialog is up and the activity is alive; otherwise the dismiss
            // is skipped.
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
            // Only the 8058 request is handled here; any other what value leaves the selection and
            // the labels as they are.
            switch (what) {
                case 8058:
                    if (isFinishing()) {
                        // The screen was left before the reply came; there is nowhere to show it.
                    } else if (result.contains("<Status>0</Status>")) {
                        // A body containing <Status>0</Status> counts as success; any other body,
                        // for example one with <Status>1</Status>, shows the failure dialog.
                        CustomAlertDialog customAlertDialog = new CustomAlertDialog(TireSwapSettingActivity.this, getString(R.string.exchange_success));
                        customAlertDialog.show();
                    } else {
                        CustomAlertDialog customAlertDialog = new CustomAlertDialog(TireSwapSettingActivity.this, getString(R.string.exchange_fail));
                        customAlertDialog.show();
                    }
                    // Runs even when the activity is finishing, so the flags reset whatever the
                    // outcome.
                    setNoSelectUi();
                    break;
            }
        }

        // A failed request shows the failure dialog for any what value, as long as the activity is
        // not finishing, and always clears the selection so a new pair can be chosen.
        @Override
        public void onFailed(int what, Response<String> response) {
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
            if (!isFinishing()) {
                new CustomAlertDialog(TireSwapSettingActivity.this, getString(R.string.exchange_fail)).show();
            }
            setNoSelectUi();
        }
    };
}
