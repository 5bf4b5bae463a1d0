/*
 * Answers the Google Play services check of the main screen: when the user takes the offered
 * update (install, update or enable Play services), the main screen closes, so that the app
 * comes back with maps once Play services are ready.
 */
package com.bradanor.mobilemet.modules.home.activities;

import com.bradanor.mobilemet.Util;

public class GoogleMapsCheckListener implements Util.GooglePlayCheckListener {
  private final MobileMetActivity activity;

  public GoogleMapsCheckListener(MobileMetActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onUpdateButtonClicked() {
    Util.logEvent(activity.getApplicationContext(), "Google_Play_Services_Update_Clicked");
    activity.finish();
  }
}
