// Stand-in for Google Play services location 17.0.0's LocationCallback (the fused provider needs
// Google Play services, which this JVM lacks); the parameter is unannotated as in 17.0.0.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
