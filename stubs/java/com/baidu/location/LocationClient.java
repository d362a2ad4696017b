/* Stand-in for Baidu location's LocationClient (com.baidu.location): reports the device's last known
 * location (GPS, else network provider) and its city/address from android.location.Geocoder, to the
 * listeners on the main thread, while started. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Positions come from Android's last known GPS or network fix, and no new fix is requested. An
 * unknown position stays at 0,0, whereas Baidu's client runs its own positioning and reports a
 * location type.
 */
public class LocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started, pending;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener l) {
        listeners.add(l);
    }

    public void setLocOption(LocationClientOption o) {
        option = o;
    }

    public void start() {
        if (started) return;
        started = true;
        locate(0);
    }

    public void stop() {
        started = false;
        pending = false;
        main.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (started) locate(0);
    }

    private void locate(long delay) {
        if (pending) return;
        pending = true;
        main.postDelayed(() -> {
            Thread t = new Thread(() -> {
                final BDLocation loc = find();
                main.post(() -> {
                    pending = false;
                    if (!started) return;
                    for (BDLocationListener l : listeners) l.onReceiveLocation(loc);
                    if (started && option.scanSpan >= 1000) locate(option.scanSpan);
                });
            }, "LocationClient");
            t.setDaemon(true);
            t.start();
        }, delay);
    }

    private BDLocation find() {
        BDLocation b = new BDLocation();
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (l == null) l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (l == null) return b;
            b.latitude = l.getLatitude();
            b.longitude = l.getLongitude();
            if (!option.needAddress) return b;
            List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(b.latitude, b.longitude, 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                b.city = a.getLocality();
                b.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
            }
        } catch (Exception e) {
            Log.w("LocationClient", "no location: " + e);
        }
        return b;
    }
}
