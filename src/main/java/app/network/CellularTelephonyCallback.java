/*
 * On Android S and later, forwards each data connection state change to the sink as a
 * CELLULAR_STATE_CHANGED event whose arguments are the network type; the state value is not sent.
 */
package app.network;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.TelephonyCallback;

import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.S)
public class CellularTelephonyCallback extends TelephonyCallback implements TelephonyCallback.DataConnectionStateListener {

	private final EventChannel.EventSink sink;

	public CellularTelephonyCallback(EventChannel.EventSink sink) {
		this.sink = sink;
	}

	@Override
	public void onDataConnectionStateChanged (final int state, final int networkType) {
		// Sends directly; the stream handler registers this with the main executor.
		sink.success(new HashMap<String, Object>() {{
			put("name", "CELLULAR_STATE_CHANGED");
			put("arguments", networkType);
		}});
	}

}
