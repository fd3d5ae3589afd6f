/*
 * Exercises the launcher manager channel LM: apply, restore, cancel, status, and the option,
 * pairing and settings calls. The package manager's enabled settings show what apply and restore
 * changed. The superclass supplies flutter, app, daemon and the LM and TV_HOME constants. Replies
 * are codec envelopes, read by success (one element) or errorCode (three elements). Progress is
 * followed through the onStateChanged calls the app sends back on the same channel; these collect
 * in flutter.received and states filters them out.
 */
package de.telterex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.AdbDaemon;

/** The launcher manager channel end to end: channel, controller, dadb, the stand-in adbd. */
@RunWith(RobolectricTestRunner.class)
public class LauncherChannelTest extends AdbDevice {
    /**
     * A second home package, installed only in the test where it was disabled before apply ran.
     */
    private static final String GOOGLE_TV_HOME = "com.google.android.apps.tv.launcherx";

    @Test
    public void applyDisablesTheStockLauncherOverAdb() {
        // An empty map leaves every apply option at its default; the result map is the success
        // payload.
        Map<?, ?> result = (Map<?, ?>) success(flutter.call(LM, "apply", Collections.emptyMap()));

        assertEquals(true, result.get("ok"));
        // Exactly one package is reported as changed.
        assertEquals(Collections.singletonList(TV_HOME), result.get("changedPackages"));
        // The user-level disabled state, not plain COMPONENT_ENABLED_STATE_DISABLED.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, enabledSetting(TV_HOME));
        List<Object> states = states();
        assertEquals("connecting", states.get(0));
        // Authorization must be reported before the change is applied; the whole state list is the
        // failure message.
        assertTrue(states.toString(), states.indexOf("authorized") < states.indexOf("applied"));
        // The test expects apply to leave this app with the WRITE_SECURE_SETTINGS grant.
        assertEquals(true, status().get("writeSecureSettingsGranted"));
    }

    @Test
    public void restoreTemporaryThenForGood() {
        success(flutter.call(LM, "apply", Collections.emptyMap()));

        // A temporary restore enables the launcher again but keeps the wish to disable it, marked
        // as a pending re-disable.
        success(flutter.call(LM, "restore", Collections.singletonMap("temporary", true)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabledSetting(TV_HOME));
        Map<?, ?> status = status();
        assertEquals(true, status.get("pendingReDisable"));
        assertEquals(true, status.get("wantsStockDisabled"));

        // A restore for good clears both flags.
        success(flutter.call(LM, "restore", Collections.singletonMap("temporary", false)));
        status = status();
        assertEquals(false, status.get("pendingReDisable"));
        assertEquals(false, status.get("wantsStockDisabled"));
    }

    @Test
    public void restoreLeavesAPackageDisabledByHand() {
        FlutterSide.installPackage(app, GOOGLE_TV_HOME);
        app.getPackageManager().setApplicationEnabledSetting(GOOGLE_TV_HOME,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        // The androidTv set includes the package disabled above; because apply did not change it,
        // status reports it as disabled but unrecorded.
        success(flutter.call(LM, "apply", Collections.singletonMap("packageSet", "androidTv")));
        assertEquals(Collections.singletonList(GOOGLE_TV_HOME), status().get("unrecordedDisabledPackages"));

        // Restore enables only what apply recorded, so the package disabled by hand stays
        // disabled.
        success(flutter.call(LM, "restore", Collections.emptyMap()));

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabledSetting(TV_HOME));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, enabledSetting(GOOGLE_TV_HOME));
    }

    @Test
    public void aRestartedAppConnectsWithItsStoredKey() {
        success(flutter.call(LM, "apply", Collections.emptyMap()));
        // From here the daemon rejects any new key, so the restore below works only if the
        // restarted app reuses the key already authorized.
        daemon.setApproval(AdbDaemon.Approval.REJECT);

        // A new process reads the key from its encrypted file; the device knows only that key.
        flutter = FlutterSide.start();
        success(flutter.call(LM, "restore", Collections.emptyMap()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabledSetting(TV_HOME));
    }

    @Test
    public void busyWhileApplyRunsThenCancelStopsIt() {
        // A first run creates the key, so the second one is in the handshake when cancel comes.
        success(flutter.call(LM, "apply", Collections.emptyMap()));
        // Enables the launcher again, so the second apply has a change to make.
        success(flutter.call(LM, "restore", Collections.emptyMap()));
        // Once the known key is forgotten and approval is set to HOLD, the next apply waits in the
        // handshake.
        daemon.forgetKeys();
        daemon.setApproval(AdbDaemon.Approval.HOLD);
        // Cleared so that states sees only the second run.
        flutter.received.clear();
        // send returns without waiting for the reply; await collects it later.
        FlutterSide.Reply first = flutter.send(LM, "apply", Collections.emptyMap());
        // Runs the main looper until the run reports connecting.
        while (!states().contains("connecting")) {
            FlutterSide.idle();
            FlutterSide.sleep(5);
        }
        // Gives the run time to move past connecting before the second apply.
        FlutterSide.sleep(300);

        // A second apply while one is running must answer BUSY.
        assertEquals("BUSY", errorCode(flutter.call(LM, "apply", Collections.emptyMap())));
        assertEquals(true, success(flutter.call(LM, "cancel", null)));
        // The first apply ends with the CANCELLED error code.
        assertEquals("CANCELLED", errorCode(first.await()));
        // The cancelled run changed nothing, so the launcher stays enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabledSetting(TV_HOME));
    }

    @Test
    public void applyRejectsBadArgumentsAndFailsWithoutAdbd() {
        // The transport "serial" is refused as INVALID_ARGUMENT; the daemon is still up at this
        // point.
        assertEquals("INVALID_ARGUMENT", errorCode(flutter.call(LM, "apply", Collections.singletonMap("transport", "serial"))));
        // With the daemon closed, the port refuses connections.
        daemon.close();

        List<?> failure = (List<?>) flutter.call(LM, "apply", Collections.emptyMap());
        assertEquals("PORT_CLOSED", failure.get(0));
        // Index 2 of the error envelope carries a result map with ok set to false.
        assertEquals(false, ((Map<?, ?>) failure.get(2)).get("ok"));
        // DEFAULT, not ENABLED: the package setting was never touched.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, enabledSetting(TV_HOME));
    }

    @Test
    public void flagsChangeWhatStatusReports() {
        // These two flags come back unchanged in status.
        success(flutter.call(LM, "setOptions", Collections.singletonMap("keepAdbEnabled", false)));
        success(flutter.call(LM, "dismissWizard", Collections.singletonMap("dismissed", true)));
        Map<?, ?> status = status();
        assertEquals(false, status.get("keepAdbEnabled"));
        assertEquals(true, status.get("wizardDismissed"));

        success(flutter.call(LM, "apply", Collections.emptyMap()));
        success(flutter.call(LM, "restore", Collections.singletonMap("temporary", true)));
        assertEquals(true, status().get("pendingReDisable"));
        // Clears only the pending flag; the wish to disable stays until declineReDisable.
        success(flutter.call(LM, "clearPendingReDisable", null));
        status = status();
        assertEquals(false, status.get("pendingReDisable"));
        assertEquals(true, status.get("wantsStockDisabled"));
        success(flutter.call(LM, "declineReDisable", null));
        assertEquals(false, status().get("wantsStockDisabled"));

        // Both options need booleans, so a string or an integer is refused.
        assertEquals("INVALID_ARGUMENT", errorCode(flutter.call(LM, "setOptions", Collections.singletonMap("keepAdbEnabled", "yes"))));
        assertEquals("INVALID_ARGUMENT", errorCode(flutter.call(LM, "dismissWizard", Collections.singletonMap("dismissed", 1))));
    }

    @Test
    public void systemActionsStartTheirIntents() {
        // Only the developer target is accepted here; "wifi" and a null argument are refused.
        assertEquals(true, success(flutter.call(LM, "openSettings", Collections.singletonMap("target", "developer"))));
        assertEquals("android.settings.APPLICATION_DEVELOPMENT_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("INVALID_ARGUMENT", errorCode(flutter.call(LM, "openSettings", Collections.singletonMap("target", "wifi"))));
        assertEquals("INVALID_ARGUMENT", errorCode(flutter.call(LM, "openSettings", null)));

        // Answers false while the app is not installed; after installTvApp it answers true and
        // starts that package's activity.
        assertEquals(false, success(flutter.call(LM, "launchYoutube", null)));
        FlutterSide.installTvApp(app, "com.google.android.youtube.tv", "com.google.android.apps.youtube.tv.activity.ShellActivity");
        assertEquals(true, success(flutter.call(LM, "launchYoutube", null)));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.youtube.tv", started.getComponent().getPackageName());
    }

    @Test
    public void pairingCodeAndReset() {
        // A six-digit code is stored as pending; the five-digit one is refused.
        success(flutter.call(LM, "setPairingCode", Collections.singletonMap("code", "123456")));
        assertEquals(true, status().get("pairingCodePending"));
        assertEquals("INVALID_ARGUMENT", errorCode(flutter.call(LM, "setPairingCode", Collections.singletonMap("code", "12345"))));

        // After the clear, reset must report exactly one state: idle.
        flutter.received.clear();
        assertEquals(true, success(flutter.call(LM, "reset", null)));
        assertEquals(Collections.singletonList("idle"), states());
    }

    private Map<?, ?> status() {
        // Unwraps the status map, failing on an error envelope.
        return (Map<?, ?>) success(flutter.call(LM, "status", null));
    }

    private int enabledSetting(String packageName) {
        // The enabled state the package manager records for the package; DEFAULT means nothing has
        // set it.
        return app.getPackageManager().getApplicationEnabledSetting(packageName);
    }

    /** The states of the onStateChanged events so far. */
    private List<Object> states() {
        List<Object> states = new ArrayList<>();
        // Holds the list's lock while reading it, since the app's messages are collected into it
        // while a call may still be running.
        synchronized (flutter.received) {
            for (Object[] message : flutter.received) {
                // Only method calls named onStateChanged on LM count; replies and other channels
                // are skipped.
                if (LM.equals(message[0]) && message[1] instanceof MethodCall
                        && "onStateChanged".equals(((MethodCall) message[1]).method)) {
                    states.add(((Map<?, ?>) ((MethodCall) message[1]).arguments).get("state"));
                }
            }
        }
        return states;
    }

    private static Object success(Object reply) {
        // The reply itself is the failure message, so an error envelope shows its code.
        assertTrue(String.valueOf(reply), reply instanceof List && ((List<?>) reply).size() == 1);
        return ((List<?>) reply).get(0);
    }

    private static String errorCode(Object reply) {
        // Three elements means an error envelope: code, message, details.
        assertTrue(String.valueOf(reply), reply instanceof List && ((List<?>) reply).size() == 3);
        return (String) ((List<?>) reply).get(0);
    }
}
