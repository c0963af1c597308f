/*
 * Handles user data in two places: it sends a forgot-password request to the server, and it writes
 * or looks up user rows in the local user table. Each database method opens its own DBManager for
 * a single operation.
 */
package com.evronia.smilekidschoolbus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evronia.smilekidschoolbus.connection.DBManager;
import com.evronia.smilekidschoolbus.connection.Json;
import com.evronia.smilekidschoolbus.constants.Constant;
import com.evronia.smilekidschoolbus.constants.SQLConstant;
import com.evronia.smilekidschoolbus.domain.UserDomain;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class UserDAO {
	/**
	 * Posts the email, phone and language id as form pairs and returns the server's reply string
	 * unchanged.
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

	/**
	 * Copies the id, phone, password, names, email and create date from the UserDomain into column
	 * values and hands them to DBManager as one new user-table row.
	 */
	public static void addUserToDB(Context c,UserDomain ud) {
		DBManager dbm = new DBManager(c);
		
		ContentValues cv = new ContentValues();
		cv.put(SQLConstant.USER_ID, ud.getM_USER_ID());
		cv.put(SQLConstant.PHONE, ud.getPhone());
		cv.put(SQLConstant.PASSWORD, ud.getPassword());
		cv.put(SQLConstant.FIRST_NAME, ud.getFirst_NAME());
		cv.put(SQLConstant.LAST_NAME, ud.getLast_NAME());
		cv.put(SQLConstant.EMAIL, ud.getEmail());
		cv.put(SQLConstant.CREATE_DATE, ud.getCreate_DATE());
		
		dbm.addDataToDB(SQLConstant.TABLE_USER, cv);
	}
	
	public static void getUserFromDB(Context c,String userId) {
		DBManager dbm = new DBManager(c);

		// The id is escaped with sqlEscapeString and both sides are lowercased, so the match
		// ignores case; String.valueOf turns a null id into the text "null".
		String query = "SELECT  UserID,FirstName,LastName FROM " + SQLConstant.TABLE_USER
				+ " WHERE lower(" + SQLConstant.USER_ID + ") = lower("
				+ DatabaseUtils.sqlEscapeString(String.valueOf(userId)) + ") "
				+ " ORDER BY " + SQLConstant.USER_ID;

		// Writes the full query text to standard output.
		System.out.println(query);

		Cursor c1 = dbm.query(query);

		if (c1.moveToFirst()) {
			do {
				c1.getString(c1.getColumnIndex(SQLConstant.USER_ID));
				c1.getString(c1.getColumnIndex(SQLConstant.FIRST_NAME));
				c1.getString(c1.getColumnIndex(SQLConstant.LAST_NAME));
			} while (c1.moveToNext());

		}

		// The cursor is closed before the database that produced it.
		c1.close();
		dbm.close();
	}

}
