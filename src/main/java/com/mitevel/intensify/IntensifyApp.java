/*
 * Keeps one app-wide instance and a shared network-state string. On startup it asks the job
 * scheduler to run NetworkJobSchedulerService once any network is available. The state only
 * changes through setNetworkState.
 */
package com.mitevel.intensify;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.mitevel.intensify.service.NetworkJobSchedulerService;

/**
 * Application that holds the app-wide network state and, on create, schedules the network job.
 */
public class IntensifyApp extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static IntensifyApp instance;
    private String networkState;

    public static IntensifyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 0 requires any network type, so the service only starts once connectivity exists.
        jobScheduler.schedule(new JobInfo.Builder(0, new ComponentName(this, NetworkJobSchedulerService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
    }

    public String getNetworkState() {
        return networkState;
    }

    public void setNetworkState(String networkState) {
        this.networkState = networkState;
    }
}
