/*
 * Fetches an XML document with an HTTP GET and copies the text of its Cmd and Status elements into
 * fields, which the two getters expose. Call parseData before the getters. Until then Cmd is 0 and
 * Status is null, and a value persists until a later document supplies that element again. Any
 * failure is printed and swallowed, so a caller cannot tell a failed fetch from a document without
 * these tags.
 */
package com.daltetia.util;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class parseXmlFromUrl {

	private final String TAG = "parseXmlFromUrl";
	
	private int Cmd;
	private String Status;
	
	public int getCmd() {
		return Cmd;
	}

	public String getStatus() {
		return Status;
	}

	// 通过HTTP请求获取XML文档
	public void parseData(final String urlpath) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlpath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// 设置连接超时（单位：毫秒）
			conn.setConnectTimeout(2000);
			// Only a 200 response is parsed; any other code leaves both fields unchanged.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "xml连接成功");
				InputStream inStream = conn.getInputStream();
				// 首先,创建XmlPullParser对象
				XmlPullParser parser = Xml.newPullParser();
				// 为XmlPullParser设置输入流
				parser.setInput(inStream, "UTF-8"); // 此处要注意编码格式!
													// 这要与服务器端的编码一致，否则会有乱码
				// 获取第一个事件类型
				int eventType = parser.getEventType();
				// 通过循环遍历事件，直到文件结束
				while (eventType != XmlPullParser.END_DOCUMENT) {
					Log.e(TAG, "xml开始解析");
					switch (eventType) {
					// 如果是标签开始事件，我们需要获取标签
					case XmlPullParser.START_TAG:
					// 根据标签名定位某个节点
					if ("Cmd".equals(parser.getName())) {
						// Integer.parseInt throws on non-numeric text; the outer catch then ends
						// parsing, keeping earlier fields.
						Cmd = Integer.parseInt(parser.nextText());
					}
					Log.e(TAG, String.valueOf(Cmd));
					if ("Status".equals(parser.getName())) {
						Status = parser.nextText();
					}
					break;
					}
					// 下一个标签
					eventType = parser.next();
				}
			} else {
				Log.e(TAG, "网络连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// conn is still null if the URL constructor or openConnection throws, hence the check.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
