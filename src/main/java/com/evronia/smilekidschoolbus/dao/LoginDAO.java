/*
 * Posts login credentials with stored device details, and a logout request, to their Constant
 * endpoints through Json.PostTaskFont, returning its result unchanged.
 */
package com.evronia.smilekidschoolbus.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.evronia.smilekidschoolbus.connection.Json;
import com.evronia.smilekidschoolbus.constants.Constant;
import com.evronia.smilekidschoolbus.domain.UserDomain;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class LoginDAO {

    /**
     * Stored "token", "imei", "appVer" and "osVer" go out as "" when absent, and LANG_ID defaults
     * to "2". Returns the UserDomain that PostTaskFont reads from the reply.
     */
    public static UserDomain doLogin(Context contextapp, String userId, String pass, SharedPreferences m_sharedPref){
        UserDomain userDomain = null;
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // The userId argument is sent under the key PHONE.
        params.add(new BasicNameValuePair("PHONE", userId));
        params.add(new BasicNameValuePair("PASSWORD", pass));
        params.add(new BasicNameValuePair("TOKEN", m_sharedPref.getString("token","")));
        params.add(new BasicNameValuePair("IMEI", m_sharedPref.getString("imei","")));
        params.add(new BasicNameValuePair("APP_VERSION", m_sharedPref.getString("appVer","")));
        params.add(new BasicNameValuePair("OS_VERSION", m_sharedPref.getString("osVer","")));
        params.add(new BasicNameValuePair("OS_NAME", "Android"));
        params.add(new BasicNameValuePair("LANG_ID", m_sharedPref.getString("langID","2")));

        Json json = new Json();
        // Passing UserDomain.class selects the PostTaskFont overload that parses the reply into
        // that type, so a null from it is returned as is.
        userDomain = json.PostTaskFont(contextapp, Constant.AJAX_CONTROLLER_LOGIN, params, UserDomain.class);

        return userDomain ;
    }

    public static String doLogout(Context contextapp) {
        String userDomain = "";
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // The parameter list stays empty, so no fields are passed to PostTaskFont; its String
        // result is returned unchanged.
        Json json = new Json();
        userDomain = json.PostTaskFont(contextapp, Constant.AJAX_CONTROLLER_LOGOUT, params);

        return userDomain;
    }
}
