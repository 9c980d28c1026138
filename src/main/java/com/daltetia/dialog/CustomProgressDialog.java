/*
 * A title-less dialog inflated from dialog_custom_progress; setMessage can change its text at any
 * time after construction.
 */
package com.daltetia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.daltetia.example.R;

/**
 * 转圈等待框，带一行提示文字。
 */
public class CustomProgressDialog extends Dialog {
    private final TextView tvMessage;

    public CustomProgressDialog(Context context) {
        super(context);
        // Like any window feature request, this must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_progress);
        tvMessage = findViewById(R.id.tv_progress_msg);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }
}
