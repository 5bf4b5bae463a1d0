/*
 * Displays a location's nickname and actual name in two text fields, with placeholders when either
 * one is missing. Every constructor inflates the same layout through initView, so both text fields
 * exist before updateData can be called.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.models.BSLocationModel;

public class CurrentLocationShareView extends FrameLayout implements LifecycleObserver {

    private TextView tv_nickname;
    private TextView tv_actualname;

    public CurrentLocationShareView(@NonNull Context context) {
        super(context);
        initView();
    }

    public CurrentLocationShareView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public CurrentLocationShareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this view as the root attaches the layout to it and returns it, so the
        // lookups on layout find the children.
        View layout = inflate(getContext(), R.layout.view_currentlocation, this);
        tv_nickname = layout.findViewById(R.id.tv_locNickName);
        tv_actualname = layout.findViewById(R.id.tv_locActualName);
    }
    /**
     * A null location, or a null name on a location that is present, shows "---" for the nickname
     * and a single space for the actual name.
     */
    public void updateData(BSLocationModel location)
    {
        if (location != null) {

            if ( location.getNickName() != null ){
                tv_nickname.setText(location.getNickName());
            }else
                tv_nickname.setText("---");

            if ( location.getActualName() != null ){
                tv_actualname.setText(location.getActualName());
            }else
                tv_actualname.setText(" ");
        } else {
            tv_nickname.setText("---");
            tv_actualname.setText(" ");
        }
    }

}
