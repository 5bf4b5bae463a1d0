/*
 * A helper that an activity drives through its lifecycle (the landing page's splash, download and
 * startup controllers): the activity forwards onPause, onResume and onStop to each.
 */
package com.bradanor.mobilemet.Controllers;

public interface ActivityController {
    void onPause();

    void onResume();

    void onStop();
}
