/*
 * Holds the server locations and relative request paths that ShadowJson joins into URLs, along
 * with a few other fixed values.
 */
package com.evronia.smilekidschoolbus.constants;

public class Constant {

    /**
     * Evaluated once when the class loads; a "webAddress" system property, if set, replaces the
     * default. getIpToConnect falls back to this list when any address preference is empty, and
     * switchUrl cycles through it.
     */
    public static final String[] WebAddress = {
            System.getProperty("webAddress", "http://203.0.113.37")
    };

    // Web url
    public static final String webHttp = "http://";
    /**
     * Includes its colon, and is used only when the urlWebPort preference is empty.
     */
    public static final String Port = ":8092";
    public static final String projectWeb = "/";

    // Intranet
    public static final String PortIntra = ":80";
    /**
     * Combined as WebAddressIntra + PortIntra + projectIntra when a request names the intranet
     * project, giving a base ending in ":80/ABSApplication/".
     */
    public static final String WebAddressIntra = "http://203.0.113.77";
    public static final String projectIntra = "/ABSApplication/";

    /**
     * Endpoint paths have no leading slash because the base URL already ends in one, e.g.
     * ".../app/" + "mobile/loginAjax".
     */
    public static final String AJAX_MOBILE_CONTROLLER_SEND_MAIL_FORGET_PASS = "mobile/sendMailForgotPass";
    public static final String AJAX_MOBILE_CONTROLLER_GET_TEXT_WORD = "mobile/getTextWord";
    public static final String AJAX_MOBILE_CONTROLLER_CHANGE_LANG = "mobile/changeLanguage";
    public static final String AJAX_MOBILE_CONTROLLER_GET_SERVER_DATE = "mobile/getServerDate";

    public static final String AJAX_CONTROLLER_LOGIN = "mobile/loginAjax";
    public static final String AJAX_CONTROLLER_SAVE_REGISTER = "mobile/saveRegister";
    public static final String AJAX_CONTROLLER_LOGOUT = "mobile/logout";

    public static final String AJAX_CONTROLLER_GET_FRIEND_TYPE = "mobile/getFriendType";
    public static final String AJAX_CONTROLLER_SEARCH_FRIENDS = "mobile/searchFriend";
    public static final String AJAX_CONTROLLER_GET_FRIEND_ALL = "mobile/getFriendAll";
    public static final String AJAX_CONTROLLER_SAVE_FRIENDS = "mobile/saveFriends";
    public static final String AJAX_CONTROLLER_DELETE_FRIENDS = "mobile/delFriend";

    public static final String AJAX_CONTROLLER_GET_STUDENT = "mobile/getStudent";
    public static final String AJAX_CONTROLLER_SAVE_STUDENT = "mobile/saveStudent";
    public static final String AJAX_CONTROLLER_CHECK_STUDENT = "mobile/checkStudent";
    public static final String AJAX_CONTROLLER_DELETE_STUDENT = "mobile/delStudent";
    public static final String AJAX_CONTROLLER_GET_WAY_POINT = "mobile/getWaypoint";
    public static final String AJAX_CONTROLLER_SAVE_WAY_POINT = "mobile/saveWaypoint";
    public static final String AJAX_CONTROLLER_GET_WAY_POINT_DESTINATION = "mobile/getWaypointDestination";

    public static final int PHONE_STATE = 1000;

    //Notification chanel
    public static final String CHANNEL_ID = "channelId";
    public static final String CHANNEL_NAME = "channelNAme";
    public static final String CHANNEL_DESCRIPTION = "description";

}
