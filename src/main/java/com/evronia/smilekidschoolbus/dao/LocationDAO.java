package com.evronia.smilekidschoolbus.dao;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

/**
 * Returns the newer of the GPS and network last-known fixes. currentBestLocation is fed by a
 * listener that runs on a background looper.
 */
public class LocationDAO {
    private Location currentBestLocation = null;
    static final int TWO_MINUTES = 1000 * 60 * 2;
    private String TAG = "LocationDAO";

    public Location getLastBestLocation(Context contextApp) {
        Location locationGPS = null;
        Location locationNet = null;
        boolean gps_enabled=false;
        boolean network_enabled=false;

            Log.d(TAG, "getLastBestLocation start");
            if (ActivityCompat.checkSelfPermission(contextApp, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(contextApp, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            }
            Log.d(TAG, "getLastBestLocation pass Permission check");
            LocationManager mLocationManager = (LocationManager) contextApp.getSystemService(Context.LOCATION_SERVICE);
            Log.d(TAG, "getLastBestLocation mLocationManager create");
            try {
                gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
            }

            try {
                network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
            }
            Log.d(TAG, "getLastBestLocation gps_enabled = " + gps_enabled + " | network_enabled = " + network_enabled);
            // With both providers off, the location settings screen is opened, but the method
            // carries on and may still return null.
            if (!gps_enabled && !network_enabled) {
                // notify user
                contextApp.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
            try {
                // Listener callbacks run on this new thread's looper rather than on the caller's
                // thread. A new thread is started on every call and quit once the fixes are read.
                HandlerThread mHandlerThread = new HandlerThread("MyHandlerThread");
                mHandlerThread.start();

                Looper looper = mHandlerThread.getLooper();
                // Updates are requested at least 2 ms apart and after at least 100 m of movement.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2, 100, locationListener, looper);
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2, 100, locationListener, looper);
                locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                locationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                mHandlerThread.quitSafely();
	            Log.d(TAG, "getLastBestLocation locationGPS & locationNet Ok");
            } catch (Exception e1) {
                e1.printStackTrace();
	            Log.d(TAG, "getLastBestLocation locationGPS & locationNet error");
            }

            // A missing fix counts as time 0, so a present fix always wins over an absent one.
            long GPSLocationTime = 0;
            if (null != locationGPS) {
                GPSLocationTime = locationGPS.getTime();
            }

            long NetLocationTime = 0;
            if (null != locationNet) {
                NetLocationTime = locationNet.getTime();
            }

            long diff = 0;
            diff = GPSLocationTime - NetLocationTime;

            // GPS is returned only when strictly newer. On equal times, including both fixes
            // missing, the network fix (possibly null) is returned. Updates are removed on both
            // paths.
            if ( 0 < diff) {
                mLocationManager.removeUpdates(locationListener);
	            Log.d(TAG, "getLastBestLocation return locationGPS");
                return locationGPS;
            } else {
                mLocationManager.removeUpdates(locationListener);
	            Log.d(TAG, "getLastBestLocation return locationNet");
                return locationNet;
            }


    }

    /**
     * Define a listener that responds to location updates
     */
    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Called when a new location is found.
            makeUseOfNewLocation(location);
            if (currentBestLocation == null) {
                currentBestLocation  = location;
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {}

        public void onProviderEnabled(String provider) {}

        public void onProviderDisabled(String provider) {}
    };

    void makeUseOfNewLocation(Location location) {
        if ( isBetterLocation(location, currentBestLocation) ) {
            currentBestLocation = location;
        }
    }

    /**
     * For example, a fix 3 minutes newer wins regardless of accuracy. A fix 90 s newer at 30 m
     * against 20 m (delta 10, less accurate but within 200) wins only when it comes from the same
     * provider.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if ( currentBestLocation == null ) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved
        if ( isSignificantlyNewer ) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if ( isSignificantlyOlder ) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(),currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if ( isMoreAccurate ) {
            return true;
        } else if ( isNewer && !isLessAccurate ) {
            return true;
        } else if ( isNewer && !isSignificantlyLessAccurate && isFromSameProvider ) {
            return true;
        }
        return false;
    }

    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
