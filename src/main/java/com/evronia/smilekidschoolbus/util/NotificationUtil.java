/*
 * On Android O and later, deletes every notification channel the app has, then creates three
 * high-importance vibrating channels, one for each bundled sound. Each channel's id and name are
 * "channel_" followed by the sound file name without its extension, and its sound is the raw
 * resource of that name. Below O the method does nothing. Any exception is caught and only
 * printed, so a failure partway through leaves the channels created so far.
 */
package com.evronia.smilekidschoolbus.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class NotificationUtil {

    public static void createNotificationChannelId(Context ctx){
        try {
            NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                List<NotificationChannel> notificationChannels = mNotificationManager.getNotificationChannels();
                // Removes every existing channel, including any created elsewhere with other ids,
                // before the three below are set up.
                for (int index = 0; index < notificationChannels.size(); index++) {
                    mNotificationManager.deleteNotificationChannel(notificationChannels.get(index).getId());
                }
                NotificationChannel notiChannel;

                // One pass per bundled sound: index 0, 1 and 2 select the three file names below.
                for(int ch=0;ch<3;ch++) {
                    String sound = "";
                    if(ch==0){
                        sound ="degital_alarm.mp3";
                    }else if(ch==1){
                        sound ="synthnot.mp3";
                    }else if(ch==2){
                        sound ="updnxylo.mp3";
                    }

                    String soundName = "";
                    try {
                        // Splits on a literal dot and keeps the first part, e.g.
                        // "degital_alarm.mp3" gives "degital_alarm", which is both the raw
                        // resource name and the id suffix.
                        soundName = sound.split("\\.")[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    notiChannel = manager.getNotificationChannel("channel_" + soundName);
                    if (notiChannel == null) {
                        notiChannel = new NotificationChannel("channel_" + soundName, "channel_" + soundName, NotificationManager.IMPORTANCE_HIGH);
                        notiChannel.enableVibration(true);
                        // The first value is the delay before vibrating; after that the values
                        // alternate between on and off durations in milliseconds.
                        notiChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build();
                        try {
                            // Points the channel sound at res/raw by resource name. Once the
                            // channel is created, its sound cannot be changed by creating it again
                            // with the same id.
                            notiChannel.setSound(Uri.parse("android.resource://" + ctx.getPackageName() + "/raw/" + soundName), audioAttributes);
                            Log.d("sendNotification", "with sound");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        manager.createNotificationChannel(notiChannel);
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
