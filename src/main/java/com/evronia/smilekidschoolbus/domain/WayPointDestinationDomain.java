/*
 * Describes one waypoint by id, name, type, a circle string and a String-to-String center map,
 * with plain accessors. It has the same members as WayPointDomain except PolygonPoint, but the two
 * types are unrelated, so converting between them means copying fields. Serializing it succeeds
 * only if the map stored in centerWaypoint is itself serializable.
 */
package com.evronia.smilekidschoolbus.domain;

import java.io.Serializable;
import java.util.Map;

public class WayPointDestinationDomain implements Serializable {
    public String waypointID;
    public Map<String, String> centerWaypoint;
    public String circlePoint;
    public String WaypointName;
    public String waypointType;

    public Map<String, String> getCenterWaypoint() {
        return centerWaypoint;
    }

    public void setCenterWaypoint(Map<String, String> centerWaypoint) {
        this.centerWaypoint = centerWaypoint;
    }

    public String getCirclePoint() {
        return circlePoint;
    }

    public void setCirclePoint(String circlePoint) {
        this.circlePoint = circlePoint;
    }

    public String getWaypointID() {
        return waypointID;
    }

    public void setWaypointID(String waypointID) {
        this.waypointID = waypointID;
    }

    public String getWaypointName() {
        return WaypointName;
    }

    public void setWaypointName(String waypointName) {
        // No this. prefix is needed here, because the field WaypointName and the parameter
        // waypointName differ in case, and Java treats them as different names.
        WaypointName = waypointName;
    }

    public String getWaypointType() {
        return waypointType;
    }

    public void setWaypointType(String waypointType) {
        this.waypointType = waypointType;
    }
}
