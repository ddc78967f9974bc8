/*
 * Holds one lazily created JobManager for the process. Callers reach it through
 * getInstance().getJobManager().
 */
package com.brarara.job;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.brarara.service.WcsService;

/**
 * The app's one job queue, for image compression and answer submission jobs.
 */
public class JobManagerUtils {

    private static JobManagerUtils instance;

    private final JobManager jobManager;

    private JobManagerUtils() {
        // Reads the context from WcsService, which must have one before the first getInstance
        // call.
        Configuration configuration = new Configuration.Builder(WcsService.getContext())
                .minConsumerCount(1)
                .maxConsumerCount(3)
                .loadFactor(3)
                .consumerKeepAlive(120)
                .build();
        jobManager = new JobManager(configuration);
    }

    /**
     * Synchronized, so concurrent first calls still build only one JobManager.
     */
    public static synchronized JobManagerUtils getInstance() {
        if (instance == null) {
            instance = new JobManagerUtils();
        }
        return instance;
    }

    public JobManager getJobManager() {
        return jobManager;
    }
}
