/*
 * Calls the student and way-point endpoints. Each method packs its arguments into name/value pairs
 * and returns whatever Json.PostTaskFont gives for its Constant endpoint. List reads pass a
 * TypeToken so the reply is parsed into the named domain type, while saves and the delete use the
 * String overload. No state is kept between calls.
 */
package com.evronia.smilekidschoolbus.dao;

import android.content.Context;

import com.evronia.smilekidschoolbus.connection.Json;
import com.evronia.smilekidschoolbus.constants.Constant;
import com.evronia.smilekidschoolbus.domain.StudentDomain;
import com.evronia.smilekidschoolbus.domain.StudentSearchDomain;
import com.evronia.smilekidschoolbus.domain.WayPointDestinationDomain;
import com.evronia.smilekidschoolbus.domain.WayPointDomain;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class StudentDAO {

	public static List<StudentDomain> getStudent(Context contextapp,int userId){
		List<StudentDomain> resultData = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// The int id is turned into text with String.valueOf, so 42 becomes "42". The key is
		// m_USER_ID, with a lower-case m.
		params.add(new BasicNameValuePair("m_USER_ID", String.valueOf(userId)));

		// The TypeToken subclass keeps List<StudentDomain> at run time, so the parser can build
		// StudentDomain elements.
		final Type typeList = new TypeToken<List<StudentDomain>>() {
		}.getType();
		Json json = new Json();
		resultData = json.PostTaskFont(contextapp, Constant.AJAX_CONTROLLER_GET_STUDENT, params , typeList);

		return resultData ;
	}

	/**
	 * Sends workerNo, firstName, lastName and M_USER_ID unchanged and returns the matches parsed
	 * as StudentSearchDomain.
	 */
	public static List<StudentSearchDomain> checkStudent(Context contextapp
			, String p_WorkerNo, String p_FirstName, String p_LastName, String p_MUserID ){
		List<StudentSearchDomain> resultData = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("workerNo", p_WorkerNo));
		params.add(new BasicNameValuePair("firstName", p_FirstName));
		params.add(new BasicNameValuePair("lastName", p_LastName));
		params.add(new BasicNameValuePair("M_USER_ID", p_MUserID));

		final Type typeList = new TypeToken<List<StudentSearchDomain>>() {
		}.getType();
		Json json = new Json();
		resultData = json.PostTaskFont(contextapp, Constant.AJAX_CONTROLLER_CHECK_STUDENT, params , typeList);

		return resultData ;
	}

	public static List<WayPointDomain> getWayPoint(Context contextapp,String p_UserTeamID){
		List<WayPointDomain> resultData = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("userTeamId", p_UserTeamID));

		final Type typeList = new TypeToken<List<WayPointDomain>>() {
		}.getType();
		Json json = new Json();
		resultData = json.PostTaskFont(contextapp, Constant.AJAX_CONTROLLER_GET_WAY_POINT, params , typeList);

		return resultData ;
	}

	public static List<WayPointDestinationDomain> getWayPointDestination(Context contextapp, String workerID){
		List<WayPointDestinationDomain> resultData = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// Destinations are requested for one worker, whose id is sent under workerId.
		params.add(new BasicNameValuePair("workerId", workerID));

		final Type typeList = new TypeToken<List<WayPointDestinationDomain>>() {
		}.getType();
		Json json = new Json();
		resultData = json.PostTaskFont(contextapp, Constant.AJAX_CONTROLLER_GET_WAY_POINT_DESTINATION, params , typeList);

		return resultData ;
	}

	public static String saveWayPoint(Context contextapp, String workerID, String waypointID, String m_USER_ID, String latitude1
									, String longitude1, String latitude2, String longitude2){
		String resultData = "";
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("workerId", workerID));
		params.add(new BasicNameValuePair("waypointID", waypointID));
		// Packs both points into one field as lat1,lng1#lat2,lng2, so 13.7,100.5 and 13.8,100.6
		// give "13.7,100.5#13.8,100.6". A null argument is concatenated as the text "null".
		params.add(new BasicNameValuePair("latlng", latitude1+","+longitude1 +"#"+latitude2+","+longitude2));
		params.add(new BasicNameValuePair("M_USER_ID", m_USER_ID));

		Json json = new Json();
		resultData = json.PostTaskFont(contextapp, Constant.AJAX_CONTROLLER_SAVE_WAY_POINT, params);

		return resultData ;
	}

	public static String saveStudent(Context contextapp,String p_JSONArray,String p_MUser,String p_FirstName){
		String resultData = "";
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// p_JSONArray goes out as one already-serialized text value under json; this method
		// neither builds nor parses it.
		params.add(new BasicNameValuePair("json", p_JSONArray));
		params.add(new BasicNameValuePair("APP_ID", "48"));
		params.add(new BasicNameValuePair("M_USER_ID", p_MUser));
		params.add(new BasicNameValuePair("FIRST_NAME", p_FirstName));

		Json json = new Json();
		resultData = json.PostTaskFont(contextapp, Constant.AJAX_CONTROLLER_SAVE_STUDENT, params);

		return resultData ;
	}

	public static String deleteStudent(Context contextapp, String p_MUser, String p_WorkerId){
		String resultData = "";
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// Only the user id and worker id are sent, without APP_ID.
		params.add(new BasicNameValuePair("M_USER_ID", p_MUser));
		params.add(new BasicNameValuePair("workerId", p_WorkerId));

		Json json = new Json();
		resultData = json.PostTaskFont(contextapp, Constant.AJAX_CONTROLLER_DELETE_STUDENT, params);

		return resultData ;
	}
}
