/*
 * Shows a dialog fragment for adding a friend. It has a friend-type auto-complete filled from
 * FriendDAO.getFriendType and a field for the friend's name. On confirm, a worker thread checks
 * both fields, maps the chosen label to a type code and calls FriendDAO.saveFriend. The UI thread
 * then closes the loading dialog, shows a result message from the textWord map, dismisses the
 * dialog and restarts the host activity. Callers set the fields through newInstance and then call
 * show(), which builds a second instance from those fields and displays it.
 */
package com.evronia.smilekidschoolbus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.dao.FriendDAO;
import com.evronia.smilekidschoolbus.domain.FriendSearchDomain;
import com.evronia.smilekidschoolbus.domain.UserDomain;
import com.evronia.smilekidschoolbus.util.AbsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcceptFriendDialog extends DialogFragment {
	private Activity activity;
	private String mHead;
	private TextView headDialog;
	private ImageView cancelImage;
	private EditText friendNameAddEditText;
	private Button confirmAddButton;
	private Button cancelAddButton;

	/**
	 * Holds the friend-type entries from the server; the first four are copied into Type1 to
	 * Type4.
	 */
	private List resultGetType = new ArrayList();
	Map<String, String> Type1 = new HashMap<String, String>();
	Map<String, String> Type2 = new HashMap<String, String>();
	Map<String, String> Type3 = new HashMap<String, String>();
	Map<String, String> Type4 = new HashMap<String, String>();
	private List friendTypeListThai = new ArrayList();
	private List friendTypeListEng = new ArrayList();
	private AutoCompleteTextView typeFriendACP;

	private String friendName = "";
	private String friendUserID = "";
	/**
	 * Written by the worker thread after saveFriend and read afterwards on the UI thread.
	 */
	private String result = "";
	private String friendType = "";

	UserDomain ud = new UserDomain();
	List<FriendSearchDomain> resultFriendSearch = new ArrayList<FriendSearchDomain>();

	private Map<String, String> textWord = new HashMap<String, String>();
	private LoadingDialog ld = new LoadingDialog();

	private Dialog dialog;
	private AcceptFriendDialog dialogFrag;

	private LoadingDialog dialogFragLoading;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature must run before the content is set; onCreateDialog runs before
		// onCreateView, so the title bar is removed before the layout is inflated.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		GradientDrawable d = new GradientDrawable();
		// An empty GradientDrawable replaces the default window background.
		dialog.getWindow().setBackgroundDrawable(d);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_addfriend2, container);
		headDialog = (TextView) view.findViewById(R.id.titleAddBusDialogTxt);
		cancelImage = (ImageView) view
				.findViewById(R.id.cancelAddFriendDialogImg);

		// mHead is the header passed to newInstance before show().
		headDialog.setText(mHead);

		typeFriendACP = (AutoCompleteTextView) view
				.findViewById(R.id.friendTypeACP);
		confirmAddButton = (Button) view.findViewById(R.id.confirmAddBtn);
		cancelAddButton = (Button) view.findViewById(R.id.cancelAddBtn);
		friendNameAddEditText = (EditText) view
				.findViewById(R.id.friendNameAddEdt);

		// Prepares the loading dialog for this activity; it is shown later on confirm.
		ld.newInstance(activity, "");

		setTypeFriendACP();
		setOnClick();
		// Relies on dialog already being set by onCreateDialog.
		hideKeyboard();
		return view;
	}

	private void setTypeFriendACP() {
		// A key missing from textWord gives a null hint.
		typeFriendACP.setHint(textWord.get("137"));
		friendNameAddEditText.setHint(textWord.get("115"));
		// At least four entries are expected, and each should carry DESCRIPTION_TH and
		// DESCRIPTION_EN; with fewer entries, get(3) throws IndexOutOfBoundsException.
		resultGetType = FriendDAO.getFriendType(activity);

		Type1 = (Map<String, String>) resultGetType.get(0);
		Type2 = (Map<String, String>) resultGetType.get(1);
		Type3 = (Map<String, String>) resultGetType.get(2);
		Type4 = (Map<String, String>) resultGetType.get(3);

		friendTypeListThai.add(Type1.get("DESCRIPTION_TH"));
		friendTypeListThai.add(Type2.get("DESCRIPTION_TH"));
		friendTypeListThai.add(Type3.get("DESCRIPTION_TH"));
		friendTypeListThai.add(Type4.get("DESCRIPTION_TH"));

		friendTypeListEng.add(Type1.get("DESCRIPTION_EN"));
		friendTypeListEng.add(Type2.get("DESCRIPTION_EN"));
		friendTypeListEng.add(Type3.get("DESCRIPTION_EN"));
		friendTypeListEng.add(Type4.get("DESCRIPTION_EN"));

		ArrayAdapter friendTypeAdapter = null;
		// Language id 1 selects the English labels and 2 the Thai labels; any other id leaves the
		// adapter null, so no suggestions appear.
		if ("1".equals(ud.getLang_ID() + "")) {
			friendTypeAdapter = new ArrayAdapter<String>(activity,android.R.layout.simple_dropdown_item_1line, friendTypeListEng);
		} else if ("2".equals(ud.getLang_ID() + "")) {
			friendTypeAdapter = new ArrayAdapter<String>(activity,android.R.layout.simple_dropdown_item_1line, friendTypeListThai);
		}

		typeFriendACP.setAdapter(friendTypeAdapter);
		// With a threshold of 1, suggestions appear after one typed character; the click and focus
		// listeners below also force the list open.
		typeFriendACP.setThreshold(1);
		typeFriendACP.setTextColor(Color.BLACK);

		typeFriendACP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				typeFriendACP.showDropDown();
			}
		});

		typeFriendACP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// hasFocus is not checked, so the dropdown is shown both when the field gains focus
			// and when it loses it.
			public void onFocusChange(View v, boolean hasFocus) {
				typeFriendACP.showDropDown();
			}

		});
		
		typeFriendACP.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AbsUtil.hideKeyboard(activity);

			}
		});

		typeFriendACP.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	}

	private void setOnClick() {
		cancelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		cancelAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		confirmAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, only message 119 is shown; no thread starts and no loading dialog
				// opens.
				if (!AbsUtil.isInternetAvailable(activity)) {
					AbsUtil.showShortToast(activity, textWord.get("119"));
				} else {
					// The returned loading dialog is kept so the UI-thread block can close it.
					dialogFragLoading = ld.show();

					new Thread(new Runnable() {

						@Override
						public void run() {

							// The name is re-read from the field on confirm, replacing any name
							// passed to newInstance.
							friendName = friendNameAddEditText.getText()
									.toString();

							// If validation fails, saveFriend is skipped, and the UI block below
							// only closes the loading dialog.
							if (typeFriendACP.getText().toString().equals("")) {
								AbsUtil.showShortToast(activity,
										textWord.get("137"));
							} else if (friendName.equals("")) {
								AbsUtil.showShortToast(activity,
										textWord.get("138"));
							} else {
								// Map the chosen description (Thai or English) to its friend type code
								if (typeFriendACP.getText().toString()
										.equals("พ่อแม่")
										|| (typeFriendACP.getText().toString()
												.equals("Parents"))) {
									// Only the exact labels of the first three types are
									// recognised; any other text, including the fourth type or
									// free text, becomes "4". For example, "Relative" gives "2".
									friendType = "1";
								} else if (typeFriendACP.getText().toString()
										.equals("ญาติ")
										|| (typeFriendACP.getText().toString()
												.equals("Relative"))) {
									friendType = "2";
								} else if (typeFriendACP.getText().toString()
										.equals("เพื่อน")
										|| (typeFriendACP.getText().toString()
												.equals("Friend"))) {
									friendType = "3";
								} else {
									friendType = "4";
								}

								// Sends the user's id and first name, the typed friend name, the
								// friendUserID from newInstance and the type code; the reply
								// string is kept in result for the UI thread.
								result = FriendDAO.saveFriend(activity,
										String.valueOf(ud.getM_USER_ID()),
										ud.getFirst_NAME(), friendName,
										friendUserID, friendType, "1");
							}

							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ld.disDialog(dialogFragLoading);
									if (typeFriendACP.getText().toString().equals("") || friendName.equals("")) return;
									// A reply of "-1" or "0" shows message 87; any other reply
									// shows message 86.
									if (result.equals("-1")
											|| result.equals("0")) {
										AbsUtil.showShortToast(activity,
												textWord.get("87"));
									} else {
										AbsUtil.showShortToast(activity,
												textWord.get("86"));
									}
									dialog.dismiss();
									// Finishes the activity and starts it again with its own
									// intent.
									activity.finish();
									activity.startActivity(activity
											.getIntent());
								}
							});
						}
					}).start();

				}
			}
		});

	}

	/**
	 * Stores the arguments on this instance and returns a separate new instance that holds none of
	 * them; show() later reads the stored fields from this one.
	 */
	public AcceptFriendDialog newInstance(Activity activity, String mHead, UserDomain ud,
			String friendName, String friendUserID, Map textWord) {
		this.activity = activity;
		this.mHead = mHead;
		this.friendName = friendName;
		this.friendUserID = friendUserID;
		this.ud = ud;
		this.textWord = textWord;

		AcceptFriendDialog frag = new AcceptFriendDialog();
		return frag;

	}

	/**
	 * Builds a fresh fragment, copies this instance's fields into it and shows it under the tag
	 * "AddFriendDialog"; the returned fragment is the one to pass to disDialog.
	 */
	public AcceptFriendDialog show() {
		dialogFrag = new AcceptFriendDialog();
		dialogFrag.newInstance(activity, mHead, ud, friendName, friendUserID,
				textWord);
		dialogFrag.show(activity.getFragmentManager(), "AddFriendDialog");

		return dialogFrag;
	}

	public void disDialog(AcceptFriendDialog d) {
		d.dismiss();
	}

	private void hideKeyboard() {
		// Any touch on the dialog content hides the soft keyboard; returning false lets the touch
		// pass on to the views.
		dialog.findViewById(android.R.id.content).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						InputMethodManager imm = (InputMethodManager) dialog
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						return false;
					}

				});
	}

}
