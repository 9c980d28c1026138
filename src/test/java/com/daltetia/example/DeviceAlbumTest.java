/*
 * Tests the camera's album screen against four files put on the card before each test: two movies,
 * one emergency clip and one photo. The tests open the album from the live view or directly, check
 * each row's name, time, URL and EMR flag against the file on the card, and pick row options to
 * play, download or delete. Downloads are checked byte for byte against the card and then looked
 * up in the local album through LocalAlbumTest's helpers. The WifiManager shadow reports the
 * hotspot as off, so the live view uses the camera's Wi-Fi.
 */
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

import static com.daltetia.CameraRule.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The camera's album. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAlbumTest.HotspotOff.class)
public class DeviceAlbumTest {
    /** Hotspot off (Robolectric has no such state). */
    @Implements(WifiManager.class)
    public static class HotspotOff extends ShadowWifiManager {
        /**
         * Robolectric's own shadow gives no hotspot state, so this override always returns 11, the
         * platform's value for a disabled hotspot.
         */
        @Implementation
        protected int getWifiApState() {
            return 11;
        }
    }

    /**
     * The order in card() sets the modification times, each file one minute after the one before
     * it.
     */
    private static final String MOVIE1 = "M_1000.MP4", MOVIE2 = "M_1005.MP4", EMR = "E_1010.MP4", PHOTO = "P_1015.JPG";
    @Rule public CameraRule cam = new CameraRule();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void card() throws Exception {
        // Each file's content is its own path, so every download differs from the others and can
        // be compared with its source.
        String[][] files = {{"MOVIE", MOVIE1}, {"MOVIE", MOVIE2}, {"EMR", EMR}, {"PHOTO", PHOTO}};
        for (int i = 0; i < 4; i++) {
            File f = onCard(files[i][0], files[i][1]);
            Files.write(f.toPath(), ("bytes of " + f).getBytes());
            // The row time is formatted from lastModified, so a fixed base with one-minute steps
            // makes each expected time known.
            f.setLastModified(1767261600000L + i * 60000L);
        }
        Util.checkLocalFolder();
        // Util's local paths are static, so files downloaded by an earlier test in this JVM would
        // still be there; the EMR download folder is emptied so that the local album lists only
        // this test's downloads.
        for (File f : new File(Util.local_movie_emr_path).listFiles()) f.delete();  // fixed when Util loads
    }

    @Test
    public void liveViewAlbumButtonListsTheCardAndPlaysAMovie() {
        var live = Robolectric.buildActivity(VideoActivity.class).setup();
        // Clicking the album button before the card status is known could take the no-card branch.
        waitForCardStatus();
        live.get().findViewById(R.id.button_album).performClick();
        AlbumActivity album = CameraRule.next(live.get(), AlbumActivity.class);
        ListView list = listed(album);
        for (int i = 0; i < 4; i++) {
            ListItem item = (ListItem) list.getItemAtPosition(i);
            // Index 2 of the backslash split is the folder, for example A:\CARDV\MOVIE\M_1000.MP4
            // gives MOVIE.
            String folder = item.getFpath().split("\\\\")[2];  // A:\CARDV\<folder>\<name>
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(item.getName(), ((TextView) row.findViewById(R.id.album_item_name)).getText().toString());
            assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(onCard(folder, item.getName()).lastModified())),
                    ((TextView) row.findViewById(R.id.album_item_time)).getText().toString());
            assertEquals("http://127.0.0.1/CARDV/" + folder + "/" + item.getName(), item.getUrl());
            // Only rows from the EMR folder carry "EMR"; movie and photo rows carry an empty
            // string.
            assertEquals(folder.equals("EMR") ? "EMR" : "", item.getIsEMR());
        }

        choose(album, MOVIE1, 0);
        // The player is started after the reply arrives, not inside the click, so the test waits
        // for an activity to start before taking it.
        waitFor("the player", () -> shadowOf(album).peekNextStartedActivity() != null);
        Local_player player = CameraRule.next(album, Local_player.class);
        assertEquals("http://127.0.0.1/CARDV/MOVIE/" + MOVIE1, player.getIntent().getStringExtra("url"));
        // Destroying the live view ends its timer thread, which would otherwise keep running into
        // later tests.
        live.pause().stop().destroy();
    }

    @Test
    public void downloadsLandWhereTheLocalAlbumListsThem() throws Exception {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        // Each entry is the card folder, the file name and the local folder where its download
        // must land; EMR clips go to local_movie_emr_path, apart from the movie folder.
        for (String[] d : new String[][]{{"EMR", EMR, Util.local_movie_emr_path},
                {"PHOTO", PHOTO, Util.getPhotoPath(ctx)}, {"MOVIE", MOVIE1, Util.getMoviePath(ctx)}}) {
            // Option 1 is download for movies and EMR clips; a photo's list of options starts with
            // download.
            choose(album, d[1], d[0].equals("PHOTO") ? 0 : 1);  // a photo has no play entry
            File card = onCard(d[0], d[1]), local = new File(d[2], d[1]);
            // The download runs in the background, so the test waits for the local file to reach
            // the card file's length before it compares the bytes.
            waitFor("download of " + d[1], () -> local.length() == card.length());
            assertArrayEquals(Files.readAllBytes(card.toPath()), Files.readAllBytes(local.toPath()));
        }

        LocalFileActivity localAlbum = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        // The movie view lists the EMR clip and the downloaded movie together, and the photo
        // button switches to the photo folder alone.
        assertEquals(asList(EMR, MOVIE1), LocalAlbumTest.rows(localAlbum));
        localAlbum.findViewById(R.id.button_photo).performClick();
        assertEquals(asList(PHOTO), LocalAlbumTest.rows(localAlbum));
    }

    @Test
    public void deleteRemovesTheFileFromTheCardAndItsRow() {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        // Option 2 on a movie is delete, which asks for confirmation in an AlertDialog before
        // anything is sent.
        choose(album, MOVIE2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row goes only after the camera answers, so the test waits for the count to fall from
        // 4 to 3.
        waitFor("the row to go", () -> ((ListView) album.findViewById(R.id.album_list)).getCount() == 3);
        assertFalse(onCard("MOVIE", MOVIE2).exists());
        // Only the chosen movie is removed; the other movie is checked to be still on the card.
        assertTrue(onCard("MOVIE", MOVIE1).exists());
    }

    @Test
    public void albumButtonWithTheCardOutSaysNoMemoryCard() {
        cam.camera.setCardIn(false);
        var live = Robolectric.buildActivity(VideoActivity.class).setup();
        waitForCardStatus();
        live.get().findViewById(R.id.button_album).performClick();
        // With the card out, the album button shows a toast and starts no activity.
        assertEquals(ctx.getString(R.string.Lidno_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(live.get()).getNextStartedActivity());
        live.pause().stop().destroy();
    }

    private File onCard(String folder, String name) {
        // Maps a folder and a name to the file under the camera root's CARDV folder, the same
        // layout the card paths and URLs use.
        return new File(cam.camera.root(), "CARDV/" + folder + "/" + name);
    }

    /** The live view reads the card status before it sets the mode (cmd 3001). */
    private void waitForCardStatus() {
        // Reads the camera's request log, which records the query string of each command it
        // received.
        waitFor("the card status", () -> cam.camera.requests().stream().anyMatch(q -> q.contains("cmd=3001")));
    }

    private static ListView listed(AlbumActivity album) {
        ListView list = album.findViewById(R.id.album_list);
        // The list fills in after the file list reply, so the helper waits until all four card
        // files are rows.
        waitFor("the file list", () -> list.getCount() == 4);
        return list;
    }

    /** Taps the row, then the option: movies 0 play, 1 download, 2 delete; photos 0 download. */
    private static void choose(AlbumActivity album, String name, int option) {
        // Waits for the full list first, then lets LocalAlbumTest tap the named row and the given
        // option.
        LocalAlbumTest.choose(listed(album), name, option);
    }
}
