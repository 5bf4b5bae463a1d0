/*
 * A title-less screen that watches the shared connectivity LiveData and closes itself as soon as
 * it reports a connection.
 */
package com.bradanor.mobilemet.views;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.bradanor.mobilemet.Controllers.NetworkStateManager;
import com.bradanor.mobilemet.R;

public class NoInternetActivity extends AppCompatActivity
{
    private final Observer<Boolean> connectivityObserver = new Observer<Boolean>()
    {
        @Override
        public void onChanged(Boolean isConnected)
        {
            if(isConnected)
                finish();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_no_internet);

        // With this activity as the lifecycle owner, delivery stops when the activity is
        // destroyed. Any true value finishes the screen, including the current value delivered
        // when the activity becomes active.
        NetworkStateManager.getInstance().getNetworkConnectivityStatus().observe(this,connectivityObserver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored, so this screen closes only through the connectivity observer.
        return;
    }


}
