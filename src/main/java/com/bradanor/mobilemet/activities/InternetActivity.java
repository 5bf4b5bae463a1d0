/*
 * Base of the screens that need the network (the main screen): while one is started, losing every
 * internet-capable network opens NoInternetActivity, which closes itself once a network is back.
 */
package com.bradanor.mobilemet.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.bradanor.mobilemet.Controllers.NetworkStateManager;
import com.bradanor.mobilemet.views.NoInternetActivity;

public class InternetActivity extends AppCompatActivity {
    private final Observer<Boolean> connectivityObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isConnected) {
            if (isConnected != null && !isConnected) {
                startActivity(new Intent(InternetActivity.this, NoInternetActivity.class));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkStateManager.getInstance().getNetworkConnectivityStatus().observe(this, connectivityObserver);
    }
}
