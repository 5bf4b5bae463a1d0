/*
 * A source-only annotation grouping the int codes for the temperature notification mode.
 */
package com.bradanor.mobilemet.models;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TempNotificationStatus {
    int DISABLED = 1;
    int ENABLED = 0;
}
