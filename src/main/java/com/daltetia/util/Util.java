/*
 * Static helpers for an Android app that talks to a camera over Wi-Fi. They create storage
 * folders, send HTTP GET commands to the camera and return the reply body as text, and parse XML
 * replies into a Map or a ParseResult. They also check whether the phone's Wi-Fi is joined to the
 * camera and format byte counts. A typical command path is parseCommandForFiveTimes, then
 * parseCommandToString, and the reply goes to parseStringToParseResult. The shared settings are
 * static fields: device_ip and wifiCmdTimeout, which setters change for every later caller, and
 * connected.
 */
package com.daltetia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Util {
	/**
	 * Holds the outcome of the most recent camisConnected3Times call and keeps it between calls.
	 */
	private static boolean connected = false;
	public static final boolean DEBUG = false;
	
	/**
	 * Ordered levels from 0 for none up to 3 for high.
	 */
	public static final int BLOCKING_LEVEL_NONE = 0;
	public static final int BLOCKING_LEVEL_LOW = 1;
	public static final int BLOCKING_LEVEL_MID = 2;
	public static final int BLOCKING_LEVEL_HIGH = 3;	
	
	/**
	 * Default camera address, which setDeciceIP replaces. movie_url and photo_url below repeat the
	 * host as literals, so they keep this address even after setDeciceIP changes device_ip.
	 */
	public static String device_ip = "192.168.1.254";
	public static String movie_url = "rtsp://192.168.1.254/xxx.mov"; 
	public static String photo_url = "http://192.168.1.254:8192";
	
	private static final String sdk_version  = "1.5.0";
	

	/**
	 * Evaluated once at class load. The derived paths below are built from this value at that
	 * moment, so reassigning root_path later does not change them.
	 */
	public static String root_path = Environment.getExternalStorageDirectory().toString();
	// 系統路徑
	public static String local_movie_emr_path = root_path + "/IPCAM/MOVIE/EMR";
	public static String log_path = root_path + "/IPCAM/LOG";

	public static String getDeciceIP(){
		return device_ip;
	}
	
	/**
	 * Returns the THUMBNAIL folder under the app's external cache directory. mkdir creates only
	 * the last path level, and its result is ignored, so the path string is returned whether or
	 * not the folder could be made.
	 */
	public static String getThumbnailPath(Context context){
		String path = context.getExternalCacheDir() + File.separator + "THUMBNAIL";
		File file = new File(path);
		if(!file.exists()) {
		    file.mkdir();
		}	
		return path;
	}
	
	/**
	 * Creates DCIM, then orphaCam, then Photo, one level at a time. Each mkdir only succeeds if
	 * its parent already exists, so this order is needed.
	 */
	public static String getPhotoPath(Context context){
		File fDCIM = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM);
		if(!fDCIM.exists()) {
			fDCIM.mkdir();
		}
		File appFolder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "orphaCam");
		if(!appFolder.exists()) {
		    appFolder.mkdir();
		}
		File photoFolder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "orphaCam" + File.separator+ "Photo");
		if(!photoFolder.exists()) {
		    photoFolder.mkdir();
		}
		
		return photoFolder.getAbsolutePath();
	}
	
	/**
	 * Same three-step creation as getPhotoPath, ending in a Movie folder instead of Photo.
	 */
	public static String getMoviePath(Context context){
		File fDCIM = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM);
		if(!fDCIM.exists()) {
			fDCIM.mkdir();
		}
		File appFolder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "orphaCam");
		if(!appFolder.exists()) {
		    appFolder.mkdir();
		}
		File movieFolder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "orphaCam" + File.separator+ "Movie");
		if(!movieFolder.exists()) {
		    movieFolder.mkdir();
		}
		
		return movieFolder.getAbsolutePath();
	}
	
	/**
	 * Log folder inside the app's external cache directory; like the thumbnail folder, it is
	 * created one level deep.
	 */
	public static String getCrashLogPath(Context context){
		File path = new File(context.getExternalCacheDir() + File.separator + "Logs");
		if(!path.exists()) {
			path.mkdir();
		}
		
		return path.getAbsolutePath();
	}

	public static void setDeciceIP(String ip){
		device_ip = ip;
	}
	
	/**
	 * Builds the IPCAM tree under root_path. MOVIE/EMR uses mkdirs, which also creates MOVIE, so
	 * the later MOVIE check normally finds it already there. The result is true only if all five
	 * subfolders exist after these attempts.
	 */
	public static boolean checkLocalFolder(){
		
		File rootPath = new File(root_path + "/IPCAM");
		if(!rootPath.exists()) { 
			rootPath.mkdir();
		}
		
		File thumbnailPath = new File(root_path + "/IPCAM/THUMBNAIL");
		if(!thumbnailPath.exists()) { 
		    thumbnailPath.mkdir();
		}
		
		File photoPath = new File(root_path + "/IPCAM/PHOTO");
		if(!photoPath.exists()) { 
		    photoPath.mkdir();
		}
		
		File movieEMRPATH = new File(root_path + "/IPCAM/MOVIE/EMR");
		if(!movieEMRPATH.exists()) { 
		    movieEMRPATH.mkdirs();
		}
		
		File movieNORPATH = new File(root_path + "/IPCAM/MOVIE");
		if(!movieNORPATH.exists()) { 
		    movieNORPATH.mkdir();
		}
		
		File logPATH = new File(root_path + "/IPCAM/LOG");
		if(!logPATH.exists()) { 
		    logPATH.mkdir();
		}
		
		return thumbnailPath.exists() && photoPath.exists() && movieEMRPATH.exists() && movieNORPATH.exists() && logPATH.exists();	
	}
	/**
	 * The word is compiled as a regular expression and find() accepts any occurrence, so regex
	 * characters in it take effect and no word boundary applies. For example, "cat" is found
	 * inside "concatenate".
	 */
	public static boolean isContainExactWord(String largeString, String wordToCheck)
	{
		Pattern pattern = Pattern.compile( wordToCheck);
		Matcher matcher = pattern.matcher(largeString); 
		boolean found = false;
		
		if (matcher.find()){
			found = true;
		}
		
		return found;
	}
	/**
	 * Total time budget in milliseconds for one command. parseCommandToString splits it evenly
	 * between the connect timeout and the read timeout.
	 */
	public static int wifiCmdTimeout = 10000;
	
	public static void setWificmdTimeout(int timeout){
		wifiCmdTimeout = timeout;
	}
	
	/**
	 * command must be a full URL. Each call builds a fresh DefaultHttpClient and shuts down its
	 * connection manager in finally, so connections are never reused between calls. Returns the
	 * body decoded as UTF-8, or null on any exception or when the response has no entity.
	 */
	public static String parseCommandToString(String command){
		HttpClient httpclient = null;
		try {
			BasicHttpParams p = new BasicHttpParams();
			// With the default 10000, both the connect timeout and the read timeout are 5000 ms.
			HttpConnectionParams.setConnectionTimeout(p, wifiCmdTimeout/2);
			HttpConnectionParams.setSoTimeout(p,wifiCmdTimeout/2);
			
			HttpGet httpget = new HttpGet(command);
			HttpResponse response;

			httpclient = new DefaultHttpClient(p);
			
			response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if(entity != null){
				return EntityUtils.toString(entity, HTTP.UTF_8);
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return null;
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if(httpclient != null){
				httpclient.getConnectionManager().shutdown();
			}
		}

		// Reached only when the response carried no entity.
		return null;
	}
	
	/**
	 * Tries up to five times back to back and stops at the first non-null reply. Every failed try
	 * can use its full connect and read timeouts before the next one starts, and the result is
	 * null only if all five fail.
	 */
	public static String parseCommandForFiveTimes(String command){
		String parseResult = null;
		
		for(int i=0;i<5;i++){
			parseResult = parseCommandToString(command);
			if(parseResult != null) break;
		}
		
		return parseResult;
	}
	
	/**
	 * Reads only the first Function element. When that element has a NAME, the first NAME, FPATH
	 * and FREEPICNUM texts are stored under those keys. Returns an empty map if there is no
	 * Function or NAME, and null for null input or a parse failure.
	 */
	public static Map parseStringToMap(String xmlStr){
		 DocumentBuilderFactory dbf;
		 Map deviceMap = new HashMap(); 
		 
		 if(xmlStr == null){
			 return null;
		 }

		try {
		dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder;
		
		docBuilder = dbf.newDocumentBuilder();
		StringReader reader = new StringReader(xmlStr);
		Document xmlDoc = docBuilder.parse(new InputSource(reader));		
		// getElementsByTagName searches all descendants, and item(0) yields null when there is no
		// match, which the check below handles.
		Element docEle = (Element) xmlDoc.getElementsByTagName("Function").item(0);
			
		if(docEle != null && docEle.getElementsByTagName("NAME").getLength()>0){
			deviceMap.put("NAME", docEle.getElementsByTagName("NAME").item(0).getTextContent());
			deviceMap.put("FPATH", docEle.getElementsByTagName("FPATH").item(0).getTextContent());
			deviceMap.put("FREEPICNUM", docEle.getElementsByTagName("FREEPICNUM").item(0).getTextContent());
		}
		
		return deviceMap;
		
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
	 * Works in two modes. If the document holds any LIST element, only LIST elements are read and
	 * the method returns before any Function element is looked at. Otherwise each Function element
	 * is read. Returns null for null input or a parse failure.
	 */
	public static ParseResult parseStringToParseResult(String xmlStr){
		 DocumentBuilderFactory dbf;
		 ParseResult parseResult = new ParseResult();
		 
		 if(xmlStr == null){
			 return null;
		 }
			
		try {
			 dbf = DocumentBuilderFactory.newInstance();
			 DocumentBuilder docBuilder;
			
			 docBuilder = dbf.newDocumentBuilder();
			 StringReader reader = new StringReader(xmlStr);
			 Document xmlDoc = docBuilder.parse(new InputSource(reader));		
			 NodeList nodeList = xmlDoc.getElementsByTagName("Function");
			 // 有LIST節點時另外處理
			 NodeList listNodes = xmlDoc.getElementsByTagName("LIST");
			 
			 if(listNodes.getLength()>0 ){
				for(int nodeIndex = 0 ; nodeIndex < listNodes.getLength();nodeIndex++){
					Node nNode = listNodes.item(nodeIndex);
					if(nNode.getNodeType() == Node.ELEMENT_NODE){
					Element docEle = (Element)nNode;
					// Name, Type and Index are read at the same position i, so the three tag lists
					// are taken as parallel. Only entries whose Type text is "4" are kept; for
					// Types 1, 4, 4, the second and third Name and Index values are kept.
					if(docEle.getElementsByTagName("Name").getLength()>0) {
						ArrayList<String> recInfoList = new ArrayList<String>();
						ArrayList<String> recIndexList = new ArrayList<String>();
					 	for(int i=0;i<docEle.getElementsByTagName("Name").getLength();i++){
					 		if(docEle.getElementsByTagName("Type").item(i).getTextContent().equals("4")){
					 			recInfoList.add(docEle.getElementsByTagName("Name").item(i).getTextContent());
					 			recIndexList.add(docEle.getElementsByTagName("Index").item(i).getTextContent() + "");
					 		}
					 	}
					 	// Set once for each LIST element that has a Name, so a later LIST replaces
					 	// the lists stored by an earlier one.
					 	parseResult.setRecIndexList(recIndexList);
					 	parseResult.setRecInfoList(recInfoList);
					}
					
					// The number of NAME tags sets the count, and FPATH, SIZE, TIMECODE and TIME
					// are read at the same position for each FileItem.
					if(docEle.getElementsByTagName("ALLFile").getLength()>0){
						ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();
					 	for(int i=0;i<docEle.getElementsByTagName("NAME").getLength();i++){
						 	fileItemList.add(new FileItem(docEle.getElementsByTagName("NAME").item(i).getTextContent(),
						 								  docEle.getElementsByTagName("FPATH").item(i).getTextContent(),
							 							  docEle.getElementsByTagName("SIZE").item(i).getTextContent(),
							 							  docEle.getElementsByTagName("TIMECODE").item(i).getTextContent(),
							 							  docEle.getElementsByTagName("TIME").item(i).getTextContent()));
						}
						 parseResult.setFileItemList(fileItemList);
					}
					
					// Only the first SSID and the first PASSPHRASE under this LIST are used.
					if(docEle.getElementsByTagName("SSID").item(0)!=null){
						parseResult.setSSID(docEle.getElementsByTagName("SSID").item(0).getTextContent());
					}
					
					if(docEle.getElementsByTagName("PASSPHRASE").item(0)!=null){
						parseResult.setPASSPHRASE(docEle.getElementsByTagName("PASSPHRASE").item(0).getTextContent());
					}
				  }
				}	
				
				return parseResult;
			}
		
			for(int nodeIndex=0;nodeIndex<nodeList.getLength();nodeIndex++){
				Node nNode = nodeList.item(nodeIndex);
				
				if(nNode.getNodeType() == Node.ELEMENT_NODE){
					Element docEle = (Element)nNode;
					
					//如果node內含有兩個以上Cmd,就是AllCahnnelStatus
					if(docEle.getElementsByTagName("Cmd").getLength()>1){
						Map allcahnnelMap = new HashMap(); 
						for(int i=0;i<docEle.getElementsByTagName("Cmd").getLength();i++){
							allcahnnelMap.put(docEle.getElementsByTagName("Cmd").item(i).getTextContent(),  docEle.getElementsByTagName("Status").item(i).getTextContent());
						}	
						
						parseResult.setDeviceStatusMap(allcahnnelMap);
					}else{
						if(docEle.getElementsByTagName("Cmd").item(0)!=null){
							parseResult.setCmd(docEle.getElementsByTagName("Cmd").item(0).getTextContent());
						}
						if(docEle.getElementsByTagName("Status").item(0)!=null){
							parseResult.setStatus(docEle.getElementsByTagName("Status").item(0).getTextContent());
						}
						if(docEle.getElementsByTagName("Value").item(0)!=null){
							parseResult.setValue(docEle.getElementsByTagName("Value").item(0).getTextContent());
						}
						if(docEle.getElementsByTagName("String").item(0)!=null){
							parseResult.setString(docEle.getElementsByTagName("String").item(0).getTextContent());
						}	
					}	
				}
			}		
			return parseResult;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Plain text search with no XML parsing: it takes the first opening tag and the first closing
	 * tag. For parse("<a>5</a>", "a"), start is 0+3=3 and end is 4, giving "5". A tag carrying
	 * attributes, such as <a x="1">, is not found.
	 */
	public static String parse(String sInput, String sToFindTag)
	{
	    String sOpenTag = "<" + sToFindTag + ">";
	    String sCloseTag = "</" + sToFindTag + ">";

	    int start = sInput.indexOf(sOpenTag);
	    start += sOpenTag.length();

	    int end = sInput.indexOf(sCloseTag);

	    // A missing opening tag makes indexOf return -1, and subtracting the tag length back out
	    // detects this case. Either tag missing yields null.
	    if(start - sOpenTag.length() == -1 || end == -1 ){
	    	Log.e("parse()", "NULL");
	    	return null;
	    }
	    return  sInput.substring(start, end);
	}
	
	/**
	 * Checks up to three times in a row with no delay and stores the outcome in connected.
	 */
	public static boolean camisConnected3Times(Context context, WifiManager mWifiManager) {
		
		for(int i=0; i<3; i++){
			connected = camisConnected(context, mWifiManager);
			if(connected) break;
		}
		
		return connected;
	}
	
	/**
	 * True only when a Wi-Fi NetworkInfo exists, its state is CONNECTED, and the DHCP server is
	 * one of the two fixed addresses. It compares against those literals, not against device_ip.
	 */
	public static boolean camisConnected(Context context, WifiManager mWifiManager) {
	 	    
		String ipAddr = intToIp(mWifiManager.getDhcpInfo().serverAddress);
		ConnectivityManager connManager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		return mWifi != null &&
						mWifi.getState() == State.CONNECTED &&
						    (ipAddr.equals("192.168.1.254") || ipAddr.equals("192.168.1.10"));
	}
	
	private static String intToIp(int i) {
	       
        return (i & 0xFF)+ "." +((i >> 8 ) & 0xFF)+ "." + ((i >> 16 ) & 0xFF) + 
               "." + ( i >> 24 & 0xFF) ; 
	}
	
	/**
	 * Converts bytes to MiB with two decimals, so 1572864 becomes 1.5 and then "1.50".
	 * DecimalFormat uses the default locale's decimal separator.
	 */
	public static String getDecimalFormatNum(int bytes){
		float num = bytes/1024f/1024f;
		return new DecimalFormat("0.00").format(num);

	}
	
	/**
	 * Returns the fixed sdk_version string.
	 */
	public static String getSdkVersion(){
		return sdk_version;
	}
}
