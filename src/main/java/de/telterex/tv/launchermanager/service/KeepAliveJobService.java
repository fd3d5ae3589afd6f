/*
 * Runs one keepalive as a scheduled job. onStartJob moves the work to a daemon thread and reports
 * it as still running; that thread calls the start action and then signals completion. onStopJob
 * calls the stop action to cancel the ADB operation in progress. The per-instance stopRequested
 * flag is shared between the system callbacks and the worker thread and decides whether
 * jobFinished is still sent.
 */
package de.telterex.tv.launchermanager.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Job, der im Hintergrund den periodischen Keepalive-Lauf für die ADB-Freigabe startet.
 */
public final class KeepAliveJobService extends JobService {
    public static final Companion Companion = new Companion(null);

    /**
     * Volatile static and read once per run into a local, so a run keeps the action it started
     * with; by default it builds a KeepAliveManager and runs it with the PERIODIC trigger.
     */
    private static volatile Function1<? super Context, KeepAliveResult> startAction = KeepAliveStartAction.INSTANCE;

    private static volatile Function1<? super Context, kotlin.Unit> stopAction = KeepAliveStopAction.INSTANCE;

    private final AtomicBoolean stopRequested = new AtomicBoolean(false);

    @Override
    public boolean onStartJob(JobParameters params) {
        // Cleared first so that a stop from an earlier run on this instance cannot suppress
        // jobFinished for this one.
        stopRequested.set(false);
        Context context = getApplicationContext();
        KeepAliveJobService service = this;
        Thread thread = new Thread(() -> KeepAliveJobService.runKeepAlive(context, service, params), "telterex-keepalive");
        thread.setDaemon(true);
        thread.start();
        // true tells the scheduler that the work continues on the worker thread until jobFinished
        // is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Set before cancelling, so the worker's finally block sees the stop and does not call
        // jobFinished.
        stopRequested.set(true);
        try {
            Function1<? super Context, kotlin.Unit> action = stopAction;
            Context applicationContext = getApplicationContext();
            action.invoke(applicationContext);
        } catch (Throwable e) {
            Log.w("TelteRexLM", "keepalive: Abbruch fehlgeschlagen: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }

        // false asks the scheduler not to reschedule the stopped job.
        return false;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    private static void runKeepAlive(Context context, KeepAliveJobService service, JobParameters params) {
        try {
            Function1<? super Context, KeepAliveResult> action = KeepAliveJobService.startAction;
            // The result's string form is logged; any Throwable, including errors, is caught below
            // so the finally block always runs.
            Log.i("TelteRexLM", "keepalive: Job-Lauf beendet: " + action.invoke(context));
        } catch (Throwable e) {
            Log.w("TelteRexLM", "keepalive: Job fehlgeschlagen: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        } finally {
            // Nach einem Stopp durch das System wird das Ende nicht mehr gemeldet.
            if (!service.stopRequested.get()) {
                // false requests no reschedule for this finished run.
                service.jobFinished(params, false);
            }
        }
    }
}
