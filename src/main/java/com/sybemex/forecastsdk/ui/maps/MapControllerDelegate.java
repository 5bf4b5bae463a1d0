/*
 * Receives the map controller's events, such as map loaded or updated, animation bar state and
 * progress, product indicator refreshes and requests to center on the current location.
 */
package com.sybemex.forecastsdk.ui.maps;

import com.bradanor.velocityweather.UI.Animation.AnimationBar;

import java.util.Date;

public interface MapControllerDelegate {
	void centerMapOnCurrentLocation();
	void legendLoaded();
	void mapLoaded();
	void mapUpdated();
	void setAnimationBarState(AnimationBar.AnimationBarState state);
	void setAnimationBarProgress(Date currentLapseTime, int progress);
	void updateProductIndicators();
}
