/*
 * Stand-in for the Google Maps SDK (stubs/maps): the real one needs Google Play services on a
 * device and draws the map. This plain stand-in keeps markers, circles, camera, traffic flag and
 * listeners so that the app runs; it draws nothing.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
