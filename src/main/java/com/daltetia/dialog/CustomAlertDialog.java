/*
 * A dialog whose buttons are chosen by the constructor: the message-only form shows one single
 * button, while the full form adds a title and a left and right button with the given labels. Both
 * constructors call init first, because it sets the content view that every later findViewById
 * depends on. onClick routes by view id to whichever listener has been set; a button with no
 * listener set only closes the dialog.
 */
package com.daltetia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.daltetia.example.R;

/**
 * 提示框：只有消息时是一个确定按钮；有标题和左右按钮文字时是两个按钮。
 * 点按钮先关闭对话框，再回调对应的 listener。
 */
public class CustomAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Which field is used depends on the constructor, since only its buttons are made visible;
     * both may stay null.
     */
    private OnDialogSingleButtonClickLister singleListener;
    private OnDialogButtonClickLister buttonListener;

    public interface OnDialogSingleButtonClickLister {
        void single_Click(DialogInterface dialog);
    }

    public interface OnDialogButtonClickLister {
        void leftClick(DialogInterface dialog);

        void rightClick(DialogInterface dialog);
    }

    public CustomAlertDialog(Context context, String msg) {
        super(context);
        init(null, msg);
        // Only this button is made visible here; the left and right buttons keep whatever
        // visibility the layout gives them.
        Button single = findViewById(R.id.btn_dialog_single);
        single.setVisibility(View.VISIBLE);
        single.setOnClickListener(this);
    }

    public CustomAlertDialog(Context context, String title, String msg, String left, String right) {
        super(context);
        init(title, msg);
        Button leftBtn = findViewById(R.id.btn_dialog_left);
        leftBtn.setText(left);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        Button rightBtn = findViewById(R.id.btn_dialog_right);
        rightBtn.setText(right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
    }

    private void init(String title, String msg) {
        // A window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_alert);
        TextView tvTitle = findViewById(R.id.tv_dialog_title);
        // A null title, as the single-button constructor passes, leaves the title view as the
        // layout defines it.
        if (title != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tv_dialog_msg)).setText(msg);
    }

    public void setOnDialogSingleButtonClickListener(OnDialogSingleButtonClickLister listener) {
        singleListener = listener;
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickLister listener) {
        buttonListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Because of this order, a listener that opens another dialog or finishes the activity
        // acts after this one is already closed.
        dismiss();
        switch (v.getId()) {
            case R.id.btn_dialog_single:
                if (singleListener != null) {
                    singleListener.single_Click(this);
                }
                break;
            case R.id.btn_dialog_left:
                if (buttonListener != null) {
                    buttonListener.leftClick(this);
                }
                break;
            case R.id.btn_dialog_right:
                if (buttonListener != null) {
                    buttonListener.rightClick(this);
                }
                break;
            default:
                break;
        }
    }
}
