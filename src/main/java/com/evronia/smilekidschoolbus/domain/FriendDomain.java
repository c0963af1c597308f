/*
 * Holds one friend record as ten public String fields, with a getter and setter for each that
 * store and return the value unchanged. Nothing is derived or checked, so any field may be null,
 * empty or in any format until someone sets it. The fields are public, so code may read or write
 * them directly or through the accessors and reach the same storage. Java serialization writes
 * every field, since none is marked transient.
 */
package com.evronia.smilekidschoolbus.domain;

import java.io.Serializable;

public class FriendDomain implements Serializable {
    public String ACTIVE;
    public String FIRST_NAME;
    public String FRIEND_APPROVE;
    public String FRIEND_NICKNAME;
    public String FRIEND_TYPE;
    public String LAST_NAME;
    public String M_USER_ID;
    /**
     * This is a second user id kept beside M_USER_ID, and the class never compares the two, so a
     * record whose ids are equal is accepted.
     */
    public String M_USER_ID_FRIEND;
    public String PHONE;
    public String PROFILE_FRIEND;


    public String getACTIVE() {
        return ACTIVE;
    }

    public void setACTIVE(String ACTIVE) {
        this.ACTIVE = ACTIVE;
    }

    public String getFIRST_NAME() {
        return FIRST_NAME;
    }

    public void setFIRST_NAME(String FIRST_NAME) {
        this.FIRST_NAME = FIRST_NAME;
    }

    public String getFRIEND_APPROVE() {
        return FRIEND_APPROVE;
    }

    public void setFRIEND_APPROVE(String FRIEND_APPROVE) {
        this.FRIEND_APPROVE = FRIEND_APPROVE;
    }

    public String getFRIEND_NICKNAME() {
        return FRIEND_NICKNAME;
    }

    public void setFRIEND_NICKNAME(String FRIEND_NICKNAME) {
        this.FRIEND_NICKNAME = FRIEND_NICKNAME;
    }

    public String getFRIEND_TYPE() {
        return FRIEND_TYPE;
    }

    public void setFRIEND_TYPE(String FRIEND_TYPE) {
        this.FRIEND_TYPE = FRIEND_TYPE;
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

    /**
     * The parameter differs from the field only in case, and Java names are case-sensitive, so
     * this assignment would also work without the this. prefix.
     */
    public void setM_USER_ID(String m_USER_ID) {
        this.M_USER_ID = m_USER_ID;
    }

    public String getM_USER_ID_FRIEND() {
        return M_USER_ID_FRIEND;
    }

    public void setM_USER_ID_FRIEND(String m_USER_ID_FRIEND) {
        this.M_USER_ID_FRIEND = m_USER_ID_FRIEND;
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
}
