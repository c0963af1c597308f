/*
 * Describes one waypoint by id, name and type, plus a center map of String keys to String values
 * and circle and polygon shapes kept as plain Strings, with a getter and setter for each. No
 * method parses the shape strings or checks that any of them is present, so any combination is
 * accepted, including all null.
 */
package com.evronia.smilekidschoolbus.domain;

import java.io.Serializable;
import java.util.Map;

public class WayPointDomain implements Serializable {
    public String waypointID;
    /**
     * The setter keeps the given map reference rather than a copy, so later changes to that map
     * show through this object. Java serialization also requires the map's runtime class to be
     * serializable.
     */
    public Map<String, String> centerWaypoint;
    public String circlePoint;
    public String PolygonPoint;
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

    public String getPolygonPoint() {
        return PolygonPoint;
    }

    public void setPolygonPoint(String polygonPoint) {
        // This assigns without this. because the parameter polygonPoint and the field PolygonPoint
        // differ in case.
        PolygonPoint = polygonPoint;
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
        WaypointName = waypointName;
    }

    public String getWaypointType() {
        return waypointType;
    }

    public void setWaypointType(String waypointType) {
        this.waypointType = waypointType;
    }
}
