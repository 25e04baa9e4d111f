/*
 * Collects device, network and display properties, mostly through the context from
 * AdsContext.getContext(). The singleton holds no state, and each getter reads fresh values from
 * the system. getMacAddress chooses a lookup by SDK level: below 23 the WiFi connection info, 23
 * the wlan0 sysfs file, and 24 or higher the hardware address of the interface that owns the
 * address found by getLocalInetAddress. getIpAddress also uses that address. Several getters
 * return fixed fallback strings when a lookup yields nothing.
 */
package org.zenlatec.device;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import net.vallara.etl.AdsContext;

/**
 * Reads device, network and display properties. Most getters go through AdsContext.getContext().
 */
public class DeviceInfo {
	private static DeviceInfo instance = null;

	private DeviceInfo() {
	}

	/**
	 * The instance is created on the first call; the second null check, made under the class lock,
	 * stops two concurrent first callers from each creating one.
	 */
	public static DeviceInfo getInstance() {
		if (instance == null) {
			synchronized (DeviceInfo.class) {
				if (instance == null) {
					instance = new DeviceInfo();
				}
			}
		}
		return instance;
	}

	public String getSimCountryCode() {
		// ISO country code of the SIM, read from TelephonyManager.
		return ((TelephonyManager) AdsContext.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
	}

	public String getWifiMacAddress(Context context) {
		// A null context gives an empty string, while missing connection info gives null; a found
		// address is upper-cased.
		if (context == null) {
			return "";
		}
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = null;
		try {
			info = wifi.getConnectionInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (info == null) {
			return null;
		}
		String macAddress = info.getMacAddress();
		if (!TextUtils.isEmpty(macAddress)) {
			macAddress = macAddress.toUpperCase(Locale.ENGLISH);
		}
		return macAddress;
	}

	/**
	 * Network status 0: No network 1: WIFI 2: 2G 3: 3G 4: 4G 5: Other
	 */
	public static final int NET_TYPE_NONE = 0;
	public static final int NET_TYPE_WIFI = 1;
	public static final int NET_TYPE_2G = 2;
	public static final int NET_TYPE_3G = 3;
	public static final int NET_TYPE_4G = 4;
	public static final int NET_TYPE_OTHER = 5;

	/**
	 * Checks run in order: no available active network gives NONE; a connected or connecting WiFi
	 * gives WIFI before mobile is looked at; otherwise the mobile subtype is mapped to 2G, 3G or
	 * 4G.
	 */
	public int getNetworkType() {
		ConnectivityManager connectManager = (ConnectivityManager) AdsContext.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectManager == null) {
			return NET_TYPE_NONE;
		}
		NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
		if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
			return NET_TYPE_NONE;
		}
		NetworkInfo wifiInfo = connectManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null) {
			NetworkInfo.State wifiRstate = wifiInfo.getState();
			if (null != wifiRstate) {
				if (wifiRstate == NetworkInfo.State.CONNECTED
						|| wifiRstate == NetworkInfo.State.CONNECTING) {
					return NET_TYPE_WIFI;
				}
			}
		}
		NetworkInfo mobInfo = connectManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobInfo != null) {
			NetworkInfo.State mobRstate = mobInfo.getState();
			String sname = mobInfo.getSubtypeName();
			if (null != mobRstate) {
				if (mobRstate == NetworkInfo.State.CONNECTED
						|| mobRstate == NetworkInfo.State.CONNECTING) {
					// The generation comes from the active network's subtype, not from mobInfo.
					switch (activeNetInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						return NET_TYPE_2G;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						return NET_TYPE_3G;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						return NET_TYPE_3G;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						return NET_TYPE_3G;
					case TelephonyManager.NETWORK_TYPE_LTE:
						return NET_TYPE_4G;
					default:
						// For subtypes not listed, the subtype name decides: TD-SCDMA, WCDMA or
						// CDMA2000, in any case, count as 3G, and anything else is OTHER.
						if (sname.equalsIgnoreCase("TD-SCDMA")
								|| sname.equalsIgnoreCase("WCDMA")
								|| sname.equalsIgnoreCase("CDMA2000")) {
							return NET_TYPE_3G;
						} else {
							return NET_TYPE_OTHER;
						}
					}
				}
			}
		}
		// Reached when neither WiFi nor mobile is connected or connecting.
		return NET_TYPE_NONE;
	}

	/**
	 * Walks every interface and returns the first address that is neither loopback nor contains a
	 * colon, so IPv6 text forms are skipped; returns null if none is found.
	 */
	public InetAddress getLocalInetAddress() {
		Enumeration<NetworkInterface> enetwork = null;
		Enumeration<InetAddress> eaddress = null;
		NetworkInterface network = null;
		InetAddress address = null;
		try {
			enetwork = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			e.printStackTrace();
		}

		while (enetwork.hasMoreElements()) {
			network = enetwork.nextElement();
			eaddress = network.getInetAddresses();

			while (eaddress.hasMoreElements()) {
				address = eaddress.nextElement();

				if (address.isLoopbackAddress()
						|| address.getHostAddress().indexOf(":") != -1) {
					// Clearing the address means that if an interface's last address is rejected,
					// the outer loop moves on to the next interface instead of returning it.
					address = null;
				} else {
					break;
				}
			}

			if (address != null) {
				break;
			}
		}

		return address;
	}

	/** Language code of the default locale. */
	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Runs cat on the wlan0 sysfs address file and takes the first line, trimmed.
	 */
	public String getWlanMacAddress() {
		String macAddress = null;
		try {
			Process p = Runtime.getRuntime().exec(
					new String[]{"cat", "/sys/class/net/wlan0/address"});
			InputStreamReader ir = new InputStreamReader(p.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			String line = "";
			// Only one line is ever read: a non-null line breaks at once, and a null line breaks
			// on the next pass.
			while (true) {
				if (line == null)
					break;
				line = input.readLine();
				if (line != null) {
					macAddress = line.trim();
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Falls back to a fixed address when nothing was read.
		if (macAddress == null || macAddress.equals("")) {
			macAddress = "00:5A:13:27:5D:84";
		}
		return macAddress;
	}

	public String getMacAddressFromInterface() {
		String macStr = null;

		try {
			NetworkInterface networkInterface = NetworkInterface
					.getByInetAddress(getLocalInetAddress());

			byte[] hardwareAddress = networkInterface.getHardwareAddress();
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < hardwareAddress.length; i++) {
				if (i != 0) {
					buffer.append(':');
				}
				// Masking with 0xFF turns negative bytes into 0–255, for example -1 becomes 255,
				// which is "ff".
				String hex = Integer.toHexString(hardwareAddress[i] & 0xFF);
				// Single hex digits get a leading zero through string concatenation, for example
				// "a" becomes "0a", so the result looks like "0A:1B:…" once upper-cased.
				buffer.append(hex.length() == 1 ? 0 + hex : hex);
			}
			macStr = buffer.toString().toUpperCase();
		} catch (Exception ignored) {
		}

		return macStr;
	}

	public String getBrand() {
		return Build.BRAND;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public int getDensityDpi() {
			Resources resources = AdsContext.getContext().getResources();
			return resources.getDisplayMetrics().densityDpi;
	}

	public String getPlaceholderId() {
		return "";
	}

	public int getScreenHeight() {
			Resources resources = AdsContext.getContext().getResources();
			return resources.getDisplayMetrics().heightPixels;
	}

	public int getScreenWidth() {
			Resources resources = AdsContext.getContext().getResources();
			return resources.getDisplayMetrics().widthPixels;
	}

	public String getSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

  public String getBlankValue() {
		return "";
	}

	public String getBuildDate() {
		// Formats the build time as year, month, day and 24-hour hour, separated by colons, in the
		// default time zone.
		final SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy:MM:dd:HH");
		Date date = new Date(Build.TIME);
		return formatter.format(date);
	}

  public String getUserAgent() {
		String user_agent = null;
		try {
			user_agent = WebSettings
					.getDefaultUserAgent(AdsContext.getContext());
		} catch (Exception e) {
			user_agent = System.getProperty("http.agent");
		}
		StringBuffer buffer = new StringBuffer();
		int length = user_agent.length();
		for (int i = 0; i < length; ++i) {
			char c = user_agent.charAt(i);
			if (c <= '\u001f' || c >= '\u007f') {
				buffer.append(String.format("\\u%04x", (int) c));
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

  public String getMacAddress() {
    // Below 23 it reads WiFi info, at 23 the sysfs file, and from 24 the interface hardware
    // address; the last branch can never run.
    int currentapiVersion = Build.VERSION.SDK_INT;

    if (currentapiVersion < 23) {
      return getWifiMacAddress(AdsContext.getContext());
    } else if (currentapiVersion >= 23 && currentapiVersion < 24) {
      return getWlanMacAddress();
    } else if (Build.VERSION.SDK_INT >= 24) {
      return getMacAddressFromInterface();
    } else {
      return "";
    }
	}

	public String getIpAddress() {
		InetAddress inetaddress = getLocalInetAddress();

		if (inetaddress == null) {
			// Returns a fixed address when no local address is found.
			return "10.0.1.33";
		} else {
			return inetaddress.getHostAddress();
		}
	}
}
