/*
 * Runs the keep-alive job and the boot self-heal against the simulated device after an apply, and
 * checks their effects through the status call, the ADB command log and the package manager. Both
 * kinds of run are asynchronous, so the helpers poll until the job reports finished or the
 * self-heal thread is gone.
 */
package de.telterex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.telterex.tv.launchermanager.service.KeepAliveJobService;
import stubs.device.AdbDaemon;

/** The daily keep-alive job and the boot self-heal, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends AdbDevice {
    @Before
    public void apply() {
        // JUnit runs the superclass startDevice first; a one-element reply is a success value,
        // whereas an error reply has three elements.
        assertEquals(1, ((List<?>) flutter.call(LM, "apply", Collections.emptyMap())).size());
    }

    @Test
    public void applySchedulesTheDailyJobWhichRefreshesTheApproval() throws Exception {
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(20260929, jobs.get(0).getId());
        // 24 * 60 * 60 * 1000 is 86400000 ms, one day.
        assertEquals(24 * 60 * 60 * 1000L, jobs.get(0).getIntervalMillis());
        assertTrue(jobs.get(0).isPersisted());

        long before = ((Number) status().get("lastAdbConnectionMs")).longValue();
        // Lets the millisecond clock advance, so the strict greater-than below can hold.
        Thread.sleep(5);
        runJob();
        Map<?, ?> status = status();
        assertTrue(((Number) status.get("lastAdbConnectionMs")).longValue() > before);
        assertEquals(false, status.get("approvalExpired"));

        // With its keys forgotten and approval rejected, the daemon refuses the next connection,
        // which must show up as an expired approval.
        daemon.forgetKeys();
        daemon.setApproval(AdbDaemon.Approval.REJECT);
        runJob();
        assertEquals(true, status().get("approvalExpired"));
    }

    @Test
    public void bootReappliesWhenTheStockLauncherIsBack() {
        // Re-enables the launcher to play the case where it came back after apply.
        app.getPackageManager().setApplicationEnabledSetting(TV_HOME, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);

        boot();

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
                app.getPackageManager().getApplicationEnabledSetting(TV_HOME));
    }

    @Test
    public void bootLeavesATemporaryRestoreAlone() {
        assertEquals(1, ((List<?>) flutter.call(LM, "restore", Collections.singletonMap("temporary", true))).size());
        // Snapshot of the ADB command count, to prove below that boot sent no command.
        int commands = daemon.commands().size();

        boot();

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getApplicationEnabledSetting(TV_HOME));
        assertEquals(commands, daemon.commands().size());
    }

    @Test
    public void bootWithoutSecureSettingsMarksSetupAsNeeded() {
        app.getPackageManager().setApplicationEnabledSetting(TV_HOME, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        // Without this permission the self-heal must flag setup and leave the launcher enabled.
        shadowOf(app).denyPermissions("android.permission.WRITE_SECURE_SETTINGS");
        assertEquals(false, status().get("needsSetup"));

        boot();

        assertEquals(true, status().get("needsSetup"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getApplicationEnabledSetting(TV_HOME));
    }

    /** Starts the job service as JobScheduler does and waits until it reports the job finished. */
    private void runJob() {
        KeepAliveJobService service = Robolectric.setupService(KeepAliveJobService.class);
        // True means the job goes on in the background; the null JobParameters is enough for the
        // service here.
        assertTrue(service.onStartJob(null));
        while (!shadowOf(service).getIsJobFinished()) {
            FlutterSide.sleep(10);
        }
    }

    /** Sends BOOT_COMPLETED and waits for the receiver's worker thread to end. */
    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivers the queued broadcast so the receiver starts its thread before the loop looks
        // for it.
        FlutterSide.idle();
        while (isRunning("telterex-selfheal")) {
            FlutterSide.sleep(10);
        }
        // Runs anything the worker thread posted back to the main looper.
        FlutterSide.idle();
    }

    private static boolean isRunning(String threadName) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(threadName) && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    private Map<?, ?> status() {
        // A success reply is [value], so get(0) yields the status map.
        return (Map<?, ?>) ((List<?>) flutter.call(LM, "status", null)).get(0);
    }
}
