package com.TalviMex.android.examprep.location;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * The device's position from its GPS or network provider: the newest last fix, kept up to date while updates come.
 * The screen that creates it (a location listener) gets each later fix; its updates stop when that screen is destroyed.
 */
public class GPSTracker extends Service implements LocationListener {
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 10;
    private boolean canGetLocation;
    private Location location;
    private com.google.android.gms.location.LocationListener screen;

    public GPSTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        if (context instanceof com.google.android.gms.location.LocationListener) screen = (com.google.android.gms.location.LocationListener) context;
        if (context instanceof LifecycleOwner) ((LifecycleOwner) context).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) manager.removeUpdates(this);
        });
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!manager.isProviderEnabled(provider)) continue;
            canGetLocation = true;
            manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) location = last;
        }
    }

    /** Whether a provider is on (and the app may use it). */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    /** The newest fix, or null before the first. */
    public Location getLocation() {
        return location;
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        if (screen != null) screen.onLocationChanged(location);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
