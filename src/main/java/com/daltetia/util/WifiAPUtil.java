package com.daltetia.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * The phone's own hotspot: its state, and the search for the camera among its clients.
 */
public class WifiAPUtil {
	private static final String TAG = "WifiAPUtil";
	// 热点客户端列表（ARP 表）
	private static final String ARP_PATH = "/proc/net/arp";
	private static final int REACHABLE_TIMEOUT = 1000;

	/**
	 * In the order of WifiManager's hotspot state values, 10 (disabling) to 14 (failed).
	 */
	public enum WIFI_AP_STATE {
		/**
		 * The order matters because getWifiApState indexes this enum by state - 10.
		 */
		WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
	}

	private final WifiManager mWifiManager;

	public WifiAPUtil(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Reads the state through WifiManager's hidden getWifiApState. A value it cannot read counts as
	 * FAILED.
	 */
	public WIFI_AP_STATE getWifiApState() {
		try {
			// A hidden API reached by reflection. Any failure, such as a missing method, gives
			// FAILED.
			Method method = mWifiManager.getClass().getMethod("getWifiApState");
			int state = (Integer) method.invoke(mWifiManager);
			// For example, 13 gives index 3, which is ENABLED. A value outside 10..14 throws
			// ArrayIndexOutOfBoundsException, which is caught below as FAILED.
			return WIFI_AP_STATE.values()[state - 10];
		} catch (Exception e) {
			Log.e(TAG, "getWifiApState fail: " + e);
			return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
		}
	}

	/**
	 * On a new thread, reads the hotspot's clients from the ARP table and reports them, then looks
	 * for the one with the given MAC (any case) and reports its IP, or null. With reachable set,
	 * that one client must also answer within a second, else null is reported.
	 */
	public void checkDeviceConnect(final String mac, final boolean reachable, final FinishScanListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<ClientScanResult> clients = new ArrayList<ClientScanResult>();
				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(ARP_PATH));
					String line;
					// 每行：IP address, HW type, Flags, HW address, Mask, Device
					while ((line = br.readLine()) != null) {
						// Columns are padded with spaces, so splitting on runs of spaces gives the
						// six fields. The header line fails the MAC test and is skipped.
						String[] splitted = line.trim().split(" +");
						if (splitted.length >= 6 && splitted[3].matches("..:..:..:..:..:..")) {
							clients.add(new ClientScanResult(splitted[0], splitted[3]));
						}
					}
				} catch (IOException e) {
					Log.e(TAG, "read arp fail: " + e);
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Reported even when the ARP file could not be read, then with an empty list. It
				// is called on this worker thread, not the main thread.
				listener.onFinishScan(clients);

				String device_ip = null;
				for (ClientScanResult client : clients) {
					// The first match wins. A null mac matches nothing, so null is reported.
					if (client.HWAddr.equalsIgnoreCase(mac)) {
						device_ip = client.IpAddr;
						break;
					}
				}
				if (device_ip != null && reachable) {
					try {
						// isReachable blocks for up to 1 s. No answer and an error both report
						// null.
						if (!InetAddress.getByName(device_ip).isReachable(REACHABLE_TIMEOUT))
							device_ip = null;
					} catch (IOException e) {
						device_ip = null;
					}
				}
				Log.e(TAG, "device " + mac + " ip: " + device_ip);
				listener.onDeviceConnect(device_ip);
			}
		}).start();
	}
}
