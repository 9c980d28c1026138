package com.daltetia.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One heartbeat exchange with the camera's event port (3333): connects, sends the heartbeat text
 * MethodSet.sendSockectHB also sends, waits for one reply and, when a handler was given, posts that
 * reply to it as message 0x123 (MethodSet.sendSocket reads Cmd and Status from it). With no reply
 * or no connection nothing is posted.
 */
public class ClientThread implements Runnable {
	private static final String TAG = "ClientThread";
	private static final int PORT = 3333;
	// 等待回复的时间（毫秒）
	private static final int REPLY_TIMEOUT = 3000;

	private Handler mHandler;

	public ClientThread(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void run() {
		Socket socket = null;
		try {
			socket = new Socket(Util.getDeciceIP(), PORT);
			// Without a read timeout a silent camera would block this thread for good. After 3 s
			// the read throws, the error is logged below and nothing is posted.
			socket.setSoTimeout(REPLY_TIMEOUT);
			OutputStream out = socket.getOutputStream();
			out.write(("send SockectHB").getBytes());
			out.flush();

			InputStream in = socket.getInputStream();
			byte[] bs = new byte[1024];
			// Only one read is made. A reply longer than 1024 bytes, or split across packets, is
			// cut to what arrived first.
			int len = in.read(bs);
			if (len <= 0) {
				Log.e(TAG, "heartbeat no reply");
				return;
			}
			// Decoded with the default charset, which is UTF-8 on Android.
			String reply = new String(bs, 0, len);
			Log.e(TAG, "heartbeat reply: " + reply);
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(0x123, reply);
				mHandler.sendMessage(msg);
			}
		} catch (IOException e) {
			Log.e(TAG, "heartbeat fail: " + e);
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
