package com.daltetia.util;

/**
 * One file of the camera's file list (cmd 3015): the NAME, FPATH (the camera's own path, such as
 * A:\CARDV\MOVIE\x.MP4) and TIME fields of its File entry, as text; its SIZE and TIMECODE are not kept.
 */
public class FileItem {
	private String name;
	private String fpath;
	private String time;

	/**
	 * size and timecode are taken in the File entry's field order but not stored. Only name, fpath
	 * and time have getters.
	 */
	public FileItem(String name, String fpath, String size, String timecode, String time) {
		this.name = name;
		this.fpath = fpath;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public String getFpath() {
		return fpath;
	}

	public String getTime() {
		return time;
	}
}
