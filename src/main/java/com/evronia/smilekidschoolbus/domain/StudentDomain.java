/*
 * Gathers twenty-eight public String fields in one Serializable object, each with a plain getter
 * and setter. They cover user and app ids, source and destination waypoint ids, a seat number, a
 * position sample, time bounds, names and a few display values. No method derives, converts or
 * validates anything, and setting a field directly has the same effect as calling its setter.
 * Every value stays a String, so any numeric or date meaning is decided by the code that reads it.
 */
package com.evronia.smilekidschoolbus.domain;

import java.io.Serializable;

public class StudentDomain implements Serializable {
    public String app_id;
    public String m_user_id;
    /**
     * The source and destination ids are independent Strings, and nothing requires them to differ
     * or to name an existing waypoint.
     */
    public String source_waypoint_id;
    public String destination_waypoint_id;
    public String seat_no;
    public String add_type;
    public String add_owner_user_id;
    public String dlt_standardID;
    public String iconType;
    /**
     * blob and listBlob are separate Strings, and neither setter touches the other, so keeping
     * them consistent is up to the caller.
     */
    public String blob;
    /**
     * Speed, angle, longitude and latitude are kept as text, so a caller must parse them. For
     * example, Double.parseDouble("13.75") gives 13.75, while a null value throws
     * NullPointerException and a non-numeric one throws NumberFormatException.
     */
    public String speed;
    public String listBlob;
    public String vid;
    public String angle;
    public String longitude;
    public String latitude;
    public String licenseNo;
    /**
     * The four min/max start/stop date-time fields are separate Strings with no ordering check, so
     * a minimum later than its maximum is stored as is.
     */
    public String max_stopdatetime;
    public String max_startdatetime;
    public String min_stopdatetime;
    public String min_startdatetime;
    public String workerID;
    public String lastName;
    public String firstName;
    /**
     * The value is stored exactly as passed, and no phone format or digit count is enforced.
     */
    public String phone_friend;
    public String textAddressName;
    public String start_date;
    public String userTeamId;
    public String getUserTeamId() {
        return userTeamId;
    }

    public void setUserTeamId(String userTeamId) {
        this.userTeamId = userTeamId;
    }
    public String getStart_date() {
        return start_date;
    }

    /**
     * The date text is kept verbatim, and no format is parsed or checked, so any string or null is
     * accepted.
     */
    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getTextAddressName() {
        return textAddressName;
    }

    public void setTextAddressName(String textAddressName) {
        this.textAddressName = textAddressName;
    }

    public String getPhone_friend() {
        return phone_friend;
    }

    public void setPhone_friend(String phone_friend) {
        this.phone_friend = phone_friend;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getWorkerID() {
        return workerID;
    }

    public void setWorkerID(String workerID) {
        this.workerID = workerID;
    }

    public String getMin_startdatetime() {
        return min_startdatetime;
    }

    public void setMin_startdatetime(String min_startdatetime) {
        this.min_startdatetime = min_startdatetime;
    }

    public String getMin_stopdatetime() {
        return min_stopdatetime;
    }

    public void setMin_stopdatetime(String min_stopdatetime) {
        this.min_stopdatetime = min_stopdatetime;
    }

    public String getMax_startdatetime() {
        return max_startdatetime;
    }

    public void setMax_startdatetime(String max_startdatetime) {
        this.max_startdatetime = max_startdatetime;
    }

    public String getMax_stopdatetime() {
        return max_stopdatetime;
    }

    public void setMax_stopdatetime(String max_stopdatetime) {
        this.max_stopdatetime = max_stopdatetime;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }



    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAngle() {
        return angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
    public String getListBlob() {
        return listBlob;
    }

    public void setListBlob(String listBlob) {
        this.listBlob = listBlob;
    }


    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getM_user_id() {
        return m_user_id;
    }

    public void setM_user_id(String m_user_id) {
        this.m_user_id = m_user_id;
    }

    public String getSource_waypoint_id() {
        return source_waypoint_id;
    }

    public void setSource_waypoint_id(String source_waypoint_id) {
        this.source_waypoint_id = source_waypoint_id;
    }

    public String getDestination_waypoint_id() {
        return destination_waypoint_id;
    }

    public void setDestination_waypoint_id(String destination_waypoint_id) {
        this.destination_waypoint_id = destination_waypoint_id;
    }

    public String getSeat_no() {
        return seat_no;
    }

    public void setSeat_no(String seat_no) {
        this.seat_no = seat_no;
    }

    public String getAdd_type() {
        return add_type;
    }

    public void setAdd_type(String add_type) {
        this.add_type = add_type;
    }

    public String getAdd_owner_user_id() {
        return add_owner_user_id;
    }

    public void setAdd_owner_user_id(String add_owner_user_id) {
        this.add_owner_user_id = add_owner_user_id;
    }

    public String getDlt_standardID() {
        return dlt_standardID;
    }

    public void setDlt_standardID(String dlt_standardID) {
        this.dlt_standardID = dlt_standardID;
    }

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public String getBlob() {
        return blob;
    }

    public void setBlob(String blob) {
        // Like every setter in this class, it replaces the field with its argument, so a later
        // call simply overwrites an earlier one.
        this.blob = blob;
    }

}
