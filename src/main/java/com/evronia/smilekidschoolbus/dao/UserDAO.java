package com.evronia.smilekidschoolbus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evronia.smilekidschoolbus.connection.DBManager;
import com.evronia.smilekidschoolbus.connection.Json;
import com.evronia.smilekidschoolbus.constants.Constant;
import com.evronia.smilekidschoolbus.domain.UserDomain;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class UserDAO {
	/**
	 * Posts email, phone and language ID for a forgotten-password request and returns the server's
	 * reply.
	 */
	public static String sendMailForgotPass(Context context, String email, String tel, String langId) {
		Json j = new Json();
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("tel", tel));
		nameValuePairs.add(new BasicNameValuePair("langId", langId));
		return j.PostTaskFont(context, Constant.AJAX_MOBILE_CONTROLLER_SEND_MAIL_FORGET_PASS,
				nameValuePairs);
	}

	public static void addUserToDB(Context c,UserDomain ud) {
		DBManager dbm = new DBManager(c);
		
		ContentValues cv = new ContentValues();
		cv.put("UserID", ud.getM_USER_ID());
		cv.put("Phone", ud.getPhone());
		cv.put("Password", ud.getPassword());
		cv.put("FirstName", ud.getFirst_NAME());
		cv.put("LastName", ud.getLast_NAME());
		cv.put("Email", ud.getEmail());
		cv.put("CreateDate", ud.getCreate_DATE());
		
		dbm.addDataToDB("USER_INFO", cv);
	}
	
	/**
	 * Matches UserID case-insensitively; nothing is returned to the caller.
	 */
	public static void getUserFromDB(Context c,String userId) {
		DBManager dbm = new DBManager(c);

		// sqlEscapeString quotes the ID, so it is embedded as one SQL string literal.
		String query = "SELECT  UserID,FirstName,LastName FROM " + "USER_INFO"
				+ " WHERE lower(" + "UserID" + ") = lower("
				+ DatabaseUtils.sqlEscapeString(String.valueOf(userId)) + ") "
				+ " ORDER BY " + "UserID";

		System.out.println(query);

		Cursor c1 = dbm.query(query);

		if (c1.moveToFirst()) {
			do {
				c1.getString(c1.getColumnIndex("UserID"));
				c1.getString(c1.getColumnIndex("FirstName"));
				c1.getString(c1.getColumnIndex("LastName"));
			} while (c1.moveToNext());

		}

		c1.close();
		dbm.close();
	}

}
