/*
 * Runs as a scheduled job that watches networks with internet capability and keeps the app-wide
 * network state string in sync, broadcasting an action whenever that state should be re-read. Each
 * job start replaces any earlier callback with a new one, so at most one is registered through
 * this class. The callback reports loss only when no other network stays active, and reports
 * availability only on a change from disconnected.
 */
package com.mitevel.intensify.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import com.mitevel.intensify.IntensifyApp;
import com.mitevel.intensify.R;
import com.mitevel.intensify.utils.LogUtil;

public class NetworkJobSchedulerService extends JobService {
    private ConnectivityManager cm;
    /**
     * Static so it outlives the service instance and a later job start can unregister the callback
     * an earlier start registered.
     */
    private static ConnectivityManager.NetworkCallback callback;
    private static final String TAG = NetworkJobSchedulerService.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        cm = (ConnectivityManager) IntensifyApp.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        // Without this, each job start would add another callback and every network event would be
        // handled and broadcast several times.
        if (callback != null) {
            cm.unregisterNetworkCallback(callback);
        }
        cm.registerNetworkCallback(request, callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
            }

            @Override
            public void onLost(Network network) {
                Network active = cm.getActiveNetwork();
                // Losing one network while another stays active is ignored; for example, losing
                // Wi-Fi while mobile data is the active network leaves the state connected.
                if (active != null && !active.equals(network)) {
                    return;
                }
                IntensifyApp.getInstance().setNetworkState(IntensifyApp.getInstance().getApplicationContext().getString(R.string.disconnected));
                LogUtil.getInstance(IntensifyApp.getInstance().getApplicationContext()).add(Log.VERBOSE, TAG, "onLost network", null);
                Intent intent = new Intent().setAction("com.retrieversoftware.ncgnetworkStateListenerInFrag");
                IntensifyApp.getInstance().sendBroadcast(intent);
            }

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);                                  //internet available
                LogUtil.getInstance(IntensifyApp.getInstance().getApplicationContext()).add(Log.VERBOSE, TAG, "onAvailable network", null);
                String networkState = IntensifyApp.getInstance().getNetworkState();
                // A null state has never been set, so listeners are told to check without a state
                // being stored here.
                if (networkState != null) {
                    // Only a change from disconnected stores connected and broadcasts; a second
                    // network arriving while already connected sends nothing.
                    if (networkState.equalsIgnoreCase(IntensifyApp.getInstance().getApplicationContext().getString(R.string.disconnected))) {
                        IntensifyApp.getInstance().setNetworkState(IntensifyApp.getInstance().getApplicationContext().getString(R.string.connected));
                        Intent intent = new Intent().setAction("com.retrieversoftware.ncgnetworkStateListenerInFrag");
                        IntensifyApp.getInstance().sendBroadcast(intent);
                    }
                } else {
                    Intent intent = new Intent().setAction("com.retrieversoftware.ncgnetworkStateListenerInFrag");
                    IntensifyApp.getInstance().sendBroadcast(intent);
                }
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties);
            }
        });
        // Returning true tells the system the job is still running after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the system not to reschedule the job when it is stopped.
        return false;
    }
}
