/*
 * Fetches the app's display text from the server, caches it in the local text-word table and reads
 * it back for one language. getTextWord posts an empty request and parses the reply as a map of
 * language id to a map of text-word id to text. addTextWord then flattens that map into one table
 * row per text. getTextWordDB rebuilds the per-language map from those rows, and
 * getMaxTextwordLoadTime reports the newest load time stored in the table. saveChangeLangID
 * separately posts a user's language choice.
 */
package com.evronia.smilekidschoolbus.dao;

import android.content.Context;
import android.database.Cursor;

import com.evronia.smilekidschoolbus.connection.DBManager;
import com.evronia.smilekidschoolbus.connection.Json;
import com.evronia.smilekidschoolbus.constants.Constant;
import com.evronia.smilekidschoolbus.constants.SQLConstant;
import com.evronia.smilekidschoolbus.domain.UserDomain;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class TextWordDAO {

	/**
	 * Sends the user's id and language id as form pairs and returns the server's raw reply string;
	 * +"" turns both values into text, so a null becomes "null".
	 */
	public static String saveChangeLangID(Context context,UserDomain userDomain){
		Json j = new Json();
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("M_USER_ID", userDomain.getM_USER_ID()+""));
		nameValuePairs.add(new BasicNameValuePair("langId", userDomain.getLang_ID()+""));
		return j.PostTaskFont(context, Constant.AJAX_MOBILE_CONTROLLER_CHANGE_LANG, nameValuePairs);
	}
	
	public static Map getTextWord(Context context) {
		Json j = new Json();
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		// The TypeToken tells the Json helper to parse the reply as a raw Map, whose values are
		// themselves maps walked in addTextWord.
		Type t = new TypeToken<Map>() {}.getType();
		Map resultLogin = j.PostTaskFont(context, Constant.AJAX_MOBILE_CONTROLLER_GET_TEXT_WORD, nameValuePairs, t);
		// The reply is written to the local table before it is returned, so the caller gets the
		// same map that was just cached.
		addTextWord(context, resultLogin );
		return resultLogin;
	}

	// Stores the langID -> (TextWordID -> text) map as rows of TEXTWORD
	private static void addTextWord(Context context, Map resultLogin){
		// Any exception, such as a null reply or an inner value that is not a Map, is printed and
		// swallowed, so languages inserted before the failure stay in the table and later ones are
		// skipped.
		try{
			// Keys are copied into a list so the index loop below can pair position j with its key
			// and value.
			List arrKey = new ArrayList<String>();
			for(Object obj : resultLogin.keySet()){
				arrKey.add(obj);
			}
			for(int j = 0 ;j <resultLogin.size() ;j++){
				
				Map subResult = (Map) resultLogin.get(arrKey.get(j));
				
				List arrKey2 = new ArrayList<String>();
				for(Object obj : subResult.keySet()){
					arrKey2.add(obj);
				}
				
				List<Map<String,String>> list = new ArrayList<Map<String,String>>();
				// Example: a reply of {"1":{"10":"Home","11":"Back"}} yields two rows, both with
				// langID "1", holding TextWordID "10" with "Home" and "11" with "Back".
				for(int i = 0 ;i <subResult.size() ;i++){
					Map<String,String> map = new HashMap<String, String>();
					map.put(SQLConstant.TEXT_WORD_TEXTWORD_ID,arrKey2.get(i)+"");
					map.put(SQLConstant.TEXT_WORD_LANG_ID,arrKey.get(j)+"");
					map.put(SQLConstant.TEXT_WORD_LANG_TEXT,subResult.get(arrKey2.get(i))+"");
					list.add(map);
				
				}
				// A language with an empty inner map inserts nothing; each non-empty language
				// opens its own DBManager and inserts its rows in one call.
				if(list.size() > 0){
					DBManager dbm = new DBManager(context);
					dbm.insertDataDB(SQLConstant.TABLE_TEXT_WORD, list);		
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a map of TextWordID to langText for the given language; if no rows match, it returns
	 * an empty map.
	 */
	public static Map getTextWordDB(Context context,String langID) {
		
		Map resultMap = new HashMap<String, String>();  
		DBManager dbm = new DBManager(context);

		String query ="SELECT  TextWordID,langText FROM "+SQLConstant.TABLE_TEXT_WORD+" "+" WHERE langID"+" = "+langID;
		
		Cursor c = dbm.query(query);
		
		if(c.moveToFirst()){
			do{
				// If two rows share a TextWordID, the later row read overwrites the earlier one in
				// the map.
				resultMap .put(c.getString(c
						.getColumnIndex(SQLConstant.TEXT_WORD_TEXTWORD_ID)),c.getString(c
								.getColumnIndex(SQLConstant.TEXT_WORD_LANG_TEXT)));			
			}while (c.moveToNext());
			
		}
		c.close();dbm.close();
		return resultMap;
	}
	
	/**
	 * Returns the largest loadTime in the table as a string, or "" when the table is empty.
	 */
	public static String getMaxTextwordLoadTime(Context context) {
		
		String maxDate = "";  
		DBManager dbm = new DBManager(context);

		String query ="SELECT MAX(loadTime) as maxT FROM "+SQLConstant.TABLE_TEXT_WORD;
		
		Cursor c = dbm.query(query);
		
		// MAX returns a single row, so this loop body runs once.
		if(c.moveToFirst()){
			do{
				maxDate = c.getString(c
						.getColumnIndex("maxT"));			
			}while (c.moveToNext());
			
		}
		
		
		// On an empty table MAX yields SQL NULL, which getString returns as null; both null and
		// the literal text "null" are turned into "".
		if("null".equals(maxDate) || maxDate == null){
			maxDate = "";
		}
		
		c.close();dbm.close();
		return maxDate;
	}
}
