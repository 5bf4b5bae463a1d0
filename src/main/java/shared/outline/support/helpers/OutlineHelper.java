/*
 * String and parameter helpers for the SDK's request builders.
 */
package shared.outline.support.helpers;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

public final class OutlineHelper {
    private OutlineHelper() {
    }

    /**
     * Checks the coordinate with the message and returns new, empty parameters for it.
     */
    @NonNull
    public static APIParameters checkedParameters(LatLng coordinate, String message) {
        Preconditions.checkNotNull(coordinate, message);
        return new APIParameters();
    }

    @NonNull
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    @NonNull
    public static String concatAll(String first, String second, String third, String fourth, String fifth) {
        return first + second + third + fourth + fifth;
    }
}
