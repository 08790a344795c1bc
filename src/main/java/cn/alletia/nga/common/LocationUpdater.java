/*
 * Receives the location updates that DeviceNetInfo registers when no last known location exists,
 * and copies each reported latitude and longitude as strings into that DeviceNetInfo. After
 * storing a position it unregisters itself, but only while the configured context holds fine or
 * coarse location permission; otherwise later updates keep overwriting the values. Status and
 * provider callbacks are ignored.
 */
package cn.alletia.nga.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import cn.alletia.nga.config.AdConfig2;

final class LocationUpdater implements LocationListener {
    private DeviceNetInfo deviceInfo;
    private LocationManager locationManager;

    LocationUpdater(DeviceNetInfo deviceInfo, LocationManager locationManager) {
        this.deviceInfo = deviceInfo;
        this.locationManager = locationManager;
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onLocationChanged(Location location) {
        try {
            this.deviceInfo.latitude = "" + location.getLatitude();
            this.deviceInfo.longitude = "" + location.getLongitude();

            // Coordinates are stored before the permission check, so they are kept even if removal
            // is skipped or throws. Any failure here is swallowed.
            if (ActivityCompat.checkSelfPermission(AdConfig2.getInstance().getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(AdConfig2.getInstance().getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.locationManager.removeUpdates(this);
            }
        } catch (Throwable e) {
        }
    }
}
