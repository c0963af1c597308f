/*
 * Carries one user returned by a search as six public String fields, each with a plain getter and
 * setter and no validation, so null passes straight through. It shares five field names with
 * FriendDomain but is a separate type. Moving data between them means copying it field by field.
 */
package com.evronia.smilekidschoolbus.domain;

import java.io.Serializable;

public class FriendSearchDomain implements Serializable {
    public String FIRST_NAME;
    public String LAST_NAME;
    public String M_USER_ID;
    public String PHONE;
    public String PROFILE_FRIEND;
    /**
     * This is free text, as no set of allowed values is enforced here.
     */
    public String STATUS_FRIEND;

    public String getFIRST_NAME() {
        return FIRST_NAME;
    }

    public void setFIRST_NAME(String FIRST_NAME) {
        this.FIRST_NAME = FIRST_NAME;
    }

    public String getLAST_NAME() {
        return LAST_NAME;
    }

    public void setLAST_NAME(String LAST_NAME) {
        this.LAST_NAME = LAST_NAME;
    }

    public String getM_USER_ID() {
        return M_USER_ID;
    }

    public void setM_USER_ID(String m_USER_ID) {
        this.M_USER_ID = m_USER_ID;
    }

    public String getPHONE() {
        return PHONE;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
    }

    public String getPROFILE_FRIEND() {
        return PROFILE_FRIEND;
    }

    public void setPROFILE_FRIEND(String PROFILE_FRIEND) {
        this.PROFILE_FRIEND = PROFILE_FRIEND;
    }

    public String getSTATUS_FRIEND() {
        return STATUS_FRIEND;
    }

    public void setSTATUS_FRIEND(String STATUS_FRIEND) {
        this.STATUS_FRIEND = STATUS_FRIEND;
    }
}
