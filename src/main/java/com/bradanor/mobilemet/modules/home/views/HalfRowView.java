package com.bradanor.mobilemet.modules.home.views;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradanor.mobilemet.R;

/**
 * Fragment that places two child fragments side by side in one home row. The setters must be
 * called before onCreate, which commits the children into the left and right containers. The row
 * height depends only on screen width, using the same formula as FullRowView's non-ad rows.
 */
public class HalfRowView extends Fragment {

    Fragment leftFragment;
    Fragment rightFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup any dynamic data
        if (savedInstanceState == null) {
            FragmentManager fm = getChildFragmentManager();
            // Either side may be left unset, leaving that container empty.
            if (leftFragment!=null) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.leftFragmentContainer, leftFragment);
                transaction.commit();
            }
            if (rightFragment!=null) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.rightFragmentContainer, rightFragment);
                transaction.commit();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the Layout
        View v = inflater.inflate(R.layout.half_row_layout, container, false);

        ViewGroup.LayoutParams params = v.getLayoutParams();

        // Kept at 200 px when the context is not an Activity; otherwise a 1080 px screen gives 540
        // * 3 / 4 + 110 = 515 px.
        int height = 200;
        if (getContext() instanceof Activity) {
            Activity act = (Activity) getContext();
            DisplayMetrics metrics = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            height = ((screenWidth/2) * 3/4 + 110);
            Log.e("HEIGHT", "Screen is " +screenWidth);
        }
        Log.e("HEIGHT", height + "");
        params.height = height;



        v.setLayoutParams(params);


        return v;
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setLeftFragment(Fragment f) {
        leftFragment = f;
    }

    public void setRightFragment(Fragment f) {
        rightFragment = f;
    }



}
