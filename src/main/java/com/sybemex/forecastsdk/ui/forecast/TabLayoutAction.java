/*
 * Lets a view ask its host to switch to a tab by position.
 */
package com.sybemex.forecastsdk.ui.forecast;

public interface TabLayoutAction
{
	void tapForTabLayout(int position);
}
