/*
 * Sends form-encoded POST requests to the school bus server and turns each reply into a list of
 * values. PostTaskFont first runs selectIpToConnect, which may move the stored address index. It
 * then builds the base URL from getIpToConnect and the port and path preferences, posts through
 * postData, and sorts the text that readStream returns. Address choice lives in the
 * "MY_PREFERENCE" preferences under nowIndexIp, tryConnect and connectRound, which the three
 * static address methods share. The static Switcher index is shared by every instance and drives
 * postData's single retry.
 */
package com.evronia.smilekidschoolbus.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.util.Log;

import com.evronia.smilekidschoolbus.constants.Constant;
import com.evronia.smilekidschoolbus.dao.ConnectionDAO;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShadowJson {
	private static final String TAG = "ShadowJson";
	
	/**
	 * Position in Constant.WebAddress of the address that switchUrl replaces. It is static, so
	 * every instance moves the same index, and it wraps from the last entry back to 0.
	 */
	public static Integer Switcher = 0;
	
	private String mResult;
	public final Integer TIMEOUT = 60000;

	/**
	 * The returned list holds either one String for a plain reply or HashMap entries from
	 * jsonExtract, so callers must check the element type.
	 */
	public List PostTaskFont(Context context, String mRequestType,
			ArrayList<BasicNameValuePair> mValueObject,String project) {
		// Get Preference
		SharedPreferences mPreference = context.getSharedPreferences(
				"MY_PREFERENCE", Context.MODE_PRIVATE);
		// Get Connect Index
		selectIpToConnect(context);
		// Set Strict Mode
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// Lets the network call below run on the calling thread without a StrictMode violation;
		// the policy stays set on this thread after the method returns.
		StrictMode.setThreadPolicy(policy);
		// Declare Variable
		List mListResultParam = new ArrayList<HashMap<String, String>>();
		// Must come after selectIpToConnect, which may have moved nowIndexIp to another address.
		String mIpToConnect = getIpToConnect(context);

		String InternetHttp = "";

		InternetHttp = mIpToConnect+ (!"".equals(mPreference.getString("urlWebPort", "")) ? ":" + mPreference.getString("urlWebPort", "") : Constant.Port) + (!"".equals(mPreference.getString("urlWebName", "")) ? "/" + mPreference.getString("urlWebName", "") + "/" : Constant.projectWeb);
		
		// The intranet project ignores the chosen address and the preferences, giving
		// WebAddressIntra + ":80" + "/ABSApplication/".
		if(Constant.projectIntra.equals(project)) {
			InternetHttp = Constant.WebAddressIntra + (Constant.PortIntra + project);
		}
		
		// Start send data to server
		String mResultString = "";

		// mRequestType is a relative path such as "mobile/loginAjax", appended to a base that
		// already ends in "/"; postData returns "-1" when both its attempt and its retry fail.
		mResultString = postData(InternetHttp + mRequestType, mValueObject);
		
		Log.d(TAG, "PostTaskFont reultString = "+mResultString);

		// Check result: plain values are returned as is,
		// anything else is converted from JSON
		if (isNumeric(mResultString.replace("\n",""))) {
			// readStream ends every line with "\n", so the newline is stripped first: "42\n" is
			// stored as "42", and postData's failure value "-1" also lands here.
			mListResultParam.add(mResultString.replace("\n",""));
		} else if ("1\n".equals(mResultString) || "1".equals(mResultString)) {
			mListResultParam.add("1");
		} else if ("0\n".equals(mResultString) || "0".equals(mResultString)) {
			mListResultParam.add("0");
		} else if ("false\n".equals(mResultString) || "false".equals(mResultString)) {
			mListResultParam.add("false");
		} else if ("true\n".equals(mResultString) || "true".equals(mResultString)) {
			mListResultParam.add("true");
		} else if ("-1".equals(mResultString)) {
			mListResultParam.add("-1");
		} else {
			try {
				// An empty reply makes the JSONTokener throw, which leaves the list empty; JSON
				// that is neither an object nor an array also yields an empty list.
				mListResultParam = jsonExtract(mResultString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	

		return mListResultParam;
	}

	public static String getIpToConnect(Context context){
		SharedPreferences mPreference = context.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE );
		String[] temp;
		// The saved address list is used only when the address, port and name preferences are all
		// non-empty; otherwise Constant.WebAddress applies.
		if(!("".equals(mPreference.getString("urlWebAddress", "")) || "".equals(mPreference.getString("urlWebPort", "")) || "".equals(mPreference.getString("urlWebName", "")))) {
			temp = mPreference.getString("urlWebAddress", "").split(",");
			for(int i =0;i<temp.length;i++) {
				temp[i] = Constant.webHttp+temp[i];
			}
		}else{
			temp = Constant.WebAddress;
		}
		
		// An index kept from a longer address list starts again at the first address.
		return temp[(mPreference.getInt("nowIndexIp", 0) > temp.length-1)?0:mPreference.getInt("nowIndexIp", 0)];
	}
	
	public static String changeIpToConnect(Context context){
		SharedPreferences mPreference = context.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE );
		String[] temp;
		if(!("".equals(mPreference.getString("urlWebAddress", "")) || "".equals(mPreference.getString("urlWebPort", "")) || "".equals(mPreference.getString("urlWebName", "")))) {
			temp = mPreference.getString("urlWebAddress", "").split(",");
			for(int i =0;i<temp.length;i++) {
				temp[i] = Constant.webHttp+temp[i];
			}
		}else{
			temp = Constant.WebAddress;
		}
		// Moves to the next address and wraps past the last one; with two addresses, index 1
		// becomes 2 and then 0.
		int mIndex = mPreference.getInt("nowIndexIp", 0) + 1;
		
		mIndex = (mIndex > temp.length-1)?0:mIndex;
		
		SharedPreferences.Editor editor = mPreference.edit();
		editor.putInt("nowIndexIp", mIndex);
		// commit writes synchronously, so the read of nowIndexIp below sees the new index.
		editor.commit();
		
		return temp[mPreference.getInt("nowIndexIp", 0)];
	}
	
	/**
	 * While the server-data lookup comes back empty, each call recurses. The first pass raises
	 * tryConnect to 1; the second raises it to 2, moves nowIndexIp on, resets tryConnect and
	 * raises connectRound. Recursion stops when the lookup returns data or connectRound passes the
	 * last address index. With one address: try 1, then try 2 and a switch (round 1), then round 1
	 * > 0 resets the round and returns, leaving nowIndexIp advanced once for each address.
	 */
	public static void selectIpToConnect(Context context) {
		SharedPreferences mPreference = context.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE );
		
		String[] temp;
		if(!("".equals(mPreference.getString("urlWebAddress", "")) || "".equals(mPreference.getString("urlWebPort", "")) ||  "".equals(mPreference.getString("urlWebName", "")))) {
			temp = mPreference.getString("urlWebAddress", "").split(",");
			for(int i =0;i<temp.length;i++) {
				temp[i] = Constant.webHttp+temp[i];
			}
		}else{
			temp = Constant.WebAddress;
		}
		
		// Have Data in DB = connect success.
		mPreference.getString("USERNAME", "");
		SharedPreferences.Editor editor =  mPreference.edit();
		if("".equals(AbsUtil.checkNull(ConnectionDAO.getServerData(context, "-1","-1","-1")))){
			 // set try connect next round. time*round
			 // Every address has had its two tries: give up until the next request.
			 if(mPreference.getInt("connectRound", 0) > temp.length-1){
				 editor.putInt("connectRound", 0);
				 editor.commit();
				 return;
			 }
			// Connect fail
			 int timeToTry = mPreference.getInt("tryConnect", 0)+1;
			 editor.putInt("tryConnect", timeToTry);
			 editor.commit();
			 // Try for 2 times
			 if(timeToTry > 1){
				// Set try connect to 0
				 timeToTry = 0;
				 // changeIpToConnect commits nowIndexIp through its own editor, before this editor
				 // commits tryConnect and connectRound.
				 changeIpToConnect(context);
				 editor.putInt("tryConnect", timeToTry);
				 editor.putInt("connectRound", (mPreference.getInt("connectRound", 0))+1);
				 editor.commit();
				 // The recursive call re-reads the counters just committed, which is why each
				 // change is committed before recursing.
				 selectIpToConnect(context);
			 } else {
				 selectIpToConnect(context);
			 }
		 } else {
			 // A successful lookup clears both counters, so the next failure starts a fresh cycle.
			 editor.putInt("tryConnect", 0);
			 editor.putInt("connectRound", 0);
			 editor.commit();
		 }
	}

	public boolean isNumeric(String str)
	{
	  // Accepts an optional sign, optional digits and a dot, then at least one digit: "-1", "3.14"
	  // and ".5" match, while "5.", "1e3" and "" do not.
	  return str != null && str.matches("[-+]?\\d*\\.?\\d+");
	}
	
	/**
	 * Extract the input String to get the value. if it is JSONArray, save to List
	 * 
	 * @param aString
	 * @return List<HashMap <String, String>>
	 * @throws JSONException
	 */
	public List jsonExtract(String aString) throws JSONException {
		// String to save each key
		String key = "";
		// Map to save key and value of each JSON object
		Map<String, String> mKeyValuePair = new HashMap<String, String>();
		List mListContextData = new ArrayList<HashMap<String, String>>();

		// nextValue only detects the top-level type; the text is parsed again below as that type.
		Object json = new JSONTokener(aString).nextValue();
		if (json instanceof JSONObject) {
			try {
				JSONObject jObject = new JSONObject(aString);
				// Get KeySet
				@SuppressWarnings("unchecked")
				Iterator<String> mIt = jObject.keys();
				String mValue;
				while (mIt.hasNext()) {
					key = mIt.next();
					// getString turns non-string values into text, so 5 and true become "5" and
					// "true".
					mValue = jObject.getString(key);
					mKeyValuePair.put(key, mValue);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The map is added even if a key failed, so a partial map can be returned.
			mListContextData.add(mKeyValuePair);
		} else if (json instanceof JSONArray) {
			try {
				JSONArray jArray = new JSONArray(aString);
				String mValue;
				for (int i = 0; i < jArray.length(); i++) {
					// getJSONObject throws for an element that is not an object; the catch below
					// then ends the loop, keeping the maps already added.
					JSONObject outerObject = jArray.getJSONObject(i);
					// Get KeySet
					@SuppressWarnings("unchecked")
					Iterator<String> mIt = outerObject.keys();
					mKeyValuePair = new HashMap<String, String>();
					// Construct Object
					while (mIt.hasNext()) {
						key = mIt.next();
						mValue = outerObject.getString(key);
						mKeyValuePair.put(key, mValue);
					}
					mListContextData.add(mKeyValuePair);
				}
			} catch (Exception je) {
				je.printStackTrace();
			}
		}

		return mListContextData;
	}

	// Function Post Data to Server
	public String postData(String targetUrl, ArrayList<BasicNameValuePair> valueObject) {
		String result = "";
		try{
			// The platform default charset names both the body encoding and the Content-Type
			// charset, so the two agree.
			String encodeType = Charset.defaultCharset().displayName();
			String requestBody = setRequestBody(encodeType, valueObject);
		    URL url = new URL(targetUrl);
		    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		    urlConnection.setDoOutput(true);
		    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encodeType);
		    urlConnection.setFixedLengthStreamingMode(requestBody.length());
		    
		    OutputStream os = urlConnection.getOutputStream();
		    os.write(requestBody.getBytes(encodeType));
		    os.flush();
		    os.close();
		    
		    // getInputStream throws on error statuses and connection failures, which sends control
		    // to the single retry.
		    result = readStream(urlConnection.getInputStream());
		    urlConnection.disconnect();
		} catch(Exception e) {
			try{
				String encodeType = Charset.defaultCharset().displayName();
				String requestBody = setRequestBody(encodeType, valueObject);
			    // The retry posts the same body to the URL as rewritten by switchUrl; a second
			    // failure yields "-1" for PostTaskFont.
			    URL url = new URL(switchUrl(targetUrl));
			    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			    urlConnection.setDoOutput(true);
			    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encodeType);
			    urlConnection.setFixedLengthStreamingMode(requestBody.length());
			    
			    OutputStream os = urlConnection.getOutputStream();
			    os.write(requestBody.getBytes(encodeType));
			    os.flush();
			    os.close();
			    
			    result = readStream(urlConnection.getInputStream());
			    urlConnection.disconnect();
			} catch(Exception e2) {
				e2.printStackTrace();
				result = "-1";
			}
		}
		
	    return result;
	}
	
	// Function Set Request Body
	public String setRequestBody(String encodeType, ArrayList<BasicNameValuePair> values)
			throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			NameValuePair values_i = values.get(i);
			// Names and values are encoded separately and joined with "=" and "&". For example,
			// ("user","a b") and ("pw","x&y") give "user=a+b&pw=x%26y", and an empty list gives
			// "".
			builder.append(URLEncoder.encode(values_i.getName(), encodeType));
			builder.append("=");
			builder.append(URLEncoder.encode(values_i.getValue(), encodeType));
			if (i != values.size() - 1) {
				builder.append("&");
			}
		}
		return builder.toString();
	}

	// Function Read Stream
	public String readStream(InputStream in) {
		StringBuilder response = new StringBuilder();
		BufferedReader buffer = null;
		try {
			buffer = new BufferedReader(new InputStreamReader(in));
			String tempInput = "";
			// readLine drops line terminators, so each line is rejoined with "\n": a one-line body
			// "OK" returns "OK\n"; on a read error, the text read so far is returned.
			while ((tempInput = buffer.readLine()) != null) {
				response.append(tempInput + "\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (Exception a) {
				a.printStackTrace();
			}
		}
		return response.toString();
	}
	
	public String switchUrl(String targetUrl) {
		// Switcher is advanced inside the second argument, so the current address is replaced by
		// the next one; with a single address both are the same and the URL is unchanged.
		targetUrl = targetUrl.replaceAll(Constant.WebAddress[Switcher], Constant.WebAddress[Switcher = (Switcher>=Constant.WebAddress.length-1)?0:Switcher+1]);
	    return targetUrl;
	}
}
