/*
 * Fills a ListView with one row per map in data: a picture from PROFILE_FRIEND, the FIRST_NAME
 * text, and two buttons labelled from the textWord keys 96 and 97. getView first rebuilds the
 * shared friendName, friendUserID and friendType lists from the whole of data. It then binds the
 * row at position and attaches button handlers that read those lists by index. Reject calls
 * FriendDAO.saveFriend on a background thread and then restarts the current activity, and accept
 * opens an AcceptFriendDialog.
 */
package com.evronia.smilekidschoolbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.dao.FriendDAO;
import com.evronia.smilekidschoolbus.dialog.AcceptFriendDialog;
import com.evronia.smilekidschoolbus.domain.UserDomain;
import com.evronia.smilekidschoolbus.util.AbsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendRequestAdapter extends BaseAdapter {
    private static Bitmap profileBitmap;
    private LayoutInflater inflater=null;
    private Activity activity;
    private ListView myListView;
    private List data;
    /**
     * Scratch field for the map being read in the getView loop; after the loop it holds the last
     * entry, not the bound one.
     */
    private Map<String, String> getDataFromList;
    UserDomain ud=new UserDomain();
    /**
     * Refilled by each getView call with one entry per row, in row order. The click handlers read
     * them back by the row index.
     */
    private List friendName=new ArrayList();
    private List friendUserID=new ArrayList();
    private List friendType=new ArrayList();
    /**
     * Written from the reject thread with the return value of saveFriend.
     */
    private String result="";
    /**
     * Static, so the constructor and setNewData swap the labels for every instance.
     */
    private static Map<String, String> textWord = new HashMap<String, String>();

    public FriendRequestAdapter(Activity a, List d, ListView lv, UserDomain u, Map t) {
        activity=a;
        myListView=lv;
        data=d;
        ud=u;
        textWord=t;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder{
        public ImageView friendImageRequest;
        public TextView nameFriendTextRequest;
        public Button rejectRequestButton;
        public Button acceptRequestButton;
    }

    /**
     * Button labels are set only when a row is first inflated, so rows that already exist keep
     * their old text.
     */
    public static void setNewData(Map t) {
        textWord=t;
    }

    @Override
    public int getCount() {
        return data.size();
    }
    @Override
    public Object getItem(int position) {
        return data.get(position);
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // With no row enabled, the ListView does not select or click rows; the two buttons still
        // take their own clicks.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if( convertView == null ) {
            // With a null root, the layout_ attributes on the layout's outermost view are not
            // applied.
            convertView = inflater.inflate(R.layout.adapter_friend_request, null);
            holder = new ViewHolder();
            holder.friendImageRequest = convertView.findViewById(R.id.friendImgRequest);
            holder.nameFriendTextRequest = convertView.findViewById(R.id.nameFriendTxtRequest);
            holder.acceptRequestButton = convertView.findViewById(R.id.acceptRequestBtn);
            holder.rejectRequestButton = convertView.findViewById(R.id.rejectRequestBtn);
            // A key missing from textWord gives null, and the button then shows no text.
            holder.acceptRequestButton.setText(textWord.get("96"));
            holder.rejectRequestButton.setText(textWord.get("97"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // Walks the whole list to refill the three lists but binds only the item at position.
            friendName.clear();
            friendUserID.clear();
            friendType.clear();
            for (int i=0;i<data.size();i++){
                // An unchecked cast; an entry that is not a map throws here, and the catch below
                // returns the row half filled.
                getDataFromList = (Map<String, String>)data.get(i);
                friendName.add(getDataFromList.get("FIRST_NAME"));
                friendUserID.add(getDataFromList.get("M_USER_ID"));
                friendType.add(getDataFromList.get("FRIEND_TYPE"));
                if(position==i){
                    // A missing PROFILE_FRIEND shows the default picture too.
                    if (AbsUtil.checkNull(getDataFromList.get("PROFILE_FRIEND")).equals("")) {
                        holder.friendImageRequest.setImageResource(R.drawable.profile);
                    } else {
                        try {
                            // strip the data URI prefix before decoding
                            String base64Image = getDataFromList.get("PROFILE_FRIEND");
                            base64Image = base64Image.substring(base64Image.indexOf(",")+1);
                            byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            double height = decodedByte.getHeight();
                            double width = decodedByte.getWidth();
                            // Scales to width 512 with the same aspect ratio, so a picture 300
                            // wide and 600 high gives (512 / 300) * 600 = 1024.
                            int ratio = (int) ((512 / width) * height);
                            profileBitmap = Bitmap.createScaledBitmap(decodedByte, 512, ratio, true);
                            holder.friendImageRequest.setImageBitmap(profileBitmap);
                        }catch (Exception e){
                            e.printStackTrace();
                            holder.friendImageRequest.setImageResource(R.drawable.profile);
                        }
                    }
                    holder.nameFriendTextRequest.setText(getDataFromList.get("FIRST_NAME") );

                    // finalI equals position. The handlers read the lists when clicked, so they
                    // see what the latest getView call put there, which matches this row as long
                    // as data is unchanged.
                    final int finalI = i;
                    holder.rejectRequestButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // saveFriend runs off the UI thread; finish and startActivity then
                            // have to go back through runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Passes the current user's id and first name, this row's
                                    // name, id and type from the lists, and the fixed value 2.
                                    result = FriendDAO.saveFriend(activity, String.valueOf(ud.getM_USER_ID()), ud.getFirst_NAME(), String.valueOf(friendName.get(finalI)),
                                            String.valueOf(friendUserID.get(finalI)), String.valueOf(friendType.get(finalI)), "2");
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Finishing and then starting the same intent rebuilds
                                            // this screen from scratch.
                                            activity.finish();
                                            activity.startActivity(activity.getIntent());
                                        }
                                    });
                                }
                            }).start();
                        }
                    });

                    holder.acceptRequestButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // The dialog gets the activity, a fixed Thai title, the current user,
                            // this row's name and id, and the label map, and it can be cancelled.
                            AcceptFriendDialog cdd = new AcceptFriendDialog();
                            cdd.newInstance(activity, "รับเพื่อน", ud, String.valueOf(friendName.get(finalI)), String.valueOf(friendUserID.get(finalI)), textWord);
                            cdd.setCancelable(true);
                            cdd.show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure above is only logged, and the row is still returned with whatever was
            // bound so far.
            e.printStackTrace();
        }
        return convertView;
    }
}
