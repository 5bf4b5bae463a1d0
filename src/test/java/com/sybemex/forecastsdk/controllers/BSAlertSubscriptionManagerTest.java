/*
 * Loads the alert types from the server and registers a favourite location. It then flips that
 * location's tornado subscription, checking each time that the server's copy wins over local
 * changes. Finally it restarts and reloads the types from what was saved.
 */
package com.sybemex.forecastsdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import org.junit.Test;

/** The alert types, and a location's subscriptions to them, read and changed on the server. */
public class BSAlertSubscriptionManagerTest extends SdkTestBase {

    @Test
    public void alertTypesAreFetchedAndSavedAndALocationsSubscriptionsChange() throws Exception {
        enableAlerts();
        BSAlertSubscriptionManager types = BSAlertSubscriptionManager.getInstance();
        // The types are loaded first so that the tornado type's uuid can be looked up by its code,
        // "tor".
        Result.call(types::loadSubscriptionsFromServer).check();
        String tornado = types.getSubscriptionForCode("tor").getUuid();
        BSLocationModel home = new BSFavoriteLocationModel(34.73, -86.59, null, "Home");
        BSFavLocManager.getInstance().addLocation(home);
        Result.call(home::initOnServer).check();
        // A newly registered location comes back from the server already subscribed to tornado.
        assertTrue(home.isSubscribedForCode(tornado));
        home.setSubscribedForCode(false, tornado);
        Result.call(home::updateSubscriptionsOnServer).check();
        // This local change is not sent. retrieveSubscriptions replaces it with the server's
        // value, which is the false saved just before, so the assertion sees false.
        home.setSubscribedForCode(true, tornado);
        Result.call(home::retrieveSubscriptions).check();
        assertFalse(home.isSubscribedForCode(tornado));
        assertEquals(6, home.getSubscriptions().size());

        restart();
        // After the restart, load() restores the saved types: six of them, including "Tornado
        // Warning" under the same uuid.
        BSAlertSubscriptionManager.getInstance().load();
        assertEquals("Tornado Warning", BSAlertSubscriptionManager.getInstance().getSubscriptionForUUID(tornado).getAlertTitle());
        assertEquals(6, BSAlertSubscriptionManager.getInstance().countSubscriptions());
    }
}
