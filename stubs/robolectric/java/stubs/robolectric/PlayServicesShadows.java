/*
 * Stand-in for Google Play services on the device, which a Robolectric device doesn't have: the
 * check the app makes at the start of its main screen (Util.checkGoogleMaps) finds the services
 * present and the maps initialised, so the app keeps its map pages as on a phone with Play
 * services. Registered in src/test/resources/com/bradanor/mobilemet/robolectric.properties.
 * ShadowBitmapDescriptorFactory stands in for the maps' marker-icon factory, which needs Play
 * services' map code: it keeps the last bitmap handed to it (registered by the test that draws
 * marker icons, StationPlotTest).
 */
package stubs.robolectric;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class PlayServicesShadows {
    private PlayServicesShadows() {
    }

    @Implements(GoogleApiAvailability.class)
    public static class ShadowGoogleApiAvailability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(MapsInitializer.class)
    public static class ShadowMapsInitializer {
        @Implementation
        protected static int initialize(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(BitmapDescriptorFactory.class)
    public static class ShadowBitmapDescriptorFactory {
        public static Bitmap lastBitmap;

        @Implementation
        protected static BitmapDescriptor fromBitmap(Bitmap image) {
            lastBitmap = image;
            return null;
        }
    }
}
