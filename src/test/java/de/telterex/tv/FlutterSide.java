package de.telterex.tv;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.leanbitlab.ltvL.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import app.adb.AdbSessionProvider;

/**
 * Plays the Flutter side for the tests and the start driver: builds MainActivity as Android
 * does, sends calls through the engine's messenger and keeps every message the app sends back.
 */
public final class FlutterSide {
    public final MainActivity activity;
    public final DartExecutor messenger;
    /** What the app sent, in order: channel and message (a MethodCall or an event envelope). */
    public final List<Object[]> received = new ArrayList<>();
    private Listener listener;

    public interface Listener {
        void onMessage(String channel, Object message);
    }

    private FlutterSide() {
        // The controller singleton outlives a Robolectric test's application; each start gets a
        // fresh one, as a new process would.
        resetControllerSingleton();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor();
        messenger.setDartListener((channel, message, reply) -> {
            // Messages can arrive from worker threads, so readers of received must lock it too.
            synchronized (received) {
                received.add(new Object[] {channel, message});
            }
            if (listener != null) {
                listener.onMessage(channel, message);
            }
        });
    }

    public static FlutterSide start() {
        return new FlutterSide();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Sends a call and runs the main looper until its reply arrives: [value], [code, message, details] or null. */
    public Object call(String channel, String method, Object arguments) {
        return send(channel, method, arguments).await();
    }

    /** Sends a call without waiting for its reply. */
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // The reply may come from another thread; both fields are volatile so await sees them.
        messenger.dispatchMessageFromDart(channel, new io.flutter.plugin.common.MethodCall(method, arguments), r -> {
            // value is written before answered, so await never sees answered with a stale value.
            reply.value = r;
            reply.answered = true;
        });
        return reply;
    }

    public static final class Reply {
        volatile boolean answered;
        volatile Object value;

        /** Runs the main looper until the reply arrives. */
        public Object await() {
            // Waits at most 120 s before failing the test.
            long deadline = System.currentTimeMillis() + 120_000;
            while (!answered) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("no reply");
                }
                // Replies are often posted to the main looper, so it must run; the sleep lets
                // worker threads progress.
                idle();
                sleep(5);
            }
            // Runs whatever was posted alongside the reply.
            idle();
            return value;
        }
    }

    /** Runs what is posted to the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Points an update host that the updater allows at a local server, through the JVM's proxy
     * setting, and returns that host's address.
     */
    public static String serveUpdateHost(int localPort) {
        // These properties route plain http through HttpURLConnection to the local server; the
        // returned address is http, which they cover, while https uses other properties.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(localPort));
        return "http://downloads.lumen.example";
    }

    /**
     * Cleared so later tests connect directly again.
     */
    public static void stopServingUpdateHost() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Installs a package as device state, enabled. */
    public static void installPackage(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The package starts enabled, as tests that disable it expect.
        info.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Installs an app with a leanback launcher activity, as YouTube for TV has. */
    public static void installTvApp(Context context, String packageName, String activity) {
        installPackage(context, packageName);
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        ComponentName component = new ComponentName(packageName, activity);
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        // MAIN plus LEANBACK_LAUNCHER makes queries for TV launch activities find this component.
        filter.addCategory("android.intent.category.LEANBACK_LAUNCHER");
        packageManager.addIntentFilterForActivity(component, filter);
    }

    private static void resetControllerSingleton() {
        try {
            // The name must match AdbSessionProvider's static field; a rename fails only at
            // runtime, as IllegalStateException.
            Field field = AdbSessionProvider.class.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
