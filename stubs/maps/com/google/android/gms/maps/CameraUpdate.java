/*
 * Stand-in for the Google Maps SDK (stubs/maps): the real one needs Google Play services on a
 * device and draws the map. This plain stand-in keeps markers, circles, camera, traffic flag and
 * listeners so that the app runs; it draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A camera move: either to a whole position, or to a target and zoom keeping tilt and bearing. */
public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;

    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition current) {
        CameraPosition next = position != null ? position
                : new CameraPosition(target, zoom, current.tilt, current.bearing);
        // The map shows zoom levels 2 to 21 and clamps any other.
        float clamped = Math.max(2, Math.min(21, next.zoom));
        return new CameraPosition(next.target, clamped, next.tilt, next.bearing);
    }
}
