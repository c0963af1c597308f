/*
 * Posts account data to the register endpoint for both new sign-ups and profile edits, returning
 * PostTaskFont's String reply. Both methods send the same thirteen fields and differ only in the
 * values of M_USER_ID and LANG_ID.
 */
package com.evronia.smilekidschoolbus.dao;

import android.content.Context;

import com.evronia.smilekidschoolbus.connection.Json;
import com.evronia.smilekidschoolbus.constants.Constant;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class RegisterDAO {

    public static String doRegister(Context contextapp, String p_Phone, String p_Pass, String p_Email
                                    , String p_Sex,String p_FirstName, String p_LastName, String p_Birthday
                                    , String p_VerifyCode){
        String userId = "";
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("APP_ID", "48"));
        // M_USER_ID is sent empty here, whereas doEditProfile fills it with p_userID. That is the
        // only id difference between the two requests.
        params.add(new BasicNameValuePair("M_USER_ID","" ));
        params.add(new BasicNameValuePair("SEX", p_Sex));
        params.add(new BasicNameValuePair("PHONE", p_Phone));
        params.add(new BasicNameValuePair("PASSWORD", p_Pass));
        params.add(new BasicNameValuePair("FIRST_NAME", p_FirstName));
        params.add(new BasicNameValuePair("LAST_NAME", p_LastName));
        params.add(new BasicNameValuePair("BIRTHDAY", p_Birthday));
        // CITIZEN_ID and PASSPORT are always sent empty, in both methods.
        params.add(new BasicNameValuePair("CITIZEN_ID", ""));
        params.add(new BasicNameValuePair("PASSPORT", ""));
        params.add(new BasicNameValuePair("EMAIL", p_Email));
        // The verification code travels under the key image.
        params.add(new BasicNameValuePair("image", p_VerifyCode));
        // Registration sends LANG_ID "1", while doEditProfile sends "2".
        params.add(new BasicNameValuePair("LANG_ID", "1"));

        Json json = new Json();
        userId = json.PostTaskFont(contextapp, Constant.AJAX_CONTROLLER_SAVE_REGISTER, params);

        return userId ;
    }

    public static String doEditProfile(Context contextapp, String p_userID, String p_Phone, String p_Pass, String p_Email
            , String p_Sex,String p_FirstName, String p_LastName, String p_Birthday
            , String p_VerifyCode){
        String userId = "";
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("APP_ID", "48"));
        params.add(new BasicNameValuePair("M_USER_ID", p_userID));
        params.add(new BasicNameValuePair("SEX", p_Sex));
        params.add(new BasicNameValuePair("PHONE", p_Phone));
        params.add(new BasicNameValuePair("PASSWORD", p_Pass));
        params.add(new BasicNameValuePair("FIRST_NAME", p_FirstName));
        params.add(new BasicNameValuePair("LAST_NAME", p_LastName));
        params.add(new BasicNameValuePair("BIRTHDAY", p_Birthday));
        params.add(new BasicNameValuePair("CITIZEN_ID", ""));
        params.add(new BasicNameValuePair("PASSPORT", ""));
        params.add(new BasicNameValuePair("EMAIL", p_Email));
        params.add(new BasicNameValuePair("image", p_VerifyCode));
        params.add(new BasicNameValuePair("LANG_ID", "2"));

        Json json = new Json();
        // Uses the same endpoint as doRegister, so only the field values tell the two requests
        // apart.
        userId = json.PostTaskFont(contextapp, Constant.AJAX_CONTROLLER_SAVE_REGISTER, params);

        return userId ;
    }

}
