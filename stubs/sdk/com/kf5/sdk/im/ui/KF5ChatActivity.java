package com.kf5.sdk.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the KF5 SDK's chat screen: a plain screen built in code that shows the "message"
 * extra it was started with.
 */
public class KF5ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(getIntent().getStringExtra("message"));
        setContentView(textView);
    }
}
