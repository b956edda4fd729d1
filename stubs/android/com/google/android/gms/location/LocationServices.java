// Stand-in for Google Play services location's LocationServices (the fused provider needs Google
// Play services, which this JVM lacks); see FusedLocationProviderClient.
package com.google.android.gms.location;

import android.content.Context;

import androidx.annotation.NonNull;

public class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(@NonNull Context context) {
        return new FusedLocationProviderClient(context);
    }
}
