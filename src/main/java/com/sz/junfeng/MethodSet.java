/*
 * Static client for a device at Util.getDeciceIP(). Most public methods build a "/?custom=1&cmd=N"
 * URL and send it through Util.parseCommandForFiveTimes. The reply is parsed with
 * Util.parseStringToParseResult, and a status of "0" maps to the shared "success" string or a
 * reply field, while anything else maps to null. Several setters send setStartLiveView(false)
 * before their command and setStartLiveView(true) after it on both normal return paths. A second
 * channel is a TCP socket on port 3333, opened by a background thread in initNotifySocket; it
 * forwards notifications to the Handler given to setEventHandler and is written to by
 * sendSockectHB. All state is static, so every caller in the process shares one socket, one
 * handler and one listening flag.
 */
package com.sz.junfeng;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.daltetia.util.ClientThread;
import com.daltetia.util.DDLog;
import com.daltetia.util.ParseResult;
import com.daltetia.util.SocketHBModel;
import com.daltetia.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MethodSet {
	/**
	 * Read by the listener thread's loop and written by initNotifySocket, closeNotifySocket and
	 * the listener itself; volatile so that a false written from another thread ends the loop on
	 * its next pass.
	 */
	private static volatile boolean listening;
	/**
	 * Returned by command methods when the reply status is "0", so a non-null result from those
	 * methods means the command was acknowledged.
	 */
	private static String successStatus = "success";
	/**
	 * Assigned by the listener thread only when a connection succeeds and written to by
	 * sendSockectHB; it stays null until the first successful connection.
	 */
	private static Socket notifySocket;
	/**
	 * Receives each notification as a Message with what=1; while it is null, incoming socket data
	 * is read and dropped, and connection failures are not reported.
	 */
	private static Handler notifyHandler;
	/**
	 * Set by setVideoBlockLevel; starts at 1, the same value that method assigns for
	 * Util.BLOCKING_LEVEL_MID.
	 */
	private static int videoBlockLevel = 1;
	/**
	 * Notified by sendSockectHB when writing the heartbeat throws; set through setHBCallback.
	 */
	private static SocketHBModel hbCallback;

	/**
	 * Assigned a new Handler on every sendSocket call.
	 */
	private  static Handler mHandler;
	/**
	 * Constructed during class initialisation, while mHandler is still null, and replaced by
	 * sendSocket with an instance that carries the new handler.
	 */
	private  static ClientThread clientThread = new ClientThread(mHandler);

	/**
	 * Sends cmd 3001 with the mode as par; for example, mode 2 gives "...cmd=3001&par=2". Returns
	 * "success" only when the reply parses with status "0". Returns null when the response is null
	 * or the status is anything else.
	 */
	public static String changeMode(int mode) {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par=" + mode;
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {

			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
		}

		return successStatus;
	}
	
	/**
	 * Returns the parsed reply map only when it holds a non-null "NAME" entry; a reply without
	 * that entry is treated the same as a null response.
	 */
	public static Map takePhoto() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=1001";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			Map m = Util.parseStringToMap(s);
			if (m.get("NAME") == null) {
				return null;
			}
			return m;
		}
	}
	
	/**
	 * Sends cmd 2017 with the usual status check; the method is protected, so it is reachable only
	 * from this package and subclasses.
	 */
	protected static String takePictureOnRecord(){
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2017";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {

			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
		}
		
		return successStatus;
	}

	/**
	 * Integer.valueOf normalises the flag before it goes into the URL, so "01" is sent as par=1. A
	 * non-numeric flag throws NumberFormatException before any request is made.
	 */
	public static String recordStart(String flag) {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2001&par="+ Integer.valueOf(flag);
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
		}
		return successStatus;
		
		
	}

	/**
	 * Uses the same request shape as recordStart: cmd 2001, with the flag parsed to an integer as
	 * par.
	 */
	public static String recordStop(String flag) {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2001&par="+ Integer.valueOf(flag);
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
		}
		return successStatus;
		
		
	}

	/**
	 * Returns the parsed reply without checking its status, so callers must inspect getStatus
	 * themselves; returns null only for a null response.
	 */
	public static ParseResult qryDeviceRecSizeList() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3030";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			return Util.parseStringToParseResult(s);

		}
	}
	/**
	 * Logs the raw reply, then returns only the device-status map taken from the ParseResult,
	 * again without a status check.
	 */
	public static Map qryDeviceStatus() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3014";
		String s = Util.parseCommandForFiveTimes(url);
		DDLog.e("qryDeviceStatus:"+s);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			return p.getDeviceStatusMap();
		}
	}

	/**
	 * Unlike most methods here, it guards against a null ParseResult and a null status, so a
	 * malformed reply yields null instead of an exception. On status "0" it returns the reply's
	 * value field.
	 */
	public static String qryBatteryStatus() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3019";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (p == null || p.getStatus() == null
					|| !p.getStatus().equals("0")) {
				return null;
			} else {

				return p.getValue();
			}
		}

	}

	/**
	 * On status "0" returns the reply's string field. The methods for cmd 8117, 8118, 8119 and
	 * 8110 below have the same shape and differ only in command number.
	 */
	public static String qryGpsData() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=8111";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);

			if (!p.getStatus().equals("0")) {
				return null;
			} else {

				return p.getString();

			}
		}
	}

	public static String qryCompassData() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=8117";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);

			if (!p.getStatus().equals("0")) {
				return null;
			} else {

				return p.getString();

			}
		}
	}

	public static String qryBarometerData() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=8118";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);

			if (!p.getStatus().equals("0")) {
				return null;
			} else {

				return p.getString();

			}
		}
	}

	public static String qryPitchAngleData() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=8119";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);

			if (!p.getStatus().equals("0")) {
				return null;
			} else {

				return p.getString();

			}
		}
	}

	public static String qryRanging() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=8110";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);

			if (!p.getStatus().equals("0")) {
				return null;
			} else {

				return p.getString();

			}
		}
	}
	/**
	 * On status "0" this reads the value field rather than the string field.
	 */
	public static String qryMaxRecSec() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2009";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (p.getStatus().equals("0")) {
				return p.getValue();
			} else {
				return null;
			}
		}
	}

	/**
	 * Same value-field shape as qryMaxRecSec, using cmd 1003.
	 */
	public static String qryMaxPhotoNum() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=1003";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (p.getStatus().equals("0")) {
				return p.getValue();
			} else {
				return null;
			}
		}
	}

	/**
	 * Logs the raw argument before converting it, so an invalid value is still visible in the log
	 * when Integer.valueOf throws.
	 */
	public static String setMovieEV(String s1) {

		Log.e("YYY", "s1:" + s1);
		String s = Util.parseCommandForFiveTimes("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2005&par=" + Integer.valueOf(s1));
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			} else {
				return successStatus;
			}
		}
	}

	/**
	 * Like qryDeviceRecSizeList, hands back the parsed reply as is; the caller must check its
	 * status.
	 */
	public static ParseResult getFileList() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3015";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			return Util.parseStringToParseResult(s);
		}
	}
	
	/**
	 * fileUrl is appended after "str=" without encoding, so it must already be valid inside a
	 * query string.
	 */
	public static String delFileFromUrl(String fileUrl) {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=4003&str="+fileUrl;
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}
	}

	/**
	 * Sends cmd 4004 with no parameter; returns "success" on status "0".
	 */
	public static String delAllDeviceFile() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=4004";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}
	}
	/**
	 * Builds the map from the parsed reply without a status check. For any non-null response, both
	 * the "ssid" and "passphrase" keys are present, possibly with null values.
	 */
	public static Map qrySSID(){

		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3029";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			Map m =new HashMap();
			m.put("ssid", p.getSSID());
			m.put("passphrase",p.getPASSPHRASE());
					return m;
		}
		
	}
	/**
	 * The SSID is percent-encoded with Uri.encode, so spaces or '&' in it cannot split the query.
	 * After status "0" it sends cmd 3021 through saveMenuInformation and then cmd 3018 through
	 * reconnectWIFI. The results of those two calls are ignored, so "success" reflects only the
	 * SSID command.
	 */
	public static String netSetSSID(String ssid) {
		String s = Util
				.parseCommandForFiveTimes("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3003&str="+Uri.encode(ssid));
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
				saveMenuInformation();
				reconnectWIFI();
				return successStatus;
			
		}
	}

	/**
	 * Uses the same encoding as netSetSSID, but only reconnectWIFI follows; no save command is
	 * sent here.
	 */
	public static String netSetPassword(String pw) {
		String s = Util
				.parseCommandForFiveTimes("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3004&str="+Uri.encode(pw));
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
				reconnectWIFI();
				return successStatus;
			
		}
	}

	/**
	 * Pattern for the boolean setters that touch live view. Live view is turned off with cmd 2015
	 * par=0, then the setting is sent with par 1 or 0. Live view is turned back on in both the
	 * null-response branch and the reply branch before the status is checked, so a rejected
	 * setting still ends with live view requested on. For true, live view is requested on a second
	 * time after success.
	 */
	public static String setMovieMotionDet(boolean flag) {
		String s1;
		if (flag) {
			s1 = "1";
		} else {
			s1 = "0";
		}
		setStartLiveView(false);
		String s = Util.parseCommandForFiveTimes("http://"
				+ Util.getDeciceIP() + "/?custom=1&cmd=2006&par=" + s1);
		// Restores live view before returning, so a null response does not leave it switched off.
		if (s == null) {
			setStartLiveView(true);
			return null;
		} else {
			ParseResult p =  Util.parseStringToParseResult(s);
			setStartLiveView(true);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			if (flag) {
				setStartLiveView(true);
			}
			return successStatus;
		}
	}

	/**
	 * Same live-view bracketing as setMovieMotionDet, using cmd 2007; setMovieDTOSD (cmd 2008) and
	 * setMovieWDR (cmd 2004) below repeat it.
	 */
	public static String setMovieAudio(boolean flag) {
		String s1;
		if (flag) {
			s1 = "1";
		} else {
			s1 = "0";
		}
		setStartLiveView(false);
		String s = Util.parseCommandForFiveTimes("http://"
				+ Util.getDeciceIP() + "/?custom=1&cmd=2007&par=" + s1);
		if (s == null) {
			setStartLiveView(true);
			return null;
		} else {
			ParseResult p =  Util.parseStringToParseResult(s);
			setStartLiveView(true);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			if (flag) {
				setStartLiveView(true);
			}
			return successStatus;
		}
	}

	public static String setMovieDTOSD(boolean flag) {
		String s1;
		if (flag) {
			s1 = "1";
		} else {
			s1 = "0";
		}
		setStartLiveView(false);
		String s = Util.parseCommandForFiveTimes("http://"
				+ Util.getDeciceIP() + "/?custom=1&cmd=2008&par=" + s1);
		if (s == null) {
			setStartLiveView(true);
			return null;
		} else {
			ParseResult p =  Util.parseStringToParseResult(s);
			setStartLiveView(true);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			if (flag) {
				setStartLiveView(true);
			}
			return successStatus;
		}
	}
	public static String setMovieWDR(boolean flag) {
		String s1;
		if (flag) {
			s1 = "1";
		} else {
			s1 = "0";
		}
		setStartLiveView(false);
		String s = Util.parseCommandForFiveTimes("http://"
				+ Util.getDeciceIP() + "/?custom=1&cmd=2004&par=" + s1);
		if (s == null) {
			setStartLiveView(true);
			return null;
		} else {
			ParseResult p =  Util.parseStringToParseResult(s);
			setStartLiveView(true);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			if (flag) {
				setStartLiveView(true);
			}
			return successStatus;
		}
	}

	/**
	 * Live view is stopped around cmd 3007. The string goes through Integer.valueOf, so "5" and
	 * "05" both send par=5.
	 */
	public static String setPowerOffTime(String str) {
		setStartLiveView(false);
		String s = Util.parseCommandForFiveTimes("http://"
				+ Util.getDeciceIP() + "/?custom=1&cmd=3007&par=" + Integer.valueOf(str));
		if (s == null) {
			setStartLiveView(true);
			return null;
		} else {
			ParseResult p =Util.parseStringToParseResult(s);
			setStartLiveView(true);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}
	}
			
	/**
	 * Bracketed by live view like setPowerOffTime; cmd 2003 with the integer value of s1.
	 */
	public static String setMovieCyclicRec(String s1) {
		setStartLiveView(false);

		String s = Util.parseCommandForFiveTimes("http://"
				+ Util.getDeciceIP() + "/?custom=1&cmd=2003&par="
				+ Integer.valueOf(s1));
		if (s == null) {
			setStartLiveView(true);
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			setStartLiveView(true);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}
	}
	
	
	/**
	 * Logs both the argument and the raw reply; live view is restored before the status check, as
	 * in the other bracketed setters.
	 */
	public static String setMovieRecordSize(String s1) {
		Log.e("YYY", "s1:" + s1);
		setStartLiveView(false);
		String s = Util.parseCommandForFiveTimes("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2002&par=" + Integer.valueOf(s1));
		Log.e("YYY", "s2 = "+s);
		if (s == null) {
			setStartLiveView(true);
			return null;
		} else {

			ParseResult p = Util.parseStringToParseResult(s);
			
			setStartLiveView(true);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}
	}

	/**
	 * Sends cmd 1002 without touching live view, unlike setMovieRecordSize.
	 */
	public static String setPhotoSize(String s1) {
		Log.e("YYY", "s1:" + s1);
		String s = Util.parseCommandForFiveTimes("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=1002&par=" + Integer.valueOf(s1));
		Log.e("YYY", "s2 = "+s);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}
	}

	/**
	 * cmd 8130 with the integer value, no live-view bracketing; logs the argument and raw reply.
	 */
	public static String setTimelapseRec(String s1) {
		Log.e("YYY", "s1:" + s1);
		String s = Util.parseCommandForFiveTimes("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=8130&par=" + Integer.valueOf(s1));
		Log.e("YYY", "s2 = "+s);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}
	}
	/**
	 * cmd 8131 with the same unbracketed shape as setTimelapseRec.
	 */
	public static String setVideoFormat(String s1) {
		Log.e("YYY", "s1:" + s1);
		String s = Util.parseCommandForFiveTimes("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=8131&par=" + Integer.valueOf(s1));
		Log.e("YYY", "s2 = "+s);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}
	}


	/**
	 * cmd 1007 with the integer value; the second log line records the raw reply, or null when
	 * none came back.
	 */
	public static String setWB(String s) {
		Log.e("YYY", "s1:" + s);
		String s1 = Util.parseCommandForFiveTimes("http://"
				+ Util.getDeciceIP() + "/?custom=1&cmd=1007&par="
				+ Integer.valueOf(s));
		Log.e("YYY", "s2 = " + s1);
		if (s1 == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s1);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;

		}

	}

	/**
	 * cmd 2024; the integer conversion throws for non-numeric input before any request is made.
	 */
	public static String setQuality(String s) {
		Log.e("YYY", "s1:" + s);
		String s1 = Util.parseCommandForFiveTimes("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2024&par=" + Integer.valueOf(s));
		Log.e("YYY", "s2 = "+s1);
		if (s1 == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s1);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;


		}
		
	}

	public static String setSharpness(String s) {
		Log.e("YYY", "s1:" + s);
		String s1 = Util.parseCommandForFiveTimes("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=5012&par=" + Integer.valueOf(s));
		Log.e("YYY", "s2 = "+s1);
		if (s1 == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s1);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;


		}
		
	}

	public static String setISO(String s) {
		Log.e("YYY", "s1:" + s);
		String s1 = Util.parseCommandForFiveTimes("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=5013&par=" + Integer.valueOf(s));
		Log.e("YYY", "s2 = "+s1);
		if (s1 == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s1);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;


		}
		
	}

	/**
	 * Both branches are identical apart from par=1 or par=0 for cmd 8135, and both log the reply
	 * under the label "s1".
	 */
	public static String setIrLed(boolean flag) {
		Log.e("YYY", "flag = "+flag);

		if (flag) {
			String s1 = Util.parseCommandForFiveTimes("http://"
					+ Util.getDeciceIP() + "/?custom=1&cmd=8135&par=1");
			Log.e("YYY", "s1 = " + s1);
			if (s1 == null) {
				return null;
			} else {
				ParseResult p = Util.parseStringToParseResult(s1);
				if (!p.getStatus().equals("0")) {
					return null;
				}
				return successStatus;
			}
		} else {
			String s2 = Util.parseCommandForFiveTimes("http://"
					+ Util.getDeciceIP() + "/?custom=1&cmd=8135&par=0");
			Log.e("YYY", "s1 = " + s2);
			if (s2 == null) {
				return null;
			} else {
				ParseResult p = Util.parseStringToParseResult(s2);
				if (!p.getStatus().equals("0")) {
					return null;
				}
				return successStatus;
			}
		}
	}

	/**
	 * cmd 5014 with the integer value; live view is left untouched.
	 */
	public static String setLcdBrightness(String s) {
				Log.e("YYY", "s1:" + s);
				String s1 = Util
						.parseCommandForFiveTimes("http://" + Util.getDeciceIP()
								+ "/?custom=1&cmd=5014&par=" + Integer.valueOf(s));
				if (s1 == null) {
					return null;
				} else {
					ParseResult p = Util.parseStringToParseResult(s1);
					if (!p.getStatus().equals("0")) {
						return null;
					}
					return successStatus;


				}
		
	}

	/**
	 * cmd 5015 with the integer value and the usual status check.
	 */
	public static String setFrequency(String s) {
		Log.e("YYY", "s1:" + s);
		String s1 = Util.parseCommandForFiveTimes("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=5015&par=" + Integer.valueOf(s));
		if (s1 == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s1);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;


		}
		
	}

	
	/**
	 * Bracketed by live view like the other recording setters; par is the integer value of s1.
	 */
	public static String setMovieGSensorSens(String s1) {
		setStartLiveView(false);
		String s = Util.parseCommandForFiveTimes("http://"
				+ Util.getDeciceIP() + "/?custom=1&cmd=2011&par="
				+ Integer.valueOf(s1));
		if (s == null) {
			setStartLiveView(true);
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			setStartLiveView(true);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}
	}
	
	/**
	 * Sends cmd 3021, the same request as devSaveAllSettings; netSetSSID calls it before
	 * reconnecting.
	 */
	protected static String saveMenuInformation(){

		String url = "http://" +Util.getDeciceIP() + "/?custom=1&cmd=3021";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}
	}

	/**
	 * cmd 3009 with the integer value, wrapped in the live-view off/on pair.
	 */
	public static String setTVFormat(String s){
		setStartLiveView(false);
		String s1 = Util
				.parseCommandForFiveTimes("http://" + Util.getDeciceIP()
						+ "/?custom=1&cmd=3009&par=" + Integer.valueOf(s));
		if (s1 == null) {
			setStartLiveView(true);
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s1);
			setStartLiveView(true);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}
		
		
	}


	/**
	 * Sends cmd 3011 with no parameter, wrapped in the live-view off/on pair.
	 */
	public static String devSysReset(){

		setStartLiveView(false);
		String s1 = Util
				.parseCommandForFiveTimes("http://" + Util.getDeciceIP()
						+ "/?custom=1&cmd=3011");
		if (s1 == null) {
			setStartLiveView(true);
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s1);
			setStartLiveView(true);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;

		}
	}
	
	
	/**
	 * str goes into par with no Integer.valueOf and no encoding, so it is sent exactly as given.
	 */
	public static String devFormatStorage(String str) {
			String s1 = Util
					.parseCommandForFiveTimes("http://" + Util.getDeciceIP()
							+ "/?custom=1&cmd=3010&par=" + str);
			if (s1 == null) {
				return null;
			} else {
				ParseResult p = Util.parseStringToParseResult(s1);
			
				if (!p.getStatus().equals("0")) {
					return null;
				}
				return successStatus;

			}


			
		}

	/**
	 * cmd 2012 with 1 or 0, using the same bracketing and the same extra live-view enable on true
	 * as setMovieMotionDet.
	 */
	public static String setMovieRecOnConnect(boolean flag) {
		String s1;
		if (flag) {
			s1 = "1";
		} else {
			s1 = "0";
		}
		setStartLiveView(false);
		String s = Util.parseCommandForFiveTimes("http://"
				+ Util.getDeciceIP() + "/?custom=1&cmd=2012&par=" + s1);
		if (s == null) {
			setStartLiveView(true);
			return null;
		} else {
			ParseResult p =  Util.parseStringToParseResult(s);
			setStartLiveView(true);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			if (flag) {
				setStartLiveView(true);
			}
			return successStatus;
		}
	}

	/**
	 * On status "0" returns the value field of the cmd 3017 reply.
	 */
	public static String qryDiskSpace() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3017";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			} else {
				return p.getValue();
			}
		}
	}


	/**
	 * Logs the raw reply and the parsed fields before deciding; returns the string field on status
	 * "0".
	 */
	public static String qryFWVersion() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3012";
		Log.e("YYY", "qryFWVersion");
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			Log.e("YYY", "qryFWVersion:"+s);
			ParseResult p = Util.parseStringToParseResult(s);
			Log.e("YYY", "parseresult string:"+p.getString());
			Log.e("YYY", "parseresult: "+p.getStatus().equals("0")+"qryFWVersion  Value: "+p.getValue());
			if (!p.getStatus().equals("0")) {
				return null;
			} else {
				return p.getString();
			}
		}
	}


	/**
	 * On status "0" returns the value field of the cmd 3024 reply, after logging it.
	 */
	public static String qryCardStatus() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3024";
		Log.e("YYY", "qryCardStatus");
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			Log.e("YYY", "parseresult: "+p.getStatus().equals("0")+" qryCardStatus Value: "+p.getValue());
			if (!p.getStatus().equals("0")) {
				return null;
			} else {
				return p.getValue();
			}
		}
	}

	/**
	 * The three parts are joined with '-' exactly as passed, with no padding or encoding, so
	 * callers decide the digit format.
	 */
	public static String setMovieDate(String year, String month, String day) {
		String s1 = Util.parseCommandForFiveTimes("http://"
					+ Util.getDeciceIP() + "/?custom=1&cmd=3005&str="
					+ year + "-" + month + "-" + day);
		if (s1 == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s1);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}
}
	
	/**
	 * Also joined with '-', not ':'; for example, "10", "5", "0" gives "str=10-5-0".
	 */
	public static String setMovieTime(String hour, String min, String sec) {
		String s1 = Util.parseCommandForFiveTimes("http://"
				+ Util.getDeciceIP() + "/?custom=1&cmd=3006&str="
				+ hour + "-" + min + "-" + sec);
		if (s1 == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s1);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}
}
	/**
	 * Chooses par=1 or par=0 for cmd 3033; the reply is handled once for both cases.
	 */
	public static String set_station_mode(boolean flag) {
		String s1;
			if (flag) {
				s1 = Util.parseCommandForFiveTimes("http://"
						+ Util.getDeciceIP() + "/?custom=1&cmd=3033&par=1");
			} else {
				s1 = Util.parseCommandForFiveTimes("http://"
						+ Util.getDeciceIP() + "/?custom=1&cmd=3033&par=0");
			}
			if (s1 == null) {
				return null;
			} else {
				ParseResult p = Util.parseStringToParseResult(s1);
				if (!p.getStatus().equals("0")) {
					return null;
				}
				return successStatus;

			}

	}

	/**
	 * Name and password are encoded separately and joined with a literal ':'. Uri.encode escapes
	 * ':' as "%3A", so a colon inside either value cannot be mistaken for the separator: name
	 * "a:b" with password "c" gives "str=a%3Ab:c".
	 */
	public static String send_hotspot_ssid_pwd(String name, String pwd) {
		String s = Util.parseCommandForFiveTimes("http://"
				+ Util.getDeciceIP() + "/?custom=1&cmd=3032&str=" + Uri.encode(name) + ":" + Uri.encode(pwd));
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}
	}

	/**
	 * Bracketed by live view; par is the integer value of the language argument for cmd 3008.
	 */
	public static String setDeviceLanguage(String par) {
		setStartLiveView(false);

		String s = Util.parseCommandForFiveTimes("http://"
				+ Util.getDeciceIP() + "/?custom=1&cmd=3008&par="
				+ Integer.valueOf(par));
		if (s == null) {
			setStartLiveView(true);
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			setStartLiveView(true);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;

		}
	}

	/**
	 * On status "0" returns the value field of the cmd 2016 reply.
	 */
	public static String qryRecTime() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2016";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (p.getStatus().equals("0")) {
				return p.getValue();
			} else {
				return null;
			}
		}
	}

	/**
	 * fileUrl must be a complete URL without its own query, because "?custom=1&cmd=4005" is
	 * appended directly. A URL that already contains '?' would get a second one.
	 */
	public static String getFileInfoFromUrl(String fileUrl) {
		String url = fileUrl + "?custom=1&cmd=4005";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return p.getString();
		}
	}
	
	
	/**
	 * Sends cmd 3018 and discards the response, so callers cannot tell whether it arrived;
	 * reconnectWIFI sends the same request.
	 */
	public static void netReConnect() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3018";
		Util.parseCommandForFiveTimes(url);	
	}
	
	/**
	 * cmd 3023 with the usual status check.
	 */
	public static String netRemoveLast() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3023";
		String s = Util.parseCommandForFiveTimes(url);
		if(s == null) {
			return null;
		}else {
			ParseResult p = Util.parseStringToParseResult(s);
			if(!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}		
	}
	
	/**
	 * Fetches the menu description (cmd 3031) as XML and maps each Cmd text to a sorted map from
	 * option index to option Id. Any parse error, or a missing node that causes a
	 * NullPointerException, makes the whole result null, because everything is caught as
	 * Exception.
	 */
	public static TreeMap qryMenuItemList() {
		String url = "http://" +Util.getDeciceIP() + "/?custom=1&cmd=3031&str=11223344";
		String s = Util.parseCommandForFiveTimes(url);
		DDLog.e("qryMenuItemList:"+s);
		
		if(s==null){
			return null;
		} else {
			// Keys are Cmd texts, so ordering is by string; a later Item whose Cmd text repeats
			// replaces the earlier entry.
			TreeMap treeMap = new TreeMap();
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				StringReader sr = new StringReader(s);
				InputSource source = new InputSource(sr);
				Document document = builder.parse(source);
				
				NodeList items = document.getElementsByTagName("Item");
				if(items.getLength() > 0){
					for(int i = 0; i < items.getLength(); i++){
						// One map per Item, shared by all of that Item's MenuList elements.
						// Options from several lists in one Item therefore merge, and a repeated
						// index overwrites the earlier one.
						TreeMap menumap = new TreeMap<>();
						NodeList menuLists = ((Element) items.item(i)).getElementsByTagName("MenuList");
						if(menuLists.getLength() > 0){
							for(int j = 0; j < menuLists.getLength(); j++){
								Element menuList = (Element) menuLists.item(j);
							
								NodeList options = menuList.getElementsByTagName("Option");
								if(options.getLength() > 0){
									// Loops over the Option count but reads the k-th Index and Id
									// under the MenuList. Those lists need at least as many
									// entries as there are Options; otherwise item(k) is null and
									// the whole parse returns null through the catch.
									for(int k = 0; k < options.getLength(); k++){
										// Indexes below 10 get a leading "0" so the string keys
										// sort numerically in the TreeMap: "9" becomes "09" and
										// sorts before "10", whereas plain "9" would sort after
										// it. A non-numeric Index throws NumberFormatException.
										if(Integer.valueOf(menuList.getElementsByTagName("Index").item(k).getTextContent()) >= 10)
											menumap.put(menuList.getElementsByTagName("Index").item(k).getTextContent(), menuList.getElementsByTagName("Id").item(k).getTextContent());
										else
											menumap.put("0"+menuList.getElementsByTagName("Index").item(k).getTextContent(), menuList.getElementsByTagName("Id").item(k).getTextContent());
									}						
								}
							}
						}
						// Pairs the i-th Item with the i-th Cmd element anywhere in the document,
						// so the two must appear in matching order and count.
						treeMap.put(document.getElementsByTagName("Cmd").item(i).getTextContent(), menumap);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return treeMap;
		}	
		
	}
	/**
	 * Heartbeat on cmd 3016 goes through requestOnce, a single requestUrl call with short
	 * timeouts, instead of Util.parseCommandForFiveTimes. Returns "success" for status "0", the
	 * raw status for any other status, and null when the response or its status is null.
	 */
	public static String devHeartBeat(){
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3016";
		String s = requestOnce(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (p.getStatus() != null) {
				if(p.getStatus().equals("0")){
					return successStatus;
				}else{
					return p.getStatus();
				}
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Same request and result as saveMenuInformation, exposed publicly.
	 */
	public static String devSaveAllSettings() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3021";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}
	
	}
	
	/**
	 * On status "0" returns the reply's string field.
	 */
	public static String devQryFWUploadURL(){
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3026";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return p.getString();
		}
	}
	
	/**
	 * Sends cmd 3013; "success" means only that the reply carried status "0".
	 */
	public static String devExeFWUpdate(){
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3013";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}
	}
	
	/**
	 * No status check; returns whatever value field the parsed reply carries.
	 */
	public static String qryDeviceCapForTVOut(){
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3022";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			
			return p.getValue();
		}
	}
	
		
	/**
	 * Writes a fixed text to the notify socket. Any exception, including a NullPointerException
	 * when no socket has been opened yet, is reported to hbCallback, so setHBCallback must have
	 * been called first.
	 */
	public static void sendSockectHB(){
		
		try {
			
			OutputStream out = notifySocket.getOutputStream();
			out.write(("send SockectHB").getBytes());
			out.flush();
		} catch (Exception e) {
			hbCallback.onHBReturn();
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Only clears the flag. The listener thread sees it on its next loop pass, leaves the loop and
	 * closes the socket itself.
	 */
	public static void closeNotifySocket() {
		listening = false;
	}
	
	/**
	 * A call while listening is true does nothing. The flag is set before the thread starts, so
	 * calls that arrive while the connection is still being made are skipped too.
	 */
	public static void initNotifySocket(){
		if(!listening){
			Log.e("qqq", "isListen == false");
			listening = true;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					byte[] bs = new byte[1024];
					int len = 0;

					try {
						// Connects to port 3333 on the device; this blocking network call is why
						// the work runs on a background thread rather than the caller's.
						notifySocket = new Socket(""+Util.getDeciceIP(), 3333);
						
					} catch (IOException e) {
						// On connection failure the flag is cleared so that initNotifySocket can
						// run again. The handler, if one is set, receives a what=1 message
						// carrying a fixed text.
						listening = false;
						if (notifyHandler != null) {
							Message msg = notifyHandler.obtainMessage(1, "WIFI已断开,请重新连接!");
							Log.e("logan_tag", "WIFI已断开,请重新连接");
							notifyHandler.sendMessage(msg);
						}
						e.printStackTrace();
						return;
					}
					try {
						// A failure here is only logged; listening continues with the default
						// buffer size.
						notifySocket.setSendBufferSize(20);
					} catch (SocketException e2) {
						e2.printStackTrace();
					}

					try {
						InputStream in = notifySocket.getInputStream();
						while (listening) {
							// Checks available() instead of blocking in read, so the loop keeps
							// re-reading the listening flag and ends soon after closeNotifySocket;
							// it runs continuously while no data arrives.
							if ( in.available() > 0) {
								// Each chunk is at most 1024 bytes and is decoded with the
								// platform default charset. A message split across two reads is
								// handled as two separate messages.
								len = in.read(bs);
								String result = new String(bs, 0, len);
								// With no handler set, data that arrived is consumed and dropped
								// rather than queued.
								if (notifyHandler == null) {
									continue;
								}
								// AutoTest notifications are reduced to "Par1&Par2" text by
								// parseAutoTestCommand before being posted; all other data is
								// posted raw.
								if (Util.isContainExactWord(result, "AutoTest")) {
									String s = parseAutoTestCommand(result);
									Message msg = notifyHandler.obtainMessage(1,
											s);
									notifyHandler.sendMessage(msg);
								} else {
									ParseResult p = Util
											.parseStringToParseResult(result);
									Log.e("YYY", "S: "+result);
									// Data that does not parse into a status ends the session: the
									// flag is cleared and the socket is torn down below.
									if (p != null && p.getStatus() != null) {
										Message msg = notifyHandler.obtainMessage(
												1, result);
										notifyHandler.sendMessage(msg);
									} else {
										Log.e("YYY", "parseresult is null");
										listening = false;
										break;
									}
								}
							}
						}
					} catch (IOException e1) {
						// A read error also ends the session and falls through to the teardown
						// below.
						listening = false;
						e1.printStackTrace();
					}
					// Teardown runs after every exit from the loop, shutting down both directions
					// before closing. An IOException partway through skips the remaining closes
					// and is only logged.
					try {
						InputStream is = notifySocket.getInputStream();
						OutputStream os = notifySocket.getOutputStream();
						notifySocket.shutdownInput();
						notifySocket.shutdownOutput();
						is.close();
						os.close();
						notifySocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					Log.e("qqq", "" + notifySocket.isClosed() + " asdf");

				}
			}).start();
				
		}	
	}

	/**
	 * The listener thread reads this field for each chunk, so a replacement handler takes effect
	 * from the next message.
	 */
	public static void setEventHandler(Handler h){
		notifyHandler = h;
	}
		
	/**
	 * For each Function element, appends the text of its first Par1 and then "&" plus its first
	 * Par2, with no separator between Functions: two Functions with A/B and C/D give "A&BC&D".
	 * Returns "" when there is no Function and null on a parse failure.
	 */
	private static String parseAutoTestCommand(String s) {
		if (s == null) {
			return null;
		} else {
			String result = "";
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				StringReader sr = new StringReader(s);
				InputSource source = new InputSource(sr);
				Document document = builder.parse(source);
				NodeList functions = document.getElementsByTagName("Function");

				for (int i = 0; i < functions.getLength(); i++) {
					Node node = functions.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) node;

						NodeList pars1 = element.getElementsByTagName("Par1");
						if (pars1.item(0) != null) {
							result += pars1.item(0).getTextContent();
						}
						NodeList pars2 = element.getElementsByTagName("Par2");
						if (pars2.item(0) != null) {
							result += "&" + pars2.item(0).getTextContent();
						}

					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;

			} catch (SAXException e) {
				e.printStackTrace();
				return null;

			} catch (IOException e) {
				e.printStackTrace();
				return null;

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return null;

			}
			return result;
		}
	}

	/**
	 * Makes one GET with a fresh DefaultHttpClient, a 1000 ms connect timeout and a 2000 ms read
	 * timeout, reading the body as UTF-8. The HTTP status code is not checked, so an error
	 * response's body is returned as well. Any exception, including a timeout, yields null, as
	 * does a response without an entity.
	 */
	public static String requestUrl(String url) {
		try {
			HttpGet httpGet = new HttpGet(url);
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 2000);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		
			HttpResponse httpResponse = httpclient.execute(httpGet);
			HttpEntity httpEntity1 = httpResponse.getEntity();
			if (httpEntity1 != null) {
				return EntityUtils.toString(httpEntity1, "UTF-8");
			} else {
				return null;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
	}

	/**
	 * Thin wrapper around requestUrl, used by devHeartBeat.
	 */
	public static String requestOnce(String url) {
		return requestUrl(url);
	}
	
	/**
	 * Returns a decoded image only for HTTP 200; BitmapFactory.decodeStream itself returns null
	 * for data it cannot decode.
	 */
	protected static Bitmap getScreenImageFromURL(String url) {
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = urlConnection
						.getInputStream();
				if (inputStream != null) {
					return BitmapFactory.decodeStream(inputStream);
				}
			}
		} catch (Exception e2) {
			// only failures after the connection was opened are logged
			if (urlConnection != null) {
				Log.e("getScreenImageFromURL", "Error downloading image from "
						+ url);
			}
		} catch (Throwable t) {
			// errors are swallowed as well
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return null;
	}
	
	/**
	 * Appends "?custom=1&cmd=4001" to the file URL and decodes the whole response body as a
	 * bitmap. This client sets no timeouts, unlike requestUrl. The connection manager is shut down
	 * in finally, after decoding, so the stream stays open while it is read.
	 */
	public static Bitmap getThumbnailImageFromURL(String url) {
		
		HttpGet getImage;
		DefaultHttpClient http;
		Bitmap thumbImg = null;

		getImage = new HttpGet(url+"?custom=1&cmd=4001");
		http = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = http.execute(getImage);
			InputStream inputStream = httpResponse.getEntity().getContent();
			if (inputStream != null) {
				thumbImg = BitmapFactory.decodeStream(inputStream);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			http.getConnectionManager().shutdown();
		}
		return thumbImg; 
	}
	
	
	/**
	 * Stores the callback that sendSockectHB notifies when the heartbeat write throws.
	 */
	public static void setHBCallback(SocketHBModel callback){
		hbCallback = callback;
	}
	
	
	
	/**
	 * cmd 3035 with the usual status check, returning "success" or null.
	 */
	public static String devAPPSessionOpen(){
		
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3035";
		String s = Util.parseCommandForFiveTimes(url);
		if (s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			return successStatus;
		}
		
	}
	/**
	 * Starts a ClientThread whose results come back through a Handler created here, so the calling
	 * thread needs a Looper, which Handler's no-argument constructor requires. The map is filled
	 * later, when that handler processes a message with what 0x123, taking "Status" and "Cmd" from
	 * the message text via Util.parse. Values missing from a message are logged and not stored.
	 */
	public static Map<String, String> sendSocket(){
		final Map<String, String> map = new HashMap<String, String>();
		
		
		mHandler = new Handler() {  	                     
			public void handleMessage(Message msg)
			{
				if(msg.what == 0x123)
				{
					String str = msg.obj.toString();
					String status  = Util.parse(str, "Status");
					if(status!=null){
						map.put("Status", status);
					}else{
						Log.e("返回值", "status=NULL");
					}
					String cmd  = Util.parse(str, "Cmd");
					if(cmd!=null){
						map.put("Cmd", cmd);
						Log.e("MAP", map.toString());
					}else{
						Log.e("返回值", "cmd=NULL");
					}
				}
			}	
		};
		clientThread = new ClientThread(mHandler);
		Thread thread = new Thread(clientThread);
		thread.start();
		if(map.size() <= 0){
			return map;
			
		}else{
			return null;
		}

	}
	
	
	
	
	/**
	 * Sends the same cmd 3018 as netReConnect and ignores the response.
	 */
	protected static void reconnectWIFI() {
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3018";
		Util.parseCommandForFiveTimes(url);	
	}
	

	/**
	 * Sends cmd 2015 with par=1 to start or par=0 to stop live view and returns "success" on
	 * status "0"; the bracketing calls in this class ignore that return value.
	 */
	protected static String setStartLiveView(boolean flag) {
		String url;
		String s;
		if(!flag){
			url= "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2015&par=0";
			s = Util.parseCommandForFiveTimes(url);
		} else{
			url= "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2015&par=1";
			s = Util.parseCommandForFiveTimes(url);	
		}
		if(s == null) {
			return null;
		} else {
			ParseResult p = Util.parseStringToParseResult(s);
			if(!p.getStatus().equals("0"))
				return null;
			else
				return successStatus;
		}
		
	}

	/**
	 * Requests the live-view links with cmd 2019 and parses them only when the reply contains the
	 * exact word MovieLiveViewLink; otherwise returns null.
	 */
	public static Map get_liveView_FMT(){
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2019";
		String s = Util.parseCommandForFiveTimes(url);
		if(s ==null) {
			return null;
		} else {
			if(Util.isContainExactWord(s, "MovieLiveViewLink")) {
				return parseLiveViewLinks(s);
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Reads the first LIST element; if it holds a MovieLiveViewLink, puts that link and the first
	 * PhotoLiveViewLink into the map. An empty map means the LIST had no movie link; null means
	 * the XML could not be parsed.
	 */
	private static Map parseLiveViewLinks(String s) {
		Map map = new HashMap();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader sr = new StringReader(s);
			InputSource source = new InputSource(sr);
			Document document = builder.parse(source);

			NodeList partNodes = document.getElementsByTagName("LIST");
			Node node = partNodes.item(0);
			Element element = (Element) node;
			if (element.getElementsByTagName("MovieLiveViewLink").getLength() > 0) {
				String url = element.getElementsByTagName("MovieLiveViewLink").item(0).getTextContent();
				map.put("MovieLiveViewLink", url);
				map.put("PhotoLiveViewLink", element.getElementsByTagName("PhotoLiveViewLink").item(0).getTextContent());
			}
			return map;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;

	}
	
	/**
	 * Maps each blocking level to a value: NONE gives 60, LOW 2, MID 1 and HIGH 0, so a higher
	 * level gives a smaller value. Any other level leaves the current value unchanged.
	 */
	public static void setVideoBlockLevel(int level) {
		switch(level){
		case Util.BLOCKING_LEVEL_NONE:
			videoBlockLevel = 60;
			break;
		case Util.BLOCKING_LEVEL_LOW:
			videoBlockLevel = 2;
			break;
		case Util.BLOCKING_LEVEL_MID:
			videoBlockLevel = 1;
			break;
		case Util.BLOCKING_LEVEL_HIGH:
			videoBlockLevel = 0;
		}
	}

	
	/**
	 * Uses cmd 3016 like devHeartBeat but returns the value field, and goes through
	 * Util.parseCommandForFiveTimes rather than a single request.
	 */
	public static String qryMode(){
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3016";
		String result = Util.parseCommandForFiveTimes(url);
		if(null == result) {
			return null;
		} else {
			ParseResult p =  Util.parseStringToParseResult(result);
			if (!p.getStatus().equals("0")) {
				return null;
			}
			else {
				return p.getValue();
			}
		}
	}
	
	/**
	 * Returns the raw reply text for cmd 3002 without parsing it, or null when the response is
	 * null.
	 */
	public static String qryStatus(){
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3002";
		return Util.parseCommandForFiveTimes(url);
	}
	
}
