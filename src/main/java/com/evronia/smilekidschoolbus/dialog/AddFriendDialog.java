/*
 * Lets the user look up another user by phone number and, from a match, move on to the second
 * add-friend dialog. A caller configures an instance with newInstance and then calls show, which
 * builds a fresh fragment, copies the activity, header, user and localized word map into it, and
 * displays that copy. In the shown copy, onCreateDialog builds the bare window first, then
 * onCreateView binds the views, sets localized text and wires the listeners. The search button
 * fills the result list on a worker thread and renders it on the UI thread. The add icon hands
 * that same list to AddFriendDialog2 and closes this dialog.
 */
package com.evronia.smilekidschoolbus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class AddFriendDialog extends DialogFragment {
	/**
	 * The dialog built in onCreateDialog; the cancel icon, the add icon and the keyboard-hiding
	 * listener all close or read it.
	 */
	private Dialog dialog1;
	/**
	 * The copy that show displays; the instance calling show only holds the settings that are
	 * copied into it.
	 */
	private AddFriendDialog dialogFrag1;

	UserDomain ud = new UserDomain();
	private Activity activity;
	private String mHead;

	private TextView headDialog;
	private EditText addFriendPhoneEditText;
	private Button searchFriendButton;
	private ImageView cancelImage, addFriendIconImage,
			friendSearchProfileImage;
	private RelativeLayout layoutSearchResult;
	private TextView resultSearchTextView, nameFriendSearchTextView,
			phoneFriendSearchTextView;
	/**
	 * Static, so the last scaled profile picture is shared by every instance of this class.
	 */
	private static Bitmap profileBitmap;

	/**
	 * Starts empty and is replaced by each search; only the first entry is ever read.
	 */
	List<FriendSearchDomain> result = new ArrayList<FriendSearchDomain>();
	private String searchPhone = "";
	/**
	 * Localized strings looked up by numeric-string keys, supplied through newInstance.
	 */
	private Map<String, String> textWord = new HashMap<String, String>();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog1 = super.onCreateDialog(savedInstanceState);
		// A window feature must be requested before content is set, so this happens here rather
		// than in onCreateView.
		dialog1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A GradientDrawable with no fill replaces the default window background.
		GradientDrawable shape = new GradientDrawable();
		dialog1.getWindow().setBackgroundDrawable(shape);
		dialog1.setCanceledOnTouchOutside(true);
		return dialog1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_addfriend, container);
		headDialog = (TextView) view.findViewById(R.id.titleAddFriendDialogTxt);
		addFriendPhoneEditText = (EditText) view
				.findViewById(R.id.addFriendPhoneEdt);
		searchFriendButton = (Button) view
				.findViewById(R.id.addFriendSearchBtn);
		cancelImage = (ImageView) view
				.findViewById(R.id.cancelAddFriendDialogImg);
		friendSearchProfileImage = (ImageView) view
				.findViewById(R.id.friendSearchProfileImg);
		addFriendIconImage = (ImageView) view
				.findViewById(R.id.addFriendIconImg);
		resultSearchTextView = (TextView) view
				.findViewById(R.id.resultSearchTxt);
		nameFriendSearchTextView = (TextView) view
				.findViewById(R.id.nameFriendSearchTxt);
		phoneFriendSearchTextView = (TextView) view
				.findViewById(R.id.phoneFriendSearchTxt);
		layoutSearchResult = (RelativeLayout) view
				.findViewById(R.id.layoutSearchResult);

		// set text
		headDialog.setText(mHead + " ");
		// A missing key yields null, which setHint and setText show as no text.
		addFriendPhoneEditText.setHint(textWord.get("1"));
		searchFriendButton.setText(textWord.get("116"));

		setOnClick();

		// Relies on dialog1, which DialogFragment creates in onCreateDialog before it calls
		// onCreateView.
		hideKeyboard();
		return view;
	}

	private void setOnClick() {
		cancelImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});

		addFriendIconImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AbsUtil.isInternetAvailable(activity)) {
					AbsUtil.showShortToast(activity,
							textWord.get("119"));
					return;
				}
				AddFriendDialog2 dialogFrag2 = new AddFriendDialog2();
				// Configures dialogFrag2 with the current search result; its show then displays a
				// configured copy rather than dialogFrag2 itself. If no search has run yet, the
				// list passed is the initial empty one.
				dialogFrag2.newInstance(activity, textWord.get("92"), ud,
						result, textWord);
				dialogFrag2.setCancelable(true);
				dialogFrag2.show();
				// This dialog closes only after the second one has been shown.
				dialog1.dismiss();
			}
		});

		searchFriendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchPhone = addFriendPhoneEditText.getText().toString();

				// No trimming is done, so a field holding only spaces is searched as typed.
				if (searchPhone.equals("")) {
					AbsUtil.showShortToast(activity,
							textWord.get("29"));
					return;
				}

				if (!AbsUtil.isInternetAvailable(activity)) {
					AbsUtil.showShortToast(activity,
							textWord.get("119"));
					return;
				}

				// The search goes to the server off the UI thread, like saveFriend; the result is
				// shown back on it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Sends the user's own ID and phone along with the typed number; the
						// returned list replaces the field before the UI runnable reads it.
						result = FriendDAO.searchFriend(activity,
								ud.getM_USER_ID() + "", ud.getPhone(), searchPhone);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// Three outcomes from the first entry: STATUS_FRIEND "2" shows the
								// text keyed 95 without the profile card, a non-empty user ID
								// fills and shows the card, and anything else shows the text keyed
								// 80.
								if (result.get(0).getSTATUS_FRIEND().equals("2")) {
									layoutSearchResult.setVisibility(View.GONE);
									resultSearchTextView.setVisibility(View.VISIBLE);
									resultSearchTextView.setText(textWord.get("95"));
								} else if (result.get(0).getM_USER_ID() != null
										&& !result.get(0).getM_USER_ID().equals("")) {

									resultSearchTextView.setVisibility(View.GONE);
									layoutSearchResult.setVisibility(View.VISIBLE);
									nameFriendSearchTextView.setText(result.get(0)
											.getFIRST_NAME()
											+ " "
											+ result.get(0).getLAST_NAME());
									phoneFriendSearchTextView.setText(result.get(0).getPHONE());
									if (result.get(0).getPROFILE_FRIEND().equals("")) {
										friendSearchProfileImage
												.setImageResource(R.drawable.profile);
									} else {
										try {
											String profStr = result.get(0).getPROFILE_FRIEND();
											// Keeps what follows the first comma, dropping a
											// data-URI style prefix; with no comma indexOf gives
											// -1, so the whole string is decoded.
											String b64String = profStr.substring(profStr
													.indexOf(",") + 1);
											byte[] decodedString = Base64.decode(b64String,
													Base64.DEFAULT);
											Bitmap bitmap = BitmapFactory.decodeByteArray(
													decodedString, 0, decodedString.length);
											// Scales to a fixed width of 512 while keeping the
											// aspect ratio: a 256x384 image gives percent 2.0 and
											// a 512x768 bitmap.
											int height = bitmap.getHeight();
											int width = bitmap.getWidth();
											double percent = (512.0 / (double) width);
											int sizeHeight = (int) (percent * height);
											profileBitmap = Bitmap.createScaledBitmap(bitmap,
													512, sizeHeight, true);
											friendSearchProfileImage
													.setImageBitmap(profileBitmap);
										} catch (Exception e) {
											e.printStackTrace();
											friendSearchProfileImage.setImageResource(R.drawable.profile);
										}
									}
								} else {
									layoutSearchResult.setVisibility(View.GONE);
									resultSearchTextView.setVisibility(View.VISIBLE);
									resultSearchTextView.setText(textWord.get("80"));
								}
							}
						});
					}
				}).start();
			}
		});
	}

	/**
	 * Sets this instance's fields and returns a new, unconfigured AddFriendDialog, so callers use
	 * it for its side effect, as show does.
	 */
	public AddFriendDialog newInstance(Activity activity, String mHead,
			UserDomain userdomain, Map mapWord) {
		this.activity = activity;
		this.mHead = mHead;
		this.ud = userdomain;
		this.textWord = mapWord;
		return new AddFriendDialog();
	}

	/**
	 * Needs newInstance to have been called on this instance first, since activity supplies the
	 * FragmentManager.
	 */
	public AddFriendDialog show() {
		dialogFrag1 = new AddFriendDialog();
		dialogFrag1.newInstance(activity, mHead, ud, textWord);
		dialogFrag1.show(activity.getFragmentManager(), "AddFriendDialog");
		return dialogFrag1;
	}

	public void disDialog(AddFriendDialog dialogFrag) {
		AddFriendDialog dialog = dialogFrag;
		dialog.dismiss();
	}

	/**
	 * Returns false so the touch still reaches the views below after the soft keyboard is hidden.
	 */
	private void hideKeyboard() {
		dialog1.findViewById(android.R.id.content).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						InputMethodManager imm = (InputMethodManager) dialog1
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						return false;
					}
				});
	}
}
