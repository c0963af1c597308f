/*
 * Entry screen that saves launch details to the MY_PREFERENCE preferences and then hands over to
 * LoginActivity. processIntent saves a non-empty "linkParam" extra as "NotiFriend", which
 * LoginActivity.toNextPage reads to pick its target screen. event saves the app and OS versions
 * and an optional "qrCode" from the launch URI. It also makes sure a random UUID is stored under
 * "imei", then toLogin starts the login screen and finishes this one.
 */
package com.evronia.smilekidschoolbus.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.util.NotificationUtil;

import java.util.List;
import java.util.UUID;

public class MainActivity extends AppCompatActivity {
    Activity mContext = this;
    public RelativeLayout bg;
    private static ProgressDialog dialog;
    public String linkFromNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        NotificationUtil.createNotificationChannelId(this);

        bg = (RelativeLayout) findViewById(R.id.bg);
        processIntent(this.getIntent());
        event();
    }

    private void processIntent(Intent intent){
        final Bundle param ;
        Log.d("doReqIntent", "doReqParamProcessIntent");
        if( (param = intent.getExtras())!=null ){
            Log.d("doReqParamProcessIntent", param.toString() );
            if(param.containsKey("linkParam")){
                String value = param.getString("linkParam");
                // An empty value leaves any earlier "NotiFriend" unchanged.
                if(!"".equals(value)){
                    Log.d("doReqParamProcessIntent", value );
                    SharedPreferences sharedpreferences = mContext.getSharedPreferences(
                            "MY_PREFERENCE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("NotiFriend", value);
                    editor.commit();
                    linkFromNotify =  value;
                }
            }
        }
    }

    private void event(){
        String osVer = Build.VERSION.RELEASE;
        SharedPreferences sharedpreferences = mContext.getSharedPreferences(
                "MY_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("appVer", "1.0.11");
        editor.putString("osVer", osVer);
        editor.commit();
        // A deep-link path segment carries the QR code
        try {
            List<String> pathSegments = getIntent().getData()
                    .getPathSegments();
            editor.putString("qrCode", pathSegments.get(0).replace(":", ""));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String imeiChk = mContext.getSharedPreferences(
                "MY_PREFERENCE", Context.MODE_PRIVATE).getString("imei", "");
        // The UUID is created only once and kept across launches.
        if ("".equals(imeiChk)) {
            String imei = String.valueOf(UUID.randomUUID());
            mContext.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE).edit().putString("imei", imei).commit();
            toLogin();
        } else {
            toLogin();
        }
    }

    private void toLogin(){
        String imei = this.getApplicationContext().getSharedPreferences(
                "MY_PREFERENCE", Context.MODE_PRIVATE).getString("imei", "");
        // A second check on the same key; the recursive call finds the value just committed and
        // goes to the login screen.
        if("".equals(imei)){
            String imeiAfter = String.valueOf(UUID.randomUUID());
            mContext.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE).edit().putString("imei", imeiAfter).commit();
            toLogin();
        }else {
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(i);
            // Finishing this screen keeps it out of the back stack behind the login screen.
            finish();
        }
    }
}
