package de.telterex.tv;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubs.device.AdbDaemon;
import stubs.device.AndroidKeyStoreStandIn;

/** A device with Android TV Home, the stand-in adbd and keystore, and the app started on it. */
public abstract class AdbDevice {
    static final String LM = "de.example.tv/launcher_manager";
    static final String TV_HOME = "com.google.android.tvlauncher";

    Application app;
    AdbDaemon daemon;
    FlutterSide flutter;

    @Before
    public void startDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AndroidKeyStoreStandIn.install();
        // TV_HOME is installed before the app starts, so the app finds it from its first call.
        FlutterSide.installPackage(app, TV_HOME);
        daemon = AdbDaemon.start(app);
        flutter = FlutterSide.start();
    }

    @After
    public void stopDevice() {
        // Only the daemon is closed; the next FlutterSide.start resets the controller singleton
        // itself.
        daemon.close();
    }
}
