package app.network;

import android.telephony.PhoneStateListener;

import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;

/**
 * Listener for API levels below S; emits the cellular network type on each data connection change.
 */
public class CellularStateListener extends PhoneStateListener {

	private final EventChannel.EventSink sink;

	public CellularStateListener(EventChannel.EventSink sink) {
		this.sink = sink;
	}

	@Override
	public void onDataConnectionStateChanged (final int state, final int networkType) {
		// Sent directly from the listener's thread, not through the stream handler's main-thread
		// dispatch.
		sink.success(new HashMap<String, Object>() {{
			put("name", "CELLULAR_STATE_CHANGED");
			put("arguments", networkType);
		}});
	}

}
