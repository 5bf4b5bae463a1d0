/*
 * Gives callers an Android Context on request.
 */
package com.sybemex.forecastsdk.interfaces;

import android.content.Context;

public interface ApplicationContextInterface {
    Context getAppContext();
}
