package com.valbeno.resno.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Finds the device location once through Android's LocationManager.
 */
public class LocationUtil {

    public interface OnLocationChanged {
        void locationChanged(Location location);
    }

    /**
     * Reports the last known location of the GPS or network provider at once if there is one;
     * otherwise asks the first enabled of them for a single update and reports that on the main
     * thread. Reports null when neither provider is enabled or the location permission is missing.
     */
    @SuppressLint("MissingPermission")
    public static void getLocation(Context context, final OnLocationChanged onLocationChanged) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        String enabledProvider = null;
        try {
            for (String provider : providers) {
                if (!locationManager.isProviderEnabled(provider))
                    continue;
                if (enabledProvider == null)
                    enabledProvider = provider;
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    onLocationChanged.locationChanged(location);
                    return;
                }
            }
            if (enabledProvider == null) {
                onLocationChanged.locationChanged(null);
                return;
            }
            locationManager.requestSingleUpdate(enabledProvider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    onLocationChanged.locationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            onLocationChanged.locationChanged(null);
        }
    }
}
