package com.evronia.smilekidschoolbus.domain;

import java.io.Serializable;

/**
 * A pupil found by StudentDAO.checkStudent. waypointID is the pupil's destination waypoint, null
 * when none was set.
 */
public class StudentSearchDomain implements Serializable {
    public String workerID;
    public String firstName_temp;
    public String lastName_temp;
    public String userTeamID;
    public String waypointID;

    public String getWorkerID() {
        return workerID;
    }

    public String getFirstName_temp() {
        return firstName_temp;
    }

    public String getLastName_temp() {
        return lastName_temp;
    }

    public String getUserTeamID() {
        return userTeamID;
    }

    public String getWaypointID() {
        return waypointID;
    }
}
