package com.sybemex.forecastsdk.controllers;

import android.app.Application;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;

import java.util.function.Consumer;

/** SdkTestBase for the screens' tests in the ui packages: the same fresh SDK on the local servers. */
public abstract class UiTestBase extends SdkTestBase {
    public interface Check {
        boolean holds() throws Exception;
    }

    protected Application app() {
        return app;
    }

    /** The app's forecast (weather API) keys, issued by the local server. */
    protected void forecastKeys() throws Exception {
        String[] key = issueKey();
        sdk.setForecastKeys(key[0], key[1]);
    }

    protected void alertsOn() throws Exception {
        enableAlerts();
    }

    /** Starts an SDK call and waits for its successful completion. */
    protected static void completes(Consumer<CompletionHandler> start) throws Exception {
        Result.call(start::accept).check();
    }

    /** How many locations the alerts server holds for the subscriber. */
    protected static int serverLocationCount() throws Exception {
        return serverLocations().length();
    }

    protected static void waitFor(Check check) throws Exception {
        await(check::holds);
    }
}
