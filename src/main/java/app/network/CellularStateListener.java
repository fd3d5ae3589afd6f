package app.network;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;

import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;

/**
 * Listener for API levels below S; emits the cellular network type on each data connection change.
 */
public class CellularStateListener extends PhoneStateListener {

	private final EventChannel.EventSink sink;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public CellularStateListener(EventChannel.EventSink sink) {
		this.sink = sink;
	}

	@Override
	public void onDataConnectionStateChanged (final int state, final int networkType) {
		// Posted to the main thread: the listener's looper is the thread that created it, which
		// on N is the connectivity thread, and the sink takes events on the main thread only.
		mainHandler.post(() -> sink.success(new HashMap<String, Object>() {{
			put("name", "CELLULAR_STATE_CHANGED");
			put("arguments", networkType);
		}}));
	}

}
