/*
 * Drives the tire screens against the tires and alarm limits held by the rule's camera: the live
 * readings, the settings hub, alarm limits, pairing and swapping. Screens are reached as a user
 * would reach them, through TireInfoActivity and the TireSettingActivity hub. Results are read
 * back from the views, the latest dialog, the requests the camera logged, and the camera's own
 * tire and limit state. Replies come back asynchronously, so each check waits with
 * CameraRule.waitFor for a visible effect before asserting. The last test checks hex and XML reply
 * decoding directly. Tire indexes follow the assertions: 0 left back, 1 left front, 2 right front,
 * 3 right back.
 */
package com.daltetia.example;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetia.CameraRule;
import com.daltetia.dialog.CustomAlertDialog;
import com.daltetia.dialog.CustomProgressDialog;
import com.daltetia.util.ConvertUtil;
import com.daltetia.util.Util;
import com.daltetia.util.XmlPullParseUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Tire info and tire settings, against the camera stand-in's tires. */
@RunWith(RobolectricTestRunner.class)
public class TireTest {
    @Rule
    public CameraRule cam = new CameraRule();

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the drawable was created from, or 0 when the view has none, as for
     * an unpaired tire.
     */
    private static int image(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns null unless the latest dialog is a showing CustomAlertDialog, so
     * assertNull(dialogText()) means no message dialog is up, though a progress dialog may be.
     */
    private static String dialogText() {
        Dialog d = dialog();
        return d instanceof CustomAlertDialog && d.isShowing() ? ((TextView) d.findViewById(R.id.tv_dialog_msg)).getText().toString() : null;
    }

    private void waitForDialog(Activity a, int msg) {
        // Comparing the full message text also tells apart success and failure dialogs that have
        // the same layout.
        CameraRule.waitFor(a.getString(msg), () -> a.getString(msg).equals(dialogText()));
    }

    private List<String> sent(String cmd) {
        // Matches by substring, in the order the camera received the requests, so assertions on
        // the list also check the order.
        return cam.camera.requests().stream().filter(q -> q.contains("cmd=" + cmd)).collect(Collectors.toList());
    }

    /** TireInfoActivity once its first readings are in, then the settings hub's row. */
    private static TireInfoActivity info() {
        TireInfoActivity info = Robolectric.buildActivity(TireInfoActivity.class).setup().get();
        // A non-empty left-front kPa text shows the first readings have been drawn.
        CameraRule.waitFor("readings", () -> text(info, R.id.tv_Kpa_left_f).length() > 0);
        return info;
    }

    private static <T extends Activity> T fromHub(Class<T> screen, int row) {
        TireInfoActivity info = info();
        info.findViewById(R.id.btn_tire_setting).performClick();
        TireSettingActivity hub = CameraRule.next(info, TireSettingActivity.class);
        hub.findViewById(row).performClick();
        return CameraRule.next(hub, screen);
    }

    @Test
    public void tireInfoFromTheMenuShowsPairedTiresAndFollowsThePoll() {
        cam.camera.setTire(0, 60, 20);      // 60 / 350: first quarter
        cam.camera.setTire(2, 150, 22);     // second quarter
        cam.camera.unpairTire(3);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.menu_tire).performClick();
        TireInfoActivity info = CameraRule.next(menu, TireInfoActivity.class);
        CameraRule.waitFor("readings", () -> text(info, R.id.tv_Kpa_left_f).length() > 0);

        // The drawable follows the existing quarter rule against the 350 kPa upper limit: 300 /
        // 350 is about 0.86, in the fourth quarter, hence img_air_04.
        assertEquals("300 kPa", text(info, R.id.tv_Kpa_left_f));
        assertEquals("25 °C", text(info, R.id.tv_temperature_left_f));
        assertEquals(R.drawable.img_air_04, image(info, R.id.img_tire_left_f));
        assertEquals("60 kPa", text(info, R.id.tv_Kpa_left_b));
        assertEquals("20 °C", text(info, R.id.tv_temperature_left_b));
        assertEquals(R.drawable.img_air_01, image(info, R.id.img_tire_left_b));
        assertEquals("150 kPa", text(info, R.id.tv_Kpa_right_f));
        assertEquals(R.drawable.img_air_02, image(info, R.id.img_tire_right_f));
        // An unpaired tire shows empty texts and no image, rather than zeros.
        assertEquals("", text(info, R.id.tv_Kpa_right_b));
        assertEquals("", text(info, R.id.tv_temperature_right_b));
        assertEquals(0, image(info, R.id.img_tire_right_b));

        cam.camera.setTire(1, 250, 30);
        // Advancing the main looper's clock by 5 seconds lets the periodic poll come due; the
        // reply still arrives asynchronously, hence the wait after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        CameraRule.waitFor("next poll", () -> text(info, R.id.tv_Kpa_left_f).equals("250 kPa"));
        assertEquals("30 °C", text(info, R.id.tv_temperature_left_f));
        // 250 / 350 is about 0.71, in the third quarter, so the image changes to img_air_03.
        assertEquals(R.drawable.img_air_03, image(info, R.id.img_tire_left_f));
    }

    @Test
    public void settingButtonOpensTheHubWhoseRowsOpenTheThreeScreens() {
        TireInfoActivity info = info();
        info.findViewById(R.id.btn_tire_setting).performClick();
        TireSettingActivity hub = CameraRule.next(info, TireSettingActivity.class);
        hub.findViewById(R.id.tv_tire_alarm_setting).performClick();
        CameraRule.next(hub, TireAlarmSettingActivity.class);
        hub.findViewById(R.id.tv_tire_pair_setting).performClick();
        CameraRule.next(hub, TirePairSettingActivity.class);
        hub.findViewById(R.id.tv_tire_swap_setting).performClick();
        CameraRule.next(hub, TireSwapSettingActivity.class);
        // Back on the hub finishes it, while the three screens it opened are separate activities.
        hub.findViewById(R.id.left_btn).performClick();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void alarmLimitsShowTheCamerasAndNewOnesAreSent() {
        TireAlarmSettingActivity alarm = fromHub(TireAlarmSettingActivity.class, R.id.tv_tire_alarm_setting);
        EditText temp = alarm.findViewById(R.id.edit_temperature_upper_limit);
        EditText up = alarm.findViewById(R.id.edit_kpa_upper_limit);
        EditText low = alarm.findViewById(R.id.edit_kpa_lower_limit);
        String current = alarm.getString(R.string.alarm_current_setting);
        // The hints are set only after the camera's limits arrive, so a null hint means they are
        // still being read.
        CameraRule.waitFor("hints", () -> up.getHint() != null);
        assertEquals(current + "80", temp.getHint().toString());
        assertEquals(current + "350", up.getHint().toString());
        assertEquals(current + "200", low.getHint().toString());

        temp.setText("80");
        up.setText("350");
        low.setText("200");
        alarm.findViewById(R.id.btn_sure).performClick();
        waitForDialog(alarm, R.string.alarm_setting_success);
        // Each value goes as index, dash, hex: temperature 80 is 0x50 at index 2; pressures go in
        // tens, so 350 kPa becomes 35 = 0x23 at index 0 and 200 becomes 20 = 0x14 at index 1.
        assertEquals(List.of("custom=1&cmd=8054&str=2-50", "custom=1&cmd=8054&str=0-23",
                "custom=1&cmd=8054&str=1-14"), sent("8054"));
        // limits() is ordered upper kPa, lower kPa, temperature, matching the indexes sent.
        assertArrayEquals(new int[]{350, 200, 80}, cam.camera.limits());
        // Confirming the success dialog finishes the alarm screen.
        dialog().findViewById(R.id.btn_dialog_single).performClick();
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void wrongAlarmLimitsShowTheirOwnErrorAndSendNothing() {
        TireAlarmSettingActivity alarm = Robolectric.buildActivity(TireAlarmSettingActivity.class).setup().get();
        EditText temp = alarm.findViewById(R.id.edit_temperature_upper_limit);
        EditText up = alarm.findViewById(R.id.edit_kpa_upper_limit);
        // Each case pairs a temperature and an upper kPa text with the error expected: 95 °C is
        // over the temperature limit, 345 kPa is not a multiple of 10, and both empty asks for
        // input.
        Object[][] cases = {{"95", "", R.string.enter_temp_up_limit_wrong},
                {"", "345", R.string.enter_kpa_up_must_10}, {"", "", R.string.enter_not_empty}};
        for (Object[] c : cases) {
            temp.setText((String) c[0]);
            up.setText((String) c[1]);
            alarm.findViewById(R.id.btn_reset).performClick();
            assertEquals(alarm.getString((Integer) c[2]), dialogText());
        }
        // one good value afterwards: only its request reaches the camera (the queue keeps order)
        temp.setText("60");
        // With only the temperature filled, only that value is sent: 60 is 0x3c at index 2.
        up.setText("");
        alarm.findViewById(R.id.btn_sure).performClick();
        waitForDialog(alarm, R.string.alarm_setting_success);
        assertEquals(List.of("custom=1&cmd=8054&str=2-3c"), sent("8054"));
        assertEquals(60, cam.camera.limits()[2]);
    }

    @Test
    public void pairingAnUnpairedTireTurnsItBlueAndAPairedOneIsAlreadyPaired() {
        cam.camera.unpairTire(3);
        TirePairSettingActivity pair = fromHub(TirePairSettingActivity.class, R.id.tv_tire_pair_setting);
        Button rightB = pair.findViewById(R.id.btn_tire_right_b);
        // An unpaired tire's button has the black background; a successful pair turns it blue.
        assertEquals(R.drawable.bg_view_corner_black, shadowOf(rightB.getBackground()).getCreatedFromResId());

        rightB.performClick();
        waitForDialog(pair, R.string.pairing);
        // Pairing sends 8052 with the tire index, here 3 for the right back.
        assertEquals(List.of("custom=1&cmd=8052&str=3"), sent("8052"));
        assertNotNull(cam.camera.tire(3));
        assertEquals(R.drawable.bg_view_corner_blue, shadowOf(rightB.getBackground()).getCreatedFromResId());

        dialog().findViewById(R.id.btn_dialog_single).performClick();
        // Tapping a paired tire shows the already-paired message without sending, so the 8052
        // count stays at 1.
        pair.findViewById(R.id.tv_tire_left_f).performClick();
        assertEquals(pair.getString(R.string.pair_already), dialogText());
        assertEquals(1, sent("8052").size());
    }

    @Test
    public void swappingLeftFrontWithRightBackSwapsTheReadingsAndCancelSendsNothing() {
        // Gives the right back tire readings that differ from the left front's defaults of 300 kPa
        // and 25 °C, so the swap is visible.
        cam.camera.setTire(3, 240, 28);
        TireSwapSettingActivity swap = fromHub(TireSwapSettingActivity.class, R.id.tv_tire_swap_setting);
        swap.findViewById(R.id.tv_tire_left_f).performClick();
        swap.findViewById(R.id.tv_tire_right_b).performClick();
        dialog().findViewById(R.id.btn_dialog_left).performClick();     // Cancel

        swap.findViewById(R.id.tv_tire_right_b).performClick();
        // Cancel cleared the earlier selection, so this tap is a first pick and opens no dialog;
        // dialog() still returns the cancelled one.
        assertFalse(dialog().isShowing());                                 // one pick after Cancel
        swap.findViewById(R.id.tv_tire_left_f).performClick();
        dialog().findViewById(R.id.btn_dialog_right).performClick();    // OK
        waitForDialog(swap, R.string.exchange_success);
        // The swap names both tires with two-digit indexes: 01 for left front and 03 for right
        // back.
        assertEquals(List.of("custom=1&cmd=8058&str=0103"), sent("8058"));
        assertArrayEquals(new int[]{240, 28}, cam.camera.tire(1));
        assertArrayEquals(new int[]{300, 25}, cam.camera.tire(3));
    }

    @Test
    public void unreachableCameraEndsEachWaitWithAFailure() {
        cam.camera.unpairTire(3);
        TireInfoActivity info = info();
        info.findViewById(R.id.btn_tire_setting).performClick();
        TireSettingActivity hub = CameraRule.next(info, TireSettingActivity.class);
        Util.setDeciceIP("127.0.0.1:1");        // the camera no longer answers

        hub.findViewById(R.id.tv_tire_alarm_setting).performClick();
        TireAlarmSettingActivity alarm = CameraRule.next(hub, TireAlarmSettingActivity.class);
        // Opening the alarm screen reads the limits first, so that read must fail and close its
        // progress dialog before the values are entered.
        CameraRule.waitFor("reading the limits ends", () -> !progressShowing());
        ((EditText) alarm.findViewById(R.id.edit_temperature_upper_limit)).setText("60");
        ((EditText) alarm.findViewById(R.id.edit_kpa_upper_limit)).setText("350");
        alarm.findViewById(R.id.btn_sure).performClick();
        waitForDialog(alarm, R.string.alarm_setting_fail);
        // Each failure must also close the progress dialog, not only show the failure message.
        assertFalse(progressShowing());

        hub.findViewById(R.id.tv_tire_pair_setting).performClick();
        TirePairSettingActivity pair = CameraRule.next(hub, TirePairSettingActivity.class);
        pair.findViewById(R.id.btn_tire_right_b).performClick();
        waitForDialog(pair, R.string.pair_fail);
        assertFalse(progressShowing());

        hub.findViewById(R.id.tv_tire_swap_setting).performClick();
        TireSwapSettingActivity swap = CameraRule.next(hub, TireSwapSettingActivity.class);
        swap.findViewById(R.id.tv_tire_left_f).performClick();
        swap.findViewById(R.id.tv_tire_right_b).performClick();
        dialog().findViewById(R.id.btn_dialog_right).performClick();    // OK
        waitForDialog(swap, R.string.exchange_fail);
        assertFalse(progressShowing());
        // A failed swap resets the picked tires, whose text goes back to black.
        assertEquals("selection cleared", swap.getColor(R.color.color_txt_black),
                ((TextView) swap.findViewById(R.id.tv_tire_left_f)).getCurrentTextColor());
    }

    @Test
    public void aReplyAfterLeavingTheScreenShowsNoDialog() {
        cam.camera.unpairTire(3);
        TirePairSettingActivity pair = fromHub(TirePairSettingActivity.class, R.id.tv_tire_pair_setting);
        pair.findViewById(R.id.btn_tire_right_b).performClick();
        pair.findViewById(R.id.left_btn).performClick();                 // back before the reply
        // The reply still arrives after the screen is left, as the log shows, yet no dialog
        // appears.
        waitForReply("805204");
        assertNull(dialogText());

        TireSwapSettingActivity swap = fromHub(TireSwapSettingActivity.class, R.id.tv_tire_swap_setting);
        swap.findViewById(R.id.tv_tire_left_f).performClick();
        swap.findViewById(R.id.tv_tire_right_b).performClick();
        dialog().findViewById(R.id.btn_dialog_right).performClick();    // OK
        swap.findViewById(R.id.left_btn).performClick();
        waitForReply("8058");
        assertNull(dialogText());
    }

    private static boolean progressShowing() {
        // Searches every dialog shown, not just the latest, since a message dialog may have opened
        // after the progress one.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomProgressDialog && d.isShowing());
    }

    private static void waitForReply(String what) {
        // The trailing comma ends the code, so waiting for 8058 does not match a longer code that
        // starts with it.
        CameraRule.waitFor("reply " + what, () -> ShadowLog.getLogsForTag("logan").stream()
                .anyMatch(l -> l.msg.contains("onSucceed what:" + what + ",")));
    }

    @Test
    public void hexAndReplyDecoding() {
        // 0x012C is 1 × 256 + 44 = 300, and lower-case "3c" decodes to 60 as well.
        assertEquals(300, ConvertUtil.hexToInt("012C"));
        assertEquals(60, ConvertUtil.hexToInt("3c"));
        // parse returns null for null input, for a reply that is not a Function element, and for
        // malformed XML such as Data0 closed by Data1.
        assertNull(XmlPullParseUtil.parse(null));
        assertNull(XmlPullParseUtil.parse("<html><body>busy</body></html>"));
        assertNull(XmlPullParseUtil.parse("<Function><Data0>1</Data1></Function>"));
        // 8056 carries only Data0
        assertNull(XmlPullParseUtil.parse("<Function><Cmd>8056</Cmd><Status>0</Status><Data0>231450</Data0></Function>").getData1());
    }
}
