/*
 * Wraps the friend endpoints. Each method fills a list of name/value pairs, creates a Json helper
 * and returns what its PostTaskFont call gives back for the matching Constant endpoint. Reads pass
 * a Gson TypeToken or a class so the reply is parsed into that shape, while writes use the
 * overload that returns a String. No state is kept between calls.
 */
package com.evronia.smilekidschoolbus.dao;

import android.content.Context;

import com.evronia.smilekidschoolbus.connection.Json;
import com.evronia.smilekidschoolbus.constants.Constant;
import com.evronia.smilekidschoolbus.domain.FriendSearchDomain;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class FriendDAO {
    /**
     * The raw List TypeToken leaves the element types to the parser rather than to a domain class.
     */
    public static List getFriendType(Context contextapp){
        List resultData = null;
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // Every method here except deleteFriend sends APP_ID "48".
        params.add(new BasicNameValuePair("APP_ID", "48"));

        final Type typeList = new TypeToken<List>() {
        }.getType();
        Json json = new Json();
        resultData = json.PostTaskFont(contextapp, Constant.AJAX_CONTROLLER_GET_FRIEND_TYPE, params , typeList);

        return resultData ;
    }
    /**
     * The reply is requested as a HashMap and handed back as Map<String,String>. The entry types
     * are whatever the parser produced.
     */
    public static Map<String,String> getFriendAll(Context contextapp,int userId){
        Map<String,String> resultData = null;
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("APP_ID", "48"));
        // The key is spelled m_USER_ID here, unlike M_USER_ID in the other methods, and the server
        // receives names exactly as written.
        params.add(new BasicNameValuePair("m_USER_ID", String.valueOf(userId)));

        Json json = new Json();
        resultData = json.PostTaskFont(contextapp, Constant.AJAX_CONTROLLER_GET_FRIEND_ALL, params,HashMap.class);

        return resultData ;
    }

    /**
     * Returns whatever PostTaskFont yields, which may be null.
     */
    public static List<FriendSearchDomain> searchFriend(Context contextapp, String userIdFriend, String phone, String p_FriendPhone){
        List<FriendSearchDomain> resultData = null;
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("APP_ID", "48"));
        params.add(new BasicNameValuePair("M_USER_ID", userIdFriend));
        params.add(new BasicNameValuePair("PHONE", phone));
        params.add(new BasicNameValuePair("f_phone", p_FriendPhone));

        // The anonymous TypeToken subclass keeps the generic element type FriendSearchDomain at
        // run time, which a plain List.class could not carry.
        final Type typeList = new TypeToken<List<FriendSearchDomain>>() {
        }.getType();
        Json json = new Json();
        resultData = json.PostTaskFont(contextapp, Constant.AJAX_CONTROLLER_SEARCH_FRIENDS, params, typeList);

        return resultData ;
    }

    public static String saveFriend(Context contextapp, String p_MUser, String p_FirstName , String p_FriendNickname, String p_MUserFriend
                                    , String p_FriendType, String p_Flag){
        String resultData = "";
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("APP_ID", "48"));
        params.add(new BasicNameValuePair("M_USER_ID", p_MUser));
        params.add(new BasicNameValuePair("FIRST_NAME", p_FirstName));
        params.add(new BasicNameValuePair("FRIEND_NICKNAME", p_FriendNickname));
        params.add(new BasicNameValuePair("M_USER_ID_FRIEND", p_MUserFriend));
        params.add(new BasicNameValuePair("FRIEND_TYPE", p_FriendType));
        params.add(new BasicNameValuePair("FLAG", p_Flag));


        Json json = new Json();
        resultData = json.PostTaskFont(contextapp, Constant.AJAX_CONTROLLER_SAVE_FRIENDS, params);

        return resultData ;
    }

    public static String deleteFriend(Context contextapp, String p_MUser,String p_MUserFriend){
        String resultData = "";
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("M_USER_ID", p_MUser));
        // The friend id goes under the lower-case key m_user_friend, not M_USER_ID_FRIEND as in
        // saveFriend.
        params.add(new BasicNameValuePair("m_user_friend", p_MUserFriend));

        Json json = new Json();
        resultData = json.PostTaskFont(contextapp, Constant.AJAX_CONTROLLER_DELETE_FRIENDS, params);

        return resultData ;
    }
}
