/*
 * Intercepts the back key before the soft keyboard handles it, so one press both hides the
 * keyboard and removes focus from this field.
 */
package com.bradanor.velocityweather.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * An EditText that hides the keyboard and clears its focus if the back button is clicked
 */
public class LoseFocusEditText extends EditText {

    public LoseFocusEditText(Context context) {
        super(context);
    }

    public LoseFocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoseFocusEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The event's action is not checked, so both the key-down and the key-up of one back press
        // run this block.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            clearFocus();
            // Returning true consumes the back key so it is not dispatched further; every other
            // key returns false and is handled normally.
            return true;
        }
        return false;
    }
}
