/*
 * Holds a user's profile, identity, device, app-version and server-address values as 28 public
 * fields: 23 Strings that start as null and 5 ints that start at 0. Each field has a setter and a
 * getter that store and return values unchanged, with no validation, trimming or conversion. An
 * unset int field therefore reads as 0 and cannot be told apart from a real 0.
 */
package com.evronia.smilekidschoolbus.domain;

import java.io.Serializable;

public class UserDomain implements Serializable {

    // Data คน login //
    public String phone;
    public String password;
    public String first_NAME;
    public String last_NAME;
    public String citizen_ID;
    public String passport;
    public String email;
    public String profile_PICTURE;
    public String create_DATE;
    public String creator;
    public String modifier;
    public String modify_DATE;
    public String imei;
    public String token;
    public String app_VERSION;
    public String os_VERSION;
    public String os_NAME;
    public String active;
    /**
     * profile_ENCODE and profile_PICTURE are independent fields, and setting one never updates the
     * other.
     */
    public String profile_ENCODE;
    public String birthday;
    /**
     * status_LOGIN, m_USER_ID, lang_ID, sex and app_ID are ints, unlike the String ids in the
     * other domain classes here, so they cannot hold null and default to 0.
     */
    public int status_LOGIN;
    /**
     * Because this is an int, it must be converted before it can be compared with or copied into
     * the String user ids of FriendDomain or StudentDomain. For example, String.valueOf(42) gives
     * "42", and Integer.parseInt("42") goes back.
     */
    public int m_USER_ID;
    public int lang_ID;
    public int sex;
    /**
     * webAddress, webPort and webName are three separate Strings that the class never joins, so
     * any address built from them is assembled by the caller. Because webPort is a String, a value
     * such as "8080" must be parsed to use it as a number.
     */
    public String webAddress;
    public String webPort;
    public String webName;
    public int app_ID;

    public String getWebAddress() {
        return webAddress;
    }

    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }

    public String getWebPort() {
        return webPort;
    }

    public void setWebPort(String webPort) {
        this.webPort = webPort;
    }

    public String getWebName() {
        return webName;
    }

    public void setWebName(String webName) {
        this.webName = webName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFirst_NAME(String first_NAME) {
        this.first_NAME = first_NAME;
    }

    public void setLast_NAME(String last_NAME) {
        this.last_NAME = last_NAME;
    }

    public void setCitizen_ID(String citizen_ID) {
        this.citizen_ID = citizen_ID;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setProfile_PICTURE(String profile_PICTURE) {
        this.profile_PICTURE = profile_PICTURE;
    }

    public void setCreate_DATE(String create_DATE) {
        this.create_DATE = create_DATE;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public void setModify_DATE(String modify_DATE) {
        this.modify_DATE = modify_DATE;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setApp_VERSION(String app_VERSION) {
        this.app_VERSION = app_VERSION;
    }

    public void setOs_VERSION(String os_VERSION) {
        this.os_VERSION = os_VERSION;
    }

    public void setOs_NAME(String os_NAME) {
        this.os_NAME = os_NAME;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setProfile_ENCODE(String profile_ENCODE) {
        this.profile_ENCODE = profile_ENCODE;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setStatus_LOGIN(int status_LOGIN) {
        this.status_LOGIN = status_LOGIN;
    }

    /**
     * The parameter has the same name as the field, so this. is required here. Without it, the
     * assignment would write the parameter to itself and leave the field at 0.
     */
    public void setM_USER_ID(int m_USER_ID) {
        this.m_USER_ID = m_USER_ID;
    }

    public void setLang_ID(int lang_ID) {
        this.lang_ID = lang_ID;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setApp_ID(int app_ID) {
        this.app_ID = app_ID;
    }
    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public String getFirst_NAME() {
        return first_NAME;
    }

    public String getLast_NAME() {
        return last_NAME;
    }

    public String getCitizen_ID() {
        return citizen_ID;
    }

    public String getPassport() {
        return passport;
    }

    public String getEmail() {
        return email;
    }

    public String getProfile_PICTURE() {
        return profile_PICTURE;
    }

    public String getCreate_DATE() {
        return create_DATE;
    }

    public String getModifier() {
        return modifier;
    }

    public String getModify_DATE() {
        return modify_DATE;
    }

    public String getImei() {
        return imei;
    }

    public String getToken() {
        return token;
    }

    public String getApp_VERSION() {
        return app_VERSION;
    }

    public String getOs_VERSION() {
        return os_VERSION;
    }

    public String getOs_NAME() {
        return os_NAME;
    }

    public String getActive() {
        return active;
    }

    public String getProfile_ENCODE() {
        return profile_ENCODE;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getStatus_LOGIN() {
        return status_LOGIN;
    }

    public int getM_USER_ID() {
        return m_USER_ID;
    }

    public int getLang_ID() {
        return lang_ID;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getSex() {
        return sex;
    }

    /**
     * This returns 0 if setApp_ID was never called, since int fields default to 0.
     */
    public int getApp_ID() {
        return app_ID;
    }
}
