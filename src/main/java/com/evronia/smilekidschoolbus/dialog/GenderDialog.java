/*
 * Lets the user pick one of three genders and writes the choice straight into fields of the
 * calling activity. flagID chooses the target: "1" means a RegisterActivity (genderACP and sex)
 * and "2" means an EditProfileActivity (genderEdtTxt and gender). The label from textWord goes
 * into the view, and the code "0", "1" or "2" goes into the field. show() creates a new fragment
 * and sets it up through newInstance before displaying it.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.controller.EditProfileActivity;
import com.evronia.smilekidschoolbus.controller.RegisterActivity;
import com.evronia.smilekidschoolbus.util.AbsUtil;

import java.util.HashMap;
import java.util.Map;

public class GenderDialog extends DialogFragment {
	private Activity activity;
	private Dialog dialog;
	private String mHead;
	private String flagID;
	
	private Map<String, String> textWord = new HashMap<String,String>();

	/**
	 * Stores the values on the receiving instance; show() depends on this and ignores the returned
	 * fragment.
	 */
	public GenderDialog newInstance(Activity activity, String mHead,String flagID, Map textWord) {
		this.activity = activity;
		this.mHead = mHead;
		this.flagID = flagID;
		this.textWord = textWord;
		GenderDialog fragment = new GenderDialog();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		GradientDrawable border = new GradientDrawable();
		border.setCornerRadius(AbsUtil.dpToPx(activity, 8));
		border.setColor(Color.parseColor("#8e8e8e"));
		dialog.getWindow().setBackgroundDrawable(border);
				
		// Unlike the password dialog, a tap outside closes this one and leaves the activity's
		// gender unchanged.
		dialog.setCanceledOnTouchOutside(true);		
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_gender, container);	
		
		ImageView closeGenderImg = (ImageView)view.findViewById(R.id.closeGenderImg);
		TextView genderTxt = (TextView)view.findViewById(R.id.genderTxt);
		TextView manTxt = (TextView)view.findViewById(R.id.manTxt);
		TextView womenTxt = (TextView)view.findViewById(R.id.womenTxt);
		TextView unknownTxt = (TextView)view.findViewById(R.id.unknownTxt);
		
		closeGenderImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		genderTxt.setText(textWord.get("8"));
		manTxt.setText(textWord.get("26"));
		womenTxt.setText(textWord.get("27"));
		unknownTxt.setText(textWord.get("28"));
		
		manTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with flagID "1", tapping this row puts word 26 into genderACP and sets
				// sex to "0". The cast needs activity to be of the matching class, otherwise a
				// ClassCastException is thrown. Any other flagID only closes the dialog.
				if (flagID.equals("1")) {
					((RegisterActivity)activity).genderACP.setText(textWord.get("26"));
					((RegisterActivity)activity).sex = "0";
				} else if (flagID.equals("2")) {
					((EditProfileActivity)activity).genderEdtTxt.setText(textWord.get("26"));
					((EditProfileActivity)activity).gender = "0";
				}
				dialog.dismiss();
			}
		});
		
		womenTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern as the first choice, using word 27 and code "1".
				if (flagID.equals("1")) {
					((RegisterActivity)activity).genderACP.setText(textWord.get("27"));
					((RegisterActivity)activity).sex = "1";
				} else if (flagID.equals("2")) {
					((EditProfileActivity)activity).genderEdtTxt.setText(textWord.get("27"));
					((EditProfileActivity)activity).gender = "1";
				}
				dialog.dismiss();
			}
		});
		
		unknownTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Third choice, using word 28 and code "2".
				if (flagID.equals("1")) {
					((RegisterActivity)activity).genderACP.setText(textWord.get("28"));
					((RegisterActivity)activity).sex = "2";
				} else if (flagID.equals("2")) {
					((EditProfileActivity)activity).genderEdtTxt.setText(textWord.get("28"));
					((EditProfileActivity)activity).gender = "2";
				}
				dialog.dismiss();
			}
		});
		
		return view;
	}

	/**
	 * Needs activity, flagID and textWord already set on this instance, because it copies them
	 * into the new fragment. flagID must not be null, since every choice calls equals on it.
	 */
	public GenderDialog show() {
		GenderDialog fragment = new GenderDialog();
		fragment.newInstance(activity, mHead, flagID, textWord);
		fragment.show(activity.getFragmentManager(), "forgetPassDialog");
		return fragment;
	}
	
	public void disDialog(GenderDialog fragment){
		fragment.dismiss();
	}
}
