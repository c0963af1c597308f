/*
 * Second step of adding a friend: the user picks a relationship type and enters a name for the
 * user found in AddFriendDialog, then saves. It follows the same configure-then-show pattern, with
 * newInstance storing the activity, header, user, search result list and word map, and show
 * displaying a configured copy. onCreateView loads the relationship types into a drop-down in the
 * user's language. The confirm button validates the input, maps the chosen label to a type code
 * and saves on a worker thread behind a loading dialog. After a save attempt the UI thread reports
 * the outcome, closes the dialog and restarts the activity from its own intent.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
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

public class AddFriendDialog2 extends DialogFragment {
	private Dialog dialog2;
	private AddFriendDialog2 dialogFrag2;

	UserDomain ud = new UserDomain();
	/**
	 * Handed over from AddFriendDialog; the save reads the friend's user ID from its first entry.
	 */
	List<FriendSearchDomain> resultFriendSearch = new ArrayList<FriendSearchDomain>();
	private Activity activity;
	/**
	 * friendName, friendType and result are written on the worker thread in the confirm handler
	 * and read afterwards on the UI thread.
	 */
	private String mHead, friendName = "", result = "", friendType = "";

	/**
	 * Configured in onCreateView; its show returns the loading fragment actually displayed, which
	 * is kept in dialogFragLoading so it can be dismissed.
	 */
	private LoadingDialog ld = new LoadingDialog();
	private LoadingDialog dialogFragLoading;

	private TextView headDialog;
	private ImageView cancelImage;
	private EditText friendNameAddEditText;
	private AutoCompleteTextView typeFriendACP;
	private Button confirmAddButton, cancelAddButton;

	private Map<String, String> textWord = new HashMap<String, String>();

	/**
	 * Filled in setTypeFriendACP; the two lists below hold the Thai and English descriptions in
	 * the same order.
	 */
	private List resultGetType = new ArrayList();
	Map<String, String> Type1 = new HashMap<String, String>();
	Map<String, String> Type2 = new HashMap<String, String>();
	Map<String, String> Type3 = new HashMap<String, String>();
	Map<String, String> Type4 = new HashMap<String, String>();
	private List friendTypeListThai = new ArrayList();
	private List friendTypeListEng = new ArrayList();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog2 = super.onCreateDialog(savedInstanceState);
		dialog2.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		GradientDrawable shape = new GradientDrawable();
		dialog2.getWindow().setBackgroundDrawable(shape);
		dialog2.setCanceledOnTouchOutside(true);
		return dialog2;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_addfriend2, container);
		headDialog = (TextView) view.findViewById(R.id.titleAddBusDialogTxt);
		cancelImage = (ImageView) view
				.findViewById(R.id.cancelAddFriendDialogImg);

		headDialog.setText(mHead + " ");

		typeFriendACP = (AutoCompleteTextView) view
				.findViewById(R.id.friendTypeACP);

		confirmAddButton = (Button) view.findViewById(R.id.confirmAddBtn);
		cancelAddButton = (Button) view.findViewById(R.id.cancelAddBtn);
		friendNameAddEditText = (EditText) view
				.findViewById(R.id.friendNameAddEdt);

		// Must run before confirm is tapped, since ld.show needs the activity.
		ld.newInstance(activity, "");

		setTypeFriendACP();

		setOnClick();

		hideKeyboard();
		return view;
	}

	private void setTypeFriendACP() {
		typeFriendACP.setHint(textWord.get("137"));
		friendNameAddEditText.setHint(textWord.get("115"));

		// Expects at least four entries, each a map with DESCRIPTION_TH and DESCRIPTION_EN keys;
		// only the first four are read.
		resultGetType = FriendDAO.getFriendType(activity);
		Type1 = (Map<String, String>) resultGetType.get(0);
		Type2 = (Map<String, String>) resultGetType.get(1);
		Type3 = (Map<String, String>) resultGetType.get(2);
		Type4 = (Map<String, String>) resultGetType.get(3);
		// The lists are fields and are not cleared, so each run of this method appends four more
		// descriptions.
		friendTypeListThai.add(Type1.get("DESCRIPTION_TH"));
		friendTypeListThai.add(Type2.get("DESCRIPTION_TH"));
		friendTypeListThai.add(Type3.get("DESCRIPTION_TH"));
		friendTypeListThai.add(Type4.get("DESCRIPTION_TH"));
		friendTypeListEng.add(Type1.get("DESCRIPTION_EN"));
		friendTypeListEng.add(Type2.get("DESCRIPTION_EN"));
		friendTypeListEng.add(Type3.get("DESCRIPTION_EN"));
		friendTypeListEng.add(Type4.get("DESCRIPTION_EN"));

		ArrayAdapter<String> adapter = null;
		// Language ID 1 selects English and 2 selects Thai; any other value leaves the adapter
		// null and the drop-down empty.
		if ("1".equals(ud.getLang_ID() + "")) {
			adapter = new ArrayAdapter<String>(activity,
					android.R.layout.simple_dropdown_item_1line,
					friendTypeListEng);
		} else if ("2".equals(ud.getLang_ID() + "")) {
			adapter = new ArrayAdapter<String>(activity,
					android.R.layout.simple_dropdown_item_1line,
					friendTypeListThai);
		}

		typeFriendACP.setAdapter(adapter);
		// Threshold 1 starts filtering after one typed character, while the click and focus
		// listeners open the full list without typing, on focus gained or lost alike.
		typeFriendACP.setThreshold(1);
		typeFriendACP.setTextColor(Color.BLACK);
		typeFriendACP.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				typeFriendACP.showDropDown();
			}
		});

		typeFriendACP.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				typeFriendACP.showDropDown();
			}
		});

		// when user select from dropdownlist
		typeFriendACP.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				AbsUtil.hideKeyboard(activity);
			}
		});
		typeFriendACP.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	}

	private void setOnClick() {
		cancelImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		cancelAddButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog2.dismiss();
			}
		});

		confirmAddButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!AbsUtil.isInternetAvailable(activity)) {
					AbsUtil.showShortToast(activity, textWord.get("119"));
					return;
				}
				// Shown before the worker starts and dismissed on the UI thread in every path,
				// including failed validation.
				dialogFragLoading = ld.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						friendName = friendNameAddEditText.getText().toString();

						// Validation runs while the loading dialog is up; the type is checked
						// before the name.
						if (typeFriendACP.getText().toString().equals("")) {
							AbsUtil.showShortToast(activity,
									textWord.get("137"));
						} else if (friendName.equals("")) {
							AbsUtil.showShortToast(activity,
									textWord.get("138"));
						} else {
							// Matches the text against fixed Thai and English labels rather than
							// the loaded descriptions: the first pair gives 1, the second 2, the
							// third 3, and any other text, free typing included, gives 4.
							if (typeFriendACP.getText().toString()
									.equals("พ่อแม่")
									|| typeFriendACP.getText().toString()
											.equals("Parents")) {
								friendType = "1";
							} else if (typeFriendACP.getText().toString()
									.equals("ญาติ")
									|| typeFriendACP.getText().toString()
											.equals("Relative")) {
								friendType = "2";
							} else if (typeFriendACP.getText().toString()
									.equals("เพื่อน")
									|| typeFriendACP.getText().toString()
											.equals("Friend")) {
								friendType = "3";
							} else {
								friendType = "4";
							}

							// Sends the user's ID and first name, the entered name, the found
							// user's ID from the first search entry, the type code and a fixed
							// "0"; the returned string lands in result.
							result = FriendDAO.saveFriend(activity, ud.getM_USER_ID()+"", ud
									.getFirst_NAME(), friendName, resultFriendSearch
									.get(0).getM_USER_ID(), friendType, "0");
						}

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ld.disDialog(dialogFragLoading);
								// An empty field leaves the dialog open with what was typed.
								if (typeFriendACP.getText().toString().equals("") || friendName.equals("")) return;
								// A result of "-1" or "0" shows the text keyed 87 and anything
								// else the text keyed 86; either way the dialog then closes.
								if (result.equals("-1") || result.equals("0")) {
									AbsUtil.showShortToast(activity,
											textWord.get("87"));
								} else {
									AbsUtil.showShortToast(activity,
											textWord.get("86"));
								}
								dialog2.dismiss();
								// Finishing and restarting with the same intent rebuilds the
								// calling screen from scratch.
								activity.finish();
								activity.startActivity(activity.getIntent());
							}
						});
					}
				}).start();
			}
		});
	}

	/**
	 * Configures this instance and returns a new, unconfigured one; show relies on these fields.
	 */
	public AddFriendDialog2 newInstance(Activity activity, String mHead,
			UserDomain userdomain, List<FriendSearchDomain> resultFriendSearch, Map mapWord) {
		this.activity = activity;
		this.mHead = mHead;
		this.ud = userdomain;
		this.resultFriendSearch = resultFriendSearch;
		this.textWord = mapWord;
		return new AddFriendDialog2();
	}

	/**
	 * Copies this instance's settings into a new fragment and shows that one under the tag
	 * AddFriendDialog2.
	 */
	public AddFriendDialog2 show() {
		dialogFrag2 = new AddFriendDialog2();
		dialogFrag2.newInstance(activity, mHead, ud, resultFriendSearch,
				textWord);
		dialogFrag2.show(activity.getFragmentManager(), "AddFriendDialog2");
		return dialogFrag2;
	}

	public void disDialog(AddFriendDialog2 dialogFrag) {
		AddFriendDialog2 dialog = dialogFrag;
		dialog.dismiss();
	}

	/**
	 * Hides the soft keyboard on any touch of the dialog's content; returning false lets the touch
	 * carry on to the views below.
	 */
	private void hideKeyboard() {
		dialog2.findViewById(android.R.id.content).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						InputMethodManager imm = (InputMethodManager) dialog2
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						return false;
					}
				});
	}
}
