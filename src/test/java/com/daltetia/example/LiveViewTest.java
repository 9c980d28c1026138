/*
 * Tests the live view screen, VideoActivity, against the test camera: starting it from home,
 * recording and snapshots, the on-screen controls and readouts, the mode switch, status-driven
 * layout, the timer thread's lifetime, the hotspot case, reply parsing and the event socket. Most
 * steps act on a view and then wait, through CameraRule.waitFor, either for a camera setting to
 * change or for the screen to reflect a reply, because commands run off the main thread and their
 * results are posted back. Preview start is detected from PreviewManager log lines, and some
 * static fields of VideoActivity and MethodSet are read or set by reflection. The hotspot shadow's
 * state is static and is set back to off before each test.
 */
package com.daltetia.example;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetia.CameraRule;
import com.daltetia.album.ListItem;
import com.daltetia.util.ParseResult;
import com.daltetia.util.ProfileItem;
import com.daltetia.util.SocketHBModel;
import com.daltetia.util.Util;
import com.sz.junfeng.MethodSet;
import com.sz.junfeng.MiotoneModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import static com.daltetia.CameraRule.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The live view against the camera stand-in, with the phone's hotspot off unless a test turns it on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveViewTest.ShadowHotspot.class)
public class LiveViewTest {
    /** WifiManager's hidden hotspot state, which Robolectric's own shadow does not give. */
    @Implements(WifiManager.class)
    public static class ShadowHotspot extends ShadowWifiManager {
        /**
         * Static, so each WifiManager shadow reports the same value; 11 is off and 13, set by
         * hotspotOnWithoutSavedDeviceShowsNotFound, is on.
         */
        static int state;

        @Implementation
        protected int getWifiApState() {
            return state;
        }
    }

    /**
     * Each test gets a fresh camera folder, default settings, an empty request log, and the app
     * pointed at 127.0.0.1.
     */
    @Rule
    public CameraRule cam = new CameraRule();

    @Before
    public void hotspotOff() {
        // Resets the static state, since a test that turns the hotspot on would otherwise leave it
        // on for the tests after it.
        ShadowHotspot.state = 11;
    }

    @Test
    public void homeConnectOpensLiveViewThatRecordsAndSnaps() {
        Context app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 254 << 24 | 1 << 16 | 168 << 8 | 192;   // joined to the camera's Wi-Fi
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        cam.camera.setSetting(3019, "2");
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.connectdevice).performClick();
        waitFor("live view started", () -> shadowOf(home).peekNextStartedActivity() != null);
        VideoActivity live = CameraRule.next(home, VideoActivity.class);

        waitFor("preview of the camera's link", () -> ShadowLog.getLogsForTag("PreviewManager").stream()
                .anyMatch(l -> l.msg.startsWith("startPlay: http://127.0.0.1/live/movie")));
        waitFor("battery shown", () -> background(live, R.id.imageView_battery) == R.drawable.battery_half);

        View dot = live.findViewById(R.id.image_onRecord);
        live.findViewById(R.id.button_record).performClick();
        // Recording is confirmed on the camera first, and then the dot's visibility is checked as
        // the screen updates from the camera's ticks.
        waitFor("recording", () -> cam.camera.recording());
        waitFor("dot follows the 2020 ticks", () -> dot.getVisibility() == View.GONE);
        live.findViewById(R.id.button_pic_on_record).performClick();
        // The snapshot taken during recording lands in CARDV/PHOTO on the card.
        waitFor("snapshot on the card", () -> photos() == 1);
        live.findViewById(R.id.button_record).performClick();
        // After stopping, the dot goes back to INVISIBLE, not GONE, and the record button shows
        // its start image again.
        waitFor("stopped", () -> !cam.camera.recording() && dot.getVisibility() == View.INVISIBLE
                && background(live, R.id.button_record) == R.drawable.video_record_start);

        String[] clips = new File(cam.camera.root(), "CARDV/MOVIE").list();
        // One start and stop makes exactly one clip, whose name is read from the card because the
        // camera chooses it.
        assertEquals(1, clips.length);
        live.findViewById(R.id.button_album).performClick();
        ListView album = CameraRule.next(live, AlbumActivity.class).findViewById(R.id.album_list);
        waitFor("the clip and the snapshot listed", () -> album.getCount() == 2);
        // The album holds the clip and the snapshot, in an order the test does not fix, so it only
        // checks that the clip's card path is among the two rows.
        assertTrue(asList(((ListItem) album.getItemAtPosition(0)).getFpath(), ((ListItem) album.getItemAtPosition(1)).getFpath())
                .contains("A:\\CARDV\\MOVIE\\" + clips[0]));
    }

    @Test
    public void controlsReadTheCameraAndSetItAndReadOutsShowItsValues() {
        // These settings and sensor values are seeded before the screen opens, so its first status
        // read shows them.
        cam.camera.setSetting(2005, "1");
        cam.camera.setSetting(3028, "2");
        cam.camera.setSetting(8103, "1");
        cam.camera.setSensor(8111, "N1.5,E2.5");
        cam.camera.setSensor(8117, "S:190");
        cam.camera.setSensor(8110, "7.5m");
        VideoActivity live = open();

        live.findViewById(R.id.button_MovieEV).performClick();
        SeekBar ev = live.findViewById(R.id.seekBar_MovieEV);
        assertEquals(View.VISIBLE, ev.getVisibility());
        // The bar and the camera value add up to 6 here: camera value 1 shows as progress 5, and
        // progress 2 below is sent as 4.
        assertEquals(5, ev.getProgress());                      // the bar runs opposite to the camera's EV
        ev.setProgress(2);
        // setProgress does not act as a touch, so the release is delivered by calling the bar's
        // onStopTrackingTouch.
        shadowOf(ev).getOnSeekBarChangeListener().onStopTrackingTouch(ev);
        waitFor("EV set", () -> "4".equals(cam.camera.setting(2005)));

        live.findViewById(R.id.btn_zoom_big).performClick();
        waitFor("zoom in", () -> "1".equals(cam.camera.setting(8037)));
        live.findViewById(R.id.btn_zoom_small).performClick();
        waitFor("zoom out", () -> "0".equals(cam.camera.setting(8037)));
        live.findViewById(R.id.button_pip).performClick();
        // With the camera at 2, one PIP click moves the setting to 3.
        waitFor("PIP after the camera's 2", () -> "3".equals(cam.camera.setting(3028)));

        live.findViewById(R.id.button_ir).performClick();
        RecyclerView rows = live.findViewById(R.id.rv_ir);
        int gray = live.getColor(R.color.gray);
        waitFor("IR rows, the camera's level marked", () -> {
            // RecyclerView makes its child views only during layout, and this test never lays out
            // the window, so each poll measures and lays out the list by hand before it counts the
            // rows.
            rows.measure(0, 0);
            rows.layout(0, 0, 600, 100);
            return rows.getChildCount() == 3
                    && ((ColorDrawable) rows.getChildAt(1).findViewById(R.id.tv).getBackground()).getColor() == gray;
        });
        TextView high = rows.getChildAt(2).findViewById(R.id.tv);
        assertEquals("HIGH", high.getText().toString());
        high.performClick();
        // Tapping HIGH sets the level to 2 and hides the list.
        waitFor("IR level set", () -> "2".equals(cam.camera.setting(8103)) && rows.getVisibility() == View.GONE);

        live.findViewById(R.id.imageView_irled).performClick();
        // The LED icon changes on the click itself, while the camera's setting changes only after
        // the command is sent.
        assertEquals(R.drawable.img_icon_light_on, shadowOf(((ImageView) live.findViewById(R.id.imageView_irled))
                .getDrawable()).getCreatedFromResId());
        waitFor("IR LED on", () -> "1".equals(cam.camera.setting(8135)));

        live.findViewById(R.id.button_ranging).performClick();
        live.findViewById(R.id.button_ranging).performClick();
        // The readouts are filled from the sensor values seeded at the start: GPS from 8111,
        // compass from 8117, distance from 8110.
        TextView gps = live.findViewById(R.id.textView_top_gpsdata);
        TextView compass = live.findViewById(R.id.textView_top_compassdata);
        TextView ranging = live.findViewById(R.id.textView_ranging);
        waitFor("ranging distance", () -> "7.5m".equals(ranging.getText().toString()));
        waitFor("GPS and compass", () -> {
            // Every live view ever opened in this JVM runs a timer that shares the static poll
            // counters; keeping them due lets this screen's timer poll on its next tick.
            ReflectionHelpers.setStaticField(VideoActivity.class, "gpsCountTimes", 3);
            ReflectionHelpers.setStaticField(VideoActivity.class, "compassCountTimes", 3);
            return "N1.5,E2.5".equals(gps.getText().toString()) && "S:190".equals(compass.getText().toString());
        });
        assertEquals(View.VISIBLE, gps.getVisibility());
        // The compass image follows the heading's letter, so "S:190" shows the south image.
        assertEquals(R.drawable.compass_s, shadowOf(((ImageView) live.findViewById(R.id.image_compass)).getDrawable())
                .getCreatedFromResId());
    }

    @Test
    public void modeSwitchSendsModeAndPhotoModeTakesPhotos() {
        // Constructing a ProfileItem fills the static list_show_mode list.
        new ProfileItem();                          // the camera's menu, as the live view loads it
        // The static list is copied here and restored in the finally block, so later tests in this
        // JVM see the camera's menu again.
        List<String> showModes = new ArrayList<>(ProfileItem.list_show_mode);
        ProfileItem.list_show_mode.clear();         // a camera without colour modes keeps the mode switch
        try {
            VideoActivity live = open();
            View modeSwitch = live.findViewById(R.id.button_mode_switch);
            assertEquals(View.VISIBLE, modeSwitch.getVisibility());
            modeSwitch.performClick();
            // Photo mode is confirmed both by the camera's 3001 setting being "0" and by the
            // preview restarting on the photo stream.
            waitFor("photo mode", () -> "0".equals(cam.camera.setting(3001)) && ShadowLog.getLogsForTag("PreviewManager")
                    .stream().anyMatch(l -> l.msg.startsWith("startPlay: http://127.0.0.1/live/photo")));
            // In photo mode the group layout_right012 is hidden.
            assertEquals(View.GONE, live.findViewById(R.id.layout_right012).getVisibility());
            live.findViewById(R.id.button_pic_on_record).performClick();
            // In photo mode the same shutter button takes a still onto the card.
            waitFor("photo on the card", () -> photos() == 1);
        } finally {
            ProfileItem.list_show_mode.addAll(showModes);
        }
    }

    @Test
    public void cameraStatusDecidesControlsAndNoCardStopsRecord() {
        // With these four set to "0" and 8130 set to "1", the loops below check which views the
        // status hides and which it shows.
        for (int cmd : new int[]{8101, 8107, 8108, 8109}) {
            cam.camera.setSetting(cmd, "0");
        }
        cam.camera.setSetting(8130, "1");
        cam.camera.setCardIn(false);
        VideoActivity live = open();
        for (int id : new int[]{R.id.textView_top_gpsdata, R.id.image_gps, R.id.textView_top_compassdata,
                R.id.layout_barometer, R.id.layout_pitchangle_lr, R.id.layout_pitchangle_ud,
                R.id.button_pic_on_record, R.id.button_mode_switch}) {
            // The view's resource name is the assertion message, so a failure names the view that
            // was wrong.
            assertEquals(live.getResources().getResourceEntryName(id), View.GONE, live.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.layout_right05, R.id.layout_right_ranging, R.id.layout_left12, R.id.layout_right04}) {
            assertEquals(live.getResources().getResourceEntryName(id), View.VISIBLE, live.findViewById(id).getVisibility());
        }

        live.findViewById(R.id.button_record).performClick();
        // With the card out, record shows the no-card toast and sends no recording start.
        assertEquals(live.getString(R.string.Lidno_memory_card), ShadowToast.getTextOfLatestToast());
        assertFalse(cam.camera.recording());
    }

    @Test
    public void closingTheLiveViewEndsItsTimer() {
        // Threads that exist before the screen opens cannot be its timer, so the snapshot lets
        // newTimer ignore them.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<VideoActivity> live = Robolectric.buildActivity(VideoActivity.class).setup();
        // A one-element array, because the lambda cannot assign a local variable but can store
        // into an array slot.
        Thread[] timer = new Thread[1];
        waitFor("its timer", () -> (timer[0] = newTimer(before)) != null);
        live.pause().stop().destroy();
        // The timer must end after destroy; a thread that kept running would share VideoActivity's
        // static poll counters with later screens.
        waitFor("timer ended", () -> !timer[0].isAlive());
    }

    /** A thread started after `before` that sleeps in a live view's own loop, outside the thread pool. */
    private static Thread newTimer(Set<Thread> before) {
        // Matches a thread on three conditions: it is new, it is sleeping inside a VideoActivity
        // inner class, and it is not a pool worker, which may run VideoActivity tasks too.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            List<String> frames = new ArrayList<>();
            for (StackTraceElement f : t.getValue()) {
                frames.add(f.getClassName() + "." + f.getMethodName());
            }
            if (!before.contains(t.getKey()) && frames.contains("java.lang.Thread.sleep")
                    && frames.stream().anyMatch(f -> f.startsWith(VideoActivity.class.getName() + "$"))
                    && frames.stream().noneMatch(f -> f.startsWith(ThreadPoolExecutor.class.getName()))) {
                return t.getKey();
            }
        }
        // Null when no thread matches yet, so the caller keeps polling.
        return null;
    }

    @Test
    public void hotspotOnWithoutSavedDeviceShowsNotFound() {
        // 13 is the hotspot-on state; with no saved device the screen cannot find the camera.
        ShadowHotspot.state = 13;
        VideoActivity live = Robolectric.buildActivity(VideoActivity.class).setup().get();
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Device Not Find!!! Close APP", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button's work is posted to the main looper, so it is idled before the test
        // checks that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.isFinishing());
    }

    @Test
    public void replyShapesParse() {
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
        // A Function reply with one Cmd fills Cmd, Status, Value and String.
        ParseResult plain = Util.parseStringToParseResult(head
                + "<Function><Cmd>3012</Cmd><Status>0</Status><Value>7</Value><String>FW 1</String></Function>");
        assertEquals("3012 0 7 FW 1", plain.getCmd() + " " + plain.getStatus() + " " + plain.getValue() + " " + plain.getString());
        // Repeated Cmd and Status pairs go into the device status map by command, and getCmd is
        // then null.
        ParseResult status = Util.parseStringToParseResult(head
                + "<Function><Cmd>2005</Cmd><Status>3</Status><Cmd>2016</Cmd><Status>1</Status></Function>");
        assertEquals("3", status.getDeviceStatusMap().get("2005"));
        assertEquals("1", status.getDeviceStatusMap().get("2016"));
        assertNull(status.getCmd());
        ParseResult sizes = Util.parseStringToParseResult(head + "<LIST><Item><Name>4K</Name><Index>0</Index><Type>1</Type></Item>"
                + "<Item><Name>1080P</Name><Index>1</Index><Type>4</Type></Item></LIST>");
        assertEquals("[1080P] [1]", sizes.getRecInfoList() + " " + sizes.getRecIndexList());   // movie sizes are Type 4
        // A file list keeps FPATH in card form and TIME as the text the camera sent.
        ParseResult files = Util.parseStringToParseResult(head + "<LIST><ALLFile><File><NAME>a.MP4</NAME>"
                + "<FPATH>A:\\CARDV\\MOVIE\\a.MP4</FPATH><SIZE>9</SIZE><TIMECODE>5</TIMECODE><TIME>2026/01/02 03:04:05</TIME>"
                + "</File></ALLFile></LIST>");
        assertEquals("A:\\CARDV\\MOVIE\\a.MP4 2026/01/02 03:04:05", files.getFileItemList().get(0).getFpath() + " "
                + files.getFileItemList().get(0).getTime());
        ParseResult ssid = Util.parseStringToParseResult(head + "<LIST><SSID>CAM</SSID><PASSPHRASE>pw</PASSPHRASE></LIST>");
        assertEquals("CAM pw", ssid.getSSID() + " " + ssid.getPASSPHRASE());
        // A reply with a second, unclosed Function gives null, and so does null input.
        assertNull(Util.parseStringToParseResult("<Function><Cmd>1</Cmd></Function><Function>"));
        assertNull(Util.parseStringToParseResult(null));
        // parseStringToMap reads the fields of the File inside a Function, such as NAME.
        assertEquals("12.JPG", Util.parseStringToMap(head + "<Function><File><NAME>12.JPG</NAME><FPATH>A:\\12.JPG</FPATH>"
                + "</File><FREEPICNUM>9</FREEPICNUM></Function>").get("NAME"));
        // Without a Function element the map is empty, not null; only null input gives null.
        assertTrue(Util.parseStringToMap(head + "<LIST><SSID>CAM</SSID></LIST>").isEmpty());   // no Function
        assertNull(Util.parseStringToMap(null));
    }

    @Test
    public void eventSocketReopensAfterAFailedHeartbeatOrAnUnreachableCamera() {
        List<String> events = new CopyOnWriteArrayList<>();
        // The handler runs on the main looper, so events arrive only while waitFor idles it; each
        // message's obj is kept as text.
        Handler handler = new Handler(Looper.getMainLooper(), m -> events.add(m.obj.toString()));
        new SocketHBModel(handler);
        // The first step closes the event socket that SocketHBModel opened, so the reopening that
        // follows can be seen.
        MiotoneModel.removeWifiEventListener();       // the listening thread stops and shuts the socket
        waitFor("event socket down", () -> !live(eventSocket()));
        // A heartbeat sent while the event socket is down reopens it.
        MethodSet.sendSockectHB();
        waitFor("event socket reopened", () -> live(eventSocket()));
        // Starting a recording makes the camera push an event over the reopened socket, which
        // reaches the handler.
        MiotoneModel.recordStart();
        waitFor("camera event delivered", () -> events.stream()
                .anyMatch(e -> e.contains("<Cmd>3020</Cmd><Status>8</Status>")));

        MiotoneModel.removeWifiEventListener();
        waitFor("event socket down again", () -> !live(eventSocket()));
        Util.setDeciceIP("127.0.0.1:1");              // no camera at that address
        // With no camera at port 1, opening the event socket fails and the disconnect message is
        // posted to the handler.
        MiotoneModel.initNotifySocket();
        waitFor("disconnect reported", () -> events.contains("WIFI已断开,请重新连接!"));
        Util.setDeciceIP("127.0.0.1");
        ShadowLog.clear();
        // After the address is restored, opening again must start a new listener, which the "qqq"
        // log line shows; the log is cleared first so an older line cannot match.
        MiotoneModel.initNotifySocket();
        assertTrue("a new listener starts", ShadowLog.getLogsForTag("qqq").stream()
                .anyMatch(l -> l.msg.equals("isListen == false")));
        waitFor("event socket open", () -> live(eventSocket()));
    }

    /** Opens the live view and waits until it has read the camera's status and started the preview. */
    private VideoActivity open() {
        VideoActivity live = Robolectric.buildActivity(VideoActivity.class).setup().get();
        // Any startPlay line shows that the screen has read the camera's status and started the
        // preview, whichever stream it picked.
        waitFor("connected", () -> ShadowLog.getLogsForTag("PreviewManager").stream().anyMatch(l -> l.msg.startsWith("startPlay")));
        return live;
    }

    private int photos() {
        String[] names = new File(cam.camera.root(), "CARDV/PHOTO").list();
        // The PHOTO folder does not exist until the first photo, and list() returns null then,
        // which counts as zero.
        return names == null ? 0 : names.length;
    }

    private static int background(Activity activity, int id) {
        // The resource id that the view's background drawable was created from, so images can be
        // compared with R.drawable ids.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static Socket eventSocket() {
        // The event socket is a private static field of MethodSet, read by reflection.
        return ReflectionHelpers.getStaticField(MethodSet.class, "notifySocket");
    }

    private static boolean live(Socket s) {
        // Open means all four: the socket exists, is connected, is not closed, and its input is
        // not shut down; closing or shutting it down clears this.
        return s != null && s.isConnected() && !s.isClosed() && !s.isInputShutdown();
    }
}
