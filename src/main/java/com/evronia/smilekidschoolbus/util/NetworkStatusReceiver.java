/*
 * On each connectivity-change broadcast with extras, stores the network info in AbsUtil and
 * recomputes availability. When online, it runs at most one queued Runnable, then passes the
 * result to every registered callback. The callback map and Runnable queue are static, so every
 * instance and caller shares them. Callbacks are keyed by tag, so registering the same tag again
 * replaces the earlier one.
 */
package com.evronia.smilekidschoolbus.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class NetworkStatusReceiver extends BroadcastReceiver {

    private static NetworkStatusReceiver networkStatusReceiver = null;
    /**
     * Keyed by caller-chosen tag; removeCallBack with that tag stops further notifications to that
     * callback.
     */
    private static Map<String,NetworkStatusChange> networkStatusChangeMap = new HashMap<>();
    /**
     * Runnables waiting for connectivity; one is taken from the head each time a broadcast finds
     * the network available.
     */
    public static Queue<Runnable> runnableQueue = new LinkedList();
    public interface NetworkStatusChange {
        void onNetworkStatusChange(boolean isOn);
    }

    /**
     * Creates the shared instance on first use and returns it on every later call.
     */
    public static NetworkStatusReceiver getInstance() {
        if (networkStatusReceiver == null) {
            networkStatusReceiver = new NetworkStatusReceiver();
        }
        return networkStatusReceiver;
    }

    public NetworkStatusReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) { //check if the broadcast message is a connectivity change
            Bundle extras = intent.getExtras();
            if(extras != null) { //if there is information from the intent
                // If this extra is absent, info is null. AbsUtil then falls back to the stored
                // activity's active network in the check below.
                NetworkInfo info = (NetworkInfo) extras.get(ConnectivityManager.EXTRA_NETWORK_INFO);
                AbsUtil.setNetworkInfo(info);
                boolean isOn = AbsUtil.isInternetAvailable();
                // Only one Runnable runs per online broadcast; the rest stay queued for later
                // broadcasts.
                if(isOn&&runnableQueue.size()>0) {
                    Runnable r = runnableQueue.poll();
                    if(r!=null){
                        r.run();
                    }
                }

                if (networkStatusChangeMap.size() > 0) {
                    for(Map.Entry<String, NetworkStatusChange> m : networkStatusChangeMap.entrySet()){
                        m.getValue().onNetworkStatusChange(isOn);
                    }
                }
            }
        }
    }

    public static NetworkStatusReceiver putCallBack(String tag, NetworkStatusChange networkStatusChange) {
        networkStatusChangeMap.put(tag, networkStatusChange);

        return NetworkStatusReceiver.getInstance();
    }

    /**
     * Returns the removed callback, or null when no callback has that tag.
     */
    public static NetworkStatusReceiver.NetworkStatusChange removeCallBack(String tag) {
        return networkStatusChangeMap.remove(tag);
    }
    public static NetworkStatusReceiver addCallBackQueue(Runnable r) {
        runnableQueue.add(r);
        return NetworkStatusReceiver.getInstance();
    }
}
