/*
 * Callback for changes to the shared vertical scroll offset.
 */
package com.sybemex.forecastsdk.ui.forecast;

interface BSScrollListener {
	/**
	 * Called when the scroll offset changes
	 *
	 * @param scrollY Current scrollY offset
	 */
	void scrollValueChanged(float scrollY);
}
