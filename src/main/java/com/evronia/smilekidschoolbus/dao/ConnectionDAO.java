/*
 * Sends form-encoded HTTP POST requests and returns the reply body as text. getServerData gathers
 * user and device fields, and connectToServer builds the base URL from preferences or constants.
 * postData then encodes the pairs with setRequestBody, writes them, and reads the reply through
 * readStream. Any exception along this path is printed and turned into "", so to callers an error
 * looks the same as an empty reply. Calls block until the reply arrives or a timeout fires.
 */
package com.evronia.smilekidschoolbus.dao;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.evronia.smilekidschoolbus.connection.ShadowJson;
import com.evronia.smilekidschoolbus.constants.Constant;
import com.evronia.smilekidschoolbus.util.AbsUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConnectionDAO {

    public static String getServerData(Context contextapp , String companyID , String userTeamID , String userID){
        ConnectionDAO connDAO = new ConnectionDAO();
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        String valueReturn;
        TelephonyManager telephonyManager = (TelephonyManager)contextapp.getSystemService(Context.TELEPHONY_SERVICE);

        params.add(new BasicNameValuePair("companyId", companyID));
        params.add(new BasicNameValuePair("userTeamId", userTeamID));
        params.add(new BasicNameValuePair("userId", userID));
        params.add(new BasicNameValuePair("os", "Android"));
        params.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("appVersion", AbsUtil.getAppVersion(contextapp)));

        String osImei;
        // Without READ_PHONE_STATE a fixed text is sent as imei, so the field is always present.
        if (ActivityCompat.checkSelfPermission(contextapp, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            osImei = "can't Read imei";
        }else {
            // A device without telephony has no id; "" is sent in its place.
            osImei = AbsUtil.checkNull(telephonyManager.getDeviceId());
        }
        params.add(new BasicNameValuePair("imei", osImei));

        valueReturn = connDAO.connectToServer(contextapp, Constant.AJAX_MOBILE_CONTROLLER_GET_SERVER_DATE, params) ;

        return valueReturn;
    }

    /**
     * Builds the URL as ip + port + host + domain. With urlWebPort "8080" and urlWebName "app" the
     * middle part is ":8080/app/", and an empty or missing preference falls back to its Constant
     * value.
     */
    public String connectToServer(Context contextapp,String domain, ArrayList<BasicNameValuePair> params){
        SharedPreferences sharedPref = contextapp.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
        String stringReturn = "";
        String ip;
        String port;
        String host;
        try {
            // Lets the blocking network call run on this thread even under a stricter StrictMode
            // policy, such as the main thread's. The relaxed policy stays on the thread
            // afterwards.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            ip = ShadowJson.getIpToConnect(contextapp);
            port = "";
            host = "";

            if(!"".equals(sharedPref.getString("urlWebPort",""))) {
                port = ":" + sharedPref.getString("urlWebPort","") ;
            } else {
                port = Constant.Port;
            }

            if(!"".equals(sharedPref.getString("urlWebName",""))) {
                host = "/" + sharedPref.getString("urlWebName", "") + "/";
            } else {
                host = Constant.projectWeb;
            }
            ip = ip + port + host ;

            stringReturn = postData(ip +domain, params);
        }catch (Exception ex){
            ex.printStackTrace();
            stringReturn = "";
        }
        return stringReturn;
    }
    private String postData(String urlString, ArrayList<BasicNameValuePair> params) {
        // The default charset both encodes the body and is named in Content-Type, so the two
        // agree.
        String charset = Charset.defaultCharset().displayName();
        String response = "";

        try {

            String query = setRequestBody(charset, params);

            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            // Connect and read each give up after 3000 ms, which ends in an empty response.
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);

            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);

            // the URL-encoded body is plain ASCII, so its length is its byte count
            urlConnection.setFixedLengthStreamingMode(query.length());

            // The body is written and closed before getInputStream asks for the reply.
            OutputStream out = urlConnection.getOutputStream();
            out.write(query.getBytes(charset));
            out.flush();
            out.close();

            response = readStream(urlConnection.getInputStream());
            urlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Joins the pairs as name=value with '&' between them, URL-encoding both parts: [userId=7,
     * os=A B] gives "userId=7&os=A+B" and an empty list gives "". A null name or value makes
     * URLEncoder throw, which postData catches.
     */
    public String setRequestBody(String charset, ArrayList<BasicNameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < params.size(); i++){
            NameValuePair nvp = params.get(i);
            sb.append(URLEncoder.encode(nvp.getName(), charset));
            sb.append("=");
            sb.append(URLEncoder.encode(nvp.getValue(), charset));

            if(i != (params.size() - 1)) {
                sb.append("&");
            }
        }
        return sb.toString();
    }

    /**
     * Reads line by line with the default charset and adds \n after each line, so "a\r\nb" comes
     * back as "a\nb\n". On a read error the lines read so far are kept.
     */
    public String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing the reader also closes the wrapped stream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

}
