/*
 * Static facade over a Wi-Fi camera device. Almost every public method forwards its arguments to
 * the same-named static method of MethodSet and returns that result unchanged, so request
 * building, parsing and error handling all happen there. Live preview goes through the
 * PreviewManager singleton, which is always stopped before a new stream URL from Util is started.
 * A firmware version string is cached in a static field, and the last event Handler is kept so
 * listening can be restored later. Heartbeat and several playback methods return fixed values
 * without contacting the device.
 */
package com.sz.junfeng;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.daltetia.util.ParseResult;
import com.daltetia.util.SocketHBModel;
import com.daltetia.util.Util;
import com.logan.rtsp.PreviewManager;

import java.util.Map;
import java.util.TreeMap;

public class MiotoneModel {
	private static String sdk_version = "1.1.8";
	Context mContext;
	// keep alive
	public static boolean isHeartbeat = true;
	private static boolean isHeartbeatAble = false;
	private static boolean isSupGsensor = false;
	// firmware version
	public static String fwVersion = null;
	private static boolean isValid = true;
	private static boolean isTvFormat = false;
	/**
	 * Initialization result codes: zero means success, and each nonzero value names a failure
	 * cause (connection, bad command, unknown device).
	 */
	public final static int INIT_FAIL_UNKNOWN_DEVICE = 3;
	public final static int INIT_FAIL_BAD_COMMAND = 2;
	public final static int INIT_FAIL_CONNECTION_FAIL = 1;
	public final static int INIT_SUCCESS = 0;

	/**
	 * Video
	 */
	public static final int MODE_PHOTO = 0;
	/**
	 * Mode numbers. changeMode takes a plain int and hands it to MethodSet as is, so any value
	 * outside these three is not rejected here.
	 */
	public static final int MODE_MOVIE = 1;
	public static final int MODE_PLAYBACK = 2;

	/**
	 * Movie
	 */
	public static void videoPlayForLiveView() {
		Log.e("YYY", "rtsp videoPlayForLiveView:" + Util.movie_url);
		// Stopping first ends any stream already playing, so the shared PreviewManager instance is
		// switched to the movie URL instead of being told to start while it is still busy.
		PreviewManager.get().stopPlay();
		PreviewManager.get().startPlay(Util.movie_url);
	}

	/**
	 * Picture
	 * 
	 * @throws InterruptedException
	 */
	public static void videoPlayForPhotoCapture() throws InterruptedException {
		Log.e("YYY", "rtsp videoPlayForPhotoCapture:" + Util.photo_url);
		PreviewManager.get().stopPlay();
		// The one-second pause blocks the calling thread between stop and start. If the thread is
		// interrupted during it, InterruptedException propagates before the photo stream is
		// started, leaving preview stopped.
		Thread.sleep(1000);
		PreviewManager.get().startPlay(Util.photo_url);
	}

	/**
	 * Stop the video surface play
	 */
	public static void videoStop() {
		PreviewManager.get().stopPlay();
	}

	/**
	 * Returns true on every call and checks no engine state.
	 */
	public static boolean isVideoEngineNull() {
		return true;
	}

	/**
	 * Do the hb task by thread
	 * 
	 */
	public static class HeartBeatTask implements Runnable {
		private final SurfaceHolder holder;
		private final Handler handler;
		private final SurfaceView surfaceView;

		/**
		 * Package-private, so only code in com.sz.junfeng can build this task.
		 */
		HeartBeatTask(SurfaceHolder h, Handler hd, SurfaceView sv) {
			holder = h;
			handler = hd;
			surfaceView = sv;
		}

		public void run() {
			String heartbeatResult = MiotoneModel.devHeartBeat();
			if (null == heartbeatResult) {
				Log.e("devheart失败", "devHeartBeat fail");
			}
		}
	}

	/**
	 * Do the hb task by thread
	 * 
	 */
	public static class HeartBeatCheckTask implements Runnable {
		private final SurfaceHolder holder;
		private final Handler handler;
		private final SurfaceView surfaceView;

		HeartBeatCheckTask(SurfaceHolder h, Handler hd, SurfaceView sv) {
			holder = h;
			handler = hd;
			surfaceView = sv;
		}

		public void run() {
			String heartbeatResult = MiotoneModel.devHeartBeat();
			if (null == heartbeatResult) {
				Log.e("devheart失败", "devHeartBeat fail");
			}
		}
	}

	/**
	 * Releasing amounts to stopping the preview player; no MethodSet connection is closed here.
	 */
	public static void releaseNVTKitModel() {

		PreviewManager.get().stopPlay();
	}

	public static String changeMode(int parm_mode) {
		return MethodSet.changeMode(parm_mode);
	}

	/**
	 * 功能：发送拍照指令
	 */
	public static Map takePhoto() {
		return MethodSet.takePhoto();
	}

	public static String takePictureOnRecord() {
		return MethodSet.takePictureOnRecord();
	}

	public static String recordStart() {
		// The string "1" is the start flag handed to MethodSet; recordStop passes "0" for the stop
		// case.
		return MethodSet.recordStart("1");
	}

	public static String recordStop() {
		return MethodSet.recordStop("0");
	}

	/**
	 * 查询录像分辨率列表
	 */
	public static ParseResult qryDeviceRecSizeList() {
		return MethodSet.qryDeviceRecSizeList();
	}

	/**
	 * 功能：查询该设备状态
	 */

	public static Map qryDeviceStatus() {
		return MethodSet.qryDeviceStatus();
	}

	/**
	 * 功能：获取电池状态信息
	 */
	public static String qryBatteryStatus() {
		return MethodSet.qryBatteryStatus();
	}

	public static String qryGpsData() {
		return MethodSet.qryGpsData();
	}

	public static String qryCompassData() {
		return MethodSet.qryCompassData();
	}

	public static String qryBarometerData() {
		return MethodSet.qryBarometerData();
	}

	public static String qryPitchAngleData() {
		return MethodSet.qryPitchAngleData();
	}

	public static String qryRanging() {
		return MethodSet.qryRanging();
	}

	/**
	 * 功能：查询当前设备最大录像时间
	 */

	public static String qryMaxRecSec() {
		return MethodSet.qryMaxRecSec();
	}

	/**
	 * 功能：查询当前设备最大拍照张数
	 */

	public static String qryMaxPhotoNum() {
		return MethodSet.qryMaxPhotoNum();
	}

	/**
	 * 功能：设置设备EV值
	 */

	public static String setMovieEV(String EV) {
		return MethodSet.setMovieEV(EV);
	}

	/**
	 * 功能：获取设备文件列表
	 */

	public static ParseResult getFileList() {
		return MethodSet.getFileList();
	}

	/**
	 * 
	 * 根据文件URL删除设备文件
	 * 
	 */

	public static String delFileFromUrl(String FileUrl) {
		return MethodSet.delFileFromUrl(FileUrl);
	}

	/**
	 * 
	 * 删除所有设备文件
	 * 
	 */

	public static String delAllDeviceFile() {
		return MethodSet.delAllDeviceFile();
	}

	/**
	 * 
	 * 获取设备ssid
	 * 
	 */

	public static Map qrySSID() {
		return MethodSet.qrySSID();
	}

	/**
	 * 设置设备ssid
	 * 
	 * */
	public static String netSetSSID(String SSID) {
		return MethodSet.netSetSSID(SSID);
	}

	/**
	 * 设置设备密码
	 * 
	 * */
	public static String netSetPassword(String Password) {
		return MethodSet.netSetPassword(Password);
	}

	/**
	 * 设置移动侦测开启或关闭
	 * 
	 * */
	public static String setMovieMotionDet(boolean isMotionDet) {
		return MethodSet.setMovieMotionDet(isMotionDet);
	}

	/**
	 * 设置录音功能开启或关闭
	 * 
	 * */
	public static String setMovieAudio(boolean isMovieAudio) {
		return MethodSet.setMovieAudio(isMovieAudio);
	}

	/**
	 * 设置"日期/时间"水印开启或关闭
	 * 
	 * */

	public static String setMovieDTOSD(boolean isMovieDTOSD) {
		return MethodSet.setMovieDTOSD(isMovieDTOSD);
	}

	/**
	 * 设置"WDR"功能开启或关闭
	 * 
	 * */

	public static String setMovieWDR(boolean isMovieWDR) {
		return MethodSet.setMovieWDR(isMovieWDR);
	}

	/**
	 * 设置"自动关机"功能
	 * 
	 * */

	public static String setPowerOffTime(String PowerOffTime) {
		return MethodSet.setPowerOffTime(PowerOffTime);
	}

	/**
	 * 设置"循环录像"功能
	 * 
	 * */

	public static String setMovieCyclicRec(String MovieCyclicRec) {
		return MethodSet.setMovieCyclicRec(MovieCyclicRec);
	}

	/**
	 * 设置"影片尺寸"功能
	 * 
	 * */

	public static String setMovieRecordSize(String MovieSize) {
		return MethodSet.setMovieRecordSize(MovieSize);
	}

	/**
	 * 设置"照片尺寸"功能
	 * 
	 * */

	public static String setPhotoSize(String PhotoSize) {
		return MethodSet.setPhotoSize(PhotoSize);
	}

	/**
	 * 设置"延时录像"功能
	 * 
	 * */

	public static String setTimelapseRec(String TimelapseRec) {
		return MethodSet.setTimelapseRec(TimelapseRec);
	}

	/**
	 * 设置"录像格式"功能
	 * 
	 * */
	public static String setVideoFormat(String VideoFormat) {
		return MethodSet.setVideoFormat(VideoFormat);
	}

	/**
	 * 设置"白平衡"功能
	 * 
	 * */
	public static String setWB(String WB) {
		return MethodSet.setWB(WB);
	}

	/**
	 * 设置"画质"功能
	 * 
	 * */
	public static String setQuality(String Quality) {
		return MethodSet.setQuality(Quality);
	}

	/**
	 * 设置"清晰度"功能
	 * 
	 * */
	public static String setSharpness(String Sharpness) {
		return MethodSet.setSharpness(Sharpness);
	}

	/**
	 * 设置"ISO"功能
	 * 
	 * */
	public static String setISO(String ISO) {
		return MethodSet.setISO(ISO);
	}

	/**
	 * 设置"红外线"功能
	 * 
	 * */
	public static String setIrLed(boolean irLed) {
		return MethodSet.setIrLed(irLed);
	}

	/**
	 * 设置"LCD亮度"功能
	 * 
	 * */
	public static String setLcdBrightness(String lcdBness) {
		return MethodSet.setLcdBrightness(lcdBness);
	}

	/**
	 * 设置"频率"功能
	 * 
	 * */

	public static String setFrequency(String Frequency) {
		return MethodSet.setFrequency(Frequency);
	}

	/**
	 * 设置"G-sensor"灵敏度
	 * 
	 * */
	public static String setMovieGSensorSens(String GSensorSens) {
		return MethodSet.setMovieGSensorSens(GSensorSens);
	}

	/**
	 * 设置"电视格式"功能
	 * 
	 * */

	public static String setTVFormat(String TVFormat) {
		return MethodSet.setTVFormat(TVFormat);
	}

	/**
	 * 设备重启
	 * 
	 * */
	public static String devSysReset() {
		return MethodSet.devSysReset();
	}

	/**
	 * 
	 * 格式化储存卡
	 * 
	 * */
	public static String devFormatStorage(String Storage) {
		return MethodSet.devFormatStorage(Storage);
	}

	/**
	 * 开机录像
	 * 
	 * */
	public static String setMovieRecOnConnect(boolean is_recording) {
		return MethodSet.setMovieRecOnConnect(is_recording);
	}

	/**
	 * 功能：查询设备储存卡容量
	 */
	public static String qryDiskSpace() {
		return MethodSet.qryDiskSpace();
	}

	/**
	 * 功能：查询设备固件版本
	 */
	public static String qryFWVersion() {
		return MethodSet.qryFWVersion();
	}

	/**
	 * 功能：查询设备储存卡状态
	 */
	public static String qryCardStatus() {
		return MethodSet.qryCardStatus();
	}

	/**
	 * 功能：设备日期设置
	 */
	public static String setMovieDate(String year, String month, String day) {
		return MethodSet.setMovieDate(year, month, day);
	}

	/**
	 * 功能：设备时间设置
	 */
	public static String setMovieTime(String hour, String minute, String second) {
		return MethodSet.setMovieTime(hour, minute, second);
	}

	/**
	 * 
	 * 设置设备默认语言
	 * 
	 */
	public static String setDeviceLanguage(String lang) {
		return MethodSet.setDeviceLanguage(lang);
	}

	/**
	 * 
	 * 查询剩余录像时间
	 * 
	 */
	public static String qryRecTime() {
		return MethodSet.qryRecTime();
	}

	/**
	 * 
	 * 获取文件的相关信息
	 * 
	 * @param file_url
	 *            : 文件的路径
	 */
	public static String getFileInfoFromUrl(String file_url) {
		return MethodSet.getFileInfoFromUrl(file_url);
	}

	/**
	 * Reports Util.getSdkVersion(), not the sdk_version field declared in this class.
	 */
	public static String getVersion() {
		return Util.getSdkVersion();
	}

	/**
	 * Nvtkit reconnect
	 */
	public static void netReConnect() {
		MethodSet.netReConnect();
	}

	/**
	 * Nvtkit close last connect
	 */
	public static String netRemoveLast() {
		return MethodSet.netRemoveLast();
	}

	/**
	 * Sends a custom command to the device and returns its response.
	 * 
	 * @param command
	 * @return customResponse
	 */
	public static String customFunctionForCommand(String command) {
		// Goes to Util instead of MethodSet, passing the raw command string through untouched and
		// returning whatever Util produces.
		return Util.parseCommandForFiveTimes(command);
	}

	/**
	 * Queries the device menu item list
	 * 
	 * @return menuItems
	 */
	public static TreeMap qryMenuItemList() {
		// The null check only guards the size log. A null map from MethodSet still reaches the
		// caller, who must handle it.
		TreeMap menuItems = MethodSet.qryMenuItemList();
		if (null != menuItems) {
			Log.e("YYY", "qryMenuItemList: " + menuItems.size());
		}
		return menuItems;
	}

	public static String devSaveAllSettings() {
		return MethodSet.devSaveAllSettings();
	}

	/**
	 * 功能：查询设备固件更新网址
	 */

	public static String devQryFWUploadURL() {
		return MethodSet.devQryFWUploadURL();
	}

	/**
	 * 功能：执行设备固件更新
	 */

	public static String devExeFWUpdate() {
		return MethodSet.devExeFWUpdate();
	}

	/**
	 * 功能：查询设备TVOut支持参数（用于连接电视）
	 */
	public static String qryDeviceCapForTVOut() {
		return MethodSet.qryDeviceCapForTVOut();
	}

	/**
	 * 功能：从设备获取图片
	 */
	public static Bitmap getScreenImageFromURL(String url) {
		return MethodSet.getScreenImageFromURL(url);
	}

	/**
	 * 功能：从设备获取缩略图
	 */
	public static Bitmap getThumbnailImageFromURL(String url) {
		return MethodSet.getThumbnailImageFromURL(url);
	}

	/**
	 * 功能：开启/关闭WIFI基础设施模式 参数：is_begin_station为true - 打开WIFI基础设施模式 ;
	 * is_begin_station为false - 关闭WIFI基础设施模式
	 */
	public static String set_station_mode(boolean is_begin_station) {
		return MethodSet.set_station_mode(is_begin_station);
	}

	/**
	 * 功能：发送热点的wifi名称和密码
	 */
	public static String send_hotspot_ssid_pwd(String wifi_name, String pwd) {
		return MethodSet.send_hotspot_ssid_pwd(wifi_name, pwd);
	}

	/**
	 * Returns null until SaveVersion has been called. qryFWVersion does not fill this cache, so
	 * callers must store its result themselves.
	 */
	public static String getFwVersion() {
		return fwVersion;
	}

	/**
	 * Overwrites the cached version on every call, including with null.
	 */
	public static void SaveVersion(String data) {
		fwVersion = data;
	}

	public static Map get_liveView_FMT() {
		return MethodSet.get_liveView_FMT();
	}

	/***
	 * 函数功能：设置视频播放的模糊系数
	 * 
	 * @param level
	 */
	public static void setVideoBlockLevel(int level) {
		// Forwards the level as given; no range is checked here.
		MethodSet.setVideoBlockLevel(level);
	}

	public static void setWificmdTimeout(int timeout) {
		// The timeout is kept by Util, so it applies to whatever Util-based command calls read it
		// afterwards.
		Util.setWificmdTimeout(timeout);
	}

	public static String qryMode() {
		return MethodSet.qryMode();
	}

	public static String qryStatus() {
		return MethodSet.qryStatus();
	}

	/**
	 * Last handler given to setWifiEventListener. It is null until that call, and
	 * resetWifiEventListener then passes null on to MethodSet.
	 */
	private static Handler eventHandler;

	/**
	 * 功能：设置回调接口
	 * 
	 * @param callback
	 */
	public static void setHBCallback(SocketHBModel callback) {
		MethodSet.setHBCallback(callback);
	}

	/**
	 * 功能：关闭事件监听 入參：无 出参：无
	 */
	public static void closeNotifySocket() {
		MethodSet.closeNotifySocket();
	}

	public static void initNotifySocket() {
		MethodSet.initNotifySocket();
	}

	/**
	 * 功能：设置Wifi事件监听
	 */
	public static void setWifiEventListener(Handler curEventHandler) {
		Log.e("WifiEvent", "set eventHandler");
		// Stored before forwarding so that resetWifiEventListener can reinstall this same handler
		// after removeWifiEventListener closes the socket.
		eventHandler = curEventHandler;
		MethodSet.setEventHandler(curEventHandler);
	}

	/**
	 * 功能：恢复Wifi事件监听 入參：无 出参：无
	 */
	public static void resetWifiEventListener() {
		Log.e("WifiEvent", "reset eventHandler");
		// The handler is installed before the notify socket is opened, so it is already in place
		// when the socket starts.
		MethodSet.setEventHandler(eventHandler);
		MethodSet.initNotifySocket();
	}

	/**
	 * 功能：暂停Wifi事件监听 入參：无 出参：无
	 */
	public static void stopWifiEventListener() {
		// Only logs. The handler stays registered and the notify socket stays open, unlike
		// removeWifiEventListener.
		Log.e("WifiEvent", "stop eventHandler");
	}

	/**
	 * 功能：关闭Wifi事件监听 入參：无 出参：无
	 */
	public static void removeWifiEventListener() {
		Log.e("WifiEvent", "remove eventHandler");
		// Closes the notify socket but keeps eventHandler, so a later resetWifiEventListener can
		// reopen it with the same handler. closeNotifySocket does the same socket close without
		// logging.
		MethodSet.closeNotifySocket();
	}

	/**
	 * 功能：开启Session
	 */
	public static String devAPPSessionOpen() {

		return MethodSet.devAPPSessionOpen();
	}

	/**
	 * 功能：发送心跳 参数： null 发送结果
	 */
	public static Map<String, String> sendSocket() {
		// Despite the heartbeat wording, this delegates to MethodSet.sendSocket, whereas
		// devHeartBeat below sends nothing.
		return MethodSet.sendSocket();
	}

	/**
	 * 功能：心跳，始终返回 "success"
	 */
	public static String devHeartBeat() {
		// Constant result with no device round trip. Both heartbeat tasks rely on this and so
		// never see null.
		return "success";
	}

	/**
	 * Empty body: the preference string is accepted and ignored. The video and cache setters below
	 * also have no effect.
	 */
	public static void setAndroidWindowChroma(String peference) {
	}

	public static void setNetwork_cache(int network_cache) {
	}

	public static void videoSetSpeed(int speed) {
	}

	public static void videoPause() {
	}

	public static void videoResumePlay() {
	}

	public static void videoStopPlay() {
	}

	public static float videoQryCurtime() {
		// Returns -1 as a fixed value. videoQryLenth does the same, so callers cannot get a real
		// playback position or length from these.
		return -1;

	}

	public static float videoQryLenth() {
		return -1;

	}

	public static void videoSetPosition(long x) {
	}

	public static boolean videoQryisPlaying() {
		// Always false, whatever PreviewManager is doing.
		return false;
	}

	public static int getNetwork_cache() {
		// Fixed 0; setNetwork_cache stores nothing for this to return.
		return 0;
	}
}
