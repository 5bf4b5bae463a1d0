/*
 * Stand-in for the device's geocoder (android.location.Geocoder), which a Robolectric device
 * doesn't have: Robolectric's answers an empty list unless a test sets answers, and its name lookup
 * fails. This one answers from the weather server's places through the weather SDK's own geocoding
 * calls (VelocityWeatherAPI.geocode(): the nearest cities to a point; a zip code, else a city
 * name), as the Places stand-in in stubs/android does. The device's calls are synchronous and often
 * come from the main thread, so the answer is taken on the request's own thread. Each placemark
 * becomes an Address with the city as locality, the state's name as admin area, the country's name
 * and code, and the place's latitude and longitude; a request that finds nothing, or fails, gives
 * an empty list. Registered in src/test/resources/com/bradanor/mobilemet/robolectric.properties.
 */
package stubs.robolectric;

import android.location.Address;
import android.location.Geocoder;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@Implements(Geocoder.class)
public class ServerGeocoder {
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        return addresses(VelocityWeatherAPI.geocode().getCities(new LatLng(latitude, longitude)), maxResults);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        String query = locationName.trim();
        return addresses(query.matches("[0-9]{5}")
                ? VelocityWeatherAPI.geocode().getGeocodeByZip(Integer.parseInt(query))
                : VelocityWeatherAPI.geocode().getGeocodeByCityName(URLEncoder.encode(query, StandardCharsets.UTF_8)), maxResults);
    }

    private static List<Address> addresses(TextProductRequest<PlacemarkArray> request, int maxResults) throws IOException {
        CompletableFuture<List<Placemark>> answer = new CompletableFuture<>();
        request.executeAsync(new APICallback<PlacemarkArray>() {
            @Override
            public void onResponse(@NonNull PlacemarkArray placemarks) {
                answer.complete(placemarks);
            }

            @Override
            public void onError(@NonNull Error error) {
                answer.complete(new ArrayList<>());
            }
        });
        List<Address> addresses = new ArrayList<>();
        try {
            for (Placemark placemark : answer.get(30, TimeUnit.SECONDS)) {
                if (addresses.size() == maxResults) {
                    break;
                }
                Address address = new Address(Locale.getDefault());
                address.setLocality(placemark.city);
                address.setAdminArea(placemark.state == null ? null : placemark.state.getName());
                address.setCountryName(placemark.country);
                address.setCountryCode(countryCode(placemark.country));
                address.setLatitude(placemark.coordinate.latitude);
                address.setLongitude(placemark.coordinate.longitude);
                addresses.add(address);
            }
        } catch (Exception e) {
            throw new IOException("geocoding failed", e);
        }
        return addresses;
    }

    /** The ISO code of a country named in English ("United States": "US"), or null. */
    private static String countryCode(String country) {
        for (String code : Locale.getISOCountries()) {
            if (new Locale("", code).getDisplayCountry(Locale.US).equals(country)) {
                return code;
            }
        }
        return null;
    }
}
