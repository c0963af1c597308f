/*
 * Builds a side menu inside a host activity's header layout, fills it with the user's name, a
 * scaled profile picture and labels looked up by key in a text map, and wires each menu entry. The
 * constructor's steps run in a fixed order: bindWidget must set the widget fields before setData,
 * setText and setWidgetEventListener read them. The user domain, text map and shared preferences
 * are shared by all listeners. The language toggle replaces the text map, stores the new id and
 * pushes the map back to the host activity chosen by the from tag, while the navigation entries
 * pass the user and map to the next screen and close the current one.
 */
package com.evronia.smilekidschoolbus.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.dao.LoginDAO;
import com.evronia.smilekidschoolbus.dao.TextWordDAO;
import com.evronia.smilekidschoolbus.domain.UserDomain;
import com.evronia.smilekidschoolbus.util.AbsUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Not an Activity itself; it wraps the activity passed in and drives views inflated into that
 * activity's layout.
 */
public class MenuTabActivity {
	public Activity activity;
	public View menuMain = null;
	private UserDomain ud;
	/**
	 * Replaced by the constructor's map and replaced again on each language toggle, so listeners
	 * always read the field rather than a captured copy.
	 */
	private Map<String,String> textWord = new HashMap<String,String>();
	private SharedPreferences sharedpreferences;
	/**
	 * Tag of the host screen; the language listener compares it with studentList, mapView,
	 * friendList and editProfile to choose the cast for resetTextWord, and any other value leaves
	 * the host's text unchanged.
	 */
	private String from;
	
	
	public Button changeLangMenuBtn;
	/**
	 * profile iamge แสดง profile ของ parents
	 */
	public ImageView profileMenuImage;
	/**
	 * flag image แสดง flag เมื่อมีการเปลี่ยนภาษา
	 * เช่น 
	 * กรณีมีภาษาอังกฤษ flagLang_image จะเป็น ธงอเมริกา
	 * กรณีมีภาษาไทย flagLang_image จะเป็น ธงไทย
	 */
	public ImageView flagLangImg;
	public TextView nameUserTxt,LangTxt;
	public Button studentListMenuButton,viewMapMenuButton,adminMenuBtn;
	public Button friendMenuButton;
	public Button logoutMenuButton;
	
	/**
	 * Static, so it holds the last successfully scaled profile image across all instances; a
	 * failed decode leaves the previous bitmap in place.
	 */
	public static Bitmap profileBitmap;
	@SuppressWarnings("deprecation")
	public MenuTabActivity(Activity act,RelativeLayout tab_menu_header
			, UserDomain userD
			, Map<String, String> textWord
			, String from){
		activity = act;
		sharedpreferences = activity.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
	    LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    // Inflated with a null parent, so the root's XML layout params are not applied; the
	    // MATCH_PARENT params set just after the view is added replace them.
	    menuMain = layoutInflater.inflate(R.layout.side_menu,null);
	    tab_menu_header.addView(menuMain);   
	    menuMain.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    ud = userD;
	    this.textWord = textWord;
	    this.from=from;
	    bindWidget(menuMain);
	    setData();
	    setText();
	    setWidgetEventListener();
	}
	private void bindWidget(View menutab) {
		/**
		 * เป็นปุ่ม เปลี่ยน ภาษา
		 */
		changeLangMenuBtn = (Button)menutab.findViewById(R.id.changeLangMenuBtn);
		profileMenuImage =(ImageView)menutab.findViewById(R.id.profileImg);
		flagLangImg = (ImageView)menutab.findViewById(R.id.flagLangImg);
		LangTxt = (TextView)menutab.findViewById(R.id.LangTxt);
		nameUserTxt=(TextView)menutab.findViewById(R.id.nameUserTxt);
		studentListMenuButton =(Button)menutab.findViewById(R.id.studentListMenuBtn);
		viewMapMenuButton=(Button)menutab.findViewById(R.id.mapMenuBtn);
		friendMenuButton =(Button)menutab.findViewById(R.id.friendMenuBtn);
		adminMenuBtn =(Button)menutab.findViewById(R.id.adminMenuBtn);
		logoutMenuButton=(Button)menutab.findViewById(R.id.logoutMenuBtn);
		
		// Always hidden here, so the admin listener attached later cannot be reached through this
		// menu.
		adminMenuBtn.setVisibility(View.GONE);
	}
	
	private void setText() {
		// The id is concatenated with an empty string and compared as text: 2 shows the Thai flag,
		// 1 the US flag, and any other value leaves the flag and language label as they were while
		// the menu buttons are still relabelled.
		if("2".equals(""+ud.getLang_ID())){
			flagLangImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.thailand));
			LangTxt.setText(textWord.get("111"));
		}else if("1".equals(""+ud.getLang_ID())){
			flagLangImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.united_states));
			LangTxt.setText(textWord.get("112"));
		}
		
		studentListMenuButton.setText(textWord.get("46"));
		viewMapMenuButton.setText(textWord.get("47"));
		friendMenuButton.setText(textWord.get("88"));
		logoutMenuButton.setText(textWord.get("49"));
		
	}
	private void setData()
	{
		
		nameUserTxt.setText(ud.getFirst_NAME()+" "+ud.getLast_NAME());
		
		
		// Any failure here, such as a missing encoding, bad Base64 or bytes BitmapFactory cannot
		// decode (it returns null, so getHeight throws), is caught and printed, and the image view
		// keeps its layout default.
		try{
			// decode the base64 profile image (after any data-URI prefix) and scale it to 512 px wide, keeping the aspect ratio
			String str = ud.getProfile_ENCODE();
	    	// When there is no comma, indexOf gives -1, so the substring starts at 0 and the whole
	    	// string is decoded.
	    	str = str.substring(str.indexOf(",")+1);
	    	byte[] data = Base64.decode(str, Base64.DEFAULT);
	        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		    double y = bitmap.getHeight();
			double x = bitmap.getWidth();
		    // Worked example: a 1024x768 image gives ratio 0.5 and height 384; a 256x300 image
		    // gives ratio 2 and height 600, so small images are scaled up. The cast truncates any
		    // fraction.
		    double ratio_y = 512/x;
		    int calculatedHeight = (int)((y)*ratio_y);
			profileBitmap=Bitmap.createScaledBitmap(bitmap, 512, calculatedHeight, true);
			profileMenuImage.setImageBitmap(profileBitmap);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	private void setWidgetEventListener() 
	{
		
		profileMenuImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) 
			{
			
				// Each navigation entry checks connectivity first; when offline it shows the text
				// for key 119 and stays on the current screen.
				if(AbsUtil.isInternetAvailable(activity)){  
				Intent intent = new Intent(activity.getApplicationContext(), EditProfileActivity.class);
				intent.putExtra("userDomain", ud);
				intent.putExtra("textWord", (Serializable)textWord);
				activity.startActivity(intent);
				// The current screen is finished so it does not stay under the new one; the new
				// screen receives the user and text map as extras.
				activity.finish();
				}else{
					AbsUtil.showShortToast(activity,textWord.get("119"));
				}
			}
		});
		
		studentListMenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) 
			{
			
				if(AbsUtil.isInternetAvailable(activity)){  
				Intent intent = new Intent(activity.getApplicationContext(), StudentListActivity.class);
				intent.putExtra("userDomain", ud);
				intent.putExtra("textWord", (Serializable)textWord);
				activity.startActivity(intent);
				activity.finish();
				}else{
					AbsUtil.showShortToast(activity,textWord.get("119"));
				}
			}
		});
		
		viewMapMenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) 
			{
			
				if(AbsUtil.isInternetAvailable(activity)){  
				Intent intent = new Intent(activity.getApplicationContext(), MapViewActivity.class);
				intent.putExtra("userDomain", ud);
				intent.putExtra("textWord", (Serializable)textWord);
				activity.startActivity(intent);
				activity.finish();
				}else{
					AbsUtil.showShortToast(activity,textWord.get("119"));
				}
			}
		});
		
		friendMenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) 
			{
			
				if(AbsUtil.isInternetAvailable(activity)){  
				Intent intent = new Intent(activity.getApplicationContext(), FriendListActivity.class);
				intent.putExtra("userDomain", ud);
				intent.putExtra("textWord", (Serializable)textWord);
				activity.startActivity(intent);
				activity.finish();
				}else{
					AbsUtil.showShortToast(activity,textWord.get("119"));
				}
			}
		});
		
		changeLangMenuBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) 
			{
			
					// Toggles between ids 2 and 1 only; any other id makes the button do nothing.
					if("2".equals(""+ud.getLang_ID())){
						
						
						flagLangImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.united_states));
						Editor editor = sharedpreferences.edit();
						// commit writes synchronously, so reading langID back on the next lines
						// already returns the new value.
						editor.putString("langID", "1").commit();
						// The domain is updated before saveChangeLangID so the saved user carries
						// the new id, and before setText so the flag and label follow the new
						// language.
						ud.setLang_ID(1);
						textWord = TextWordDAO.getTextWordDB(activity,sharedpreferences.getString("langID", "1"));
						TextWordDAO.saveChangeLangID(activity,ud);
						LangTxt.setText(textWord.get("112"));
						setText();
						
						// Only the host screen matched by the from tag gets the new map; the menu
						// itself was already relabelled by setText.
						if(from.equals("studentList")){
							((StudentListActivity)activity).resetTextWord(textWord);
						}else if(from.equals("mapView")){
							((MapViewActivity)activity).resetTextWord(textWord);
						}else if(from.equals("friendList")){
							((FriendListActivity)activity).resetTextWord(textWord);
						}else if(from.equals("editProfile")){
							((EditProfileActivity)activity).resetTextWord(textWord);
						}
					}else if("1".equals(""+ud.getLang_ID())){
						
						
						// Mirror of the branch above, switching from id 1 to id 2 with the Thai
						// flag and key 111.
						flagLangImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.thailand));
						Editor editor = sharedpreferences.edit();
						editor.putString("langID", "2").commit();
						ud.setLang_ID(2);
						textWord = TextWordDAO.getTextWordDB(activity,sharedpreferences.getString("langID", "2"));
						TextWordDAO.saveChangeLangID(activity,ud);
						LangTxt.setText(textWord.get("111"));
						setText();
						
						if(from.equals("studentList")){
							((StudentListActivity)activity).resetTextWord(textWord);
						}else if(from.equals("mapView")){
							((MapViewActivity)activity).resetTextWord(textWord);
						}else if(from.equals("friendList")){
							((FriendListActivity)activity).resetTextWord(textWord);
						}else if(from.equals("editProfile")){
							((EditProfileActivity)activity).resetTextWord(textWord);
						}
					}
				 
			}
		});
		
		
		// Opens a browser page through ACTION_VIEW with the BROWSABLE category; unlike the other
		// entries it skips the connectivity check and does not finish the host.
		adminMenuBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) 
			{
			
				Intent intent = new Intent();
		        intent.setAction(android.content.Intent.ACTION_VIEW);
		        intent.addCategory(Intent.CATEGORY_BROWSABLE);
		        intent.setData(Uri.parse("http://203.0.113.10/GPSShadowX04B/dashboardSchool/dashboard_register_student"));
		        activity.startActivity(intent);
			}
		});
		
		logoutMenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) 
			{
			
				// When offline, a toast is shown and nothing is cleared, so the user stays logged
				// in.
				if(AbsUtil.isInternetAvailable(activity)){ 
				SharedPreferences preferences = activity.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
				Editor e = preferences.edit();
	        	e.putString("us",""); //User Name
	        	e.putString("ps",""); // Password
	        	// Committed synchronously before doLogout runs and before the login screen opens,
	        	// so that screen reads the blanked entries.
	        	e.commit();
	           
				LoginDAO.doLogout(activity);
				Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
				activity.startActivity(intent);
				activity.finish();
				}else{
					AbsUtil.showShortToast(activity,textWord.get("119"));
				}
			}
		});
	}
    
}
