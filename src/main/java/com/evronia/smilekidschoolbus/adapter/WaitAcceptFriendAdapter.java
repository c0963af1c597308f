/*
 * Binds a list of maps to the rows of a ListView. Each row's picture is decoded from the map's
 * Base64 PROFILE_FRIEND value, and its text comes from FRIEND_NICKNAME. Rows are recycled through
 * a ViewHolder kept in the view's tag, so the child views are looked up only when a row is first
 * inflated.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evronia.smilekidschoolbus.R;

import java.util.List;
import java.util.Map;

/**
 * ListView adapter for the friend requests the user sent that wait for an answer. Each row shows
 * the friend's picture and the nickname the user gave them.
 */
public class WaitAcceptFriendAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * This is a raw List, and getView casts each element to a Map of String to String, so an
     * element of any other type fails with ClassCastException.
     */
    private List data;
    private Map<String, String> textWord;

    public WaitAcceptFriendAdapter(Activity a, List d, ListView lv, Map t) {
        data = d;
        textWord = t;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder {
        public ImageView friendImageWaitAccept;
        public TextView nameFriendTextWaitAccept;
    }

    public void setNewData(Map t) {
        textWord = t;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse. Otherwise the holder saved by setTag
        // is fetched again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_wait_accept, null);
            holder = new ViewHolder();
            holder.friendImageWaitAccept = convertView.findViewById(R.id.friendImgWaitAccept);
            holder.nameFriendTextWaitAccept = convertView.findViewById(R.id.nameFriendTxtWaitAccept);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> row = (Map<String, String>) data.get(position);
        // The default picture is set first on every bind, so a recycled row never keeps the
        // previous friend's photo when this friend has none or it fails to decode.
        holder.friendImageWaitAccept.setImageResource(R.drawable.profile);
        // A missing key gives null, which also enters the try. There indexOf on null throws, the
        // catch absorbs it, and the default picture stays.
        if (!"".equals(row.get("PROFILE_FRIEND"))) {
            try {
                // strip the data URI prefix before decoding
                String base64Image = row.get("PROFILE_FRIEND");
                // indexOf gives -1 when there is no comma, so the +1 makes the decode start at 0
                // and use the whole string. With "data:image/png;base64,…" only the text after the
                // first comma is decoded.
                byte[] decodedString = Base64.decode(base64Image.substring(base64Image.indexOf(",") + 1), Base64.DEFAULT);
                // Text that is not valid Base64 makes decode throw IllegalArgumentException, and
                // the catch below absorbs it.
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                holder.friendImageWaitAccept.setImageBitmap(decodedByte);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.nameFriendTextWaitAccept.setText(row.get("FRIEND_NICKNAME"));
        return convertView;
    }
}
