/*
 * Base LinearLayout for data views, with constructors for both XML inflation and creation in code.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

class BaseDataView extends LinearLayout {
    public BaseDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseDataView(Context context) {
        super(context);
    }
}
