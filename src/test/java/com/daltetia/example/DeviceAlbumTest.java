package com.daltetia.example;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetia.CameraRule;
import com.daltetia.album.ListItem;
import com.daltetia.util.Util;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J6: the camera's album (issue 7). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAlbumTest.HotspotOff.class)
public class DeviceAlbumTest {
    /** The phone's hotspot is off (WifiManager's hidden state, which Robolectric does not give). */
    @Implements(WifiManager.class)
    public static class HotspotOff extends ShadowWifiManager {
        @Implementation
        protected int getWifiApState() {
            return 11;
        }
    }

    private static final String MOVIE1 = "2026_0101_100000.MP4", MOVIE2 = "2026_0101_100500.MP4",
            EMR = "2026_0101_101000.MP4", PHOTO = "2026_0101_101500.JPG";
    @Rule public CameraRule cam = new CameraRule();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void card() throws Exception {
        put("MOVIE", MOVIE1, 0);
        put("MOVIE", MOVIE2, 1);
        put("EMR", EMR, 2);
        put("PHOTO", PHOTO, 3);
        Util.checkLocalFolder();
        for (File f : new File(Util.local_movie_emr_path).listFiles()) f.delete();  // fixed when Util loads
    }

    @Test
    public void liveViewAlbumButtonListsTheCardAndPlaysAMovie() {
        ActivityController<VideoActivity> live = Robolectric.buildActivity(VideoActivity.class).setup();
        waitForCardStatus();
        live.get().findViewById(R.id.button_album).performClick();
        AlbumActivity album = CameraRule.next(live.get(), AlbumActivity.class);
        ListView list = album.findViewById(R.id.album_list);
        CameraRule.waitFor("the file list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        for (int i = 0; i < 4; i++) {
            ListItem item = (ListItem) list.getAdapter().getItem(i);
            String folder = item.getFpath().split("\\\\")[2];
            File file = new File(cam.camera.root(), "CARDV/" + folder + "/" + item.getName());
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(item.getName(), ((TextView) row.findViewById(R.id.album_item_name)).getText().toString());
            assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(file.lastModified())),
                    ((TextView) row.findViewById(R.id.album_item_time)).getText().toString());
            assertEquals("http://127.0.0.1/CARDV/" + folder + "/" + item.getName(), item.getUrl());
            assertEquals(folder.equals("EMR") ? "EMR" : "", item.getIsEMR());
        }

        choose(album, MOVIE1, 0);
        CameraRule.waitFor("the player", () -> shadowOf(album).peekNextStartedActivity() != null);
        Local_player player = CameraRule.next(album, Local_player.class);
        assertEquals("http://127.0.0.1/CARDV/MOVIE/" + MOVIE1, player.getIntent().getStringExtra("url"));
        live.pause().stop().destroy();
    }

    @Test
    public void downloadsLandWhereTheLocalAlbumListsThem() throws Exception {
        AlbumActivity album = openAlbum();
        String[][] downloads = {{"EMR", EMR, Util.local_movie_emr_path}, {"PHOTO", PHOTO, Util.getPhotoPath(ctx)},
                {"MOVIE", MOVIE1, Util.getMoviePath(ctx)}};
        for (String[] d : downloads) {
            choose(album, d[1], d[0].equals("PHOTO") ? 0 : 1);  // a photo has no play entry
            File onCard = new File(cam.camera.root(), "CARDV/" + d[0] + "/" + d[1]), local = new File(d[2], d[1]);
            CameraRule.waitFor("download of " + d[1], () -> local.length() == onCard.length());
            assertArrayEquals(Files.readAllBytes(onCard.toPath()), Files.readAllBytes(local.toPath()));
        }

        LocalFileActivity localAlbum = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        assertEquals(MOVIE1 + " " + EMR, names(localAlbum));
        localAlbum.findViewById(R.id.button_photo).performClick();
        assertEquals(PHOTO, names(localAlbum));
    }

    @Test
    public void deleteRemovesTheFileFromTheCardAndItsRow() {
        AlbumActivity album = openAlbum();
        choose(album, MOVIE2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView list = album.findViewById(R.id.album_list);
        CameraRule.waitFor("the row to go", () -> list.getAdapter().getCount() == 3);
        assertFalse(new File(cam.camera.root(), "CARDV/MOVIE/" + MOVIE2).exists());
        assertTrue(new File(cam.camera.root(), "CARDV/MOVIE/" + MOVIE1).exists());
    }

    @Test
    public void albumButtonWithTheCardOutSaysNoMemoryCard() {
        cam.camera.setCardIn(false);
        ActivityController<VideoActivity> live = Robolectric.buildActivity(VideoActivity.class).setup();
        waitForCardStatus();
        live.get().findViewById(R.id.button_album).performClick();
        assertEquals(ctx.getString(R.string.Lidno_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(live.get()).getNextStartedActivity());
        live.pause().stop().destroy();
    }

    private void put(String folder, String name, int minute) throws Exception {
        File f = new File(cam.camera.root(), "CARDV/" + folder + "/" + name);
        Files.write(f.toPath(), (folder + " bytes of " + name).getBytes());
        f.setLastModified(1767261600000L + minute * 60000L);
    }

    /** The live view reads the card status before it sets the mode (cmd 3001). */
    private void waitForCardStatus() {
        CameraRule.waitFor("the card status", () -> cam.camera.requests().stream().anyMatch(q -> q.contains("cmd=3001")));
    }

    private static AlbumActivity openAlbum() {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        ListView list = album.findViewById(R.id.album_list);
        CameraRule.waitFor("the file list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return album;
    }

    /** Taps the row named name, then the option: movies 0 play, 1 download, 2 delete; photos 0 download. */
    private static void choose(AlbumActivity album, String name, int option) {
        ListView list = album.findViewById(R.id.album_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ListItem) list.getAdapter().getItem(i)).getName().equals(name)) {
                shadowOf(list).performItemClick(i);
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String names(LocalFileActivity album) {
        ListView list = album.findViewById(R.id.custom_list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i == 0 ? "" : " ").append(((ListItem) list.getAdapter().getItem(i)).getName());
        }
        return sb.toString();
    }
}
