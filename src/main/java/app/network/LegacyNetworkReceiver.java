/*
 * Turns each connectivity broadcast into one sink event: NETWORK_UNAVAILABLE when the
 * noConnectivity extra is true, else NETWORK_AVAILABLE carrying the mapped networkInfo extra.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;

public class LegacyNetworkReceiver extends BroadcastReceiver {

	private final EventChannel.EventSink eventSink;

	public LegacyNetworkReceiver(EventChannel.EventSink eventSink) {
		this.eventSink = eventSink;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		// A missing extra reads as false, so a broadcast without it is reported as available.
		boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);

		if (noConnectivity) {
			eventSink.success(new HashMap<String, Object>() {{
				put("name", "NETWORK_UNAVAILABLE");
			}});
		}
		else {
			final NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
			eventSink.success(new HashMap<String, Object>() {{
				put("name", "NETWORK_AVAILABLE");
				put("arguments", NetworkStateMapper.mapNetworkInfo(context, networkInfo));
			}});
		}
	}

}
