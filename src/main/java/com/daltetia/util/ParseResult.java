package com.daltetia.util;

import java.util.ArrayList;
import java.util.Map;

/**
 * One camera reply as Util.parseStringToParseResult reads it. A plain reply fills cmd, status and,
 * when present, value and string. The status reply (several Cmd/Status pairs) fills only
 * deviceStatusMap, Cmd to Status. A LIST reply fills the movie size lists, the file list or the
 * SSID and passphrase, and leaves cmd and status null. Anything the reply does not hold stays null.
 */
public class ParseResult {
	private String cmd;
	private String status;
	private String value;
	private String string;
	private Map deviceStatusMap;
	// 录像分辨率：Index 与 Name 一一对应
	private ArrayList<String> recIndexList;
	/**
	 * Name of each entry, at the same position as its Index in recIndexList. The two lists must
	 * stay the same length.
	 */
	private ArrayList<String> recInfoList;
	private ArrayList<FileItem> fileItemList;
	private String SSID;
	private String PASSPHRASE;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}

	/**
	 * These getters return the stored object itself, not a copy, so a caller's changes reach this
	 * result.
	 */
	public Map getDeviceStatusMap() {
		return deviceStatusMap;
	}

	public void setDeviceStatusMap(Map deviceStatusMap) {
		this.deviceStatusMap = deviceStatusMap;
	}

	public ArrayList<String> getRecIndexList() {
		return recIndexList;
	}

	public void setRecIndexList(ArrayList<String> recIndexList) {
		this.recIndexList = recIndexList;
	}

	public ArrayList<String> getRecInfoList() {
		return recInfoList;
	}

	public void setRecInfoList(ArrayList<String> recInfoList) {
		this.recInfoList = recInfoList;
	}

	public ArrayList<FileItem> getFileItemList() {
		return fileItemList;
	}

	public void setFileItemList(ArrayList<FileItem> fileItemList) {
		this.fileItemList = fileItemList;
	}

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}

	public String getPASSPHRASE() {
		return PASSPHRASE;
	}

	public void setPASSPHRASE(String PASSPHRASE) {
		this.PASSPHRASE = PASSPHRASE;
	}

	@Override
	public String toString() {
		// Every field but the file list is printed in full, SSID and PASSPHRASE included. The file
		// list shows only its size.
		return "ParseResult{cmd=" + cmd + ", status=" + status + ", value=" + value
				+ ", string=" + string + ", deviceStatusMap=" + deviceStatusMap
				+ ", recIndexList=" + recIndexList + ", recInfoList=" + recInfoList
				+ ", fileItemList=" + (fileItemList == null ? null : fileItemList.size() + " files")
				+ ", SSID=" + SSID + ", PASSPHRASE=" + PASSPHRASE + "}";
	}
}
