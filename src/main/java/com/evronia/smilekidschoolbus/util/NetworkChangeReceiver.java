/*
 * Shows an alert dialog whenever a broadcast it receives finds no working internet, and shows
 * nothing when online. The check goes through AbsUtil.isInternetAvailable, which needs a mobile or
 * Wi-Fi connection and a non-empty NetTask result.
 */
package com.evronia.smilekidschoolbus.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The check blocks on a lookup, so it runs off the main thread and the alert is shown back
        // on it; goAsync keeps the broadcast open until then.
        final PendingResult pending = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean online = checkInternet(context);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!online) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(context);
                            alert.setTitle("แจ้งเตือน")
                                    .setMessage("กรุณาตรวจสอบอินเตอร์เน็ต")
                                    .setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            alert.show();
                        }
                        // finish() runs whether or not the alert was shown, which closes the
                        // broadcast kept open by goAsync.
                        pending.finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Delegates to AbsUtil.isInternetAvailable(context). That call waits on a NetTask, so this
     * method must stay off the main thread.
     */
    public boolean checkInternet(Context context) {
        if (AbsUtil.isInternetAvailable(context)) {
            //we are connected to the net
            return true;
        }
        return false;
    }
}
