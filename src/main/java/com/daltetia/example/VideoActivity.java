/*
 * Shows a live preview streamed from a networked camera device and controls it through synchronous
 * MiotoneModel calls: mode switching, recording, snapshots, EV, pinch zoom, picture-in-picture, IR
 * light, ranging and sensor readouts. On each resume a pool thread runs checkDeviceStatus, whose
 * status map decides which controls appear, and then reapplies the mode and starts playback.
 * Device calls run on a ten-thread pool or on short-lived threads, and view changes are posted
 * back with runOnUiThread. A timer thread polls sensor data once per second, and eventHandler
 * applies pushed events only while the static isHandlerWorking flag is true.
 */
package com.daltetia.example;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetia.logan.custom1.IrSetListener;
import com.daltetia.logan.custom1.RequestManager;
import com.daltetia.util.ClientScanResult;
import com.daltetia.util.FinishScanListener;
import com.daltetia.util.ParseResult;
import com.daltetia.util.ProfileItem;
import com.daltetia.util.SocketHBModel;
import com.daltetia.util.Util;
import com.daltetia.util.WifiAPUtil;
import com.lidroid.xutils.util.LogUtils;
import com.logan.opengl.JfGLSurfaceView;
import com.logan.rtsp.PreviewManager;
import com.sz.junfeng.MethodSet;
import com.sz.junfeng.MiotoneModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoActivity extends BaseActivity {
    public static final String TAG = "VideoActivity";
    /**
     * Status map from MiotoneModel.qryDeviceStatus, keyed by status code, with string values.
     * checkDeviceStatus fills it on a worker thread and then reads key 2016 on the UI thread to
     * seed isRecording.
     */
    private Map deviceStatusMap;
    private Button button_record, button_pic_on_record, button_album, button_changeMode, button_ranging, button_MovieEV, button_menu, button_return, button_capture, button_pip;
    private LinearLayout layoutZoom, layoutEV,layoutVideoRecoding,pipLayout, ranging_right_layout,layoutIr, pitchangleLR_layout, pitchangleUD_layout, barometer_layout;
    private RelativeLayout layout_blank;
    private SeekBar seekBar_MovieEV;
    private boolean isHeartbeat = false;
    /**
     * Current device mode, either MiotoneModel.MODE_MOVIE or MODE_PHOTO. changeMode writes it
     * before the device has answered, and onResumeTask sends it again on every resume so the
     * device matches the mode the screen shows.
     */
    private int mode = MiotoneModel.MODE_MOVIE;
    /**
     * Whether the device is recording. It is written from pool threads, from eventHandler events
     * and from checkDeviceStatus. The button handlers read it to refuse mode change, menu, album,
     * EV and PIP while it is true, and setMovieVisible reads it to keep the left panel up.
     */
    private boolean isRecording = false;
    private String free_capture_num;
    private String max_rec_time;
    /**
     * Fixed pool of ten threads that carries most device commands, so network replies are awaited
     * off the UI thread. Tasks can run in parallel, so two quick taps may send two commands at the
     * same time.
     */
    ExecutorService service;
    private SocketHBModel mSocketHBModel;
    /**
     * Indeterminate dialog that setLoading(true) creates and setLoading(false) dismisses.
     * isLoading keeps a second one from stacking on top.
     */
    private ProgressDialog loadingDialog;
    //wifi
    private WifiAPUtil mWifiAPUtil;
    /**
     * Dialog for connection problems. onResumeTask replaces it with a fresh 'Device Not Find'
     * dialog that finishes the activity, and setProcessing reuses whichever instance is current
     * for the retry dialog.
     */
    private ProgressDialog psDialog;
    //setting
    private int shutterSoundId;
    /**
     * Panel toggle flipped on every finger-up in onTouchEvent. setRecordUI sets it true, and
     * changeMode and onResumeTask set it false.
     */
    private boolean hidePanel = true;
    /**
     * True while the EV seek bar is hidden. The EV button flips it, and a finger-up on the preview
     * forces it back to true and hides the bar.
     */
    private boolean hideEV = true;
    /**
     * Set when a ranging measurement is launched and cleared by RangingTask.onPostExecute. While
     * it is set, another measurement tap only shows a toast.
     */
    private boolean rangingInProgress = false;
    /**
     * Remaining timer ticks for which the ranging result stays on screen. The button sets it to 5.
     * The timer thread decrements it every second, showing ack_ranging while it was positive and
     * hiding the ranging views once it reaches zero.
     */
    private int ranging_showCount = 0;
    private int rangingState = 0;   // 00-close, 01-open, 02-mesuring
    /**
     * Last ranging reply, or the placeholder '---'. RangingTask writes it on a background thread
     * and the timer thread reads it, so it can hold null after a failed query.
     */
    private String ack_ranging = "---";

    //left
    private LinearLayout movie_leftPanel;
    //right
    private LinearLayout movie_rightPanel;
    private RelativeLayout movie_topPanel;
    private ImageView imageView_battery, image_record, imageView_gps, imageView_compass,
            imageView_pitchangleUD, imageView_pitchangleLR, imageView_rangingTarget, imageView_irled;
    private TextView rangingTextView, gpsDataTextView, compassDataTextView, pitchangleLRTextView, pitchangleUDTextView;
    private TextView barometerPaTextView, barometerHTextView, barometerTTextView;
    private LinearLayout ranging_layout;
    /**
     * Feature flags set on the UI thread from the status map. The timer thread reads isGpsOn,
     * isCompassOn, isBarometerOn and isPitchangleOn to decide which sensor queries to send on each
     * tick.
     */
    private boolean isGpsOn = false;
    private boolean isCompassOn = false;
    private boolean isBarometerOn = false;
    private boolean isPitchangleOn = false;
    private boolean isRangingOn = false;
    /**
     * Local IR light state. The icon tap flips it and sends the new value, and status key 8135
     * overwrites it with the device's value on every status refresh.
     */
    private boolean isIrLedOn = false;

    /**
     * Static, so it is shared by every instance of this activity. onCreate and onResume set it,
     * onPause and onDestroy clear it, and eventHandler drops every message while it is false.
     */
    private static boolean isHandlerWorking = false;
    /**
     * Static tick counters for the timer thread. Each one is post-incremented once per one-second
     * tick and reset to 0 after it reaches its limit, which spaces out the GPS, compass, barometer
     * and pitch queries. Because they are static, their phase carries over to the next instance.
     */
    private static int gpsCountTimes = 0;
    private static int compassCountTimes = 0;
    private static int barometerCountTimes = 0;
    private static int pitchangleCountTimes = 0;

    /**
     * Picture-in-picture index, 0 to 3 once the device reply or the PIP button has set it. Both of
     * those write it on pool threads.
     */
    private int pipMode = 0;
    /**
     * Stream kind that checkDeviceStatus derives from the movie live-view URL: 1 for a URL
     * containing 'http', 2 for one containing 'rtsp', and otherwise its previous value or 0. Only
     * the value 1 shows the PIP control and lets the PIP button act.
     */
    private int devicemode = 0;
    /**
     * Guards for setProcessing and setLoading, so a second show request does not build another
     * dialog while one is up. Both are touched only inside runnables posted to the UI thread.
     */
    private boolean isProcessing =false;
    private boolean isLoading = false;
    /**
     * Card status text from the last checkDeviceStatus that got that far. It is empty until then,
     * so before the first refresh the card-gated buttons refuse to act.
     */
    private String card_detect ="";
    /**
     * Static pixel-format name, either 'RV32' or 'I420', chosen once in
     * getPhoneModelAndManufacturer. It is passed to MiotoneModel.setAndroidWindowChroma before
     * playback starts.
     */
    private static String Chroma;
    private SoundPool soundPool;

    AlertDialog.Builder dialog=null;
    /**
     * Filled with the default display's metrics in onCreate.
     */
    DisplayMetrics dm=new DisplayMetrics();

    /**
     * Builds the screen in a fixed order: shutter sound and worker pool first, then Chroma, the
     * preview surface, the device listeners, a PIP query and the three panels, and the timer
     * thread last, because its ticks touch views that the panel setup binds. Connecting to the
     * device and starting playback are left to onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // SoundPool with up to ten streams on the system audio stream. load is asynchronous, so a
        // snapshot tapped before loading finishes plays no sound.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        shutterSoundId = soundPool.load(this, R.raw.recording_ring, 1);
        // Ten worker threads serve the device commands. The call after this sets Chroma before any
        // playback can start.
        service = Executors.newFixedThreadPool(10);
        //获取设备信息
        getPhoneModelAndManufacturer();

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        JfGLSurfaceView sView = this.findViewById(R.id.surface);
        // Registers the GL surface with PreviewManager before any playback call is made.
        PreviewManager.get().setSurfaceView(sView);
        zoomTextView = findViewById(R.id.Zoom);
        zoomTextView.setTextSize(22);

        // Set here as well as in onResume, so eventHandler accepts messages as soon as the
        // heartbeat model below exists.
        isHandlerWorking = true;

        // The heartbeat model is built only when MiotoneModel.isHeartbeat is set. It reports
        // through eventHandler, like the Wi-Fi listener does.
        if (MiotoneModel.isHeartbeat) {
            mSocketHBModel = new SocketHBModel(eventHandler);
        }
        mWifiAPUtil = new WifiAPUtil(this);
        psDialog = new ProgressDialog(this);
        layout_blank = findViewById(R.id.layout_blank);

        // The PIP query runs on the pool because it waits for a network reply. A null reply
        // returns early and leaves pipMode at its initial 0.
        service.execute(new Runnable() {
            @Override
            public void run() {
                // This asks the device for its current picture-in-picture setting. pipMode is preset
                // to 10 so that an unrecognised reply leaves an out-of-range value. The first PIP
                // button press after that computes (10+1)%4 = 3.
                String result = MiotoneModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3035");
                if (result == null)
                    return;
                LogUtils.e(result);
                pipMode = 10;
                if (result.contains("<Value>0</Value>"))
                    pipMode = 0;
                else if (result.contains("<Value>1</Value>"))
                    pipMode = 1;
                else if (result.contains("<Value>2</Value>")){
                    pipMode = 2;
                    LogUtils.e("ispip == 2");
                }
                else if (result.contains("<Value>3</Value>"))
                    pipMode = 3;
            }
        });

        // Panels are bound before the timer starts. The timer's first tick comes after a
        // three-second sleep and reads ranging_layout and rangingTextView.
        initMovieLeftPanel();
        initMovieRightPanel();
        initMovieTopPanel();
        /** 开启定时任务 **/
        initMovieTimer();
    }

    /**
     * Pinch state. pointerCount is the number of fingers down, oldDist is the finger spacing at
     * the last accepted change, and zoomStep is the net count of zoom-in commands, updated on pool
     * threads.
     */
    private int pointerCount = 0;
    float oldDist;
    int zoomStep = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index so that secondary-finger down/up events match.
        // pointerCount counts the fingers currently down. A value of 2 or more means a pinch is in
        // progress.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerCount = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                pointerCount += 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerCount >= 2){
                    float newDist = spacing(event);

                    // A move counts only when the spacing changed by more than one pixel since
                    // oldDist. A zoom command is sent only when the new spacing exceeds 250 px,
                    // but oldDist follows every counted move. For example, 240 to 245 sends
                    // nothing and makes 245 the new baseline, while 300 to 303 sends par=1.
                    if (newDist > oldDist + 1) {
                        if (newDist > 250) {
                            LogUtils.e(String.valueOf(newDist));
                            // Each qualifying move event queues one command, so a fast pinch can
                            // queue many zoom commands in the pool.
                            service.execute(new Runnable() {
                                @Override
                                public void run() {
                                   MiotoneModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2031&par=1");
                                   zoomStep++;
                                }
                            });
                        }
                        oldDist = newDist;
                    }

                    // This is the pinch-in counterpart: par=0 zooms out. zoomStep is clamped
                    // at 0 so it never goes negative.
                    if (newDist < oldDist - 1) {
                        LogUtils.e(String.valueOf(newDist));
                        if (newDist > 250) {
                            service.execute(new Runnable() {
                                @Override
                                public void run() {
                                    MiotoneModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2031&par=0");
                                    if (zoomStep <= 0){
                                        zoomStep = 0;
                                    }else{
                                        zoomStep--;
                                    }
                                }
                            });
                        }
                        oldDist = newDist;
                    }
                }
                break;
            // Finger-up ends the gesture and flips hidePanel. The panels are left visible either
            // way, and the EV bar is always closed.
            case MotionEvent.ACTION_UP:
                Log.e("logan", "mode = " + mode + "--hidepanel = " + hidePanel);
                pointerCount = 0;

                if (hidePanel) {
                    hidePanel = false;
                    if (mode == MiotoneModel.MODE_MOVIE) {
                        setMovieVisible(View.VISIBLE);
                    } else if (mode == MiotoneModel.MODE_PHOTO) {
                        setMovieVisible(View.VISIBLE);
                    }
                } else {
                    hidePanel = true;
                    setMovieVisible(View.VISIBLE);
                }
                hideEV = true;
                seekBar_MovieEV.setVisibility(View.GONE);
                button_MovieEV.setBackgroundResource(R.drawable.video_ev_off);
                break;
            // Lifting one of several fingers re-measures the spacing of pointers 0 and 1, so the
            // next move compares against that value rather than the older spacing.
            case MotionEvent.ACTION_POINTER_UP:
                oldDist = spacing(event);
                pointerCount -= 1;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Straight-line distance between pointers 0 and 1; for example, (0,0) and (300,400) give 500.
     * It is reached only on events where a second pointer exists.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reconnects the device on each resume or retry. With the phone hotspot disabled, it goes
     * straight to the device queries. With the hotspot enabled, it first finds the device among
     * hotspot clients by its saved MAC. Either way a pool thread runs checkDeviceStatus, reapplies
     * the mode and then starts the preview on the UI thread. In any other hotspot state nothing is
     * started.
     */
    private void onResumeTask() {
        isHandlerWorking = true;
        seekBar_MovieEV.setVisibility(View.GONE);
        if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)) {
            Log.e("YYY", "videoActivity WIFI_AP_STATE_DISABLED");
            // The Wi-Fi event listener reports through eventHandler, and onPause stops it again.
            MiotoneModel.setWifiEventListener(eventHandler);
            service.execute(new Runnable() {
                @Override
                public void run() {
                    ProfileItem profileItem = new ProfileItem();
                    Log.e("YYY", "mode:" + mode);
                    // Any failed query stops here, before the mode command and playback, so the
                    // preview stays stopped until the next resume or retry.
                    if (!checkDeviceStatus())
                        return;
                    // The socket heartbeat is started only on this path, and only after the status
                    // check succeeds.
                    SocketHBModel.startSocketHB();
                    // The mode is sent again so the device matches mode after a resume. A null
                    // reply counts as failure.
                    if (MiotoneModel.changeMode(mode) == null) {
                        Log.e(TAG, "mode_change fail");
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Movie mode uses the live-view stream. Any other mode uses the
                            // photo-capture stream.
                            if (mode == MiotoneModel.MODE_MOVIE)
                                MiotoneModel.videoPlayForLiveView();
                            else {
                                try {
                                    MiotoneModel.videoPlayForPhotoCapture();
                                } catch (InterruptedException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                    });
                }
            });
        } else if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED)) {
            Log.e("YYY", "videoActivity WIFI_AP_STATE_ENABLED");
            // The device MAC saved in the private 'device_info' preferences identifies the device
            // among hotspot clients. Without it, the only option left is a dialog that closes the
            // activity.
            SharedPreferences pref = this.getSharedPreferences("device_info", Context.MODE_PRIVATE);
            String mac = pref.getString("device_mac", null);
            if (mac == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        psDialog = new ProgressDialog(VideoActivity.this);
                        psDialog.setMessage("Device Not Find!!! Close APP");
                        psDialog.setCancelable(false);
                        psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                VideoActivity.this.finish();
                            }
                        });
                        psDialog.show();
                    }
                });
            } else {
                // Only onDeviceConnect is acted on. A null device IP leads to the same closing
                // dialog as a missing MAC.
                mWifiAPUtil.checkDeviceConnect(mac, true, new FinishScanListener() {
                    @Override
                    public void onFinishScan(ArrayList<ClientScanResult> clients) {

                    }

                    @Override
                    public void onDeviceConnect(String device_ip) {
                        Util.setDeciceIP(device_ip);
                        if (device_ip == null) {
                            Log.e("VideoActivity", "device_ip == null");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    psDialog = new ProgressDialog(VideoActivity.this);
                                    psDialog.setMessage("Device Not Find!!! Close APP");
                                    psDialog.setCancelable(false);
                                    psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            VideoActivity.this.finish();
                                        }
                                    });
                                    psDialog.show();
                                }
                            });
                        } else {
                            // The found IP becomes the address for every later HTTP command built
                            // from Util.getDeciceIP.
                            Util.setDeciceIP(device_ip);
                            MiotoneModel.setWifiEventListener(eventHandler);
                            Log.e("YYY", "onDeviceConnect mode:" + mode);
                            service.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ProfileItem profileItem = new ProfileItem();
                                    if (!checkDeviceStatus())
                                        return;
                                    // Unlike the hotspot-disabled path, this path does not start
                                    // the socket heartbeat after the status check.
                                    if (MiotoneModel.changeMode(mode) == null) {
                                        Log.e(TAG, "mode_change fail");
                                        return;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This path applies Chroma before starting playback,
                                            // as changeMode and the record button also do.
                                            MiotoneModel.setAndroidWindowChroma(Chroma);

                                            if (mode == MiotoneModel.MODE_MOVIE)
                                                MiotoneModel.videoPlayForLiveView();
                                            else {
                                                try {
                                                    MiotoneModel.videoPlayForPhotoCapture();
                                                } catch (InterruptedException e) {
                                                    throw new RuntimeException(e);
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }

                });
            }
        }
        // These run at once on the UI thread, without waiting for the background connection work.
        setMovieVisible(View.VISIBLE);
        hidePanel = false;
    }

    /**
     * Runs the full reconnect every time the activity returns, including from MenuActivity and
     * AlbumActivity, so device status and the controls are refreshed.
     */
    protected void onResume() {
        super.onResume();
        Log.e("YYY", "videoActivity onResume");
        onResumeTask();
    }

    /**
     * Event handling is stopped first, so late listener messages are ignored, and then the Wi-Fi
     * listener and video are stopped. The pool and the timer thread keep running.
     */
    protected void onPause() {
        super.onPause();
        Log.e("YYY", "videoActivity onPause");
        isHandlerWorking = false;
        MiotoneModel.stopWifiEventListener();
        MiotoneModel.videoStop();
        setMovieVisible(View.VISIBLE);
    }

    /**
     * Releases the sound pool and the MiotoneModel kit and clears the static flag. Once the
     * activity reports itself destroyed, the timer loop ends at its next check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isHandlerWorking = false;
        soundPool.release();
        MiotoneModel.releaseNVTKitModel();
        Log.e("OnDestroy", "videoActivity OnDestroy");
    }

    /**
     * Receives text events from the Wi-Fi listener and the heartbeat model. It is created as a
     * field, so it binds to the main looper and its view changes run on the UI thread. Each
     * message obj is parsed into a command code and a status, and text that cannot be parsed is
     * logged and dropped.
     */
    private Handler eventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (!isHandlerWorking)
                return false;
            String info = message.obj.toString();
            Log.e("YYY", "info: " + info);
            ParseResult result = Util.parseStringToParseResult(info);
            if (result == null) {
                Log.e("YYY", "parseresult is null");
                return false;
            }
            Log.e("YYY", "info: " + result.getCmd() + " " + result.getStatus());
            switch (result.getCmd()) {
                // Each 2020 event flips the record indicator between visible and gone, so repeated
                // events make it blink.
                case "2020":    //recordTime
                    Log.e("YYY", "recordtime: " + result.getStatus());
                    if (image_record.getVisibility() == View.VISIBLE) {
                        image_record.setVisibility(View.GONE);
                        Log.e("YYY", "GONE");
                    } else {
                        image_record.setVisibility(View.VISIBLE);
                        Log.e("YYY", "VISIBLE");
                    }
                    break;
                case "3020":    //recordAction
                    // Status '8' marks recording as started and any other status marks it as
                    // stopped. setRecordUI then redraws the buttons to match.
                    if (result.getStatus().equals("8")) {
                        Log.e("YYY", "recordStart");
                        isRecording = true;
                    } else {
                        Log.e("YYY", "recordStop");
                        isRecording = false;
                    }
                    setRecordUI();
                    break;
                // The 9019 status is only logged. checkDeviceStatus sets the battery icon instead.
                case "9019":
                    Log.e("YYY", "battery: " + result.getStatus());
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Recording size indexes and descriptions from the last checkDeviceStatus that reached that
     * query. An empty index list fails the check.
     */
    private ArrayList<String> movie_res_indexList;
    private ArrayList<String> movie_res_infoList;
    /**
     * Runs on a worker thread and performs the device queries in a fixed order: live-view links,
     * battery, recording sizes, status map, maximum record time, then card status. A null reply to
     * the battery, size, status or maximum-time query, or an empty size list, returns false at
     * once and skips the later queries. View changes are posted with runOnUiThread, and callers
     * treat false as a failed connection.
     */
    private boolean checkDeviceStatus() {
        isHeartbeat = true;

        // When the device supplies the links, they replace Util.movie_url and Util.photo_url.
        // Otherwise the previous URLs stay and decide devicemode below.
        Map map = MiotoneModel.get_liveView_FMT();
        if (map!=null) {
            if (map.get("MovieLiveViewLink") != null) {
                Util.movie_url = map.get("MovieLiveViewLink").toString();
                Util.photo_url = map.get("PhotoLiveViewLink").toString();
            }
        }
            Log.e("onPause", "movie_url:" + Util.movie_url + " photo_url:" + Util.photo_url);
        // The checks run in this order, so a URL containing both substrings ends as 2, and 'https'
        // URLs count as 1.
        if (Util.movie_url.contains("http"))
            devicemode = 1;
        if (Util.movie_url.contains("rtsp"))
            devicemode = 2;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A device with an http stream gets the PIP control, and every other devicemode
                // hides it.
                if (devicemode ==  1) {
                    Log.e("logan", "显示pip");
                    pipLayout.setVisibility(View.VISIBLE);

                }else {
                    pipLayout.setVisibility(View.GONE);
                    Log.e("logan", "隐藏pip");

                }

            }
        });

        // Battery replies '0' to '5' select the icon: full, 75, half, zero, 25 and charging, in
        // that order. Any other reply leaves the icon as it was.
        final String ack_battery = MiotoneModel.qryBatteryStatus();
        if (ack_battery == null) {
            Log.e("YYY", "battery no response");
            return false;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                switch (ack_battery) {
                    case "0":
                        imageView_battery.setBackgroundResource(R.drawable.battery_full);
                        break;
                    case "1":
                        imageView_battery.setBackgroundResource(R.drawable.battery_75);
                        break;
                    case "2":
                        imageView_battery.setBackgroundResource(R.drawable.battery_half);
                        break;
                    case "3":
                        imageView_battery.setBackgroundResource(R.drawable.battery_zero);
                        break;
                    case "4":
                        imageView_battery.setBackgroundResource(R.drawable.battery_25);
                        break;
                    case "5":
                        imageView_battery.setBackgroundResource(R.drawable.battery_charging);
                        break;
                }
            }
        });

        Log.e("YYY", "qryDeviceRecSizeList");
        ParseResult result = MiotoneModel.qryDeviceRecSizeList();
        if (result == null) {
            Log.e("YYY", "qryDeviceRecSizeList no response");
            return false;
        }
        LogUtils.e(result.toString());

        movie_res_indexList = result.getRecIndexList();
        movie_res_infoList = result.getRecInfoList();
        if (movie_res_indexList == null || movie_res_indexList.isEmpty()) {
            Log.e("YYY", "query_movie_size fail");
            return false;
        }

        Log.e("YYY", "qryDeviceStatus");
        deviceStatusMap = MiotoneModel.qryDeviceStatus();
        if (deviceStatusMap == null) {
            Log.e("YYY", "qryDeviceStatus no response");
            return false;
        }
        LogUtils.e(deviceStatusMap.toString());

        // Walks every status entry. Most keys switch a feature's views only when the matching
        // ProfileItem list is non-empty, and only for the exact states '1' or '0'; other states
        // leave the views unchanged. The feature flags are set inside the posted runnables, so the
        // timer thread sees them only after the UI thread has run those.
        Iterator iter = deviceStatusMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            final String state = (String) entry.getValue();

            // Key 8104 with a non-empty show-mode list hides the mode switch whatever its state.
            // Nothing in this class shows it again.
            if (key.equals("8104") && (ProfileItem.list_show_mode != null && ProfileItem.list_show_mode.size() > 0))
                runOnUiThread(new Runnable() {
                    public void run() {
                        button_changeMode.setVisibility(View.GONE);
                    }
                });

            // Key 8103 with a non-empty red-light list reveals the IR control. getData later reads
            // the same key as the selected IR row.
            if (key.equals("8103") && (ProfileItem.list_red_light != null && ProfileItem.list_red_light.size() > 0))
                runOnUiThread(new Runnable() {
                    public void run() {
                        layoutIr.setVisibility(View.VISIBLE);
                    }
                });

            // Key 8101 shows or hides the GPS readout and icon and sets isGpsOn, which decides
            // whether the timer polls GPS data.
            if (key.equals("8101") && state.equals("1")) {
                if (ProfileItem.list_gps != null && ProfileItem.list_gps.size() > 0)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            isGpsOn = true;
                            gpsDataTextView.setVisibility(View.VISIBLE);
                            imageView_gps.setVisibility(View.VISIBLE);
                        }
                    });
            } else if (key.equals("8101") && state.equals("0")) {
                if (ProfileItem.list_gps != null && ProfileItem.list_gps.size() > 0)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            isGpsOn = false;
                            gpsDataTextView.setVisibility(View.GONE);
                            imageView_gps.setVisibility(View.GONE);
                        }
                    });
            }

            // Key 8135 sets the IR light flag and icon, replacing any local toggle with the
            // device's value.
            if (key.equals("8135") && state.equals("1")) {
                if (ProfileItem.list_irled != null && ProfileItem.list_irled.size() > 0)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            isIrLedOn = true;
                            imageView_irled.setImageResource(R.drawable.img_icon_light_on);
                        }
                    });
            } else if (key.equals("8135") && state.equals("0")) {
                if (ProfileItem.list_irled != null && ProfileItem.list_irled.size() > 0)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            isIrLedOn = false;
                            imageView_irled.setImageResource(R.drawable.img_icon_light_off);
                        }
                    });
            }

            // Key 8107 drives the compass readout, icon and isCompassOn the same way.
            if (key.equals("8107") && state.equals("1")) {
                if (ProfileItem.list_compass != null && ProfileItem.list_compass.size() > 0)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            isCompassOn = true;
                            compassDataTextView.setVisibility(View.VISIBLE);
                            imageView_compass.setVisibility(View.VISIBLE);
                        }
                    });
            } else if (key.equals("8107") && state.equals("0")) {
                if (ProfileItem.list_compass != null && ProfileItem.list_compass.size() > 0)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            isCompassOn = false;
                            compassDataTextView.setVisibility(View.GONE);
                            imageView_compass.setVisibility(View.GONE);
                        }
                    });
            }

            // Key 8108 drives the barometer layout and isBarometerOn.
            if (key.equals("8108") && state.equals("1")) {
                if (ProfileItem.list_barometer != null && ProfileItem.list_barometer.size() > 0)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            isBarometerOn = true;
                            barometer_layout.setVisibility(View.VISIBLE);
                        }
                    });
            } else if (key.equals("8108") && state.equals("0")) {
                if (ProfileItem.list_barometer != null && ProfileItem.list_barometer.size() > 0)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            isBarometerOn = false;
                            barometer_layout.setVisibility(View.GONE);
                        }
                    });
            }


            // Key 8109 shows both pitch-angle rows. Their icons stay hidden until the timer
            // receives a non-empty value.
            if (key.equals("8109") && state.equals("1")) {
                if (ProfileItem.list_pitchangle != null && ProfileItem.list_pitchangle.size() > 0)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            isPitchangleOn = true;
                            pitchangleLR_layout.setVisibility(View.VISIBLE);
                            imageView_pitchangleLR.setBackgroundResource(R.drawable.pitchangle_lr);
                            pitchangleUD_layout.setVisibility(View.VISIBLE);
                            imageView_pitchangleUD.setBackgroundResource(R.drawable.pitchangle_ud);
                        }
                    });
            } else if (key.equals("8109") && state.equals("0")) {
                if (ProfileItem.list_pitchangle != null && ProfileItem.list_pitchangle.size() > 0)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            isPitchangleOn = false;
                            pitchangleLR_layout.setVisibility(View.GONE);
                            pitchangleUD_layout.setVisibility(View.GONE);
                        }
                    });
            }
            // For key 8130, when list_timelapse_rec is non-empty, any state other than '0' hides
            // the snapshot-during-record button and '0' shows it again.
            if (key.equals("8130") && !state.equals("0")) {
                if (ProfileItem.list_timelapse_rec != null && ProfileItem.list_timelapse_rec.size() > 0)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            button_pic_on_record.setVisibility(View.GONE);
                        }
                    });
            } else if (key.equals("8130") && state.equals("0")) {
                if (ProfileItem.list_timelapse_rec != null && ProfileItem.list_timelapse_rec.size() > 0)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            button_pic_on_record.setVisibility(View.VISIBLE);
                        }
                    });
            }

            // Key 8120 needs no profile list. Its presence alone shows the ranging controls and
            // sets isRangingOn.
            if (key.equals("8120")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        isRangingOn = true;
                        ranging_right_layout.setVisibility(View.VISIBLE);
                    }
                });

            }

            // Key 2005 reveals the EV control and sets the bar to 6 minus the state, the inverse
            // of the value onStopTrackingTouch sends back. For example, state '2' puts the bar at
            // 4, and 4 is later sent back as '2'. The state must be an integer string.
            if (key.equals("2005")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        layoutEV.setVisibility(View.VISIBLE);
                        seekBar_MovieEV.setProgress(6 - Integer.parseInt(state));
                    }
                });
            }
        }

        // A null maximum record time fails the check before the recording state and the card
        // status are refreshed.
        max_rec_time = MiotoneModel.qryMaxRecSec();
        if (max_rec_time == null)
            return false;


        // image_record is bound here, inside the posted runnable, and setRecordUI and the 2020
        // event use it afterwards. Key 2016 equal to '1' marks the device as recording; any other
        // value, or a missing key, marks it as not recording.
        runOnUiThread(new Runnable() {
            public void run() {
                image_record = findViewById(R.id.image_onRecord);
                if (deviceStatusMap == null) {
                    Log.e("YYY", "qryDeviceStatus no response");
                    isRecording = false;
                } else if (deviceStatusMap.get("2016") == null) {
                    Log.e("YYY", "qryDeviceStatus no response");
                    isRecording = false;
                } else if (deviceStatusMap.get("2016").equals("1")) {
                    isRecording = true;
                } else {
                    isRecording = false;
                }
                setRecordUI();
            }
        });
        Log.e("YYY", "qryCardStatus");
        // card_detect must equal "1" for the record, snapshot and album buttons to act. A null
        // reply is kept as the text "null", which reads as no card.
        card_detect = MiotoneModel.qryCardStatus() + "";
        // Success only means that every required query answered; the card may still read as
        // absent.
        return true;
    }

    /**
     * Binds the left panel: zoom buttons, IR list toggle, mode switch, EV button and bar, menu and
     * PIP. It runs in onCreate, before onResumeTask and setMovieVisible use movie_leftPanel,
     * layoutZoom and seekBar_MovieEV.
     */
    private void initMovieLeftPanel() {
        pipLayout = findViewById(R.id.layout_right04);
        layoutZoom = findViewById(R.id.layout_zoom);
        // The zoom buttons go through RequestManager and leave zoomStep unchanged, unlike the
        // pinch gesture.
        findViewById(R.id.btn_zoom_big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestManager.getInstance().zoomToBig();
            }
        });
        findViewById(R.id.btn_zoom_small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RequestManager.getInstance().zoomToSmall();
            }
        });
        // One listener serves both the IR row and its button, toggling the red-light list
        // according to isIrShow.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isIrShow) {
                    hideIrItem();
                } else {
                    showIrItem();

                }
            }
        };

        layoutIr = findViewById(R.id.layout_right05);
        // Hidden until a status refresh finds key 8103.
        layoutIr.setVisibility(View.GONE);
        layoutIr.setOnClickListener(listener);

        findViewById(R.id.button_ir).setOnClickListener(listener);

        movie_leftPanel = findViewById(R.id.layout_left);
        movie_leftPanel.setVisibility(View.VISIBLE);
        layoutZoom.setVisibility(View.VISIBLE);
        button_changeMode = findViewById(R.id.button_mode_switch);
        button_changeMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Refused while recording. Otherwise it toggles between the two modes, and any
                // mode other than movie switches to movie.
                if (!isRecording) {
                    if (mode == MiotoneModel.MODE_MOVIE) {    //Movie mode
                        changeMode(MiotoneModel.MODE_PHOTO);
                    } else {
                        changeMode(MiotoneModel.MODE_MOVIE);
                    }
                } else {
                    Toast.makeText(VideoActivity.this, "Recoding!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        layoutEV = findViewById(R.id.layout_left12);
        layoutEV.setVisibility(View.GONE);
        button_MovieEV = findViewById(R.id.button_MovieEV);
        // The EV bar can be opened only while not recording. Closing it sends nothing to the
        // device.
        button_MovieEV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isRecording) {
                    if (hideEV) {
                        hideEV = false;
                        seekBar_MovieEV.setVisibility(View.VISIBLE);
                        button_MovieEV.setBackgroundResource(R.drawable.video_ev_on);
                    } else {
                        hideEV = true;
                        seekBar_MovieEV.setVisibility(View.GONE);
                        button_MovieEV.setBackgroundResource(R.drawable.video_ev_off);
                    }
                } else {
                    Toast.makeText(VideoActivity.this, "设备录制中!! 请关闭录影再进行操作!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        seekBar_MovieEV = findViewById(R.id.seekBar_MovieEV);
        seekBar_MovieEV.setVisibility(View.GONE);
        button_MovieEV.setBackgroundResource(R.drawable.ev_off);

        seekBar_MovieEV.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The EV value is sent only when the finger leaves the bar, so one drag sends one
            // command. The value is 6 minus the progress, so progress 6 sends '0' and progress 0
            // sends '6'. The progress is read on the pool thread.
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!isRecording) {
                    service.execute(new Runnable() {
                        @Override
                        public void run() {
                            MiotoneModel.setMovieEV(String.valueOf(6 - seekBar_MovieEV.getProgress()));
                        }
                    });
                } else {
                    Toast.makeText(VideoActivity.this, "Recoding!!", Toast.LENGTH_SHORT).show();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // Opening the menu is refused while recording. Coming back from it triggers onResume and a
        // fresh status check.
        button_menu = findViewById(R.id.button_menu);
        button_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isRecording) {
                    Intent intent = new Intent();
                    intent.setClass(VideoActivity.this, MenuActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(VideoActivity.this, "Recoding!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // PIP acts only when devicemode is 1. The recording check and the index update both run on
        // the pool thread, advancing pipMode through 0, 1, 2, 3 and back to 0 and sending the new
        // index as par; for example, 3 becomes 0 and sends par=0.
        button_pip = findViewById(R.id.button_pip);
        button_pip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                LogUtils.e(String.valueOf(devicemode));
                if (devicemode != 1)
                    return;
                service.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!isRecording) {
                            pipMode = (pipMode+1);
                            pipMode = pipMode % 4;
                            LogUtils.e(String.valueOf(pipMode));
                            if (pipMode == 0)
                                MiotoneModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3028&par=0");
                            else if (pipMode == 1)
                                MiotoneModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3028&par=1");
                            else if (pipMode == 2)
                                MiotoneModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3028&par=2");
                            else if (pipMode == 3)
                                MiotoneModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3028&par=3");
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds the right panel: return, album, record, snapshot, IR light and ranging. The album,
     * record and snapshot handlers first require card_detect to equal '1'.
     */
    private void initMovieRightPanel() {
        layoutVideoRecoding = findViewById(R.id.layout_right012);
        movie_rightPanel = findViewById(R.id.layout_right);
        movie_rightPanel.setVisibility(View.VISIBLE);

        button_return = findViewById(R.id.button_return);
        button_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoActivity.this.finish();
            }
        });

        button_album = findViewById(R.id.button_album);
        button_album.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {  //file
                if (!card_detect.equals("1")){
                    Toast.makeText(VideoActivity.this,R.string.Lidno_memory_card, Toast.LENGTH_SHORT).show();
                    return;}
                if (!isRecording){
                    Intent intent = new Intent(VideoActivity.this, AlbumActivity.class);
                   startActivity(intent);
               }else {
                    Toast.makeText(VideoActivity.this, "Recoding!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        button_record = findViewById(R.id.button_record);
        // Acts only in movie mode; in photo mode a tap just hides the EV bar. The loading dialog
        // covers the whole exchange, and the choice between start and stop is made on the pool
        // thread from isRecording.
        button_record.setOnClickListener(new View.OnClickListener() {        //recording
            public void onClick(View v) {
                seekBar_MovieEV.setVisibility(View.GONE);
                Log.e("YYY","card_detect: "+card_detect.equals("1"));
                if (!card_detect.equals("1")){
                    Toast.makeText(VideoActivity.this,R.string.Lidno_memory_card, Toast.LENGTH_SHORT).show();
                    return;}
                if (mode == MiotoneModel.MODE_MOVIE) {
                    setLoading(true);
                    service.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!isRecording) {
                                Log.e("YYY", "recordStart2");
                                // A null reply leaves isRecording unchanged, closes the dialog and
                                // skips the live-view restart.
                                if (MiotoneModel.recordStart() == null) {
                                    setLoading(false);
                                    return;
                                }
                                isRecording = true;
                                setRecordUI();
                            } else { //stopRecording
                                Log.e("YYY", "recordStop2");
                                if (MiotoneModel.recordStop() == null) {
                                    setLoading(false);
                                    return;
                                }
                                isRecording = false;

                                // After a stop, the full status check runs again and refreshes the
                                // recording state and card status. If it fails, the live view is
                                // not restarted.
                                if (!checkDeviceStatus())
                                {
                                    setLoading(false);
                                    return;
                                }

                                setRecordUI();
                            }
                            setLoading(false);

                            // A 100 ms pause separates the record command from the Chroma setting
                            // and the live-view restart, which follow both start and stop.
                            try{
                                Thread.sleep(100);
                            }catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            MiotoneModel.setAndroidWindowChroma(Chroma);
                            MiotoneModel.videoPlayForLiveView();
                        }
                    });
                }
        }});

        button_pic_on_record = findViewById(R.id.button_pic_on_record);
        button_pic_on_record.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!card_detect.equals("1")){
                    Toast.makeText(VideoActivity.this,R.string.Lidno_memory_card, Toast.LENGTH_SHORT).show();
                    return;}
                // In movie mode a snapshot is allowed only while recording; in any other mode it
                // takes a photo directly. In both cases the shutter sound plays and layout_blank
                // covers the preview until the command returns.
                if (mode == MiotoneModel.MODE_MOVIE) {
                    if (isRecording) {
                        soundPool.play(shutterSoundId, 1,1, 0, 0, 1 );
                        setLoading(true);
                        layout_blank.setVisibility(View.VISIBLE);
                        service.execute(new Runnable() {
                            @Override
                            public void run() {
                                // A non-null reply means the snapshot went through, and only then
                                // is the cover removed.
                                if (MiotoneModel.takePictureOnRecord() != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            layout_blank.setVisibility(View.GONE);
                                        }
                                    });
                                    setLoading(false);
                                } else {
                                    setLoading(false);
                                }
                            }
                        });
                    } else {
                        Toast.makeText(VideoActivity.this, R.string.Lidrecording_snapshot, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    soundPool.play(shutterSoundId, 1,1, 0, 0, 1 );
                    setLoading(true);
                    layout_blank.setVisibility(View.VISIBLE);
                    service.execute(new Runnable() {
                        @Override
                        public void run() {

                            // The photo reply is not checked. The cover is removed and the dialog
                            // closed whatever it returns.
                            MiotoneModel.takePhoto();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    layout_blank.setVisibility(View.GONE);
                                }
                            });
                            setLoading(false);
                    }});
                }       //photo
            }
        });

        imageView_irled = findViewById(R.id.imageView_irled);
        imageView_irled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local flag and icon are flipped on the UI thread before the command is sent,
                // and they are not reverted if the device rejects it.
                if (isIrLedOn) {
                    isIrLedOn = false;
                    imageView_irled.setImageResource(R.drawable.img_icon_light_off);
                } else {
                    isIrLedOn = true;
                    imageView_irled.setImageResource(R.drawable.img_icon_light_on);
                }
                // The command runs on its own thread rather than the pool and reads isIrLedOn when
                // it runs, so two quick taps may both send the latest value.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("YYY", "result: " + MiotoneModel.setIrLed(isIrLedOn));
                    }
                }).start();
            }
        });

        // Each tap moves rangingState along a cycle. From 0 it shows the target and resets the
        // reply to '---'. From 2 it hides the target and result and returns to 0. From 1 it moves
        // to 2 and starts a measurement. So the second tap measures and the third closes, and a
        // tap refused as too frequent still leaves the state at 2.
        button_ranging = findViewById(R.id.button_ranging);
        button_ranging.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                        if (rangingState == 0) {
                            rangingState = 1;
                            imageView_rangingTarget.setVisibility(View.VISIBLE);
                            ack_ranging = "---";
                            return;
                        } else if (rangingState == 2) {
                            rangingState = 0;
                            imageView_rangingTarget.setVisibility(View.GONE);
                            ranging_layout.setVisibility(View.GONE);
                            return;
                        } else
                            rangingState = 2;

                        // rangingInProgress guards against a second measurement while a query is still
                        // running. RangingTask clears it in onPostExecute whether or not a reply
                        // came.
                        if (rangingInProgress) {
                            Toast.makeText(VideoActivity.this, R.string.txt_too_frequent, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        rangingInProgress = true;
                        // Gives five timer ticks of display, about five seconds, by the countdown
                        // in initMovieTimer.
                        ranging_showCount = 5;
                        ranging_layout.setVisibility(View.VISIBLE);
                        // A new task is created for each measurement, because an AsyncTask
                        // instance can execute only once.
                        RangingTask task = new RangingTask();
                        task.execute("ranging");
            }
        });
    }

    /**
     * Runs the ranging query off the UI thread. The reply is left in ack_ranging, and the timer
     * thread copies it to rangingTextView. A null reply also reaches the text view, because only
     * rangingInProgress is reset here.
     */
    private class RangingTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                Log.e(TAG, "ack_ranging to send");
                // An exception leaves ack_ranging at its previous value, which is '---' after the
                // first tap.
                ack_ranging = MiotoneModel.qryRanging();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * onPostExecute runs on the UI thread, and both branches clear rangingInProgress so the
         * next tap can measure again.
         */
        @Override
        protected void onPostExecute(Object result) {
            Log.e(TAG, "ack_ranging");
            if (ack_ranging == null) {
                Log.e(TAG, "ack_ranging get no response");
                rangingInProgress = false;
            } else {
                rangingInProgress = false;
                Log.e(TAG, "ack_ranging:" + ack_ranging);
            }
        }
    }

    private TextView zoomTextView;
    /**
     * True while the IR list is shown. showIrItem and hideIrItem keep it in step with the list's
     * visibility.
     */
    private boolean isIrShow = false;
    private boolean isWeicaiShow = false;
    /**
     * Binds the top bar and the sensor and ranging views, all hidden at first; the status map and
     * the timer reveal them later. The battery icon stays as laid out until checkDeviceStatus sets
     * it.
     */
    private void initMovieTopPanel() {
        movie_topPanel = findViewById(R.id.layout_top);
        movie_topPanel.setVisibility(View.VISIBLE);
        imageView_battery = findViewById(R.id.imageView_battery);
        imageView_gps = findViewById(R.id.image_gps);
        imageView_gps.setVisibility(View.GONE);
        gpsDataTextView = findViewById(R.id.textView_top_gpsdata);
        gpsDataTextView.setVisibility(View.GONE);
        imageView_compass = findViewById(R.id.image_compass);
        imageView_compass.setVisibility(View.GONE);
        compassDataTextView = findViewById(R.id.textView_top_compassdata);
        compassDataTextView.setVisibility(View.GONE);

        barometer_layout = findViewById(R.id.layout_barometer);
        barometer_layout.setVisibility(View.GONE);
        barometerPaTextView = findViewById(R.id.textView_barometer_pa);
        barometerHTextView = findViewById(R.id.textView_barometer_h);
        barometerTTextView = findViewById(R.id.textView_barometer_t);

        pitchangleLR_layout = findViewById(R.id.layout_pitchangle_lr);
        pitchangleLR_layout.setVisibility(View.GONE);
        pitchangleLRTextView = findViewById(R.id.textView_pitchangle_lr);
        imageView_pitchangleLR = findViewById(R.id.image_pitchanglr);
        imageView_pitchangleLR.setVisibility(View.GONE);
        pitchangleUD_layout = findViewById(R.id.layout_pitchangle_ud);
        pitchangleUD_layout.setVisibility(View.GONE);
        pitchangleUDTextView = findViewById(R.id.textView_pitchangle_ud);
        imageView_pitchangleUD = findViewById(R.id.image_pitchang_ud);
        imageView_pitchangleUD.setVisibility(View.GONE);

        ranging_right_layout = findViewById(R.id.layout_right_ranging);
        ranging_right_layout.setVisibility(View.GONE);
        ranging_layout = findViewById(R.id.layout_ranging);
        ranging_layout.setVisibility(View.GONE);
        imageView_rangingTarget = findViewById(R.id.imageView_ranging_target);
        imageView_rangingTarget.setBackgroundResource(R.drawable.ranging_target);
        imageView_rangingTarget.setVisibility(View.GONE);
        pitchangleUD_layout.setVisibility(View.GONE);
        rangingTextView = findViewById(R.id.textView_ranging);
    }

    // 开启定时任务线程
    private void initMovieTimer() {
        Log.e("YYYY", "---timer start----");
        // One thread runs for the activity's lifetime. It sleeps 3 s, then ticks once a second. On
        // each tick it updates the ranging display and, on separate countdowns, queries GPS,
        // compass, barometer and pitch data on this thread and posts the results. A slow reply
        // delays the remaining queries and later ticks.
        Thread timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The loop keeps running while the activity is paused and ends once it is destroyed.
                // Each tick it issues device queries only for sensors whose flag is on.
                while (!isDestroyed()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Post-decrement countdown. With ranging_showCount set to 5, the checks see 5,
                    // 4, 3, 2 and 1 and copy ack_ranging to the text for those five ticks, then
                    // see 0 and hide the ranging views. The count keeps falling below zero
                    // afterwards, which keeps the hide branch.
                    if (ranging_showCount-- <= 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ranging_layout.getVisibility() == View.VISIBLE) {
                                    ranging_layout.setVisibility(View.GONE);
                                    imageView_rangingTarget.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rangingTextView.setText(ack_ranging);
                            }
                        });
                    }

                    // The counter sees 0, 1, 2 and 3 and fires on 3, so GPS is queried every
                    // fourth tick, about every 4 s. The counter advances even while GPS is off.
                    if (gpsCountTimes++ >= 3) {
                        gpsCountTimes = 0;
                        if (isGpsOn) {
                            final String ack_gpsData = MiotoneModel.qryGpsData();
                            if (ack_gpsData == null) {
                                Log.e(TAG, "gps get no response");
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // An empty reply keeps the last shown text and icon.
                                        if (!ack_gpsData.isEmpty()) {
                                            gpsDataTextView.setText(ack_gpsData);
                                            imageView_gps.setImageResource(R.drawable.gps);
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // Uses the same four-tick countdown for the compass.
                    if (compassCountTimes++ >= 3) {
                        compassCountTimes = 0;
                        if (isCompassOn) {
                            final String ack_compassData = MiotoneModel.qryCompassData();
                            if (ack_compassData == null) {
                                Log.e(TAG, "compass get no response");
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (!ack_compassData.isEmpty()) {
                                            compassDataTextView.setText(ack_compassData);
                                            // The heading is the integer after the first colon of
                                            // the reply. 330 and up or 30 and below shows north,
                                            // 31 to 59 north-east, 60 to 120 east, 121 to 159
                                            // south-east, 160 to 210 south, 211 to 239 south-west,
                                            // 240 to 300 west, and 301 to 329 the compass_wn icon;
                                            // for example, 45 gives north-east. The reply needs a
                                            // colon with an integer after it.
                                            String dirStr =ack_compassData.split(":")[1];
                                            int dirInt = Integer.parseInt(dirStr);
                                            if((dirInt>=330)||(dirInt<=30)) {
                                                imageView_compass.setImageResource(R.drawable.compass_n);
                                            }else if ((dirInt>30)&&(dirInt<60))
                                            {
                                                imageView_compass.setImageResource(R.drawable.compass_ne);
                                            }else if ((dirInt>=60)&&(dirInt<=120))
                                            {
                                                imageView_compass.setImageResource(R.drawable.compass_e);
                                            }else if ((dirInt>120)&&(dirInt<160))
                                            {
                                                imageView_compass.setImageResource(R.drawable.compass_se);
                                            }else if ((dirInt>=160)&&(dirInt<=210))
                                            {
                                                imageView_compass.setImageResource(R.drawable.compass_s);
                                            }else if ((dirInt>210)&&(dirInt<240))
                                            {
                                                imageView_compass.setImageResource(R.drawable.compass_sw);
                                            }else if ((dirInt>=240)&&(dirInt<=300))
                                            {
                                                imageView_compass.setImageResource(R.drawable.compass_w);
                                            }else if ((dirInt>300)&&(dirInt<330)) {
                                                imageView_compass.setImageResource(R.drawable.compass_wn);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // Barometer polling fires when the counter reaches 10, so on every eleventh
                    // tick. The reply is split on commas into three fields shown in
                    // barometerPaTextView, barometerHTextView and barometerTTextView. An empty
                    // field keeps its old text, and the reply needs at least three fields.
                    if (barometerCountTimes++ >= 10) {
                        barometerCountTimes = 0;
                        if (isBarometerOn) {
                            final String ack_barometerData = MiotoneModel.qryBarometerData();
                            if (ack_barometerData == null) {
                                Log.e(TAG, "ack_barometerData get no response");
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String[] data = ack_barometerData.split(",");
                                            if (!data[0].isEmpty()) {
                                                barometerPaTextView.setText(data[0]);
                                            }
                                            if (!data[1].isEmpty()) {
                                                barometerHTextView.setText(data[1]);
                                            }
                                            if (!data[2].isEmpty()) {
                                                barometerTTextView.setText(data[2]);
                                            }
                                    }
                                });
                            }
                        }
                    }

                    // Pitch polling fires on 2, so on every third tick. The first comma field goes
                    // to the left-right view and the second to the up-down view, and each icon
                    // appears with its first non-empty value. The reply needs two fields.
                    if (pitchangleCountTimes++ >= 2) {
                        pitchangleCountTimes = 0;
                        if (isPitchangleOn) {
                            final String ack_pitchangleData = MiotoneModel.qryPitchAngleData();
                            if (ack_pitchangleData == null) {
                                Log.e(TAG, "ack_pitchangleData get no response");
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String[] data = ack_pitchangleData.split(",");
                                        if (!data[0].isEmpty()) {
                                            pitchangleLRTextView.setText(data[0]);
                                            if (imageView_pitchangleLR.getVisibility() != View.VISIBLE) {
                                                imageView_pitchangleLR.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        if (!data[1].isEmpty()) {
                                            pitchangleUDTextView.setText(data[1]);
                                            if (imageView_pitchangleUD.getVisibility() != View.VISIBLE) {
                                                imageView_pitchangleUD.setVisibility(View.VISIBLE);
                                            }
                                        }

                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
        timerThread.start();
    }

    /**
     * Switches the device mode. The field and the on-screen layout change at once on the UI thread
     * while a pool thread sends the mode command. On a reply it waits 1 s, applies Chroma, starts
     * the matching stream, closes the loading dialog and refreshes status; on a null reply only a
     * toast is shown.
     */
    private void changeMode(final int newMode) {
        // Written before the command is sent, so it holds the requested mode even if the device
        // does not answer.
        mode = newMode;
        setLoading(true);
        service.execute(new Runnable() {
            @Override
            public void run() {
                String reply = MiotoneModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par=" + newMode);
                if (reply != null) {
                    try {
                        // One second passes between the mode reply and starting the new stream.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.e("YYY", "mode =" + newMode);
                    if (newMode == MiotoneModel.MODE_PHOTO) {
                        MiotoneModel.setAndroidWindowChroma(Chroma);
                        try {
                            MiotoneModel.videoPlayForPhotoCapture();
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    } else if (newMode == MiotoneModel.MODE_MOVIE) {
                        MiotoneModel.setAndroidWindowChroma(Chroma);
                        MiotoneModel.videoPlayForLiveView();
                    }
                    setLoading(false);
                    // The status refresh runs after the dialog is closed, so its queries are not
                    // covered by the dialog.
                    if (!checkDeviceStatus())
                        return;
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(VideoActivity.this, "changeMode fail!!!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // Movie mode shows the record group and centres the snapshot button at the takephoto size.
        // Photo mode hides the group and right-aligns the snapshot button. setRecordUI applies the
        // same layout after each recording change.
        if (newMode == MiotoneModel.MODE_MOVIE) {    //video mode
            button_changeMode.setBackgroundResource(R.drawable.mode_changeto_still);
            layoutVideoRecoding.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.activity_video_takephoto),
                                                  getResources().getDimensionPixelSize(R.dimen.activity_video_takephoto));
            layoutParams.gravity = Gravity.CENTER;
            button_pic_on_record.setLayoutParams(layoutParams);
        } else {
            layoutVideoRecoding.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.activity_video_takephoto),
                                              getResources().getDimensionPixelSize(R.dimen.activity_video_takephoto));
            layoutParams.gravity = Gravity.RIGHT;
            button_pic_on_record.setLayoutParams(layoutParams);
            button_changeMode.setBackgroundResource(R.drawable.mode_changeto_video);
        }

        setMovieVisible(View.VISIBLE);
        hidePanel = false;
        seekBar_MovieEV.setVisibility(View.GONE);
    }

    /**
     * Posts to the UI thread, so pool threads can call it. It lays out the controls for the
     * current mode as changeMode does and picks icons by isRecording. While recording, stop and
     * snapshot are active and the album icon is disabled; otherwise start is active and snapshot
     * is disabled. Photo mode shows the record button disabled. Every branch sets hidePanel to
     * true.
     */
    private void setRecordUI() {
        Log.e("YYY", "setRecordUI()  isrecoding =" + isRecording);
        runOnUiThread(new Runnable() {
            public void run() {
                if (mode == MiotoneModel.MODE_MOVIE ) {
                    button_changeMode.setBackgroundResource(R.drawable.mode_changeto_still);
                    layoutVideoRecoding.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.activity_video_takephoto),
                                    getResources().getDimensionPixelSize(R.dimen.activity_video_takephoto));
                    layoutParams.gravity = Gravity.CENTER;
                    button_pic_on_record.setLayoutParams(layoutParams);
                    if (!isRecording) {
                        image_record.setVisibility(View.INVISIBLE);
                        button_record.setBackgroundResource(R.drawable.video_record_start);
                        button_pic_on_record.setBackgroundResource(R.drawable.video_rec_shut_disable);
                        button_album.setBackgroundResource(R.drawable.video_file2);
                        setMovieVisible(View.VISIBLE);
                        hidePanel = true;
                    } else {
                        image_record.setVisibility(View.VISIBLE);
                        button_record.setBackgroundResource(R.drawable.video_record_stop);
                        button_pic_on_record.setBackgroundResource(R.drawable.video_rec_shut);
                        button_album.setBackgroundResource(R.drawable.video_file_disable2);
                        setMovieVisible(View.VISIBLE);
                        hidePanel = true;
                    }
                } else  {
                    layoutVideoRecoding.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.activity_video_takephoto),
                                    getResources().getDimensionPixelSize(R.dimen.activity_video_takephoto));
                    layoutParams.gravity = Gravity.RIGHT;
                    button_pic_on_record.setLayoutParams(layoutParams);
                    button_changeMode.setBackgroundResource(R.drawable.mode_changeto_video);
                    image_record.setVisibility(View.INVISIBLE);
                    button_record.setBackgroundResource(R.drawable.video_record_disable);
                    button_pic_on_record.setBackgroundResource(R.drawable.video_rec_shut);
                    setMovieVisible(View.VISIBLE);
                    hidePanel = true;

                }
            }
        });
    }

    /**
     * Applies one visibility to the left, right and top panels and the zoom row. A non-visible
     * value also hides the IR list. While recording, the left panel and zoom row are forced
     * visible and the IR list is hidden, whatever value is passed.
     */
    private void setMovieVisible(int visible){
        movie_leftPanel.setVisibility(visible);
        if (visible != View.VISIBLE)
            hideIrItem();

        layoutZoom.setVisibility(visible);
        if (isRecording) {
            movie_leftPanel.setVisibility(View.VISIBLE);
            layoutZoom.setVisibility(View.VISIBLE);
            hideIrItem();
        }

        movie_rightPanel.setVisibility(visible);
        movie_topPanel.setVisibility(visible);
    }

    /**
     * Posts to the UI thread. Showing is skipped while isLoading is true, so nested show calls
     * open only one dialog. Hiding dismisses the stored dialog, so an earlier show must have
     * created loadingDialog.
     */
    private void setLoading(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (!isLoading) {
                        loadingDialog = ProgressDialog.show(VideoActivity.this, getResources().getString(R.string.LidProcessing), getResources().getString(R.string.LidPleasewait), true);
                        isLoading = true;
                    }
                } else{
                    isLoading = false;
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sets clickability directly, without posting, so it must be called on the UI thread. It
     * touches button_capture, so that field must be bound first.
     */
    private void setClickable(final boolean clickable) {
        button_record.setClickable(clickable);
        button_pic_on_record.setClickable(clickable);
        button_album.setClickable(clickable);
        button_changeMode.setClickable(clickable);

        button_MovieEV.setClickable(clickable);
        seekBar_MovieEV.setClickable(clickable);

        button_menu.setClickable(clickable);
        button_capture.setClickable(clickable);
    }

    /**
     * Posts a connection-failure dialog with two choices: 'Local File' opens LocalFileActivity and
     * 'Try again' reruns onResumeTask. isProcessing keeps a second show request from rebuilding
     * the dialog while it is up, and hiding clears the flag and dismisses psDialog.
     */
    private void setProcessing(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (!isProcessing) {
                        isProcessing = true;
                        psDialog.setMessage("Connection Fail!!!");
                        psDialog.setCancelable(false);
                        psDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Local File", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setProcessing(false);
                                Intent intent = new Intent(VideoActivity.this, LocalFileActivity.class);
                                startActivity(intent);
                            }
                        });
                        psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Try again", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setProcessing(false);
                                onResumeTask();
                            }
                        });
                        psDialog.show();
                    }
                } else{
                    isProcessing = false;
                    psDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sends the EV string as given on the pool. Unlike the seek bar, it applies no 6-minus
     * conversion.
     */
    private void setEV(final String ev) {
        service.execute(new Runnable() {
            @Override
            public void run() {
                MiotoneModel.setMovieEV(ev);
            }
        });
    }

    private void initWIFISetting() {
        service.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    /**
     * Chooses Chroma from the phone's build strings: 'RV32' when Build.MANUFACTURER equals one
     * fixed string and Build.MODEL is in a fixed list, and 'I420' for every other phone. Both
     * comparisons are exact and case-sensitive. It must run before any call that passes Chroma on.
     */
    private void getPhoneModelAndManufacturer(){
        //获取当前手机型号
         String currentPhoneModel = Build.MODEL;
        //获取当前手机厂商
        String currentPhoneManufacturer = Build.MANUFACTURER;
        //这里判断是否为华为手机
        boolean isHuaweiManufacturer = currentPhoneManufacturer.equals("HUAWEI");
        //华为手机型号
        boolean isToUseRV32 = isHuaweiManufacturer
                && (currentPhoneModel.equals("PE-TL20") ||
                    currentPhoneModel.equals("P7-L00") ||
                    currentPhoneModel.equals("P7-L05") ||
                    currentPhoneModel.equals("P7-L07") ||
                    currentPhoneModel.equals("P7-L09") ||
                    currentPhoneModel.equals("H60-L01") ||
                    currentPhoneModel.equals("H60-L02") ||
                    currentPhoneModel.equals("H60-L03") ||
                    currentPhoneModel.equals("H60-L11") ||
                    currentPhoneModel.equals("H60-L12") ||
                    currentPhoneModel.equals("H60-L21") ||
                    currentPhoneModel.equals("PE-TL20") ||
                    currentPhoneModel.equals("PE-UL00") ||
                    currentPhoneModel.equals("PE-CL00") ||
                    currentPhoneModel.equals("PE-TL00") ||
                    currentPhoneModel.equals("PE-TL10") ||
                    currentPhoneModel.equals("PE-TL00M"));
        if(isToUseRV32){
            Chroma = "RV32";
        }else{
            Chroma = "I420";
        }

    }

    /**
     * Milliseconds are formatted as mm:ss, with seconds rounded. For example, 125600 ms gives
     * "02:06", and 59500 ms rounds up to "01:00".
     */
    public static String timeParse(long duration) {
        String time = "";
        // Adding 500 before the integer division rounds to the nearest whole second, with halves
        // rounded up: 1499 becomes 1000 and 1500 becomes 2000.
        duration = (duration + 500) / 1000 * 1000;
        long minute = duration / 60000;
        long seconds = duration % 60000;

        // seconds is already a whole multiple of 1000, so this division is exact. Minutes are not
        // capped, so 6000000 ms gives '100:00'.
        long second = Math.round((float) seconds / 1000);
        if (minute < 10) {
            time += "0";
        }
        time += minute + ":";
        if (second < 10) {
            time += "0";
        }
        time += second;
        return time;
    }
    /**
     * Reverses the mm:ss form. The last two characters are the seconds and everything before the
     * separator is the minutes, so '02:06' gives 126 and '100:00' gives 6000. The text needs at
     * least three characters, with a one-character separator before two-digit seconds.
     */
    private long secondParse(String time){
       String str =  time.substring(time.length()-2,time.length());
       long sec = Long.parseLong(str);
       String str1 =  time.substring(0,time.length()-3);
       long min = Long.parseLong(str1);
       long second = min*60+sec;
        return second;
    }

    /**
     * The list and its adapter are created lazily by the first showIrItem call.
     */
    private RecyclerView recyclerView;
    private IrAdapter adapter;
    /**
     * The first call creates the horizontal list and its adapter and leaves the list's visibility
     * as laid out; later calls make it visible again. Each call then refreshes the selected row
     * from the device.
     */
    private void showIrItem() {
        if (recyclerView == null) {
            recyclerView = findViewById(R.id.rv_ir);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            adapter = new IrAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }

        isIrShow = true;
        getData();
    }

    /**
     * Before the list exists, this only clears the flag.
     */
    private void hideIrItem() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        isIrShow = false;
    }




    /**
     * Reads the status map on a plain thread through MethodSet and uses key 8103 as the selected
     * IR row. Any exception, such as a null map or a non-numeric value, is caught and ignored,
     * leaving the selection as it was.
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map map = MethodSet.qryDeviceStatus();
                    if (map.containsKey("8103")) {
                        String redLight = (String) map.get("8103");
                        int index = Integer.parseInt(redLight);
                        Log.w("ddlog", "run: " + index);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.setSelectIndex(index);
                                }
                            }
                        });
                    }


                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Lists the red-light options from ProfileItem.list_red_light. curIndex marks the selected
     * row, with -1 for none, and that row is drawn in gray. Tapping a row asks RequestManager to
     * apply that index, and after setSuccess the row is selected and the list closes.
     */
    private class IrAdapter extends RecyclerView.Adapter<IrAdapter.Holder> {

        private int curIndex = -1;

        public void setSelectIndex(int index) {
            Log.w("ddlog", "setSelectIndex: " + index);
            curIndex = index;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(VideoActivity.this).inflate(R.layout.view_item_ir, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, final int position) {

            // Positions at or past the list's current size bind nothing, so the row keeps whatever
            // it showed before.
            if (position < ProfileItem.list_red_light.size()) {
                holder.tvItem.setText(ProfileItem.list_red_light.get(position));
                // Only an in-range curIndex that matches this position is highlighted, so -1 or a
                // device index beyond the list leaves every row white.
                if (curIndex != -1 && curIndex < ProfileItem.list_red_light.size() && curIndex >= 0 && curIndex == position) {

                    holder.tvItem.setBackgroundColor(getResources().getColor(R.color.gray));

                } else {
                    holder.tvItem.setBackgroundColor(getResources().getColor(R.color.white));
                }
                // The divider is hidden on the last row.
                if (position == ProfileItem.list_red_light.size() - 1) {
                    holder.line.setVisibility(View.GONE);
                }
                holder.tvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection changes only through setSuccess, and that work is posted
                        // to the UI thread before it touches views.
                        RequestManager.getInstance().setRedLight(position, new IrSetListener() {
                            @Override
                            public void setSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        curIndex = position;
                                        setSelectIndex(position);
                                        hideIrItem();
                                    }
                                });

                            }
                        });
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            Log.d("VideoActivity", "getItemCount: " + ProfileItem.list_red_light.size());
            // Reports zero rows when the list is missing or empty.
            if (ProfileItem.list_red_light != null && ProfileItem.list_red_light.size() > 0) {
                return ProfileItem.list_red_light.size();
            } else {
                return 0;
            }
        }

        /**
         * Holds the row's text view and divider, looked up once when the row is created.
         */
        public class Holder extends RecyclerView.ViewHolder {
            TextView tvItem;
            View line;

            public Holder(View itemView) {
                super(itemView);
                tvItem = itemView.findViewById(R.id.tv);
                line = itemView.findViewById(R.id.line);
            }
        }
    }

}
