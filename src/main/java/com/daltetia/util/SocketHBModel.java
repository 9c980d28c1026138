package com.daltetia.util;

import android.os.Handler;
import android.util.Log;

import com.sz.junfeng.MethodSet;
import com.sz.junfeng.MiotoneModel;

/**
 * Keeps the camera's event socket (port 3333) alive. startSocketHB sends a heartbeat over that
 * socket every few seconds; when a send fails (the socket was never opened, or it went down),
 * MethodSet calls onHBReturn, which reopens the socket with this model's handler as the
 * receiver of the camera's events. The first heartbeat goes out at once, so it is also what first
 * opens the socket.
 */
public class SocketHBModel implements onHBListener {
	private static final String TAG = "SocketHBModel";
	// 心跳间隔（毫秒）
	private static final long HB_PERIOD = 3000;
	// 旧的监听线程看到 listening == false 并关掉旧 socket 所需的时间（毫秒）
	private static final long CLOSE_WAIT = 300;

	private static Thread hbThread;
	private Handler mHandler;

	public SocketHBModel(Handler handler) {
		mHandler = handler;
		// Every new instance registers itself as the heartbeat callback.
		MiotoneModel.setHBCallback(this);
	}

	/**
	 * Starts the heartbeat once; later calls find it running and return.
	 */
	public static synchronized void startSocketHB() {
		// Static and synchronized, so there is one heartbeat thread per process however many
		// models are built.
		if (hbThread != null)
			return;
		hbThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Never ends. The loop has no exit, and an interrupt only cuts one sleep short.
				while (true) {
					MethodSet.sendSockectHB();
					try {
						Thread.sleep(HB_PERIOD);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}, "SocketHB");
		// Daemon, so this thread alone does not keep the process's VM running.
		hbThread.setDaemon(true);
		hbThread.start();
	}

	/* 心跳发送失败：重新打开事件 socket */
	@Override
	public void onHBReturn() {
		Log.e(TAG, "heartbeat failed, reopen event socket");
		// The old listening thread stops only when it sees the flag off, and on its way out it
		// shuts down whatever socket MethodSet holds; waiting a moment keeps it off the new one.
		MiotoneModel.removeWifiEventListener();
		try {
			Thread.sleep(CLOSE_WAIT);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MiotoneModel.setWifiEventListener(mHandler);
		MiotoneModel.initNotifySocket();
	}
}
