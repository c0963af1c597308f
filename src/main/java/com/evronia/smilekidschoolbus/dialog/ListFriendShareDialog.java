/*
 * Lists the user's friends and sends one request containing a trip-share record for every ticked
 * friend, built from the chosen student entry. The friend rows and the ticked entries are held in
 * static fields, so the static methods forShare, unShare and isShared can work by row position.
 * newInstance also stores the student list and the chosen index statically. onCreateView clears
 * old ticks, loads friends from FriendDAO and wires the buttons; Share then sends the ticked
 * entries to StudentDAO.saveStudent as a JSON array. Because this state is static, it holds data
 * for only one dialog at a time.
 */
package com.evronia.smilekidschoolbus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.adapter.ListFriendShareAdapter;
import com.evronia.smilekidschoolbus.controller.MapViewActivity;
import com.evronia.smilekidschoolbus.dao.FriendDAO;
import com.evronia.smilekidschoolbus.dao.StudentDAO;
import com.evronia.smilekidschoolbus.domain.StudentDomain;
import com.evronia.smilekidschoolbus.domain.UserDomain;
import com.evronia.smilekidschoolbus.util.AbsUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFriendShareDialog extends DialogFragment {
	private Activity activity;
	private TextView headDialog;
	private Dialog dialogListFriendShare;
	private ListFriendShareDialog dialogFrag;
	private String mHead;
	private ImageView cancelImage;
	private List friendList = new ArrayList();
	/**
	 * Friend rows as maps; kept static so forShare can find a friend by row position.
	 */
	private static List getFromResultFriend = new ArrayList();
	private ListView listView;
	private ListFriendShareAdapter adapterFriend;
	private Button shareButton;
	private RelativeLayout noFriendLayout;
	private Map<String, String> result = new HashMap<String, String>();
	
	/**
	 * Index into mStudentList of the student whose trip is being shared; newInstance sets it and
	 * forShare reads it.
	 */
	private static int mPositionStudent;
	static List<StudentDomain> mStudentList = new ArrayList<StudentDomain>();
	
	private UserDomain ud;
	/**
	 * Departure time chosen by forShare, in the "dd/MM/yyyy HH:mm" form that it parses.
	 */
	private static String StartDATE;
	
	private Map<String, String> textWord = new HashMap<String,String>();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialogListFriendShare = super.onCreateDialog(savedInstanceState);
		dialogListFriendShare.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		GradientDrawable border = new GradientDrawable();
		// An empty GradientDrawable replaces the window's default background.
		dialogListFriendShare.getWindow().setBackgroundDrawable(border);

		dialogListFriendShare.setCanceledOnTouchOutside(true);
		dialogListFriendShare.setCancelable(true);
		return dialogListFriendShare;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_friendlist_share, container);

		headDialog = (TextView) view.findViewById(R.id.titleShareFriendDialogTxt);
		cancelImage = (ImageView) view.findViewById(R.id.cancelShareFriendDialogImg);
		shareButton = (Button) view.findViewById(R.id.shareBtn);
		listView = (ListView) view.findViewById(R.id.ListViewFriendShare);
		noFriendLayout = (RelativeLayout) view.findViewById(R.id.noFriendLayout);
		
		headDialog.setText(""+mHead);
		shareButton.setText(textWord.get("17"));

		// Ticks left from a dialog opened earlier are dropped here, before the list and its
		// adapter are built.
		shares.clear();
		setDataFriendList();
		setOnClick();
		
		// Uses dialogListFriendShare, which is already set because DialogFragment creates the
		// dialog before it calls onCreateView.
		hideKeyboard();
		return view;
	}

	// Get data from server
	private void setDataFriendList() {
		// Entry "2" of the result holds the friend rows as a list, even though the map is declared
		// with String values. ud must be set by newInstance before this runs.
		result = FriendDAO.getFriendAll(activity, ud.getM_USER_ID());
		
		friendList.add(result.get("2"));
		getFromResultFriend = (List) friendList.get(0);
		// With no friends, the empty-state layout is shown and the list gets no adapter.
		if(getFromResultFriend.size()==0){
			noFriendLayout.setVisibility(View.VISIBLE);
		}else{
			adapterFriend = new ListFriendShareAdapter(activity, getFromResultFriend,listView,textWord);
		    listView.setAdapter(adapterFriend);
		}
		
	}
	
	/**
	 * Body of the last share request, kept static.
	 */
	static String jsonStr = "";
	/**
	 * One JSON entry per friend ticked in the open dialog, by row; the Share button sends all of
	 * them in a single request.
	 */
	static Map<Integer, JSONObject> shares = new LinkedHashMap<Integer, JSONObject>();
	
	private static String resultShare;
	private void setOnClick() {
		cancelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogListFriendShare.dismiss();
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, only message 119 is shown; the ticks remain and the dialog stays
				// open.
				if (!AbsUtil.isInternetAvailable(activity)) {
					AbsUtil.showShortToast(activity, textWord.get("119"));				
				}else{
					// The array follows the map's insertion order, so friends appear in the order
					// they were first ticked, and unticking then ticking again moves a friend to
					// the end. With nothing ticked, the body is "[]".
					jsonStr = new JSONArray(shares.values()).toString();
					resultShare = StudentDAO.saveStudent(activity, jsonStr,String.valueOf(ud.getM_USER_ID()),ud.getFirst_NAME());
					
					// "", "-1" and "0" count as failure; any other result counts as success, opens
					// MapViewActivity with the user and texts and finishes the calling activity.
					if ( resultShare.equals("") || resultShare.equals("-1") || resultShare.equals("0")) {
						AbsUtil.showShortToast(activity, textWord.get("87"));
						dialogListFriendShare.dismiss();
					}else{
						AbsUtil.showShortToast(activity, textWord.get("86"));
						dialogListFriendShare.dismiss();
						Intent intent = new Intent(activity.getApplicationContext(), MapViewActivity.class);
						intent.putExtra("userDomain", ud);
						intent.putExtra("textWord", (Serializable) textWord);
						startActivity(intent);
						activity.finish();
					}
					
				}
			}
		});
		
	}
	
	/**
	 * Given a friend's row position, builds that friend's share entry and stores it in shares,
	 * replacing any earlier entry for the same row.
	 */
	public static void forShare(int position){		
		
		// Uses the max start time unless it is an empty string, in which case it takes the min
		// start time.
		if (mStudentList.get(mPositionStudent).getMax_startdatetime().equals("")) {
			StartDATE = mStudentList.get(mPositionStudent).getMin_startdatetime();
		}else {
			StartDATE = mStudentList.get(mPositionStudent).getMax_startdatetime();
		}
		// convert departureTimeTxt from "dd/MM/yyyy HH:mm" to "yyyy-MM-dd HH:mm"
		String departureTimeTxt = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		// Reorders day/month/year to year-month-day and keeps the hours and minutes. If parsing
		// fails, the stack trace is printed and START_DATE is sent as an empty string.
		try {
			Date myDate = sdf.parse(StartDATE);
			departureTimeTxt = dateFormat.format(myDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The position must match the adapter's row, because it indexes the list loaded by the
		// dialog opened last.
		Map<String, String> friendShare = (Map<String, String>) getFromResultFriend.get(position);
		String M_USER_ID_FRIEND = friendShare.get("M_USER_ID_FRIEND");
		
		//ti cho gio cho alarmListArray
		Map time = new HashMap();
		// Every entry carries exactly one alarm, with these fixed before-time and before-distance
		// values.
		time.put("BEFORE_TIME", "00:15:00");
		time.put("BEFORE_KM", "5");
		List alarmListArray = new ArrayList();
		alarmListArray.add(time);		

		// put to json
		JSONObject job = new JSONObject();
		// A JSONException is only printed, and job keeps whatever keys were added before it.
		try {
			job.put("M_VEHICLE_ID", mStudentList.get(mPositionStudent).getWorkerID());
			job.put("START_DATE", departureTimeTxt);
			job.put("SOURCE_WAYPOINT_ID", mStudentList.get(mPositionStudent).getSource_waypoint_id());
			job.put("DESTINATION_WAYPOINT_ID", mStudentList.get(mPositionStudent).getDestination_waypoint_id());
			job.put("ADD_TYPE", "4");
			job.put("ADD_OWNER_USER_ID", M_USER_ID_FRIEND);
			job.put("list_alarm", new JSONArray(alarmListArray));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		shares.put(position, job);
		System.out.println("");
	}

	/** Takes the friend at position, unticked again, out of the share. */
	public static void unShare(int position){
		shares.remove(position);
	}

	/** Whether the friend at position is ticked for the share. */
	public static boolean isShared(int position){
		return shares.containsKey(position);
	}
	
		
	

	/**
	 * Sets static fields that every instance shares, plus instance fields on the receiver. show()
	 * calls it on its new fragment and ignores the returned one.
	 */
	public ListFriendShareDialog newInstance(Activity activity, String mHead, List mStudentList,int mPositionStudentTemp,UserDomain user_domain,Map textWord) {
		this.activity = activity;
		this.mHead = mHead;
		ListFriendShareDialog.mStudentList = mStudentList;
		ListFriendShareDialog.mPositionStudent =  mPositionStudentTemp;
		this.ud = user_domain;
		this.textWord = textWord;
		return new ListFriendShareDialog();
	}

	/**
	 * Needs activity, mHead, ud and textWord already set on this instance. It keeps the new
	 * fragment in dialogFrag and returns it.
	 */
	public ListFriendShareDialog show() {
		dialogFrag = new ListFriendShareDialog();
		dialogFrag.newInstance(activity, mHead,mStudentList,mPositionStudent,ud,textWord);
		dialogFrag.show(activity.getFragmentManager(), "ListFriendShareDialog");

		return dialogFrag;
	}

	public void disDialog(ListFriendShareDialog fragment) {
		fragment.dismiss();
	}
	
	
	/**
	 * Touches on the dialog's content view hide the soft keyboard. Returning false lets the touch
	 * continue to the normal handling.
	 */
	private void hideKeyboard() {
	    // Set up touch listener for non-text box views to hide keyboard.
		
			dialogListFriendShare.findViewById(android.R.id.content).setOnTouchListener(
	        new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	InputMethodManager inputMethodManager =  (InputMethodManager)dialogListFriendShare.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
	                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	                return false;
	            }

	        });   
	}	
}
