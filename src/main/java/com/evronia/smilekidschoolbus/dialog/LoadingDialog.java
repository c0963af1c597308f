/*
 * Shows a spinning image in a transparent dialog without a title while work runs. show() and
 * show(boolean) create a new fragment and copy this instance's activity and message into it
 * through newInstance. They then set whether it can be cancelled and show it. disDialog closes a
 * fragment returned by either.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evronia.smilekidschoolbus.R;

public class LoadingDialog extends DialogFragment {
	private Activity activity;
	private Dialog dialog;
	private String mMessage;

	public LoadingDialog newInstance(Activity activity, String mMessage) {
		this.activity = activity;
		this.mMessage = mMessage;
		// The returned fragment gets the same activity and message, so show() works on it too.
		LoadingDialog fragment = new LoadingDialog();
		fragment.activity = activity;
		fragment.mMessage = mMessage;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(border);
		// A tap outside never closes it; whether the back key can close it is set by setCancelable
		// in show.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_loading, container);
		ImageView loading_img = (ImageView) view.findViewById(R.id.loading_img);
		// The fragment's own activity, which a dialog that the system recreates has as well.
		Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		loading_img.startAnimation(rotate);
		return view;
	}

	public LoadingDialog show() {
		LoadingDialog fragment = new LoadingDialog();
		fragment.newInstance(activity, mMessage);
		// With the no-argument form the user cannot close the dialog; only disDialog or dismiss
		// can.
		fragment.setCancelable(false);
		fragment.show(activity.getFragmentManager(), "loadingDialog");
		return fragment;
	}
	
	/**
	 * Passing true lets the back key close the dialog; taps outside it still do not.
	 */
	public LoadingDialog show(boolean cancel) {
		LoadingDialog fragment = new LoadingDialog();
		fragment.newInstance(activity, mMessage);
		fragment.setCancelable(cancel);
		fragment.show(activity.getFragmentManager(), "loadingDialog");
		return fragment;
	}
	
	/**
	 * Pass the fragment returned by show, not the instance that created it.
	 */
	public void disDialog(LoadingDialog fragment) {
		fragment.dismiss();
	}
}
