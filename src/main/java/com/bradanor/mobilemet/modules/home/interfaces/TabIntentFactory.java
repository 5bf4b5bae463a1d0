/*
 * Makes the intent that opens a page shown by an activity of its own rather than a fragment of
 * the main screen (e.g. the photo submission popup).
 */
package com.bradanor.mobilemet.modules.home.interfaces;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface TabIntentFactory {
    /**
     * @param args The page's arguments (page_id and what the page adds).
     */
    Intent getIntent(Bundle args, Context context);
}
