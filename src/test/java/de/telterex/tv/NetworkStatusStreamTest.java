/*
 * Tests the network event channel. listen registers a default-network callback with the shadow
 * connectivity manager, and the events the app sends back on the channel are compared with
 * expected lists. Each event is a one-element list holding a map with a name and, for most events,
 * arguments; event builds that shape. cancel must unregister the network callback and also stop
 * the cellular data-connection events, which start once the default network reports a cellular
 * transport.
 */
package de.telterex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusStreamTest {
    private static final String CHANNEL = "de.telterex.tv/network";

    /**
     * JUnit creates a new instance for each test, so each test starts its own app and gets a fresh
     * shadow manager.
     */
    private final FlutterSide flutter = FlutterSide.start();
    private final ConnectivityManager manager =
            (ConnectivityManager) flutter.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final ShadowConnectivityManager device = shadowOf(manager);

    /**
     * Keeps only the messages sent on CHANNEL, each taken as a list.
     */
    private List<List<?>> events() {
        List<List<?>> events = new ArrayList<>();
        for (Object[] message : flutter.received) {
            if (CHANNEL.equals(message[0])) {
                events.add((List<?>) message[1]);
            }
        }
        return events;
    }

    /**
     * networkType uses the ConnectivityManager type numbers; the 1 in the expected lists is
     * TYPE_WIFI.
     */
    private static List<Object> event(String name, int networkType) {
        return List.of(Map.of("name", name, "arguments", Map.of("networkType", networkType)));
    }

    @Test
    public void listeningStreamsTheDefaultNetwork() {
        // No active network before listening, so the first event comes only from the changes
        // below.
        device.setActiveNetworkInfo(null);
        flutter.call(CHANNEL, "listen", null);

        // Wi-Fi comes up as the default network: onAvailable, then onCapabilitiesChanged.
        device.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The active network for the Wi-Fi info just set.
        Network wifi = manager.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        device.setNetworkCapabilities(wifi, capabilities);
        // Runs the main looper so the callback's events are posted to the channel.
        FlutterSide.idle();
        // it is validated: its capabilities change
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        device.setNetworkCapabilities(wifi, capabilities);
        FlutterSide.idle();
        // it is lost and no default network is left
        device.setDefaultNetworkActive(false);
        FlutterSide.idle();

        // CAPABILITIES_CHANGED appears twice: once when Wi-Fi comes up and once after validation.
        assertEquals(List.of(event("NETWORK_AVAILABLE", 1), event("CAPABILITIES_CHANGED", 1),
                event("CAPABILITIES_CHANGED", 1), List.of(Map.of("name", "NETWORK_UNAVAILABLE"))), events());
    }

    @Test
    public void cancellingUnregistersTheCallback() {
        flutter.call(CHANNEL, "listen", null);
        // listen registers exactly one network callback.
        assertEquals(1, device.getNetworkCallbacks().size());
        flutter.call(CHANNEL, "cancel", null);
        assertTrue(device.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void cancellingAlsoEndsTheCellularEvents() throws Exception {
        flutter.call(CHANNEL, "listen", null);
        // the default network is mobile data: its capabilities register the cellular callback
        Network mobile = manager.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        device.setNetworkCapabilities(mobile, capabilities);
        FlutterSide.idle();
        TelephonyManager telephony = (TelephonyManager) flutter.activity.getSystemService(Context.TELEPHONY_SERVICE);
        dataConnectionChanges(telephony, TelephonyManager.DATA_CONNECTED);
        // The latest event is the one the data connection change produced; its argument is the
        // bare network type, not a map.
        int before = events().size();
        assertEquals(List.of(Map.of("name", "CELLULAR_STATE_CHANGED", "arguments", TelephonyManager.NETWORK_TYPE_LTE)),
                events().get(before - 1));

        flutter.call(CHANNEL, "cancel", null);
        dataConnectionChanges(telephony, TelephonyManager.DATA_DISCONNECTED);
        // An unchanged count shows that no cellular callback still forwards to the channel after
        // cancel.
        assertEquals(before, events().size());
    }

    /** What the telephony service does on a data connection change: it tells each registered callback. */
    private static void dataConnectionChanges(TelephonyManager telephony, int state) throws Exception {
        // Reflection reaches a non-public shadow method that returns the callbacks registered for
        // the DataConnectionStateListener interface; each one is then called directly.
        Method registered = ShadowTelephonyManager.class.getDeclaredMethod("getCallbackForListener", Class.class);
        registered.setAccessible(true);
        for (Object callback : (Iterable<?>) registered.invoke(shadowOf(telephony), TelephonyCallback.DataConnectionStateListener.class)) {
            ((TelephonyCallback.DataConnectionStateListener) callback).onDataConnectionStateChanged(state, TelephonyManager.NETWORK_TYPE_LTE);
        }
        // Delivers whatever the callbacks posted.
        FlutterSide.idle();
    }
}
