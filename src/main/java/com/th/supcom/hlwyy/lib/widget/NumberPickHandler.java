/*
 * Builds a number picker from the number_picker layout, with subtract and add buttons around an
 * editable number field, and tracks its current int value. Button clicks step the value within
 * minValue and maxValue and write it back to the field, which fires the text watcher again and
 * re-parses the same number. Typing into the field sets the value directly through the watcher,
 * without checking the bounds. getValue reads the field's text, not the tracked int.
 */
package com.th.supcom.hlwyy.lib.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.th.supcom.hlwyy.lib.R;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;

import org.apache.commons.lang3.StringUtils;

public class NumberPickHandler {
    private View rootView;
    TextView textSubtractView;
    TextView textAddView;
    EditText textNumber;
    private int value;
    private int maxValue;
    private int minValue;

    public NumberPickHandler(Context context,int defaultValue,int minValue,int maxValue){
        // Inflated without a parent, so the caller gets the view from getRootView and adds it to
        // its own layout.
        rootView = LayoutInflater.from(context).inflate(R.layout.number_picker, null);
        textSubtractView=rootView.findViewById(R.id.text_subtract);
        textAddView=rootView.findViewById(R.id.text_add);
        textNumber=rootView.findViewById(R.id.text_number);
        this.maxValue=maxValue;
        this.minValue=minValue;
        // defaultValue is stored as given and is not checked against minValue or maxValue.
        this.value=defaultValue;
        textNumber.setText(this.value+"");
        textNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field sets value to 0, even when 0 lies below minValue; the button
                // checks then start from 0.
                if(StringUtils.isEmpty(s)){
                    value=0;
                }else{
                    value=Integer.parseInt(s.toString());
                }

            }
        });
        updateDisplayText();
        initListener();
    }
    private void initListener() {
        textAddView.setOnClickListener(view -> {
            // The strict comparison stops clicks at maxValue: with maxValue 10 and value 9, one
            // click gives 10, and the next click only shows the warning.
            if(value<maxValue){
                value++;
                updateDisplayText();
            }else{
                ToastUtils.warning("已到达最大值");
            }
        }
        );
        textSubtractView.setOnClickListener(view-> {
            // Same check on the lower side, so clicks never take the value below minValue.
            if(value>minValue){
                value--;
                updateDisplayText();
            }else{
                ToastUtils.warning("已到达最小值");
            }
        }
        );
    }
    private void updateDisplayText() {
        textNumber.setText(String.valueOf(value));
    }

    public View getRootView() {
        return rootView;
    }
    /**
     * Returns the trimmed text, so an empty field gives "" even though the tracked value is 0.
     */
    public String getValue(){
       return textNumber.getText().toString().trim();
    }
}
