/*
 * Reads the platform's last known position and hands it to the callback as a LocationBean of
 * latitude and longitude strings. The callback runs synchronously, before getGPS returns.
 */
package com.norrovel.dating.lib.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.LocationBean;

/**
 * Takes one GPS fix from the platform. The callback gets RESULT_NONE and null when there is none
 * (no fix yet, or no permission).
 */
public class LocationCustomManager {
    public static final int RESULT_OK = 0;
    public static final int RESULT_NONE = -1;

    public interface onLocationCustomManagerInterface {
        void onLocationCustomManagerCallBack(int resultCode, LocationBean location);
    }

    public void getGPS(onLocationCustomManagerInterface callback) {
        Location location = null;
        try {
            LocationManager manager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                // When GPS has no last fix, the network provider's last position is used, so the
                // result may not come from GPS.
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing permission or an absent provider ends in RESULT_NONE instead of reaching
            // the caller as an exception.
            location = null;
        }
        if (location == null) {
            callback.onLocationCustomManagerCallBack(RESULT_NONE, null);
        } else {
            callback.onLocationCustomManagerCallBack(RESULT_OK, new LocationBean(
                    String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())));
        }
    }
}
