package com.daltetia.util;

/**
 * One client of the phone's hotspot, from a line of the ARP table: its IP address and MAC address.
 */
public class ClientScanResult {
	public String IpAddr;
	public String HWAddr;
	/**
	 * Both are kept as read. WifiAPUtil compares HWAddr ignoring case.
	 */
	public ClientScanResult(String ipAddr, String hWAddr) {
		this.IpAddr = ipAddr;
		this.HWAddr = hWAddr;
	}
}
