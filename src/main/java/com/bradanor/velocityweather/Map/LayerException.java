/*
 * Checked exception whose message is one of the Code constants; MAPNULL, the only listed code, is
 * meant for adding an object while no map is set.
 */
package com.bradanor.velocityweather.Map;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Layer exception that is raised when there is any problem occurred with Layer.
 */
public final class LayerException extends Exception {

    @StringDef({MAPNULL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    public static final String MAPNULL = "Can’t add object. map = null.";

    public LayerException(@Code String code) {
        super(code);
    }
}
