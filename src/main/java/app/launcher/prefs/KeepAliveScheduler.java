/*
 * Registers and removes the periodic keep-alive job with Android's JobScheduler under one fixed
 * job id. schedule() first scans the pending jobs for that id and returns if it finds it, so
 * repeated calls leave an existing job untouched. Otherwise it builds a 24-hour periodic job for
 * KeepAliveJobService and retries without persistence if the platform refuses. cancel() removes
 * the job by the same id. Both methods do nothing when no JobScheduler service is available.
 */
package app.launcher.prefs;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import de.telterex.tv.launchermanager.service.KeepAliveJobService;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Plant den täglichen KeepAlive-Job, sofern er nicht schon aussteht.
 */
public final class KeepAliveScheduler implements KeepAliveScheduling {
    private final Context context;

    public static final Companion Companion = new Companion(null);

    public KeepAliveScheduler(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context applicationContext = context.getApplicationContext();
        // Keeps the application context, falling back to the given context when
        // getApplicationContext returns null.
        this.context = applicationContext != null ? applicationContext : context;
    }

    private JobScheduler getJobScheduler() {
        // A null or foreign service turns schedule() into a no-op.
        Object systemService = context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return systemService instanceof JobScheduler ? (JobScheduler) systemService : null;
    }

    @Override
    public void schedule() {
        JobScheduler jobScheduler = getJobScheduler();
        if (jobScheduler == null) return;

        List<android.app.job.JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
        Intrinsics.checkNotNullExpressionValue(pendingJobs, "getAllPendingJobs(...)");
        boolean alreadyPlanned = false;
        if (!(pendingJobs instanceof Collection) || !pendingJobs.isEmpty()) {
            Iterator<android.app.job.JobInfo> it = pendingJobs.iterator();
            while (true) {
                if (!it.hasNext()) break;
                // This id must match the one used in both builders and in cancel().
                if (it.next().getId() == 20260929) {
                    alreadyPlanned = true;
                    break;
                }
            }
        }
        if (alreadyPlanned) return;

        ComponentName keepAliveService = new ComponentName(context, KeepAliveJobService.class);
        int scheduleResult;
        try {
            // persisted: der Job überdauert Neustarts.
            JobInfo job = new JobInfo.Builder(20260929, keepAliveService)
                .setPeriodic(24 * 60 * 60 * 1000L)
                .setPersisted(true)
                .build();
            scheduleResult = jobScheduler.schedule(job);
        } catch (SecurityException e) {
            // Fallback: Job ohne Persistenz planen.
            android.util.Log.w("KestrelLM", "keepalive: persistenter Job nicht erlaubt, plane ohne Neustart-Überleben");
            scheduleResult = jobScheduler.schedule(new JobInfo.Builder(20260929, keepAliveService)
                .setPeriodic(24 * 60 * 60 * 1000L)
                .build());
        }
        // Any value other than RESULT_SUCCESS is logged as rejected.
        android.util.Log.i("KestrelLM", "keepalive: Job alle 24 h geplant (" + (scheduleResult == JobScheduler.RESULT_SUCCESS ? "ok" : "abgelehnt") + ")");
    }

    @Override
    public void cancel() {
        JobScheduler jobScheduler = getJobScheduler();
        // JobScheduler.cancel on an id with no job does nothing.
        if (jobScheduler != null) jobScheduler.cancel(20260929);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
