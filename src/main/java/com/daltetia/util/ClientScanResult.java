package com.daltetia.util;

/**
 * One client of the phone's hotspot, from a line of the ARP table: its IP address, MAC address
 * and the network interface it was seen on.
 */
public class ClientScanResult {
	public String IpAddr;
	public String HWAddr;
	public String Device;
	public ClientScanResult(String ipAddr, String hWAddr, String device) {
		this.IpAddr = ipAddr;
		this.HWAddr = hWAddr;
		this.Device = device;
	}
}
