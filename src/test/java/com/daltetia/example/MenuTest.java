/*
 * Exercises MenuActivity against the camera held by CameraRule, reaching the menu as a user does,
 * through VideoActivity's menu button, and waiting until the camera's settings fill its rows.
 * Helpers find a row by its title text, then read its value or switch, or pick an option from the
 * dialog the row opens. sent searches the requests the camera received with a regular expression.
 * The tests check that changes show only after the camera replies, which command numbers and
 * values go out, that a reply still lands after the request listener is cleared, and that a failed
 * setting keeps the old value.
 */
package com.daltetia.example;

import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.daltetia.CameraRule;
import com.daltetia.logan.custom1.RequestManager;
import com.daltetia.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.daltetia.CameraRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Rule
    public CameraRule cam = new CameraRule();

    /** The menu as a user opens it: live view's menu button, rows loaded from the camera. */
    private MenuActivity openMenu() {
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        video.findViewById(R.id.button_menu).performClick();
        MenuActivity menu = CameraRule.next(video, MenuActivity.class);
        // The rows arrive from the camera's replies after the activity starts, so row returns null
        // for them until then; waiting for both titles covers the settings and the firmware
        // version.
        waitFor("the camera's settings", () -> row(menu, R.string.menu_iso) != null
                && row(menu, R.string.menu_fw_version) != null);
        return menu;
    }

    /**
     * Rows match by the shown title against the string resource; value, on and pick assume the row
     * exists and throw NullPointerException when it is missing.
     */
    private static View row(MenuActivity menu, int title) {
        ViewGroup rows = menu.findViewById(R.id.layout_menu_rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView text = row.findViewById(R.id.menu_row_title);
            if (text.getText().toString().equals(menu.getString(title))) {
                return row;
            }
        }
        return null;
    }

    private static String value(MenuActivity menu, int title) {
        return ((TextView) row(menu, title).findViewById(R.id.menu_row_value)).getText().toString();
    }

    private static boolean on(MenuActivity menu, int title) {
        return ((Switch) row(menu, title).findViewById(R.id.menu_row_switch)).isChecked();
    }

    private static void pick(MenuActivity menu, int title, int position) {
        // Tapping a row opens a list dialog, and position is the option's index in that list.
        row(menu, title).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
    }

    private boolean sent(String query) {
        // String.matches needs the whole request to match, hence the ".*" on both sides; query is
        // itself a regex, so callers may use $ and \d.
        return cam.camera.requests().stream().anyMatch(r -> r.matches(".*" + query + ".*"));
    }

    @Test
    public void menuShowsAndChangesTheCameraSettings() {
        MenuActivity menu = openMenu();
        // These first values are the camera's defaults before any test changes a setting.
        assertEquals("SI-CAM V1.0.3", value(menu, R.string.menu_fw_version));
        assertTrue(on(menu, R.string.menu_gps));
        assertEquals("1080P", value(menu, R.string.menu_movie_size));

        row(menu, R.string.menu_gps).performClick();
        // Right after the tap the switch still shows the old state; it flips only once the
        // camera's reply arrives.
        assertTrue("the switch waits for the camera", on(menu, R.string.menu_gps));
        waitFor("GPS off", () -> !on(menu, R.string.menu_gps));
        // Setting 8101 holds GPS; turning it off stores "0".
        assertEquals("0", cam.camera.setting(8101));

        pick(menu, R.string.menu_movie_size, 1);
        waitFor("720P shown", () -> value(menu, R.string.menu_movie_size).equals("720P"));
        // Option position 1 is 720P, and the camera stores the index "1" under 2002.
        assertEquals("1", cam.camera.setting(2002));

        menu.findViewById(R.id.menu_sync_time).performClick();
        // Date and time go as two commands: 3005 with yyyy-MM-dd and 3006 with a two-digit
        // hh:mm:ss time, each ending the request.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        waitFor("date and time", () -> sent("cmd=3005&str=" + today + "$")
                && sent("cmd=3006&str=\\d\\d:\\d\\d:\\d\\d$"));
        menu.findViewById(R.id.menu_shutdown).performClick();
        waitFor("shut down", () -> sent("cmd=3007&par=99"));

        menu.findViewById(R.id.menu_tire).performClick();
        CameraRule.next(menu, TireInfoActivity.class);

        // Settings are saved with 3021 only when the menu is left, not on each change; Back
        // finishes the menu and then sends it.
        assertFalse(sent("cmd=3021"));
        menu.findViewById(R.id.menu_back).performClick();
        assertTrue(menu.isFinishing());
        waitFor("settings saved", () -> sent("cmd=3021"));
    }

    @Test
    public void replyReachesTheScreenThatAskedThoughTheListenerIsClearedMeanwhile() throws Exception {
        MenuActivity menu = openMenu();
        row(menu, R.string.menu_gps).performClick();
        // The test thread polls every 20 ms for up to 30 s without idling the main looper, so the
        // camera's reply stays queued but unrun.
        long end = System.currentTimeMillis() + 30000;
        while (!requestManagerPosted()) {           // the main looper is left alone meanwhile
            assertTrue("no reply posted", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The listener is cleared after the reply is posted but before it runs; the switch still
        // turns off, so the reply reaches this screen anyway.
        RequestManager.getInstance().setRequestListener(null);
        waitFor("GPS off", () -> !on(menu, R.string.menu_gps));
    }

    private static boolean requestManagerPosted() {
        // Walks the main MessageQueue's internal linked list through its mMessages and next
        // fields, which have no public accessors.
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            // Matching on a name prefix also catches RequestManager's inner and lambda classes,
            // whose names start with its own.
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(RequestManager.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void parkingLevelIsSetAndReturnsToTheMenu() {
        // Parking level "2" shows as the medium radio button; choosing high stores "3".
        cam.camera.setSetting(8005, "2");
        MenuActivity menu = openMenu();
        menu.findViewById(R.id.menu_park).performClick();
        waitFor("parking page", () -> shadowOf(menu).peekNextStartedActivity() != null);
        ParkMovieActivity park = CameraRule.next(menu, ParkMovieActivity.class);
        // Opening the parking page finishes the menu, and Back from the page starts a new
        // MenuActivity, so only one menu stays on the stack.
        assertTrue("no second menu left behind", menu.isFinishing());
        assertTrue(((RadioButton) park.findViewById(R.id.radio_medium)).isChecked());

        park.findViewById(R.id.radio_high).performClick();
        park.findViewById(R.id.view_back).performClick();
        waitFor("back to the menu", () -> shadowOf(park).peekNextStartedActivity() != null);
        assertEquals("3", cam.camera.setting(8005));
        CameraRule.next(park, MenuActivity.class);
        assertTrue(park.isFinishing());
    }

    @Test
    public void servicePageOpensAndATapClosesIt() {
        MenuActivity menu = openMenu();
        menu.findViewById(R.id.menu_service).performClick();
        miotoneactivity page = CameraRule.next(menu, miotoneactivity.class);
        page.findViewById(R.id.miotoneservice).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void optionsMapToTheCameraValues() {
        cam.camera.setSetting(2005, "5");   // EV: the option whose index is 05
        cam.camera.setSetting(8103, "2");   // red light: no indexes, the position
        cam.camera.setSetting(1002, "7");   // no such photo size
        MenuActivity menu = openMenu();
        assertEquals("-1.3", value(menu, R.string.menu_ev));
        assertEquals("HIGH", value(menu, R.string.menu_red_light));
        // Value 7 matches no photo size option, so the row shows empty text instead of failing.
        assertEquals("", value(menu, R.string.menu_photo_size));

        pick(menu, R.string.menu_red_light, 1);
        waitFor("LOW shown", () -> value(menu, R.string.menu_red_light).equals("LOW"));
        assertEquals("1", cam.camera.setting(8103));
    }

    @Test
    public void rejectedSettingKeepsTheOldValue() throws Exception {
        MenuActivity menu = openMenu();
        int closed;
        // Binding port 0 gets a free port from the system; closing the socket at once leaves a
        // port with nothing listening, so later requests to it fail.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        Util.setDeciceIP("127.0.0.1:" + closed);    // the camera no longer answers
        pick(menu, R.string.menu_movie_size, 1);
        waitFor("failure shown", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(menu.getString(R.string.menu_set_fail), ShadowToast.getTextOfLatestToast());
        // The row keeps 1080P and the camera's 2002 stays "0", so a failed set changes neither
        // screen nor camera.
        assertEquals("1080P", value(menu, R.string.menu_movie_size));
        assertEquals("0", cam.camera.setting(2002));
    }
}
