/*
 * An EditText that keeps at most two digits after the decimal point. Its watcher cuts any longer
 * fraction, moves the cursor to the end and hands the text to an optional OnTextChangeListener.
 * getDouble reads the field as a number and returns 0 for empty or unparsable text.
 */
package com.lanlelio.android.sixcity.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 带两位小数点的EditText
 */
public class EditTextTwo extends EditText {


    private OnTextChangeListener textChangeListener;

    public EditTextTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextWatcher();
    }

    public EditTextTwo(Context context) {
        super(context);
        addTextWatcher();
    }

    public void setOnTextChange(OnTextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    private void addTextWatcher() {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String temp = getText().toString();
                // Example: in "12.345" the point is at index 2, which is below 6 - 3 = 3, so the
                // text becomes "12.34"; for "12.34" the test is 2 < 2, which is false, so the text
                // is left alone. setText re-enters this watcher, and its nested pass reports
                // "12.34" before this pass reports it again.
                if (temp.contains(".") && temp.indexOf(".") < temp.length() - 3) {
                    temp = temp.substring(0, temp.indexOf(".") + 3);
                    setText(temp);
                    setSelection(temp.length());
                }
                if (textChangeListener != null) {
                    textChangeListener.onTextChange(temp);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    public double getDouble() {
        String temp = getText().toString();
        try {
            if (!TextUtils.isEmpty(temp)) {
                // Inputs such as "." or "-" fail to parse and fall into the catch, which returns
                // 0.
                return Double.parseDouble(temp);
            }
        } catch (Exception e) {
            return 0D;
        }
        return 0D;
    }


    public interface OnTextChangeListener {
        void onTextChange(String text);
    }
}
