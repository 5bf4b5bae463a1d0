package com.bradanor.android;

import android.util.Log;

import com.bradanor.webapi.BaronWebConnector;

/**
 * The connector as the app runs it on Android: failed requests go to the
 * device log.
 */
public class AndroidBaronWebConnector extends BaronWebConnector
{
	private static final String LOG_TAG = "BaronWebConnector";

	public AndroidBaronWebConnector(AuthStore store, String hostName, String alertsHostName,
			String mobileHostName, String keystoreHostName, String ugcHostName,
			String keystoreKey, String keystoreOpenSecret, String userAgent, String privateAccessKey)
	{
		super(store, hostName, alertsHostName, mobileHostName, keystoreHostName, ugcHostName,
				keystoreKey, keystoreOpenSecret, userAgent, privateAccessKey);
	}

	@Override
	protected void log(String message, Throwable e)
	{
		Log.w(LOG_TAG, message, e);
	}
}
