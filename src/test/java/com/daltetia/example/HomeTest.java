/*
 * Tests the home screen, the app settings menu, the about, help and language screens, and the
 * connect button, with the phone's locale set to Chinese. Wi-Fi state is faked through the
 * ConnectivityManager and WifiManager shadows, and the camera's request log shows which commands
 * connecting sends. The language tests save a choice through the language screen and rebuild the
 * settings screen under a different phone locale, to check which language the saved value and the
 * phone each decide. The helpers read labels, help images and the saved preference, and next()
 * from CameraRule builds each activity that a click starts.
 */
package com.daltetia.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daltetia.CameraRule;
import com.daltetia.util.MainApplication;
import com.daltetia.util.PreferencesService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static com.daltetia.CameraRule.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, the app settings menu and language, from SplashActivity; the phone is in Chinese. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class HomeTest {
    /**
     * Gives each test a fresh camera folder and an empty request log, and points the app at
     * 127.0.0.1.
     */
    @Rule public CameraRule cam = new CameraRule();
    private final Context app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /** Wi-Fi connected or not, its DHCP server at a.b.c.d: given to the shadows only. */
    private void wifi(boolean connected, int a, int b, int c, int d) {
        // Sets the Wi-Fi network info and the DHCP info together, because the connect check reads
        // both.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // The detailed state is null; only the coarse CONNECTED or DISCONNECTED state is set.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = a | b << 8 | c << 16 | d << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String tile(Activity a, int id) {
        // Each settings tile is a FrameLayout whose first child is its label TextView.
        return ((TextView) ((FrameLayout) a.findViewById(id)).getChildAt(0)).getText().toString();
    }

    private static int helpImage(SetupActivity setup) {
        // Opens help from the settings screen and returns the resource id of the image the help
        // screen shows, which depends on the language in effect.
        setup.findViewById(R.id.setuphelp).performClick();
        ImageView image = next(setup, HelpActivity.class).findViewById(R.id.helpview);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private SetupActivity freshSetup(String phoneLocale) {
        // Changing the qualifiers before building a new SetupActivity makes it load its strings
        // for that phone locale.
        RuntimeEnvironment.setQualifiers(phoneLocale);
        return Robolectric.buildActivity(SetupActivity.class).setup().get();
    }

    private String saved() {
        // Reads the "Language" preference, which is the empty string while no language has been
        // saved, as noLanguageSaved_followsThePhone asserts.
        return new PreferencesService(app).getPerferences().get("Language");
    }

    private static boolean connect(SplashActivity home) {
        home.findViewById(R.id.connectdevice).performClick();
        // The click sets the application's connected flag before it returns, so the flag can be
        // read right away.
        return ((MainApplication) home.getApplication()).getIsdeviceconnect();
    }

    private static void liveViewStarts(SplashActivity home) {
        // The live view starts only after the date and time requests have been answered, so the
        // test waits; peek leaves the intent in place for the get that follows.
        CameraRule.waitFor("live view", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(VideoActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeOpensAlbumAndSettings_whoseTilesOpenTheirScreens() {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.album).performClick();
        // The album tile opens the local album; only the intent is checked, because that screen is
        // not built here.
        assertEquals(LocalFileActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.appsettings).performClick();
        SetupActivity setup = next(home, SetupActivity.class);

        setup.findViewById(R.id.setupAbout).performClick();
        AboutActivity about = next(setup, AboutActivity.class);
        // With the phone in Chinese, the about screen shows the app name and version from the
        // Chinese resources.
        assertEquals("行车记录仪", text(about, R.id.aboutname));
        assertEquals("版本 1.0", text(about, R.id.aboutversion));
        about.findViewById(R.id.aboutlayout).performClick();
        // Tapping anywhere on the about layout closes the screen, and so does the help layout
        // below.
        assertTrue(about.isFinishing());

        setup.findViewById(R.id.setuphelp).performClick();
        HelpActivity help = next(setup, HelpActivity.class);
        help.findViewById(R.id.helplayout).performClick();
        assertTrue(help.isFinishing());

        setup.findViewById(R.id.setupLanguage).performClick();
        next(setup, LanguageActivity.class);

        setup.findViewById(R.id.setupreturn).performClick();
        // The return button starts home again and finishes the settings screen.
        next(setup, SplashActivity.class);
        assertTrue(setup.isFinishing());
    }

    @Test
    public void connectOnTheCameraWifi_syncsDateAndTimeThenOpensLiveView() {
        wifi(true, 192, 168, 1, 254);
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setNetworkId(3);
        shadowOf(wifi).setConnectionInfo(joined);
        // Networks 0 and 3 both start enabled, so the test can later show which of the two the app
        // turns off.
        wifi.enableNetwork(0, false);
        wifi.enableNetwork(3, false);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The date is taken before the click and must match the date the app sends in cmd 3005.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        assertTrue(connect(controller.get()));
        liveViewStarts(controller.get());
        List<String> requests = cam.camera.requests();
        // Exactly two requests reach the camera while connecting: the date, then the time, and no
        // others.
        assertEquals(2, requests.size());
        assertEquals("custom=1&cmd=3005&str=" + today, requests.get(0));
        // Only the shape of the time is checked, as it changes from second to second.
        assertTrue(requests.get(1), requests.get(1).matches("custom=1&cmd=3006&str=\\d\\d:\\d\\d:\\d\\d"));

        // Leaving the app disconnects the network it joined, not network 0.
        controller.pause().stop().destroy();
        // The network that the connection info reports, id 3, is disabled on destroy, while
        // network 0 stays enabled.
        assertFalse(shadowOf(wifi).isNetworkEnabled(3));
        assertTrue(shadowOf(wifi).isNetworkEnabled(0));
    }

    @Test
    public void connectOffTheCameraWifi_offersTheWifiSettings() {
        wifi(false, 0, 0, 0, 0);
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(connect(home));
        // Off the camera's Wi-Fi, connect returns false and shows a failure dialog instead.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("连接失败", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's action is posted to the main looper, so the looper is idled before
        // the started intent is read.
        shadowOf(home.getMainLooper()).idle();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());
        // Nothing is sent to the camera when the connect check fails.
        assertTrue(cam.camera.requests().isEmpty());
    }

    @Test
    public void connectionCheck_acceptsBothCameraAddressesOnly() {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        wifi(true, 192, 168, 1, 1);
        assertFalse(connect(home));
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        ShadowAlertDialog.getLatestDialog().dismiss();

        wifi(true, 192, 168, 1, 10);
        assertTrue(connect(home));
        liveViewStarts(home);
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void languageEnglish_holdsAfterARestart_andChineseSwitchesBack() {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.appsettings).performClick();
        SetupActivity setup = next(home, SetupActivity.class);
        assertEquals("语言", tile(setup, R.id.setupLanguage));
        setup.findViewById(R.id.setupLanguage).performClick();
        LanguageActivity language = next(setup, LanguageActivity.class);

        ((RadioButton) language.findViewById(R.id.radioenglish)).performClick();
        assertEquals("English", saved());
        assertEquals("Language", app.getString(R.string.setup_language));
        assertTrue(language.isFinishing());
        // Picking a language finishes the screen and starts a new LanguageActivity, which must
        // show English as checked.
        language = next(language, LanguageActivity.class);
        assertTrue(((RadioButton) language.findViewById(R.id.radioenglish)).isChecked());

        // A settings screen built fresh under a Chinese phone still shows English, so the saved
        // choice outranks the phone's locale, and the help image is the English one.
        setup = freshSetup("zh");
        assertEquals("Language", tile(setup, R.id.setupLanguage));
        assertEquals(R.drawable.englishhelp601, helpImage(setup));

        ((RadioButton) language.findViewById(R.id.radiochinese)).performClick();
        assertEquals("Chinese", saved());
        assertEquals("语言", app.getString(R.string.setup_language));
        // With Chinese saved, a fresh settings screen under an English phone still shows Chinese,
        // and so does the help image.
        setup = freshSetup("en");
        assertEquals("语言", tile(setup, R.id.setupLanguage));
        assertEquals(R.drawable.chinesehelp601, helpImage(setup));
    }

    @Test
    public void noLanguageSaved_followsThePhone() {
        // An empty string means that nothing has been saved in this test's fresh preferences.
        assertEquals("", saved());
        assertEquals("语言", tile(freshSetup("zh"), R.id.setupLanguage));
        SetupActivity setup = freshSetup("en");
        assertEquals("Language", tile(setup, R.id.setupLanguage));
        // With nothing saved the label follows the phone, but the help image is the Chinese one
        // even under an English phone.
        assertEquals(R.drawable.chinesehelp601, helpImage(setup));
    }
}
