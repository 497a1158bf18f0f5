package com.yourcompany.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import tv.belsario.utils.Logger;

/**
 * Provider to fetch geolocation to determine the device's current location
 */
public class LocationProvider {

    public final static String LOG_TAG = "GeoProvider";

    public Context context;
    public LocationManager locationManager;
    /**
     * These hold the last fix found. Both are 0.0 until one is read, and they keep their old
     * values when a later read finds nothing.
     */
    public double latitude, longitude; // latitude and longitude
    public Location lastLocation;


    /**
     * Constructor
     *
     * @param context context used for the location service and permission checks
     */
    public LocationProvider(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Refresh the location received over cellular network as well as GPS network. If both
     * are available, the GPS location overwrites the network one.
     *
     * @return location
     */
    public Location refreshLocation() {
        // Any exception from the location service is logged as a warning, and the previously
        // stored lastLocation is returned.
        try {
            if (hasLocationPermission()) {
                // first request for cellular location
                boolean isNetworkAvailable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (isNetworkAvailable) {
                    Logger.d(LOG_TAG, "Cellular network location provider enabled");
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();
                        Logger.i(LOG_TAG, String.format("Network Location: Lat = %s Long = %s", String.valueOf(latitude), String.valueOf(longitude)));
                    }
                } else {
                    Logger.w(LOG_TAG, "Cellular network location provider not available");
                }

                // request for GPS
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (isGPSEnabled) {
                    Logger.d(LOG_TAG, "GPS provider enabled");
                    // A null GPS fix leaves lastLocation, latitude and longitude at the network
                    // values.
                    Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (gpsLocation != null) {
                        lastLocation = gpsLocation;
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();
                        Logger.i(LOG_TAG, String.format("GPS Location: Lat = %s Long = %s", String.valueOf(latitude), String.valueOf(longitude)));
                    }
                } else {
                    Logger.w(LOG_TAG, "GPS provider not available");
                }
            } else {
                // Without permission nothing is read, and the previous lastLocation is returned.
                Logger.w(LOG_TAG, "Permission is not granted to acquire geolocation");
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
        return lastLocation;
    }

    /**
     * Either coarse or fine permission is enough.
     */
    public boolean hasLocationPermission() {
        boolean hasCoarseLocation = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        boolean hasFineLocation = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        return hasCoarseLocation || hasFineLocation;
    }

    /**
     * Get the latitude of the current location
     *
     * @return Double latitude
     */
    public double getLatitude() {
        // Each getter queries the providers again, so reading latitude and then longitude can mix
        // two different fixes.
        refreshLocation();
        return this.latitude;
    }

    /**
     * Get the longitude of the current location
     *
     * @return Double longitude
     */
    public double getLongitude() {
        refreshLocation();
        return this.longitude;
    }

}
