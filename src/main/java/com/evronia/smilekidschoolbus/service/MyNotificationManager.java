package com.evronia.smilekidschoolbus.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.controller.LoginActivity;

/**
 * Process-wide singleton that posts every push notification under the fixed id 1.
 */
public class MyNotificationManager {
    static String TAG = "doRequired";
    private Context ctx;
    private static MyNotificationManager instance;
    private MyNotificationManager(Context context){
        ctx = context;
    }

    /**
     * Synchronized so concurrent callers share one instance. Only the context from the first call
     * is kept; later contexts are ignored.
     */
    public static synchronized MyNotificationManager getInstance(Context context){
        Log.d(TAG, "MyNotificationManager getInstance");
        if (instance == null){
            instance = new MyNotificationManager(context);
        }
        return instance;
    }

    public void displayNotification(String title, String message, String friendName,String sound){
        Log.d(TAG, "displayNotification");
        String soundName = "";
        Intent intent;

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intentActivity = new Intent(ctx,LoginActivity.class);
        PendingIntent pendingIntent = null;
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification uses this same id, so each new one replaces the one already showing.
        int notificationId = 1;
        NotificationCompat.Builder builder = null;

        String channelId =  ctx.getString(R.string.default_notification_channel_id);

        // The sound resource name is the lowercased, trimmed text before the first dot, e.g.
        // "Synthnot.mp3" gives "synthnot". A null sound throws here and leaves soundName as "".
        try {
             soundName = sound.toLowerCase().trim().split("\\.")[0];
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(sound!=null) {
                sound = sound.toLowerCase().trim();
            }
            // The channel id keeps the whole lowercased, trimmed value, extension included, e.g.
            // "Synthnot.mp3 " gives "channel_synthnot.mp3". A null sound gives "channel_null".
            channelId = "channel_" + sound;

        }catch (Exception e){
            e.printStackTrace();
        }
        if(manager==null){
            manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // From Android O on, sound, vibration and importance come from the channel, not from the
        // builder or Notification fields.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            /*
            * Apps targeting SDK 26 or higher, if no channel with the ID that you provide exists
            * when you call createNotificationChannel(), the system creates the channel with
            * the properties specified in your app code
            * */
           NotificationChannel notiChannel = manager.getNotificationChannel(channelId);
           // A channel's sound and vibration are fixed once it exists. An existing channel is
           // reused unchanged, and title becomes its name only on first creation.
           if(notiChannel==null) {
               notiChannel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);

               notiChannel.enableVibration(true);
               notiChannel.setVibrationPattern(new long[]{100,200,300,400,500,400,300,200,400});

               AudioAttributes audioAttributes = new AudioAttributes.Builder()
                       .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                       .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                       .build();
               // Without a sound name the channel keeps the default notification sound.
               if (!soundName.equals("")) {
                   try {
                       notiChannel.setSound(
                               Uri.parse("android.resource://" + ctx.getPackageName() + "/raw/" + soundName),
                               audioAttributes
                       );
                       Log.d("sendNotification1", "with sound My sound");
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
               manager.createNotificationChannel(notiChannel);
           }
            intent = new Intent(ctx, LoginActivity.class);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, and each call replaces its extras.
            pendingIntent = PendingIntent.getActivity(ctx,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
            builder = new NotificationCompat.Builder(ctx,channelId)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(title)
                    .setSound(soundUri)
                    .setContentText(message);
            builder.setContentIntent(pendingIntent);
        }else{
            builder = new NotificationCompat.Builder(ctx,channelId)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(title)
                    .setSound(soundUri)
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
            ;
            intent = new Intent(ctx, LoginActivity.class);
            pendingIntent = PendingIntent.getActivity(ctx,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }

        // Now, Send Notification
        Notification n = builder.build();

        try {
            // Set after build() so it overrides the default sound from setSound(soundUri), unless
            // there is no sound name. It takes effect only below Android O, where channels do not
            // apply.
            if (!soundName.equals("")) n.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/raw/" + soundName);
            Log.d("sendNotification2", "with sound My sound");
        }catch (Exception e){
            e.printStackTrace();
            n.sound =  Uri.parse("android.resource://" + ctx.getPackageName() + "/raw/" + soundName);
            Log.d("sendNotification3", "with sound DEFAULT_SOUND");
        }
        manager.notify(notificationId,n);

        SharedPreferences settings = ctx.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Saved after notify() so the opened screen can read which "NotiFriend" the last
        // notification referred to.
        editor.putString("NotiFriend", friendName);
        editor.commit();
    }

}
