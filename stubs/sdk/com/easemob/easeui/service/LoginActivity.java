package com.easemob.easeui.service;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the Easemob EaseUI customer-service screen: a plain screen built in code that shows
 * which user it serves (the long "description" extra).
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("Customer service for user " + getIntent().getLongExtra("description", 0));
        setContentView(textView);
    }
}
