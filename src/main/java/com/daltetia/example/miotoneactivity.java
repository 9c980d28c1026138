/*
 * Shows the miotoneservice layout and closes the screen when its miotoneservice container is
 * tapped.
 */
package com.daltetia.example;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class miotoneactivity extends BaseActivity {
    FrameLayout miotoneservice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.miotoneservice);
        miotoneservice = findViewById(R.id.miotoneservice);

        // The whole container acts as a close button.
        miotoneservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
