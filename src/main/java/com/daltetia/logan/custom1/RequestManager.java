/*
 * Sends camera commands over HTTP to the device at Util.getDeciceIP() and passes confirmed results
 * to a UI listener. Most request methods queue a task on a shared pool of ten threads. That task
 * either builds a "/?custom=1&cmd=<code>&par=<value>" URL or calls a MiotoneModel or MethodSet
 * query, then blocks for the reply and posts any callback through a main-looper Handler, so
 * listener methods run on the main thread. Setters report back only when the reply contains
 * "<Status>0</Status>", and they echo the requested value rather than re-reading the device.
 * qryState reads the firmware version and the whole status map, then sends each value to the
 * listener by command code, using the same codes the setters send. The single instance is shared
 * across the process, so every caller shares the listener slot and the pool.
 */
package com.daltetia.logan.custom1;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daltetia.util.ProfileItem;
import com.daltetia.util.Util;
import com.sz.junfeng.MethodSet;
import com.sz.junfeng.MiotoneModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestManager {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * object: a thread that sees a non-null value outside the lock also sees everything the
     * constructor and field initializers wrote.
     */
    private static volatile RequestManager instance;

    /**
     * Private so that getInstance is the only way to get the object; constructing it runs the
     * field initializers below, which create the pool and bind the handler to the main looper.
     */
    private RequestManager() {
    }

    /**
     * Double-checked locking: the first null test skips the lock on every call after creation, and
     * the second test inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Most log lines use this tag; the status dump, the auto-record and movie-size logs, the
     * anti-shake request and the audio-source logs use "YYY" instead.
     */
    private final String TAG = "ddlog";
    /**
     * Up to ten requests run at once and further tasks wait in the pool's queue. Because tasks run
     * in parallel, two quick calls for the same setting may reach the device, and post their
     * callbacks, in either order.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(10);
    /**
     * Bound to the main looper, so every runnable posted through it runs on the main thread, in
     * the order the posts were made.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every request made through this singleton; when it is null at the moment a request
     * reads it, that request's result is not posted to anyone.
     */
    private RequestListener requestListener;

    /**
     * Only one listener is held at a time. Setting a new one replaces the old one, and passing
     * null stops the callbacks of requests that have not yet checked it. Each request reads the
     * listener once on its pool thread, into a local of the same name, and its posted callback
     * calls the listener it checked.
     */
    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    /**
     * 判断摄像头是否连接
     */
    public boolean isCamConnected(Context context) {
        String cameraIp = intToIp(((WifiManager) context.getApplicationContext().getSystemService(Context
                .WIFI_SERVICE)).getDhcpInfo().serverAddress);
        Log.e(TAG, "isCamConnected: " + cameraIp);
        // Connected means the DHCP server is exactly one of the two fixed addresses; any other
        // network, or a camera configured with a different address, gives false.
        if (cameraIp.equals("192.168.1.254") || cameraIp.equals("192.168.1.10")) {
            return true;
        } else {
            return false;
        }
    }

    //将整数形式的IP地址转换为点分十进制字符串
    private String intToIp(int i) {
        return (i & 255) + "." + ((i >> 8) & 255) + "." + ((i >> 16) & 255) + "." + (i >> 24 & 255);
    }

    /**
     * 同步时间
     */
    public void syncTime() {
        // The two commands run one after the other on the same pool thread, so the date goes out
        // before the time and both come from the single Date taken below. The replies are only
        // logged, and no listener hears about them.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The pattern has no separator between date and time, so the text is exactly 18
                // characters: indexes 0 to 9 hold yyyy-MM-dd and 10 to 17 hold HH:mm:ss, which the
                // two substring calls split apart. Adding a space or changing the pattern would
                // shift these cut points.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
                String dateTime = df.format(new Date());
                // Command 3005 carries the 10-character date part, appended after "str=" without
                // further encoding.
                final String dateResponse = MiotoneModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3005&str="
                        + dateTime.substring(0, 10));
                // Command 3006 carries the 8-character time part; substring(10, 18) ends exactly
                // at the string's length, so a shorter result would throw here on the pool thread.
                final String timeResponse = MiotoneModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3006&str="
                        + dateTime.substring(10, 18));
                Log.d(TAG, "n1: " + dateResponse);
                Log.d(TAG, "n2: " + timeResponse);

            }
        });
    }

    /**
     * 远程关机
     */
    public void SystemShutdown() {
        // Runs on the pool so the blocking MiotoneModel call stays off the caller's thread; the
        // outcome is only logged, and the listener is not told.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // A null reply from setPowerOffTime counts as failure and any other reply as
                // success; the argument "99" is passed as given.
                if (MiotoneModel.setPowerOffTime("99") == null) {
                    Log.e(TAG, "device power off fail");
                } else {
                    Log.e(TAG, "device power off ok");
                }
            }
        });
    }

    /**
     * 状态查询
     */
    public void qryState() {
        // Two device reads run in sequence on one pool thread: the firmware version first, then
        // the full status map. Each successful read is posted to the main thread on its own. Both
        // posts go through the same main-looper handler, so the version callback always runs
        // before the status callback of the same query.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // An exception from either read, or from setting up the posts, lands in the catch
                // at the end and is logged. If the version read throws, the status read is skipped
                // entirely.
                try {
                    final String fwVersion = MiotoneModel.qryFWVersion();
                    // Read once and reused by the status post as well, so both callbacks of one
                    // query go to the same listener even if setRequestListener runs between them.
                    final RequestListener requestListener = RequestManager.this.requestListener;
                    // A null version or a missing listener skips only the version callback; the
                    // status query below still runs.
                    if (fwVersion != null && requestListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // onVersionInfo runs before SaveVersion, and this whole post is
                                // queued ahead of the status post. So SaveVersion has already run
                                // by the time the status callback reads getFwVersion in the
                                // audio-source branch.
                                requestListener.onVersionInfo(fwVersion);
                                MiotoneModel.SaveVersion(fwVersion);
                            }
                        });
                    }
                    // This log runs on the pool thread, possibly before the posted SaveVersion
                    // above has run, so it shows whatever getFwVersion returns at that moment.
                    Log.d("YYY", "getFwVersion: " + MiotoneModel.getFwVersion());

                    new ProfileItem();
                    // The map is keyed by the same command codes the setters send, for example
                    // 8101 for GPS and 2007 for audio source, with each current value read as a
                    // decimal string by the branches below.
                    Map<String, String> status = MethodSet.qryDeviceStatus();
                    // A null map or no listener means this query makes no settings callbacks at
                    // all, although the version callback may already have been posted.
                    if (status != null && requestListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Dumps every key and value before dispatch, which also shows
                                // codes that none of the branches below handle.
                                for (String key : status.keySet()) {
                                    Log.d("YYY", " qryDeviceStatus key: " + key);
                                    Log.d("YYY", "qryDeviceStatus value: " + status.get(key));
                                }

                                //GPS
                                if (status.containsKey("8101")) {
                                    String gps = status.get("8101");
                                    int gpsValue = Integer.parseInt(gps);
                                    // Rule for every on/off key: the value is parsed as an int and
                                    // only 1 counts as on, so "0", "2" or any other number reports
                                    // off. A key missing from the map produces no call, and the
                                    // listener keeps its previous state.
                                    requestListener.setGps(gpsValue == 1);
                                }
                                //指南针
                                if (status.containsKey("8107")) {
                                    String compass = status.get("8107");
                                    int compassValue = Integer.parseInt(compass);
                                    requestListener.setCompass(compassValue == 1);
                                }
                                //气压计
                                if (status.containsKey("8108")) {
                                    String barometer = status.get("8108");
                                    int barometerValue = Integer.parseInt(barometer);
                                    requestListener.setBarometer(barometerValue == 1);
                                }
                                //俯仰角
                                if (status.containsKey("8109")) {
                                    String pitchAngle = status.get("8109");
                                    int pitchAngleValue = Integer.parseInt(pitchAngle);
                                    requestListener.setPitchAngle(pitchAngleValue == 1);
                                }
                                //日夜模式
                                if (status.containsKey("8102")) {
                                    String dayNight = status.get("8102");
                                    int dayNightValue = Integer.parseInt(dayNight);
                                    requestListener.setDayNight(dayNightValue == 1);
                                }
                                //红外线
                                if (status.containsKey("8103")) {
                                    String redLight = status.get("8103");
                                    int redLightValue = Integer.parseInt(redLight);
                                    // Rule for every list-backed key: the listener receives the
                                    // option list and the raw int together and interprets the
                                    // value against that list. If ProfileItem has not filled the
                                    // list (null or empty), the branch makes no call even though
                                    // the key was present.
                                    if (ProfileItem.list_red_light != null && ProfileItem.list_red_light.size() > 0) {
                                        requestListener.setRedLight(ProfileItem.list_red_light, redLightValue);
                                    }
                                }
                                //颜色模式
                                if (status.containsKey("8104")) {
                                    String showMode = status.get("8104");
                                    int showModeValue = Integer.parseInt(showMode);
                                    if (ProfileItem.list_show_mode != null && ProfileItem.list_show_mode.size() > 0) {
                                        requestListener.setShowMode(ProfileItem.list_show_mode, showModeValue);
                                    }
                                }
                                //亮度
                                if (status.containsKey("8105")) {
                                    String brightness = status.get("8105");
                                    int brightnessValue = Integer.parseInt(brightness);
                                    if (ProfileItem.list_brightness != null && ProfileItem.list_brightness.size() > 0) {
                                        requestListener.setBrightness(ProfileItem.list_brightness, brightnessValue);
                                    }
                                }
                                //对比度
                                if (status.containsKey("8106")) {
                                    String contrast = status.get("8106");
                                    int contrastValue = Integer.parseInt(contrast);
                                    Log.e(TAG, "run: 设置constaint");
                                    if (ProfileItem.list_contrast != null && ProfileItem.list_contrast.size() > 0) {
                                        // Contrast uses code 8106, the same code setContrast
                                        // sends, and is passed as a raw int alongside
                                        // list_contrast.
                                        requestListener.setContrast(ProfileItem.list_contrast, contrastValue);
                                    }
                                }
                                //自动录像
                                if (status.containsKey("2012")) {
                                    String autoRec = status.get("2012");
                                    int autoRecValue = Integer.parseInt(autoRec);
                                    Log.e("YYY", "autoRec:" + autoRecValue);
                                    // Code 2012 is the same one setAutoRec sends, so a value
                                    // written there comes back through this branch.
                                    requestListener.setAutoRec(autoRecValue == 1);
                                }
                                //录像尺寸
                                if (status.containsKey("2002")) {
                                    String movieSize = status.get("2002");
                                    int movieSizeValue = Integer.parseInt(movieSize);
                                    // The movie-size value is logged only when list_movie_rec_size
                                    // is loaded, because the log sits inside the list guard.
                                    if (ProfileItem.list_movie_rec_size != null && ProfileItem.list_movie_rec_size
                                            .size() > 0) {
                                        Log.e("YYY", "movieSize:" + movieSizeValue);
                                        requestListener.setMovieSize(ProfileItem.list_movie_rec_size, movieSizeValue);
                                    }
                                }
                                //拍照尺寸
                                if (status.containsKey("1002")) {
                                    String photoSize = status.get("1002");
                                    int photoSizeValue = Integer.parseInt(photoSize);
                                    if (ProfileItem.list_capturesize != null && ProfileItem.list_capturesize.size() > 0) {
                                        requestListener.setPhotoSize(ProfileItem.list_capturesize, photoSizeValue);
                                    }
                                }
                                // 延时录像设置
                                if (status.containsKey("8130")) {
                                    String timelapseRec = status.get("8130");
                                    int timelapseRecValue = Integer.parseInt(timelapseRec);
                                    if (ProfileItem.list_timelapse_rec != null && ProfileItem.list_timelapse_rec
                                            .size() > 0) {
                                        // Time-lapse recording uses code 8130 and, like the other
                                        // list-backed settings, passes the raw value with its
                                        // list.
                                        requestListener.setTimelapseRec(ProfileItem.list_timelapse_rec,
                                                timelapseRecValue);
                                    }
                                }
                                //移动侦测
                                if (status.containsKey("2006")) {
                                    String motionDet = status.get("2006");
                                    int motionDetValue = Integer.parseInt(motionDet);
                                    requestListener.setMotionDet(motionDetValue == 1);
                                }
                                //防抖
                                if (status.containsKey("5010")) {
                                    String antiShake = status.get("5010");
                                    int antiShakeValue = Integer.parseInt(antiShake);
                                    requestListener.setAntiShake(antiShakeValue == 1);
                                }
                                //画面旋转
                                if (status.containsKey("2023")) {
                                    String showRoate = status.get("2023");
                                    int showRoateValue = Integer.parseInt(showRoate);
                                    // Rotation uses code 2023, the same code setShowRoate sends;
                                    // only 1 reports rotated.
                                    requestListener.setShowRoate(showRoateValue == 1);
                                }
                                //  宽动态范围WDR（1:开启  0：关闭）
                                if (status.containsKey("2004")) {
                                    String wdr = status.get("2004");
                                    int wdrValue = Integer.parseInt(wdr);
                                    requestListener.setWDR(wdrValue == 1);
                                }
                                //  循环录像
                                if (status.containsKey("2003")) {
                                    String videoTime = status.get("2003");
                                    int videoTimeValue = Integer.parseInt(videoTime);
                                    if (ProfileItem.list_cyclic_rec != null && ProfileItem.list_cyclic_rec.size() > 0) {
                                        // Loop-recording length is not treated as on/off here; the
                                        // raw value goes to the listener with list_cyclic_rec.
                                        requestListener.setVideoTime(ProfileItem.list_cyclic_rec, videoTimeValue);
                                    }
                                }
                                //  视频模式(格式切换)
                                if (status.containsKey("8131")) {
                                    String videoFormat = status.get("8131");
                                    int videoFormatValue = Integer.parseInt(videoFormat);
                                    if (ProfileItem.list_video_format != null && ProfileItem.list_video_format.size() >
                                            0) {
                                        // Code 8131 is reported by value against
                                        // list_video_format; no setter for this code appears in
                                        // this class.
                                        requestListener.setVideoFormat(ProfileItem.list_video_format, videoFormatValue);
                                    }
                                }
                                // 时间戳
                                if (status.containsKey("2008")) {
                                    String dateStamp = status.get("2008");
                                    int dateStampValue = Integer.parseInt(dateStamp);
                                    requestListener.setDateStamp(dateStampValue == 1);
                                }
                                // 白平衡
                                if (status.containsKey("1007")) {
                                    String wb = status.get("1007");
                                    int wbValue = Integer.parseInt(wb);
                                    if (ProfileItem.list_wb != null && ProfileItem.list_wb.size() > 0) {
                                        requestListener.setWB(ProfileItem.list_wb, wbValue);
                                    }
                                }
                                //解析LCD亮度
                                if (status.containsKey("5014")) {
                                    String lcdBrightness = status.get("5014");
                                    int lcdBrightnessValue = Integer.parseInt(lcdBrightness);
                                    if (ProfileItem.list_lcd_brightness != null && ProfileItem.list_lcd_brightness
                                            .size() > 0) {
                                        requestListener.setLcdBrightness(ProfileItem.list_lcd_brightness,
                                                lcdBrightnessValue);
                                    }
                                }
                                //解析频率
                                if (status.containsKey("3025")) {
                                    String frequency = status.get("3025");
                                    int frequencyValue = Integer.parseInt(frequency);
                                    if (ProfileItem.list_frequency != null && ProfileItem.list_frequency.size() > 0) {
                                        requestListener.setFrequency(ProfileItem.list_frequency, frequencyValue);
                                    }
                                }
                                // 待机
                                if (status.containsKey("8134")) {
                                    String standbyMode = status.get("8134");
                                    int standbyModeValue = Integer.parseInt(standbyMode);
                                    // Standby uses code 8134, matching setStandbyMode, with the
                                    // same only-1-is-on rule.
                                    requestListener.setStandbyMode(standbyModeValue == 1);
                                }
                                // 自动开启夜视
                                if (status.containsKey("8136")) {
                                    String autoIrLed = status.get("8136");
                                    int autoIrLedValue = Integer.parseInt(autoIrLed);
                                    requestListener.setAutoIrLed(autoIrLedValue == 1);
                                }
                                //音频源
                                if (status.containsKey("2007")) {
                                    String audioIn = status.get("2007");
                                    int audioInValue = Integer.parseInt(audioIn);
                                    // On firmware "675" the audio-source value is read
                                    // differently: 0, 1 and 2 mean on, and 3 or more mean off. On
                                    // every other version only 1 means on. This matches
                                    // setAudioIn, which sends 0 for on and 3 for off to firmware
                                    // 675, so a value the app wrote reads back as the same state:
                                    // 0 gives true and 3 gives false.
                                    if (MiotoneModel.getFwVersion().equals("675")) {
                                        //固件675：小于3视为开启
                                        if (audioInValue < 3) {
                                            requestListener.setAudioIn(true);
                                        } else {
                                            requestListener.setAudioIn(false);
                                        }
                                    } else {
                                        requestListener.setAudioIn(audioInValue == 1);
                                    }
                                }
                                //录像ev
                                if (status.containsKey("2005")) {
                                    String ev = status.get("2005");
                                    int evValue = Integer.parseInt(ev);
                                    if (ProfileItem.list_movie_ev != null && ProfileItem.list_movie_ev.size() > 0) {
                                        // Exposure for recording, code 2005, is passed as a raw
                                        // int with list_movie_ev.
                                        requestListener.setEv(ProfileItem.list_movie_ev, evValue);
                                    }
                                }
                                //语言
                                if (status.containsKey("3008")) {
                                    String language = status.get("3008");
                                    int languageValue = Integer.parseInt(language);
                                    if (ProfileItem.list_language != null && ProfileItem.list_language.size() > 0) {
                                        requestListener.setLanguage(ProfileItem.list_language, languageValue);
                                    }
                                }
                                // 蜂鸣
                                if (status.containsKey("5016")) {
                                    String beep = status.get("5016");
                                    int beepValue = Integer.parseInt(beep);
                                    // Beep uses code 5016, matching setBeep.
                                    requestListener.setBeep(beepValue == 1);
                                }
                                // 自动关机时间
                                if (status.containsKey("3007")) {
                                    String autoPowerOff = status.get("3007");
                                    int autoPowerOffValue = Integer.parseInt(autoPowerOff);
                                    if (ProfileItem.list_auto_power_off != null && ProfileItem.list_auto_power_off
                                            .size() > 0) {
                                        // Auto power-off time is reported by value against
                                        // list_auto_power_off rather than as on/off.
                                        requestListener.setAutoPowerOff(ProfileItem.list_auto_power_off,
                                                autoPowerOffValue);
                                    }
                                }
                                // 画质
                                if (status.containsKey("2024")) {
                                    String quality = status.get("2024");
                                    int qualityValue = Integer.parseInt(quality);
                                    if (ProfileItem.list_quality != null && ProfileItem.list_quality.size() > 0) {
                                        requestListener.setQuality(ProfileItem.list_quality, qualityValue);
                                    }
                                }
                                // 锐度
                                if (status.containsKey("5012")) {
                                    String sharpness = status.get("5012");
                                    int sharpnessValue = Integer.parseInt(sharpness);
                                    if (ProfileItem.list_sharpness != null && ProfileItem.list_sharpness.size() > 0) {
                                        requestListener.setSharpness(ProfileItem.list_sharpness, sharpnessValue);
                                    }
                                }
                                // ISO
                                if (status.containsKey("5013")) {
                                    String iso = status.get("5013");
                                    int isoValue = Integer.parseInt(iso);
                                    if (ProfileItem.list_iso != null && ProfileItem.list_iso.size() > 0) {
                                        // ISO is the last branch; the order of the branches above
                                        // only decides the order of listener calls within this
                                        // single main-thread run.
                                        requestListener.setISO(ProfileItem.list_iso, isoValue);
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // getMessage() can return null, which string concatenation logs as the text
                    // "null".
                    Log.e(TAG, "请求出错: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 设置GPS
     *
     * @param isOn true 开 false 关
     */
    public void setGps(final boolean isOn) {
        // Flow shared by the boolean setters. The pool thread sends the command and waits for the
        // reply; then the main thread checks the reply and passes isOn back to the listener only
        // on success. A null reply, a reply without "<Status>0</Status>", or no listener all end
        // with no callback, so the UI keeps showing its previous state.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The device IP is joined into the format string before formatting, so only %s is
                // substituted: isOn true gives par=1 and false gives par=0, for command 8101.
                String url = String.format("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8101&par=%s", isOn ? 1 : 0);
                final String response = MiotoneModel.customFunctionForCommand(url);
                Log.d(TAG, "设置gps:" + url);
                Log.d(TAG, "设置gps:" + response);
                final RequestListener requestListener = RequestManager.this.requestListener;
                // The null test on the reply happens before posting, so the main-thread check
                // below never has to handle a null reply.
                if (response != null && requestListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Success is a plain substring test on the reply text: the exact tag
                            // "<Status>0</Status>" anywhere in the reply counts, while different
                            // spacing or a non-zero status counts as failure.
                            if (response.contains("<Status>0</Status>")) {
                                Log.d(TAG, "设置gps成功");
                                // The listener receives the requested value, not one read back
                                // from the device; qryState is the path that reads the device's
                                // actual state.
                                requestListener.setGps(isOn);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置指南针
     *
     * @param isOn true 开 false 关
     */
    public void setCompass(final boolean isOn) {
        // Same flow as setGps with command 8107, the code qryState reads for the compass.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8107&par=%s", isOn ? 1 : 0);
                final String response = MiotoneModel.customFunctionForCommand(url);
                Log.d(TAG, "设置compass:" + url);
                Log.d(TAG, "设置compass:" + response);
                final RequestListener requestListener = RequestManager.this.requestListener;
                if (response != null && requestListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response.contains("<Status>0</Status>")) {
                                Log.d(TAG, "设置compass成功");
                                requestListener.setCompass(isOn);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置气压计
     *
     * @param isOn true 开 false 关
     */
    public void setBarometer(final boolean isOn) {
        // Same flow as setGps with command 8108, the code qryState reads for the barometer.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8108&par=%s", isOn ? 1 : 0);
                final String response = MiotoneModel.customFunctionForCommand(url);
                Log.d(TAG, "设置barometer:" + url);
                Log.d(TAG, "设置barometer:" + response);
                final RequestListener requestListener = RequestManager.this.requestListener;
                if (response != null && requestListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response.contains("<Status>0</Status>")) {
                                Log.d(TAG, "设置barometer成功");
                                requestListener.setBarometer(isOn);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置俯仰角
     *
     * @param isOn true 开 false 关
     */
    public void setPitchAngle(final boolean isOn) {
        // Same flow as setGps with command 8109, the code qryState reads for the pitch angle.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8109&par=%s", isOn ? 1 : 0);
                final String response = MiotoneModel.customFunctionForCommand(url);
                Log.d(TAG, "设置pitchangle:" + url);
                Log.d(TAG, "设置pitchangle:" + response);
                final RequestListener requestListener = RequestManager.this.requestListener;
                if (response != null && requestListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response.contains("<Status>0</Status>")) {
                                Log.d(TAG, "设置pitchangle成功");
                                requestListener.setPitchAngle(isOn);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置日夜模式
     *
     * @param isOn true 开 false 关
     */
    public void setDayNight(final boolean isOn) {
        // The try covers only handing the task to the pool; exceptions thrown inside run happen
        // later, on a pool thread, and are not caught by this block.
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Command 8102; unlike the other boolean setters, only the reply is logged
                    // here, not the URL.
                    String url = String.format("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8102&par=%s", isOn ? 1 : 0);
                    final String result = MiotoneModel.customFunctionForCommand(url);
                    Log.i(TAG, "设置日夜模式：" + result);
                    final RequestListener requestListener = RequestManager.this.requestListener;
                    if (result != null && requestListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result.contains("<Status>0</Status>")) {
                                    Log.d(TAG, "设置日夜模式成功");
                                    requestListener.setDayNight(isOn);
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 设置红外线
     */
    public void setRedLight(final int level) {
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // level is appended as decimal text with no range check, so level 2 sends
                    // par=2 for command 8103; qryState reports the same code as a raw int
                    // alongside ProfileItem.list_red_light.
                    String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=8103&par=" + level;
                    final String response = MiotoneModel.customFunctionForCommand(url);
                    Log.i(TAG, "设置红外线：" + url);
                    Log.i(TAG, "设置红外线：" + response);
                    final RequestListener requestListener = RequestManager.this.requestListener;
                    if (response != null && requestListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (response.contains("<Status>0</Status>")) {
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 设置红外线
     */
    public void setRedLight(final int level, final IrSetListener listener) {
        // This overload reports to the listener passed by the caller instead of the shared one,
        // and it calls only setSuccess, with no value. A failed or null reply produces no call.
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=8103&par=" + level;
                    final String response = MiotoneModel.customFunctionForCommand(url);
                    Log.i(TAG, "设置红外线：" + url);
                    Log.i(TAG, "设置红外线：" + response);
                    // Only the reply is null-checked; the listener must be non-null whenever the
                    // reply carries status 0, since setSuccess is called on it directly.
                    if (response != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (response.contains("<Status>0</Status>")) {
                                    listener.setSuccess();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 设置颜色模式
     */
    public void setShowMode(final int level, final IrSetListener listener) {
        // Command 8104, with the same per-call listener flow as the IrSetListener overload of
        // setRedLight; level is sent as a raw int.
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=8104&par=" + level;
                    final String response = MiotoneModel.customFunctionForCommand(url);
                    Log.i(TAG, "设置彩色模式：" + url);
                    Log.i(TAG, "设置彩色模式：" + response);
                    if (response != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (response.contains("<Status>0</Status>")) {
                                    listener.setSuccess();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 设置移动侦测
     *
     * @param isOn true 开 false 关
     */
    public void setMotionDet(final boolean isOn) {
        // Command 2006, with the same flow and success rule as setGps; qryState reads motion
        // detection under the same code.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2006&par=%s", isOn ? 1 : 0);
                final String response = MiotoneModel.customFunctionForCommand(url);
                Log.d(TAG, "setMotionDet:" + url);
                Log.d(TAG, "setMotionDet:" + response);
                final RequestListener requestListener = RequestManager.this.requestListener;
                if (response != null && requestListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response.contains("<Status>0</Status>")) {
                                Log.d(TAG, "setMotionDet成功");
                                requestListener.setMotionDet(isOn);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置防抖
     *
     * @param isOn true 开 false 关
     */
    public void setAntiShake(final boolean isOn) {
        // Command 5010; the request and reply are logged under "YYY", while the success message
        // uses the class tag.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://" + Util.getDeciceIP() + "/?custom=1&cmd=5010&par=%s", isOn ? 1 : 0);
                final String response = MiotoneModel.customFunctionForCommand(url);
                Log.d("YYY", "setAntiShake:" + url);
                Log.d("YYY", "setAntiShake:" + response);
                final RequestListener requestListener = RequestManager.this.requestListener;
                if (response != null && requestListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response.contains("<Status>0</Status>")) {
                                Log.d(TAG, "setAntiShake成功");
                                requestListener.setAntiShake(isOn);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置亮度
     */
    public void setBrightness(final int level, final IrSetListener listener) {
        // Command 8105, with the per-call IrSetListener flow; qryState reads the value back with
        // list_brightness.
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=8105&par=" + level;
                    final String response = MiotoneModel.customFunctionForCommand(url);
                    Log.i(TAG, "设置亮度：" + url);
                    Log.i(TAG, "设置亮度：" + response);
                    if (response != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (response.contains("<Status>0</Status>")) {
                                    listener.setSuccess();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 设置对比度
     */
    public void setContrast(final int level, final IrSetListener listener) {
        // Command 8106, with the per-call IrSetListener flow; qryState reads the value back with
        // list_contrast.
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=8106&par=" + level;
                    final String response = MiotoneModel.customFunctionForCommand(url);
                    Log.i(TAG, "设置对比度：" + url);
                    Log.i(TAG, "设置对比度：" + response);
                    if (response != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (response.contains("<Status>0</Status>")) {
                                    listener.setSuccess();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 设置自动录像
     *
     * @param isOn true 开 false 关
     */
    public void setAutoRec(final boolean isOn) {
        // A boolean setter without request logging; command 2012 matches the auto-record key that
        // qryState reads.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2012&par=%s", isOn ? 1 : 0);
                final String result = MiotoneModel.customFunctionForCommand(url);
                final RequestListener requestListener = RequestManager.this.requestListener;
                if (result != null && requestListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.contains("<Status>0</Status>")) {
                                requestListener.setAutoRec(isOn);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置时间戳
     *
     * @param isOn true 开 false 关
     */
    public void setDateStamp(final boolean isOn) {
        // Command 2008, whose value qryState reads as the date-stamp switch.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2008&par=%s", isOn ? 1 : 0);
                final String result = MiotoneModel.customFunctionForCommand(url);
                final RequestListener requestListener = RequestManager.this.requestListener;
                if (result != null && requestListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.contains("<Status>0</Status>")) {
                                requestListener.setDateStamp(isOn);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置画面旋转
     *
     * @param isOn true 开 false 关
     */
    public void setShowRoate(final boolean isOn) {
        // Command 2023, whose value qryState reads as the rotation switch.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2023&par=%s", isOn ? 1 : 0);
                final String result = MiotoneModel.customFunctionForCommand(url);
                final RequestListener requestListener = RequestManager.this.requestListener;
                if (result != null && requestListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.contains("<Status>0</Status>")) {
                                requestListener.setShowRoate(isOn);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置自动开启夜视
     *
     * @param isOn true 开 false 关
     */
    public void setAutoIrLed(final boolean isOn) {
        // Command 8136, whose value qryState reads as the automatic night-vision switch.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8136&par=%s", isOn ? 1 : 0);
                final String result = MiotoneModel.customFunctionForCommand(url);
                final RequestListener requestListener = RequestManager.this.requestListener;
                if (result != null && requestListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.contains("<Status>0</Status>")) {
                                requestListener.setAutoIrLed(isOn);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置宽动态范围WDR
     *
     * @param isOn true 开 false 关
     */
    public void setWDR(final boolean isOn) {
        // Command 2004, whose value qryState reads as the WDR switch.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2004&par=%s", isOn ? 1 : 0);
                final String result = MiotoneModel.customFunctionForCommand(url);
                final RequestListener requestListener = RequestManager.this.requestListener;
                if (result != null && requestListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.contains("<Status>0</Status>")) {
                                requestListener.setWDR(isOn);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置音频源
     *
     * @param isOn true 开 false 关
     */
    public void setAudioIn(final boolean isOn) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Checked on the pool thread when the task runs, so it uses whatever getFwVersion
                // returns at that moment; a query that has not yet completed does not change the
                // choice.
                boolean isFirmware675 = MiotoneModel.getFwVersion().equals("675");
                String url;
                // On firmware 675, isOn true sends par=0 and false sends par=3. On any other
                // version, true sends par=1 and false sends par=0. Each value is what the matching
                // branch in qryState reads back as the same boolean.
                if (isFirmware675) {
                    //固件675：关闭时发3，开启时发0
                    url = String.format("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2007&par=%s",
                            !isOn ? "3" : "0");
                } else {
                    url = String.format("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2007&par=%s",
                            isOn ? 1 : 0);
                }
                final String result = MiotoneModel.customFunctionForCommand(url);
                Log.d("YYY", "setAudioIn url:" + url);
                Log.d("YYY", "setAudioIn result:" + result);
                final RequestListener requestListener = RequestManager.this.requestListener;
                if (result != null && requestListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.contains("<Status>0</Status>")) {
                                // Passes isOn back rather than the raw value sent, so the listener
                                // gets the same boolean on both firmware paths.
                                requestListener.setAudioIn(isOn);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置待机
     *
     * @param isOn true 开 false 关
     */
    public void setStandbyMode(final boolean isOn) {
        // Command 8134, which qryState reads as the standby switch.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8134&par=%s", isOn ? 1 : 0);
                final String result = MiotoneModel.customFunctionForCommand(url);
                final RequestListener requestListener = RequestManager.this.requestListener;
                if (result != null && requestListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.contains("<Status>0</Status>")) {
                                requestListener.setStandbyMode(isOn);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置蜂鸣
     *
     * @param isOn true 开 false 关
     */
    public void setBeep(final boolean isOn) {
        // Command 5016, which qryState reads as the beep switch.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://" + Util.getDeciceIP() + "/?custom=1&cmd=5016&par=%s", isOn ? 1 : 0);
                final String result = MiotoneModel.customFunctionForCommand(url);
                final RequestListener requestListener = RequestManager.this.requestListener;
                if (result != null && requestListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.contains("<Status>0</Status>")) {
                                requestListener.setBeep(isOn);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 放大
     */
    public void zoomToBig() {
        // Command 8037 with par=1, while zoomToSmall sends par=0. The reply is only logged, any
        // exception is dropped, and no listener is called, so callers get no confirmation.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = MiotoneModel.customFunctionForCommand("http://" + Util.getDeciceIP() +
                            "/?custom=1&cmd=8037&par=1");
                    Log.e(TAG, "run: " + response);
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * 缩小
     */
    public void zoomToSmall() {
        // Mirror of zoomToBig with par=0. Each call is one step, so repeated calls queue separate
        // commands that may run at the same time on the pool.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = MiotoneModel.customFunctionForCommand("http://" + Util.getDeciceIP() +
                            "/?custom=1&cmd=8037&par=0");
                    Log.e(TAG, "run: " + response);
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Asks the device to persist its settings through MethodSet.devSaveAllSettings on a pool
     * thread. The result is only logged and exceptions are dropped, so callers cannot tell whether
     * saving worked. Because setters run on other pool threads, a save issued right after a setter
     * is not guaranteed to follow that setter's command.
     */
    public void saveSettings() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "保存所有设置:" + MethodSet.devSaveAllSettings());
                } catch (Exception e) {

                }

            }
        });
    }

}
