/*
 * Holds the application context for the whole SDK and the host: the host's Application (or the
 * SDK's BaseApplication) hands itself in at onCreate, and every manager, loader and logger reads it
 * from here. getAppContext is null until then.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;

import com.sybemex.forecastsdk.interfaces.ApplicationContextInterface;

public class ApplicationContextManager implements ApplicationContextInterface {
    private static final ApplicationContextManager instance = new ApplicationContextManager();

    private volatile Context appContext;

    private ApplicationContextManager() {
    }

    public static ApplicationContextManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        appContext = context;
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }
}
