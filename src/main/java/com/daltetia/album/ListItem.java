package com.daltetia.album;

/**
 * One row of an album list. LocalFileActivity fills only the name and the EMR flag ("EMR" for a
 * file of the EMR folder, "" for the main folder); AlbumActivity also keeps the file's URL on the
 * camera, its camera path (FPATH) and its time.
 */
public class ListItem {

	/**
	 * Only the AlbumActivity rows carry a url; it is built from fpath.
	 */
	private String url;
	private String name;
	private String fpath;
	private String time;
	/**
	 * Either "EMR" or "", not a boolean. AlbumActivity calls equals on it, so every row built
	 * there sets it.
	 */
	private String isEMR;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFpath() {
		return fpath;
	}

	public void setFpath(String fpath) {
		this.fpath = fpath;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIsEMR() {
		return isEMR;
	}

	public void setIsEMR(String isEMR) {
		this.isEMR = isEMR;
	}
}
