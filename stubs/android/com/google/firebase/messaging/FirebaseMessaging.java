/*
 * Stand-in for firebase-messaging's FirebaseMessaging, whose token comes from Google Play services
 * and Firebase's servers, neither of which can be reached here (nor started under Robolectric):
 * it hands the app a delivery token of its own, one per process, so that alert registration runs.
 * No push message is ever delivered with it. Only the members the app calls.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = "local-" + UUID.randomUUID();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
