package com.tuo.customview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the VerificationCodeView library, which no registry here serves: one digit field for the SMS code.
 */
public class VerificationCodeView extends LinearLayout {
    private final EditText input;

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Fixed at six digits with attrs unread; the library takes its box count from XML.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getInputContent() {
        return input.getText().toString();
    }

    public void clearInputContent() {
        input.setText("");
    }
}
