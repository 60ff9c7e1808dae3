/*
 * A horizontal number stepper built from an inflated layout holding a minus button, an EditText
 * and a plus button. Both buttons share clickListener, which reads the current value, steps it and
 * writes it back through setText. Each edit then passes through textWatcher, which clamps the
 * value into the range defaultNumber to maxNumber and reports it to the OnNumberChangedListener.
 * setDefaultNumber and setMaxNumber change the bounds for later edits without touching the value
 * already shown.
 */
package com.lanlelio.android.sixcity.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selratec.app.R;

public class CustomHorizontlaNumPicker extends LinearLayout {
    private EditText numberEdit;
    private ImageView minusButton;
    private ImageView plusButton;
    private OnNumberChangedListener numberChangedListener;
    private int   defaultNumber = 1;
    private int maxNumber = 999;
    private int currentNumber = 1;

    public CustomHorizontlaNumPicker(Context context) {
        super(context);
        initView(context);
    }

    public CustomHorizontlaNumPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_widget_numpicker, this);
        // Layout previews stop after inflation; the child lookups and the listener binding run
        // only on a device.
        if (isInEditMode()) {
            return;
        }
        minusButton = (ImageView) findViewById(R.id.numpicker_minusbtn);
        plusButton = (ImageView) findViewById(R.id.numpicker_plusbtn);
        numberEdit = (EditText) findViewById(R.id.numpicker_numetx);
        bindListeners();
    }

    private void bindListeners() {
        // The starting value is written before textWatcher is added, so this first write never
        // reaches the number listener.
        numberEdit.setText(String.valueOf(defaultNumber));
        minusButton.setOnClickListener(clickListener);
        plusButton.setOnClickListener(clickListener);
        numberEdit.setSelection(numberEdit.length());
        numberEdit.addTextChangedListener(textWatcher);
        numberEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

    }

    public void setOnNumberChangedListener(OnNumberChangedListener numberChangedListener){
        this.numberChangedListener =numberChangedListener;

    }
    public void setTextEnabled(boolean enable){
        numberEdit.setEnabled(enable);
    }
    public void setDefaultNumber(int defaultNumber){
        this.defaultNumber = defaultNumber;
    }

    /**
     * The value goes through the EditText, so like a typed value it is clamped by textWatcher
     * whenever maxNumber > 0.
     */
    public void setmValue(int mValue) {
        currentNumber = mValue;
        numberEdit.setText(mValue+"");
    }

    public void setMaxNumber(int maxNumber){
        this.maxNumber = maxNumber;
    }

    /**
     * The flag goes straight to setClickable, so true makes the button clickable.
     */
    public void setMinusButtonClickable(boolean enable){
         minusButton.setClickable(enable);
    }
    public void setPlusButtonClickable(boolean enable){
         plusButton.setClickable(enable);
    }
    public boolean getTextEnabled(){
       return numberEdit.isEnabled() ;
    }
    public boolean getMinusButtonClickable(){
       return minusButton.isClickable();

    }
    public boolean getPlusButtonClickable(){
       return plusButton.isClickable();
    }
    /**
     * Empty text reads as 0, e.g. a cleared field, which afterTextChanged then raises to
     * defaultNumber when maxNumber > 0; any other text goes straight to Integer.parseInt.
     */
    public int getPickedNum(){
        if(numberEdit.getText().length()>0){
            return Integer.parseInt(numberEdit.getText().toString());
        }else {
            return 0;
        }
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A step can overshoot by one and relies on the watcher to pull it back: with
            // defaultNumber 1, minus on 1 gives 0, which setText turns into 1; with maxNumber 999,
            // plus on 999 gives 1000, which afterTextChanged clamps to 999.
            int mNum = getPickedNum();
            if (v.getId() == R.id.numpicker_minusbtn) {
                if (defaultNumber <= mNum) {
                    mNum--;
                }

            } else  if (v.getId() == R.id.numpicker_plusbtn) {
                // The maxNumber > 0 test blocks increments when no positive maximum is set.
                if(maxNumber >= mNum   &&maxNumber>0){
                    mNum++;
                }
            }
            setText(mNum);
        }
    };

    public void setText(int num){
        // Values of zero or below are shown as 1 regardless of defaultNumber; the cursor then
        // moves to the end of the new text.
        if(num<=0){
            num = 1;
        }
        numberEdit.setText(""+num);
        numberEdit.setSelection(numberEdit.length());
    }


    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This fires for every change to the text, before any clamping, so onTextChanged can
            // see values that are out of range.
            if(numberChangedListener != null ){
                numberChangedListener.onTextChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // With maxNumber of zero or less, neither clamping nor onNumberChanged happens. A
            // setText call here re-enters the watcher: the nested pass sees an in-range value and
            // reports it, and then this outer pass reports the same value again, so a clamped edit
            // reaches onNumberChanged twice.
            if(maxNumber > 0){
                if(getPickedNum() < defaultNumber){
                    setText(defaultNumber);
                }else if( getPickedNum() > maxNumber){
                    setText(maxNumber);
                }
                if(numberChangedListener != null ){
                    numberChangedListener.onNumberChanged(getPickedNum());
                }
            }


        }
    };


    /**
     * onTextChanged signals any change to the text, while onNumberChanged carries the value after
     * clamping.
     */
    public interface OnNumberChangedListener {
        void onNumberChanged(int number);
        void onTextChanged();
    }



}
