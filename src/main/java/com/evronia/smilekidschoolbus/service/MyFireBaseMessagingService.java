/*
 * Handles Firebase Cloud Messaging callbacks. Each new registration token is saved under "token"
 * in the private "MY_PREFERENCE" preferences. Each incoming message that carries a notification
 * title is passed to MyNotificationManager with its "linkParam" and "sound" data values, and shown
 * as a local notification.
 */
package com.evronia.smilekidschoolbus.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evronia.smilekidschoolbus.util.AbsUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    String TAG = "doRequired";

    public MyFireBaseMessagingService() {
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("NEW_TOKEN",token);
        Log.d(TAG, "NEW_TOKEN = " + token);
        SharedPreferences settings = getApplicationContext().getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // commit() writes synchronously, so the token is stored before this callback returns.
        editor.putString("token", token).commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "MyFireBaseMessagingService");
        String title = "";
        String message = "";
        String friendName = "";
        String sound = "";
        Map<String, String> data = new HashMap<>();
        try {
            // A data-only message has no notification part, so getNotification() returns null and
            // this line throws; the outer catch then leaves title empty and nothing is displayed.
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
            data = remoteMessage.getData();
            friendName = data.get("linkParam");
            try{
                sound= data.get("sound");
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            title = "";
            message = "";
        }
        // checkNull turns null, the text "null" and blank titles into "", so such messages are
        // dropped here.
        if(!"".equals(AbsUtil.checkNull(title))) {
            MyNotificationManager.getInstance(getApplicationContext()).displayNotification(title, message , friendName ,sound);
        }

    }
}
