/*
 * Binds one row per friend map: a picture decoded from PROFILE_FRIEND, the FRIEND_NICKNAME text
 * and a checkbox. Which rows are ticked is kept by ListFriendShareDialog and keyed by row
 * position, not by this adapter. getView reads it back through isShared, and the two click
 * handlers report each change through forShare or unShare. Both the row layout and the checkbox
 * respond to taps, and binding attaches fresh handlers for the row's current position.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.dialog.ListFriendShareDialog;
import com.evronia.smilekidschoolbus.util.AbsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ListView adapter of friends, each row with a checkbox. Checking a row reports its position to
 * ListFriendShareDialog.forShare, unchecking it to ListFriendShareDialog.unShare.
 */
public class ListFriendShareAdapter extends BaseAdapter {
    /**
     * Static and overwritten by every bind, so it holds only the most recently scaled picture.
     */
    private static Bitmap profileBitmap;
    private LayoutInflater inflater=null;
    private Activity activity;
    private ListView myListView;
    private List data;
    private Map<String, String> getDataFromList;
    private Map<String, String> textWord = new HashMap<String, String>();

    public ListFriendShareAdapter(Activity a, List d, ListView lv, Map t) {
        activity=a;
        myListView=lv;
        data=d;
        textWord=t;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder{
        public ImageView friendImg;
        public CheckBox checkBox;
        public TextView nameText;
        /**
         * FSLayout is the row container that takes row taps.
         */
        public RelativeLayout FSLayout;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if( convertView == null ) {
            // With a null root, the layout_ attributes on the layout's outermost view are ignored.
            convertView = inflater.inflate(R.layout.adapter_friend_share, null);
            holder = new ViewHolder();
            holder.friendImg = (ImageView)convertView.findViewById(R.id.friendShareImg);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.selectFriendCB);
            holder.nameText = (TextView)convertView.findViewById(R.id.nameFriendShareTxt);
            holder.FSLayout =  convertView.findViewById(R.id.FSLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // Walks the whole list but does work only when i equals position, so each call costs a
            // full pass over data.
            for (int i=0;i<data.size();i++){
                getDataFromList = (Map<String, String>)data.get(i);
                if(position==i){
                    // A recycled row shows whether this friend is ticked, not the last one's box.
                    holder.checkBox.setChecked(ListFriendShareDialog.isShared(position));
                    // A missing PROFILE_FRIEND shows the default picture too.
                    if (AbsUtil.checkNull(getDataFromList.get("PROFILE_FRIEND")).equals("")) {
                        holder.friendImg.setImageResource(R.drawable.profile);
                    } else {
                        try {
                            // strip the data URI prefix before decoding
                            String base64Image = getDataFromList.get("PROFILE_FRIEND");
                            // Without a comma, indexOf gives -1 and the whole string is decoded.
                            base64Image = base64Image.substring(base64Image.indexOf(",")+1);
                            byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            double height = decodedByte.getHeight();
                            double width = decodedByte.getWidth();
                            // A picture 128 by 128 gives (512 / 128) * 128 = 512. The double
                            // arithmetic keeps 512 / width from dropping to zero when the width is
                            // above 512.
                            int ratio = (int) ((512 / width) * height);
                            profileBitmap = Bitmap.createScaledBitmap(decodedByte, 512, ratio, true);
                            holder.friendImg.setImageBitmap(profileBitmap);
                        } catch (Exception e) {
                            // Bad Base64 throws, and bytes that are not a picture make
                            // decodeByteArray return null so getHeight throws; both cases end with
                            // the default picture.
                            e.printStackTrace();
                            holder.friendImg.setImageResource(R.drawable.profile);
                        }
                    }
                    // A missing nickname leaves the text empty.
                    holder.nameText.setText(getDataFromList.get("FRIEND_NICKNAME"));
                    // A row tap toggles the box in code. setChecked does not fire the checkbox's
                    // click listener, so forShare or unShare is called here.
                    holder.FSLayout.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // This handler is replaced on each bind, so the position it captured
                            // belongs to the entry this recycled view now shows.
                            if(holder.checkBox.isChecked()) {
                                holder.checkBox.setChecked(false);
                                ListFriendShareDialog.unShare(position);
                            } else {
                                holder.checkBox.setChecked(true);
                                ListFriendShareDialog.forShare(position);
                            }
                        }
                    });
                    // The box has already toggled by the time this runs, so isChecked reports the
                    // new state.
                    holder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(holder.checkBox.isChecked()) {
                                ListFriendShareDialog.forShare(position);
                            } else {
                                holder.checkBox.setChecked(false);
                                ListFriendShareDialog.unShare(position);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // An error is only logged. The view is returned as far as it got bound, and it may
            // still carry the previous row's handlers.
            e.printStackTrace();
        }
        return convertView;
    }
}
