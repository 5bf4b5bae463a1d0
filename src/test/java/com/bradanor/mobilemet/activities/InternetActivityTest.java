/*
 * Feeds network callbacks straight into a NetworkMonitoringUtil and watches which activities the
 * plain Application starts. With two networks known, losing one starts nothing, losing the last
 * starts NoInternetActivity, and a network coming back finishes that screen. InternetActivity is
 * set up only after both networks are reported available.
 */
package com.bradanor.mobilemet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Network;

import com.bradanor.mobilemet.utils.NetworkMonitoringUtil;
import com.bradanor.mobilemet.views.NoInternetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;

/** The network gate of the main screen: the system's network callbacks, through NetworkStateManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InternetActivityTest {
    @Test
    public void losingEveryNetworkOpensTheNoInternetScreenUntilOneIsBack() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkMonitoringUtil monitor = new NetworkMonitoringUtil(app);
        // Two distinct network ids, so the monitor can track them separately.
        Network wifi = ShadowNetwork.newInstance(1);
        Network cell = ShadowNetwork.newInstance(2);
        monitor.onAvailable(wifi);
        monitor.onAvailable(cell);
        Robolectric.buildActivity(InternetActivity.class).setup();

        // Wifi is lost while cell remains, so no activity may start yet.
        monitor.onLost(wifi);
        assertNull(shadowOf(app).getNextStartedActivity());

        monitor.onLost(cell);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NoInternetActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<NoInternetActivity> noInternet = Robolectric.buildActivity(NoInternetActivity.class, next).setup();
        assertFalse(noInternet.get().isFinishing());
        // Reporting a network as available again is enough to finish the no-internet screen; the
        // test makes no separate call on that activity.
        monitor.onAvailable(wifi);
        assertTrue(noInternet.get().isFinishing());
    }
}
