/*
 * Checks the push service: a new token is stored, a friend message is shown on its sound's channel
 * and sets NotiFriend, and a later login then opens the friend list rather than the pupil list.
 */
package com.evronia.smilekidschoolbus.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.evronia.smilekidschoolbus.AppTest;
import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.controller.FriendListActivity;
import com.evronia.smilekidschoolbus.controller.LoginActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push notifications. */
public class PushTest extends AppTest {

    @Test
    public void aNewTokenIsKeptAndAFriendMessageNotifiesOnItsSoundsChannelAndLeadsTheNextLogInToFriends() throws Exception {
        account("0811111111", "secret", "Nok", "Dee", "nok@example.com");
        LoginActivity login = launch();
        // Built through Robolectric so the service runs on the test application.
        MyFireBaseMessagingService service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
        service.onNewToken("token-1");
        assertEquals("token-1", prefs().getString("token", ""));

        // The message as the push server delivers it.
        Bundle push = new Bundle();
        // gcm.n.e set to 1 marks the bundle as carrying a notification, so the title and body keys
        // below are read as its notification part.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Friend request");
        push.putString("gcm.n.body", "Ploy asks to be your friend");
        push.putString("linkParam", "F");
        // The sound value picks the channel, channel_ plus synthnot.
        push.putString("sound", "synthnot");
        service.onMessageReceived(new RemoteMessage(push));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 1.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("channel_synthnot", shown.getChannelId());
        assertEquals("Friend request", shadowOf(shown).getContentTitle().toString());
        // The message's link F is kept in NotiFriend, as a launch with the same link does.
        assertEquals("F", prefs().getString("NotiFriend", ""));

        type(login, R.id.userEdt, "0811111111");
        type(login, R.id.passEdt, "secret");
        click(login.findViewById(R.id.loginBtn));
        // The login only passes this check if it opens the friend list, which follows from
        // NotiFriend being F.
        next(login, FriendListActivity.class);
    }
}
