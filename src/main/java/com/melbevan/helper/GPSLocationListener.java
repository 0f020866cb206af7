/*
 * Callback with one method that receives an updated android Location object.
 */
package com.melbevan.helper;

import android.location.Location;

public interface GPSLocationListener {
    void onLocationChanged(Location location);
}
