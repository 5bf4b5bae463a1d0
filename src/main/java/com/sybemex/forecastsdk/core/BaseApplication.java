/*
 * Hands the application context to ApplicationContextManager as soon as the application is
 * created.
 */
package com.sybemex.forecastsdk.core;

import androidx.multidex.MultiDexApplication;

import com.sybemex.forecastsdk.controllers.ApplicationContextManager;

public class BaseApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationContextManager.getInstance().setContext(this);
    }
}
