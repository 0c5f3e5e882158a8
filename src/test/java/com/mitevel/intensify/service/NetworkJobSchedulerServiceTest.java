/*
 * Runs under Robolectric to check three things: app startup schedules NetworkJobSchedulerService,
 * starting the job registers exactly one network callback, and callback events update the app's
 * network state, send broadcasts and write log entries. The tests call the callback directly and
 * read the results through shadows of the app and the connectivity manager.
 */
package com.mitevel.intensify.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;

import com.mitevel.intensify.IntensifyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobSchedulerServiceTest {
    private final IntensifyApp app = IntensifyApp.getInstance();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Counts only broadcasts with the listener action, so other intents the app sends don't change
     * the totals; the count keeps growing across a test.
     */
    private int broadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().equals("com.retrieversoftware.ncgnetworkStateListenerInFrag")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void appSchedulesJobThatRegistersCallback() {
        JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Index 0 is the job scheduled in IntensifyApp.onCreate.
        assertEquals(NetworkJobSchedulerService.class.getName(), jobScheduler.getAllPendingJobs().get(0).getService().getClassName());
        NetworkJobSchedulerService service = Robolectric.setupService(NetworkJobSchedulerService.class);
        // Starting twice must still leave a single registered callback, as checked below.
        service.onStartJob(null);
        assertTrue(service.onStartJob(null));
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        assertFalse(service.onStopJob(null));
    }

    @Test
    public void networkChangesSetStateLogAndBroadcast() {
        Robolectric.setupService(NetworkJobSchedulerService.class).onStartJob(null);
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network network = cm.getActiveNetwork();
        callback.onAvailable(network);
        // The first onAvailable is expected to send a broadcast without setting a state.
        assertNull(app.getNetworkState());
        assertEquals(1, broadcasts());
        callback.onLost(network);
        assertEquals("Disconnected", app.getNetworkState());
        assertEquals(2, broadcasts());
        callback.onAvailable(network);
        assertEquals("Connected", app.getNetworkState());
        assertEquals(3, broadcasts());
        // A repeated onAvailable and a lost event for another network (id 1) must change neither
        // the state nor the broadcast count.
        callback.onAvailable(network);
        callback.onLost(ShadowNetwork.newInstance(1));
        assertEquals("Connected", app.getNetworkState());
        assertEquals(3, broadcasts());
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NetworkJobSchedulerService")) {
            logs.add(item.type + " " + item.msg);
        }
        // Type 2 is Log.VERBOSE; both events must have been logged under the service's tag.
        assertTrue(logs.contains("2 onLost network"));
        assertTrue(logs.contains("2 onAvailable network"));
    }
}
