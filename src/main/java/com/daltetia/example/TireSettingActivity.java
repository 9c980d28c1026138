/*
 * Shows the tire settings hub. onCreate sets the layout and wires the back button and the three
 * setting rows to this activity. onClick then either finishes the screen or starts the alarm, pair
 * or swap settings activity for the row that was tapped.
 */
package com.daltetia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Tire settings hub, opened from TireInfoActivity: one row each for the alarm limits, pairing and
 * swap screens.
 */
public class TireSettingActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tire_setting);
        // initView must run after setContentView, because findViewById searches only the layout
        // already set and would return null before it.
        initView();
    }

    private void initView() {
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.tire_setting);

        ImageButton leftBtn = findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(this);

        findViewById(R.id.tv_tire_alarm_setting).setOnClickListener(this);
        findViewById(R.id.tv_tire_pair_setting).setOnClickListener(this);
        findViewById(R.id.tv_tire_swap_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart only by view id; a click from any other view falls to default and
        // does nothing.
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;

            case R.id.tv_tire_alarm_setting:
                startActivity(new Intent(this, TireAlarmSettingActivity.class));
                break;

            case R.id.tv_tire_pair_setting:
                startActivity(new Intent(this, TirePairSettingActivity.class));
                break;

            case R.id.tv_tire_swap_setting:
                startActivity(new Intent(this, TireSwapSettingActivity.class));
                break;

            default:
                break;
        }
    }
}
