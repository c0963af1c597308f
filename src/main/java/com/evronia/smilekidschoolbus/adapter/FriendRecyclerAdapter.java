/*
 * Feeds a RecyclerView with one row per friend map in data, showing a picture decoded from
 * PROFILE_FRIEND and the FRIEND_NICKNAME text. onCreateViewHolder inflates adapter_friend into a
 * Holder, onBindViewHolder passes the position to Holder.setData, and a tap on a row sends that
 * row's PHONE value to FriendListActivity.Tel. data is read at bind time and at click time, so
 * whatever setNewData installs is what later binds and taps use.
 */
package com.evronia.smilekidschoolbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.controller.FriendListActivity;
import com.evronia.smilekidschoolbus.domain.UserDomain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendRecyclerAdapter extends RecyclerView.Adapter<FriendRecyclerAdapter.Holder>  {
    /**
     * Static, so every instance and every bind overwrite the same field; it holds only the most
     * recently scaled picture.
     */
    private static Bitmap profileBitmap;
    private LayoutInflater inflater=null;
    private Activity activity;
    private ListView myListView;
    private List<Map> data;
    private UserDomain ud;
    /**
     * Static as well, so the constructor and setNewData replace the map for all instances at once.
     */
    private static Map<String, String> textWord = new HashMap<String, String>();

    public FriendRecyclerAdapter(Activity a, List d, ListView lv, UserDomain u, Map t) {
        activity=a;
        data=d;
        ud=u;
        textWord=t;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    class Holder extends RecyclerView.ViewHolder implements  View.OnClickListener{
        ImageView friendImg;
        ImageView  telImage;
        TextView nameText;

        Holder(View view) {
            super(view);
            friendImg =  view.findViewById(R.id.friendImg);
            telImage =  view.findViewById(R.id.telImg);
            nameText =  view.findViewById(R.id.nameFriendTxt);
            view.setOnClickListener(this);

        }

        public void setData( final int index) {
            try {
                // Prefixing "" turns a null value into the text "null". So only an actual empty
                // string shows the default picture at once; anything that fails to decode shows it
                // too.
                if("".equals("" + data.get(index).get("PROFILE_FRIEND"))){
                    friendImg.setImageResource(R.drawable.profile);
                }else{
                    try {
                        // strip the data URI prefix before decoding
                        String base64Image = "" + data.get(index).get("PROFILE_FRIEND");
                        // A value without a comma is decoded whole, since indexOf gives -1 and the
                        // substring then starts at 0.
                        base64Image = base64Image.substring(base64Image.indexOf(",")+1);
                        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        double height = decodedByte.getHeight();
                        double width = decodedByte.getWidth();
                        // Scales to a width of 512 and keeps the aspect ratio: a picture 1024 wide
                        // and 768 high gives (512 / 1024) * 768 = 384. The double arithmetic stops
                        // 512 / width from truncating to zero for widths above 512.
                        int ratio = (int) ((512 / width) * height);
                        profileBitmap = Bitmap.createScaledBitmap(decodedByte, 512, ratio, true);
                        friendImg.setImageBitmap(profileBitmap);
                    }catch (Exception e){
                        e.printStackTrace();
                        friendImg.setImageResource(R.drawable.profile);
                    }
                }
                nameText.setText("" + data.get(index).get("FRIEND_NICKNAME"));
                } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The position is read at click time, not at bind time, and a missing PHONE reaches Tel as
         * the text null. The cast needs the host activity to be a FriendListActivity.
         */
        @Override
        public void onClick(View v) {
            ((FriendListActivity)activity).Tel(data.get(getAdapterPosition()).get("PHONE")+"");
        }
    }

    @Override
    @NonNull
    public Holder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_friend, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Only swaps the references and makes no notify call, so the caller has to notify the
     * RecyclerView before rows rebind to the new list.
     */
    public void setNewData(Map t, List<Map> d) {
        textWord=t;
        data=d;
    }
}
