/*
 * Both entry points end in toMap, so the result always holds exactly the key networkType.
 * mapNetwork derives the number from the network's transport capabilities, and mapNetworkInfo
 * takes NetworkInfo.getType as it is.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes a network for the Flutter side. networkType carries ConnectivityManager's legacy type
 * numbers (0 is cellular), or -1 when the network is unknown or gone.
 */
final class NetworkStateMapper {
	private NetworkStateMapper() {
	}

	static Map<String, Object> mapNetwork(Context context, Network network) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null network, or one whose capabilities are no longer available, keeps type at -1.
		NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
		int type = -1;
		if (capabilities != null) {
			// Cellular is tested first, so a network that reports both cellular and Wi-Fi counts
			// as mobile; other transports such as VPN leave -1.
			if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
				type = ConnectivityManager.TYPE_MOBILE;
			} else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
				type = ConnectivityManager.TYPE_WIFI;
			} else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
				type = ConnectivityManager.TYPE_ETHERNET;
			}
		}
		return toMap(type);
	}

	static Map<String, Object> mapNetworkInfo(Context context, NetworkInfo info) {
		return toMap(info == null ? -1 : info.getType());
	}

	private static Map<String, Object> toMap(int networkType) {
		Map<String, Object> state = new HashMap<>();
		state.put("networkType", networkType);
		return state;
	}
}
