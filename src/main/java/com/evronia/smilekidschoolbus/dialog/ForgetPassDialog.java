/*
 * Shows a two-button dialog with email and phone fields, sends a password-reset request through
 * UserDAO and reports the result in a toast. show() creates a new fragment and calls newInstance
 * on it to pass in the activity, heading and text map, then displays it. onCreateDialog styles the
 * window, and onCreateView builds the form and wires both buttons. All visible text comes from
 * textWord by string key, so the map must be filled before the dialog is shown.
 */
package com.evronia.smilekidschoolbus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.dao.UserDAO;
import com.evronia.smilekidschoolbus.util.AbsUtil;

import java.util.HashMap;
import java.util.Map;

public class ForgetPassDialog extends DialogFragment {
	private Activity activity;
	private Dialog dialog;
	private String mHead;
	public Button mOkBt;
	private Button mCancelBt;
	
	//create object view in Dialog
	private EditText emailEdt;
	private EditText telEdt;
	
	//create element to interact with EditText
	private String email;
	private String tel;
	
	/**
	 * Keyed by numeric strings; a key that is missing yields null, and that null is passed on to
	 * the widgets and toasts.
	 */
	private Map<String, String> textWord = new HashMap<String,String>();
	

	/**
	 * Stores the arguments on the instance it is called on, and that is how show() sets up its new
	 * fragment; show() does not use the returned object.
	 */
	public DateDialog newInstance(Activity activity, String mHead, Map textWord) {
		this.activity = activity;
		this.mHead = mHead;
		this.textWord = textWord;
		DateDialog fragment = new DateDialog();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		GradientDrawable border = new GradientDrawable();
		// The outer corners are converted from 8dp, so they scale with screen density, and the
		// grey fill shows around the white form as a frame.
		border.setCornerRadius(AbsUtil.dpToPx(activity, 8));
		border.setColor(Color.parseColor("#8e8e8e"));
		dialog.getWindow().setBackgroundDrawable(border);
				
		// A tap outside does not close the dialog; Cancel, the back key or a result of "2" does.
		dialog.setCanceledOnTouchOutside(false);		
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_detail_two_btn, container);
		RelativeLayout t_layout = (RelativeLayout) view.findViewById(R.id.data_dialog_two_btn);
			
		// The form layout is added below to the frame's RelativeLayout, at full width and as tall
		// as its content.
		ViewGroup utilityLayout = (ViewGroup)inflater.inflate(R.layout.dialog_forget_pass,container);
		emailEdt = (EditText)utilityLayout.findViewById(R.id.forgetEmailEdt);
		telEdt = (EditText)utilityLayout.findViewById(R.id.forgetTelEdt);
		
		emailEdt.setHint(textWord.get("7"));
		telEdt.setHint(textWord.get("1"));
		
		GradientDrawable border = new GradientDrawable();
		// This radius is in raw pixels, unlike the dp-based outer radius.
		border.setCornerRadius(8);
		border.setColor(Color.WHITE);
		AbsUtil.setBgView(utilityLayout,border);
		utilityLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		t_layout.addView(utilityLayout);
		
		mOkBt = (Button)view.findViewById(R.id.ok_dialog_two_btn);
		mOkBt.setBackground(activity.getResources().getDrawable(R.drawable.bt_orange));
		mOkBt.setTextColor(Color.WHITE);
		mOkBt.setText(textWord.get("17"));
		
		mOkBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This must run first, because email and tel are only refreshed from the fields
				// here; without it the DAO would get earlier values or null.
				getTextFromEdt();
				String result = UserDAO.sendMailForgotPass(activity, email, tel,"1");
				// "0" and "1" show message 80 or 40 and leave the dialog open so the user can edit
				// and retry. "2" shows message 42 and closes the dialog. Any other result does
				// nothing visible.
				switch (result) {
				case "0":
					Toast.makeText(activity,textWord.get("80"),Toast.LENGTH_SHORT).show();
					break;
				case "1":
					Toast.makeText(activity,textWord.get("40"),Toast.LENGTH_SHORT).show();
					break;
				case "2":
					Toast.makeText(activity,textWord.get("42"),Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		
		mCancelBt = (Button)view.findViewById(R.id.cancel_dialog_two_btn);
		mCancelBt.setText(textWord.get("16"));
		mCancelBt.setTextColor(Color.WHITE);
		mCancelBt.setBackground(activity.getResources().getDrawable(R.drawable.bt_blue));
		mCancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		return view;
	}
	
	private void getTextFromEdt(){
		email = emailEdt.getText().toString();
		tel = telEdt.getText().toString();
	}

	/**
	 * Call this on an instance whose activity is already set, because it copies activity, mHead
	 * and textWord from this instance. It returns the newly shown fragment, which disDialog can
	 * close later.
	 */
	public ForgetPassDialog show() {
		ForgetPassDialog fragment = new ForgetPassDialog();
		fragment.newInstance(activity, mHead, textWord);
		fragment.show(activity.getFragmentManager(), "forgetPassDialog");
		return fragment;
	}
	
	public void disDialog(ForgetPassDialog fragment){
		fragment.dismiss();
	}
}
