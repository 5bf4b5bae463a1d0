/*
 * Checks whether a newer release of the app is out. Releases are distributed through App Center
 * Distribute (started by the main screen when R.string.hockeyAppMode is "full"), which offers the
 * update to the user when it finds one; in the other modes there is no release channel to ask.
 */
package com.bradanor.mobilemet.modules.home.utils;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.microsoft.appcenter.distribute.Distribute;

public final class VersionChecker {
    private VersionChecker() {
    }

    public static void checkForLatestVersion(MobileMetActivity activity) {
        if ("full".equals(activity.getString(R.string.hockeyAppMode))) {
            Distribute.checkForUpdate();
        }
    }
}
