package com.daltetia.util;

import android.app.Application;

/**
 * The app's Application: holds whether the phone is on the device's Wi-Fi, as SplashActivity last
 * found it, for the other screens to read.
 */
public class MainApplication extends Application {
	// 是否已连接记录仪
	private boolean isdeviceconnect = false;

	/**
	 * A plain field that is not saved. It reads false again after a process restart, until
	 * SplashActivity sets it.
	 */
	public void setIsdeviceconnect(boolean isdeviceconnect) {
		this.isdeviceconnect = isdeviceconnect;
	}

	public boolean getIsdeviceconnect() {
		return isdeviceconnect;
	}
}
