/*
 * Bridges Android connectivity changes to a Flutter event stream, choosing the mechanism by SDK
 * level: a default-network callback from N up, a telephony-aware subclass from S, and a
 * connectivity broadcast receiver below N. onListen registers the one listener for the running SDK
 * and onCancel undoes the same branch. The callbacks send NETWORK_AVAILABLE, CAPABILITIES_CHANGED
 * and NETWORK_UNAVAILABLE maps built by NetworkStateMapper. When the default network is mobile
 * they also register a cellular listener, held here below S or inside the callback from S, so
 * onLost and onCancel can release it.
 */
package app.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class NetworkStatusStreamHandler implements EventChannel.StreamHandler {

	/**
	 * Set only below N by onListen, and unregistered by onCancel on that same branch.
	 */
	private LegacyNetworkReceiver receiver;

	/**
	 * Replaced on each onListen from N up; onCancel unregisters whichever was stored last.
	 */
	private ConnectivityManager.NetworkCallback networkCallback;

	/**
	 * Shared by BaseNetworkCallback and onCancel; non-null while a CellularStateListener is
	 * registered, so repeated mobile capability changes register only one.
	 */
	private CellularStateListener telephonyListener;

	final private ConnectivityManager  connectivityManager;
	final private Context context;
	final private Handler mainHandler;

	public NetworkStatusStreamHandler(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.context = context;
		// Main-looper handler, given to registration on O and up and to the callback itself on N.
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onCancel(Object arguments) {
		// Branches mirror onListen: from N a network callback was registered, below N the
		// receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			connectivityManager.unregisterNetworkCallback(networkCallback);
			// A cellular listener or callback that a capability change registered goes with it.
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyListener != null) {
				telephonyManager.listen(telephonyListener, PhoneStateListener.LISTEN_NONE);
				telephonyListener = null;
			}
			// From S the cellular callback is held by the network callback, not in
			// telephonyListener, so it is reached through this cast.
			if (networkCallback instanceof TelephonyNetworkCallback) {
				TelephonyNetworkCallback callback = (TelephonyNetworkCallback) networkCallback;
				if (callback.telephonyCallback != null) {
					telephonyManager.unregisterTelephonyCallback(callback.telephonyCallback);
					callback.telephonyCallback = null;
				}
			}
		}
		else {
			context.unregisterReceiver(receiver);
		}
	}

	@Override
	public void onListen(Object arguments, EventChannel.EventSink events) {
		// A RuntimeException from registration is printed and swallowed, so the stream stays open
		// without events.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				// No handler is passed because mainHandler goes to registration, so callbacks
				// already run on the main thread and dispatchEvent sends directly.
				networkCallback = new TelephonyNetworkCallback(events, null);

				connectivityManager.registerDefaultNetworkCallback(networkCallback, mainHandler);
			}
			// check the minimum required SDK version (Android Oreo or above)
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				networkCallback = new BaseNetworkCallback(events, null);

				// add network callback; a new callback is allocated every time this method is called
				connectivityManager.registerDefaultNetworkCallback(networkCallback, mainHandler);
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// The registration call here takes no handler, so the callback gets mainHandler
				// and dispatchEvent posts each event to the main thread itself.
				networkCallback = new BaseNetworkCallback(events, mainHandler);

				// add network callback; a new callback is allocated every time this method is called
				connectivityManager.registerDefaultNetworkCallback(networkCallback);
			}
			else {
				// initialize network status receiver
				receiver = new LegacyNetworkReceiver(events);

				// initialize network intent filter
				IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

				// add network receiver to context
				context.registerReceiver(receiver, filter);
			}
		}
		catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used for N through R and as the base of the S variant; every event goes through
	 * dispatchEvent so the handler choice made in onListen applies.
	 */
	@RequiresApi(api = Build.VERSION_CODES.N)
	private class BaseNetworkCallback extends ConnectivityManager.NetworkCallback {

		protected final EventChannel.EventSink sink;

		protected final Handler handler;

		public BaseNetworkCallback(EventChannel.EventSink sink, Handler handler) {
			this.sink = sink;
			this.handler = handler;
		}

		@Override
		public void onAvailable(Network network) {
			final Map<String, Object> networkState = NetworkStateMapper.mapNetwork(context, network);
			dispatchEvent(new HashMap<String, Object>() {{
				put("name", "NETWORK_AVAILABLE");
				put("arguments", networkState);
			}});
		}

		private void sendEvent(Map<String, Object> event) {
			sink.success(event);
		}

		/**
		 * With a handler, posts the send and returns; with null, sends on the calling thread.
		 */
		protected void dispatchEvent(Map<String, Object> event) {
			if (handler != null) {
				handler.post(() -> sendEvent(event));
				return;
			}

			sendEvent(event);
		}

		@Override
		public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
			// If the mapped networkType equals TYPE_MOBILE, a CellularStateListener is registered
			// once; the CAPABILITIES_CHANGED event goes out either way.
			final Map<String, Object> networkState = NetworkStateMapper.mapNetwork(context, network);
			// check the entry for mobile network
			if (Objects.equals(networkState.get("networkType"), ConnectivityManager.TYPE_MOBILE)) {
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyListener == null) {
					telephonyListener = new CellularStateListener(sink);
					telephonyManager.listen(telephonyListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
				}
			}
			dispatchEvent(new HashMap<String, Object>() {{
				put("name", "CAPABILITIES_CHANGED");
				put("arguments", networkState);
			}});
		}

		@Override
		public void onLost(Network network) {
			// Stops the cellular listener first, so losing a network ends cellular state events.
			if (telephonyListener != null) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.listen(telephonyListener, PhoneStateListener.LISTEN_NONE);
				telephonyListener = null;
			}
			// Another network may still be active; then its state goes out as CAPABILITIES_CHANGED
			// instead of NETWORK_UNAVAILABLE.
			Network activeNetwork = connectivityManager.getActiveNetwork();
			if (activeNetwork == null) {
				dispatchEvent(new HashMap<String, Object>(){{
					put("name", "NETWORK_UNAVAILABLE");
				}});
			}
			else {
				final Map<String, Object> networkState = NetworkStateMapper.mapNetwork(context, activeNetwork);
				dispatchEvent(new HashMap<String, Object>() {{
					put("name", "CAPABILITIES_CHANGED");
					put("arguments", networkState);
				}});
			}
		}

	}

	/**
	 * From S, keeps its cellular callback in its own field rather than the outer
	 * telephonyListener; otherwise behaves like the base class.
	 */
	@RequiresApi(api = Build.VERSION_CODES.S)
	private class TelephonyNetworkCallback extends BaseNetworkCallback {

		/**
		 * Null when no cellular callback is held; also cleared by the outer onCancel.
		 */
		private CellularTelephonyCallback telephonyCallback;

		public TelephonyNetworkCallback(EventChannel.EventSink sink, Handler handler) {
			super(sink, handler);
		}

		@Override
		public void onAvailable(Network network) {
			final Map<String,Object> networkState = NetworkStateMapper.mapNetwork(context, network);

			dispatchEvent(new HashMap<String, Object>() {{
				put("name", "NETWORK_AVAILABLE");
				put("arguments", networkState);
			}});
		}

		@Override
		public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
			final Map<String, Object> networkState = NetworkStateMapper.mapNetwork(context, network);
			// check the entry for mobile network
			if (Objects.equals(networkState.get("networkType"), ConnectivityManager.TYPE_MOBILE)) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// Assigned before registering, so after a SecurityException it stays non-null and
				// later mobile changes do not retry.
				if (telephonyCallback == null) {
					telephonyCallback = new CellularTelephonyCallback(sink);
					try {
						// The main executor delivers cellular events on the main thread, which is
						// why CellularTelephonyCallback sends without posting.
						telephonyManager.registerTelephonyCallback(context.getMainExecutor(), telephonyCallback);
					}
					// a refused registration is ignored; network events still go out
					catch (SecurityException ignored) {}
				}
			}
			dispatchEvent(new HashMap<String, Object>() {{
				put("name", "CAPABILITIES_CHANGED");
				put("arguments", networkState);
			}});
		}

		@Override
		public void onLost(Network network) {
			if (telephonyCallback != null) {
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.unregisterTelephonyCallback(telephonyCallback);
				telephonyCallback = null;
			}
			Network activeNetwork = connectivityManager.getActiveNetwork();

			if (activeNetwork == null) {
				dispatchEvent(new HashMap<String, Object>(){{
					put("name", "NETWORK_UNAVAILABLE");
				}});
			}
			else {
				final Map<String, Object> networkState = NetworkStateMapper.mapNetwork(context, activeNetwork);
				dispatchEvent(new HashMap<String, Object>() {{
					put("name", "CAPABILITIES_CHANGED");
					put("arguments", networkState);
				}});
			}
		}

	}

}
