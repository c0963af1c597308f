/*
 * A Robolectric shadow that replaces Geocoder's name lookup. Only "Lumphini Park", in any letter
 * case, yields an address, with fixed coordinates. Every other name yields an empty list.
 */
package com.evronia.smilekidschoolbus;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The geocoding server, the host's part in tests: it knows one place by name. */
@Implements(Geocoder.class)
public class GeocoderHost {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        // At most one address is ever added, so maxResults never limits the result.
        List<Address> found = new ArrayList<>();
        if ("Lumphini Park".equalsIgnoreCase(locationName)) {
            Address park = new Address(Locale.US);
            park.setLatitude(13.7314);
            park.setLongitude(100.5414);
            park.setCountryName("Thailand");
            found.add(park);
        }
        return found;
    }
}
