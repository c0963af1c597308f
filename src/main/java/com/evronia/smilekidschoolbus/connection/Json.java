/*
 * Sends form-encoded POST and plain GET requests over HttpURLConnection and turns the JSON replies
 * into objects with Gson. Server base addresses come from the MY_PREFERENCE shared preferences
 * when address, port and name are all set, and from Constant otherwise; the active entry is the
 * stored nowIndexIp. Each PostTaskFont overload first calls selectIpToConnect, which probes the
 * server and rotates nowIndexIp through changeIpToConnect after repeated failures. It then reads
 * the address with getIpToConnect and posts to it. StrictMode is relaxed so these blocking calls
 * can run on the calling thread.
 */
package com.evronia.smilekidschoolbus.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.util.Log;

import com.evronia.smilekidschoolbus.constants.Constant;
import com.evronia.smilekidschoolbus.dao.ConnectionDAO;
import com.evronia.smilekidschoolbus.util.AbsUtil;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("ALL")
public class Json {
    /**
     * In milliseconds; applied to both the connect and read timeouts in postData.
     */
    public final Integer TIMEOUT = 60 * 1000;
    /**
     * Static, so the switchUrl rotation is shared by every Json instance and is not persisted.
     */
    public static Integer Switcher = 0;

    /**
     * The URL is address + port + path + nodeName. Port is ":" plus urlWebPort if set, else
     * Constant.Port. Path is "/" + urlWebName + "/" if set, else Constant.projectWeb. For example,
     * address A, port 8080, name app and node login give A:8080/app/login.
     */
    public String PostTaskFont(Context context, String nodeName, ArrayList<BasicNameValuePair> param) {
        SharedPreferences MyPref = context.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
        // Must run before getIpToConnect, so the address read below is the one the probe settled
        // on.
        Json.selectIpToConnect(context);

        // permitAll stops StrictMode objecting to network I/O on whatever thread calls this, the
        // UI thread included. The policy stays in force for that thread afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        String url = Json.getIpToConnect(context);
        String port = (!"".equals(MyPref.getString("urlWebPort", "")) ? ":" + MyPref.getString("urlWebPort", "") : Constant.Port);
        String path = (!"".equals(MyPref.getString("urlWebName", "")) ? "/" + MyPref.getString("urlWebName", "") + "/" : Constant.projectWeb);
        return this.postData((url + port + path) + nodeName, param);
    }

    public <T> T PostTaskFont(Context context, String nodeName, ArrayList<BasicNameValuePair> param, Class<T> clazz) {
        SharedPreferences MyPref = context.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
        selectIpToConnect(context);

        Gson gson = new Gson();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        String url = getIpToConnect(context);
        String port = (!"".equals(MyPref.getString("urlWebPort", "")) ? ":" + MyPref.getString("urlWebPort", "") : Constant.Port);
        String path = (!"".equals(MyPref.getString("urlWebName", "")) ? "/" + MyPref.getString("urlWebName", "") + "/" : Constant.projectWeb);
        String json = postData((url + port + path) + nodeName, param);
        // Primitives.wrap lets a primitive target such as int.class cast the boxed object Gson
        // returns.
        Object obj = gson.fromJson(json, (Type) clazz);
        return Primitives.wrap(clazz).cast(obj);
    }

    /**
     * Variant for generic targets whose type cannot be expressed as a Class. The result is
     * returned without a cast check.
     */
    public <T> T PostTaskFont(Context context, String nodeName, ArrayList<BasicNameValuePair> param, Type type) {
        SharedPreferences MyPref = context.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
        Json.selectIpToConnect(context);

        Gson gson = new Gson();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        String url = Json.getIpToConnect(context);
        String port = (!"".equals(MyPref.getString("urlWebPort", "")) ? ":" + MyPref.getString("urlWebPort", "") : Constant.Port);
        String path = (!"".equals(MyPref.getString("urlWebName", "")) ? "/" + MyPref.getString("urlWebName", "") + "/" : Constant.projectWeb);
        String json = this.postData((url + port + path) + nodeName, param);
        return gson.fromJson(json, type);
    }

    /**
     * Uses Constant.WebAddress as stored when any of urlWebAddress, urlWebPort or urlWebName is
     * empty. Otherwise it splits the saved comma list and prefixes each entry with
     * Constant.webHttp. Returns the entry at nowIndexIp, which defaults to 0.
     */
    public static String getIpToConnect(Context context) {
        SharedPreferences MyPref = context.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
        String[] arrAddr = (

                "".equals(MyPref.getString("urlWebAddress", "")) ||
                        "".equals(MyPref.getString("urlWebPort", "")) ||
                        "".equals(MyPref.getString("urlWebName", ""))

        ) ? Constant.WebAddress : MyPref.getString("urlWebAddress", "").split(",");
        if ("".equals(MyPref.getString("urlWebAddress", "")) ||
                "".equals(MyPref.getString("urlWebPort", "")) ||
                "".equals(MyPref.getString("urlWebName", ""))) {

        } else {
            for (int i = 0; i < arrAddr.length; i++) {
                arrAddr[i] = Constant.webHttp + arrAddr[i];
            }
        }
        return arrAddr[MyPref.getInt("nowIndexIp", 0)];
    }

    public static String changeIpToConnect(Context context) {
        SharedPreferences MyPref = context.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
        String[] arrAddr = (

                "".equals(MyPref.getString("urlWebAddress", "")) ||
                        "".equals(MyPref.getString("urlWebPort", "")) ||
                        "".equals(MyPref.getString("urlWebName", ""))

        ) ? Constant.WebAddress : MyPref.getString("urlWebAddress", "").split(",");
        if ("".equals(MyPref.getString("urlWebAddress", "")) ||
                "".equals(MyPref.getString("urlWebPort", "")) ||
                "".equals(MyPref.getString("urlWebName", ""))) {

        } else {
            for (int i = 0; i < arrAddr.length; i++) {
                arrAddr[i] = Constant.webHttp + arrAddr[i];
            }
        }
        // Advances and wraps past the last entry. With three addresses, index 2 becomes 3, which
        // is above 2, so it goes back to 0.
        int indexHold = MyPref.getInt("nowIndexIp", 0);
        indexHold++;
        if (indexHold > arrAddr.length - 1) {
            indexHold = 0;
        }
        SharedPreferences.Editor editor = MyPref.edit();
        editor.putInt("nowIndexIp", indexHold);
        editor.commit();
        // Read back after the commit, so the returned address matches the stored index.
        int indexRound = MyPref.getInt("nowIndexIp", 0);
        return arrAddr[indexRound];
    }

    /**
     * Probes the server through ConnectionDAO. A non-empty reply resets both counters and ends the
     * call. Each failure bumps tryConnect and recurses. A second failure in a row advances
     * nowIndexIp and increments connectRound. Once connectRound exceeds the last index, it is
     * reset and the method returns. With two addresses starting at index 0, there are five probes
     * before giving up, and nowIndexIp ends back at 0.
     */
    public static void selectIpToConnect(Context context) {
        SharedPreferences MyPref = context.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);

        String[] arrAddr = (

                "".equals(MyPref.getString("urlWebAddress", "")) ||
                        "".equals(MyPref.getString("urlWebPort", "")) ||
                        "".equals(MyPref.getString("urlWebName", ""))

        ) ? Constant.WebAddress : MyPref.getString("urlWebAddress", "").split(",");
        if ("".equals(MyPref.getString("urlWebAddress", "")) ||
                "".equals(MyPref.getString("urlWebPort", "")) ||
                "".equals(MyPref.getString("urlWebName", ""))) {

        } else {
            for (int i = 0; i < arrAddr.length; i++) {
                arrAddr[i] = Constant.webHttp + arrAddr[i];
            }
        }

        String userId = MyPref.getString("USERNAME", "");
        SharedPreferences.Editor editor = MyPref.edit();

        // A reply that AbsUtil.checkNull turns into a non-empty string counts as reachable.
        if (!"".equals(AbsUtil.checkNull(ConnectionDAO.getServerData(context, "-1", "-1", "-1")))) {
            editor.putInt("tryConnect", 0);
            editor.putInt("connectRound", 0);
            editor.commit();
            return;
        } else {
            if (MyPref.getInt("connectRound", 0) > arrAddr.length - 1) {
                editor.putInt("connectRound", 0);
                editor.commit();
                // every address has been tried; stop retrying
                return;
            }
            int tryConnect = MyPref.getInt("tryConnect", 0);
            tryConnect++;
            editor.putInt("tryConnect", tryConnect);
            editor.commit();
            // Above 1 means this is the second failure in a row since tryConnect was last reset.
            if (tryConnect > 1) {
                changeIpToConnect(context);
                editor.putInt("tryConnect", 0);
                editor.putInt("connectRound", MyPref.getInt("connectRound", 0) + 1);
                editor.commit();
                selectIpToConnect(context);
            } else {
                selectIpToConnect(context);
            }
        }
    }

    /**
     * Takes the base URL from the caller, so unlike PostTaskFont it does no probing and reads no
     * preferences.
     */
    public <T> T getTaskFont(String url, String nodeName, Class<T> clazz) {
        Gson gson = new Gson();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        String json = this.getData(url + nodeName);
        Object obj = gson.fromJson(json, (Type) clazz);
        return Primitives.wrap(clazz).cast(obj);
    }

    public <T> T getTaskFont(String url, String nodeName, Type type) {
        Gson gson = new Gson();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        String json = this.getData(url + nodeName);
        return gson.fromJson(json, type);
    }

    /**
     * Returns the body only for HTTP 200. Any other status, or an I/O error, leaves the result as
     * the empty string.
     */
    public String getData(String url) {
        String data = "";
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL uri = new URL(url);
            conn = (HttpURLConnection) uri.openConnection();
            int flg = conn.getResponseCode();
            if (flg == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                data = this.readStream(is);
                Log.v("CatalogClient", data);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs on every path, because the exceptions are caught above.
        if (conn != null) conn.disconnect();
        return data;
    }

    /**
     * Posts param as a urlencoded form, using the platform default charset for both the bytes and
     * the Content-Type header. Any failure is printed; the method then returns the empty string,
     * or whatever readStream managed to read.
     */
    public String postData(String url, ArrayList<BasicNameValuePair> param) {
        String enc = Charset.defaultCharset().displayName();
        String body = "";
        String line = "";
        try {
            body = setRequestBody(enc, param);
            URL urlObj = new URL(url);
            HttpURLConnection cone = (HttpURLConnection) urlObj.openConnection();
            cone.setDoOutput(true);
            cone.setConnectTimeout(TIMEOUT);
            cone.setReadTimeout(TIMEOUT);
            cone.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + enc);
            // Fixed-length mode needs the exact byte count up front. URLEncoder output is ASCII,
            // so the character count equals the byte count for an ASCII-compatible charset.
            cone.setFixedLengthStreamingMode(body.length());
            OutputStream restOutputStream = cone.getOutputStream();
            restOutputStream.write(body.getBytes(enc));
            restOutputStream.flush();
            restOutputStream.close();
            // getInputStream throws for 4xx and 5xx statuses, which lands in the catch, so only
            // successful replies are read.
            line = this.readStream(cone.getInputStream());
            cone.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return line;
    }

    /**
     * Joins each pair as name=value, with both sides URL-encoded and & between pairs. For example,
     * [(a, 1), (b, x y)] gives a=1&b=x+y. An empty list gives an empty body.
     */
    public String setRequestBody(String enc, ArrayList<BasicNameValuePair> param) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        NameValuePair paramRequest = null;
        int ii = 0;
        for (ii = 0; ii < param.size(); ii++) {
            paramRequest = param.get(ii);
            body.append(URLEncoder.encode(paramRequest.getName(), enc));
            body.append("=");
            body.append(URLEncoder.encode(paramRequest.getValue(), enc));
            if (ii != param.size() - 1) body.append("&");
        }
        return body.toString();
    }

    /**
     * Concatenates the lines with their line breaks dropped, decoding with the platform default
     * charset. A read error is printed, and the text read up to that point is returned.
     */
    public String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        String line = "";
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Swaps the current Constant address in curUrl for the next one, wrapping to 0 after the last.
     * With two addresses, Switcher 0 replaces entry 0 with entry 1 and becomes 1; the next call
     * swaps entry 1 back to entry 0. replaceAll treats the current address as a regular
     * expression.
     */
    public String switchUrl(String curUrl) {
        String current = Constant.WebAddress[Switcher];
        Switcher++;
        if (Switcher >= Constant.WebAddress.length) {
            Switcher = 0;
        }
        return curUrl.replaceAll(current, Constant.WebAddress[Switcher]);
    }
}
