/*
 * Checks the command layer that the screens call: MiotoneModel queries and settings, the heartbeat
 * parser, the socket heartbeat and the SendRequest queue. Each test seeds or reads the state of
 * the test camera through cam.camera and compares it with what the app's calls return. Replies
 * from the request queue come back asynchronously to the shared listener, so those tests wait on
 * the replies list with CameraRule.waitFor, which idles the main looper while it polls.
 */
package com.daltetia;

import com.daltetia.callback.RequestResponseListener;
import com.daltetia.example.Local_player;
import com.daltetia.http.SendRequest;
import com.daltetia.util.FileItem;
import com.daltetia.util.ParseResult01;
import com.daltetia.util.Util;
import com.daltetia.util.XmlPullParseUtil;
import com.daltetia.util.parseXmlFromUrl;
import com.sz.junfeng.MiotoneModel;
import com.yanzhenjie.nohttp.rest.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** The command layer the screens call, answered from the camera stand-in's state. */
@RunWith(RobolectricTestRunner.class)
public class CommandLayerTest {
    @Rule
    public CameraRule cam = new CameraRule();

    /**
     * Filled from the request queue's callbacks; tests poll it rather than block, because the
     * reply arrives on the main looper.
     */
    private final List<String> replies = new ArrayList<>();
    /**
     * A failure is recorded as "failed " plus the request's what, so a test can tell onFailed from
     * a reply body, for example "failed 8057".
     */
    private final RequestResponseListener<String> listener = new RequestResponseListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            replies.add(response.get());
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            replies.add("failed " + what);
        }
    };

    @Test
    public void queriesReadTheCameraState() throws Exception {
        cam.camera.setSetting(2005, "5");
        cam.camera.setSetting(3012, "FW-TEST");
        // The file goes under CARDV/EMR in the camera's root, which is where the file list and the
        // HTTP file check look.
        Files.write(new File(cam.camera.root(), "CARDV/EMR/A.MP4").toPath(), new byte[1234]);

        Map status = MiotoneModel.qryDeviceStatus();
        assertEquals("5", status.get("2005"));
        // 2016 is never set here, so "0" is the status the camera reports by default.
        assertEquals("0", status.get("2016"));
        assertEquals("720P", ((Map) MiotoneModel.qryMenuItemList().get("2002")).get("01"));
        assertEquals("FW-TEST", MiotoneModel.qryFWVersion());

        ArrayList<FileItem> files = MiotoneModel.getFileList().getFileItemList();
        assertEquals(1, files.size());
        assertEquals("A:\\CARDV\\EMR\\A.MP4", files.get(0).getFpath());
        assertTrue(Local_player.isNetFileAvailable("http://127.0.0.1/CARDV/EMR/A.MP4"));
        assertFalse(Local_player.isNetFileAvailable("http://127.0.0.1/CARDV/EMR/B.MP4"));

        // FPATH comes back in card form, such as A:\CARDV\PHOTO\x.JPG; dropping the first two
        // characters and turning backslashes into slashes gives the URL path /CARDV/PHOTO/x.JPG.
        String photo = ((String) MiotoneModel.takePhoto().get("FPATH")).substring(2).replace('\\', '/');
        assertNotNull(MiotoneModel.getScreenImageFromURL("http://127.0.0.1" + photo));

        parseXmlFromUrl heartbeat = new parseXmlFromUrl();
        heartbeat.parseData("http://127.0.0.1/?custom=1&cmd=3016");
        assertEquals(3016, heartbeat.getCmd());
        assertEquals("0", heartbeat.getStatus());
    }

    @Test
    public void settingChangedThroughTheAppReadsBack() {
        assertEquals("success", MiotoneModel.setMovieRecordSize("1"));
        assertEquals("1", cam.camera.setting(2002));
        assertEquals("1", MiotoneModel.qryDeviceStatus().get("2002"));
    }

    @Test
    public void wifiNameAndPasswordWithSpacesAndAmpersandsReachTheCamera() {
        // The space, '#' and '&' would split or cut a query string unless they are encoded, so
        // reading them back intact shows they were.
        assertEquals("success", MiotoneModel.netSetSSID("Car Cam #2"));
        assertEquals("success", MiotoneModel.netSetPassword("pass word&1"));
        Map ssid = MiotoneModel.qrySSID();
        assertEquals("Car Cam #2", ssid.get("ssid"));
        assertEquals("pass word&1", ssid.get("passphrase"));
    }

    @Test
    public void heartbeatReplyIsCollected() {
        Map<String, String> reply = MiotoneModel.sendSocket();
        // sendSocket returns the map at once and fills it later on another thread, so the test
        // waits for the Cmd key to appear.
        CameraRule.waitFor("heartbeat reply", () -> reply.containsKey("Cmd"));
        assertEquals("3016", reply.get("Cmd"));
        assertEquals("0", reply.get("Status"));
    }

    @Test
    public void tireReadingsComeThroughTheRequestQueue() {
        cam.camera.setTire(3, 291, 30);
        cam.camera.unpairTire(0);
        SendRequest.sendRequest(8057, 8057, listener);
        CameraRule.waitFor("8057 reply", () -> !replies.isEmpty());

        // Tire 0 is unpaired and gives an empty Data0; tire 3's reading of 291 and 30 arrives as
        // 23011E00, each value as two little-endian bytes in hex (291 is 0x0123 and 30 is 0x001E);
        // tire 1 is not set and reads 2C011900.
        ParseResult01 tires = XmlPullParseUtil.parse(replies.get(0));
        assertEquals("", tires.getData0());
        assertEquals("2C011900", tires.getData1());
        assertEquals("23011E00", tires.getData3());
    }

    @Test
    public void unknownCommandGivesNull() {
        // The camera gives no usable answer to cmd 3026, so the call returns null; the request log
        // shows that the request was still sent.
        assertNull(MiotoneModel.devQryFWUploadURL());
        assertTrue(cam.camera.requests().contains("custom=1&cmd=3026"));
    }

    @Test
    public void unreachableCameraGivesNullAndOnFailed() {
        // Nothing listens on port 1, so every query fails to connect: the model calls return null
        // and the request queue reports through onFailed.
        Util.setDeciceIP("127.0.0.1:1");
        assertNull(MiotoneModel.qryDeviceStatus());
        assertNull(MiotoneModel.qryMenuItemList());
        assertNull(MiotoneModel.getFileList());
        assertNull(MiotoneModel.qryFWVersion());
        SendRequest.sendRequest(8057, 8057, listener);
        CameraRule.waitFor("onFailed", () -> replies.contains("failed 8057"));
    }
}
