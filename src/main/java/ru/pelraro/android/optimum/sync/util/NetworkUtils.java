/*
 * Reads the active network from the system connectivity service and sorts it into a ChannelType.
 * isHighSpeedConnectionAllowed builds on getConnectionType, so both use the same classification.
 */
package ru.pelraro.android.optimum.sync.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state as the synchronisation sees it: the kind of the active channel
 * (stored with each sync session) and whether it is a fast one (Wi-Fi or Ethernet).
 */
public class NetworkUtils {

	/**
	 * Kind of the active network channel; the code is what the sync log stores.
	 */
	public enum ChannelType {
		None(0),
		Wifi(1),
		Mobile(2),
		Ethernet(3),
		Other(4);

		private final int _code;

		ChannelType(int code) {
			_code = code;
		}

		public int code() {
			return _code;
		}
	}

	public static ChannelType getConnectionType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The service may be missing, or there may be no active network. Both cases lead to None
		// below, as does a network that exists but is not yet connected.
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected())
			return ChannelType.None;

		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return ChannelType.Wifi;
		case ConnectivityManager.TYPE_ETHERNET:
			return ChannelType.Ethernet;
		// All the mobile subtypes fall into Mobile, so callers never see them apart. Any type not
		// listed here becomes Other.
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
			return ChannelType.Mobile;
		default:
			return ChannelType.Other;
		}
	}

	/**
	 * True on Wi-Fi or Ethernet, where large data (photos, files) may be sent.
	 */
	public static boolean isHighSpeedConnectionAllowed(Context context) {
		ChannelType type = getConnectionType(context);
		// None, Mobile and Other all give false, so a device with no connection is treated like
		// one on a slow link.
		return type == ChannelType.Wifi || type == ChannelType.Ethernet;
	}
}
