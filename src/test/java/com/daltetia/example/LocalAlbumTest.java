/*
 * Drives the local album under Robolectric against files that setup writes fresh for each test:
 * one photo, empty movies in two folders and a text file. Each test opens LocalFileActivity,
 * directly or from SplashActivity's album button, and reads its list through rows. It then acts
 * through choose and delete, which tap a row and pick an option in the dialog that opens. The
 * tests check which files are listed, and what play, share and delete do for a movie in each
 * folder. The setup order matters: the folders are resolved and checked before the EMR folder is
 * listed and emptied.
 */
package com.daltetia.example;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.widget.ImageView;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import xyz.doikki.videoplayer.player.VideoView;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The local album. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumTest {
    /**
     * As a rule field it runs around every test; the tests also use its static next helper to
     * fetch the activity a screen started, and waitFor to poll a condition.
     */
    @Rule public CameraRule cam = new CameraRule();
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * photos and movies back the album's two tabs; emr is a further movie folder whose files show
     * in the movie tab beside those in movies.
     */
    private File photos, movies, emr;

    @Before
    public void albumFiles() throws Exception {
        photos = new File(Util.getPhotoPath(ctx));
        movies = new File(Util.getMoviePath(ctx));
        // listFiles on the next lines returns null for a folder that does not exist, so emptying
        // emr relies on the folders existing once this call returns.
        Util.checkLocalFolder();
        emr = new File(Util.local_movie_emr_path);
        // Emptying it keeps EMR files left by an earlier test out of the row lists, which the
        // tests compare exactly.
        for (File f : emr.listFiles()) f.delete();  // the EMR path is fixed when Util loads
        // A real 40 by 30 JPEG, not an empty file, so the gallery test can check the decoded
        // bitmap's width.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(photos, "p1.JPG"));
        // Empty files are enough for movies because playback uses shadow media info; notes.txt is
        // written so the tests show that a non-movie file gets no row.
        for (String name : new String[]{"m1.MP4", "m2.MOV", "notes.txt"}) new File(movies, name).createNewFile();
        new File(emr, "e1.MP4").createNewFile();
    }

    @Test
    public void homeAlbumListsBothTabsAndShowsAPhoto() {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.album).performClick();
        LocalFileActivity album = CameraRule.next(home, LocalFileActivity.class);
        // rows sorts the names, so this compares contents, not list order: the movie tab opens
        // first and merges both movie folders, while notes.txt is left out.
        assertEquals(asList("e1.MP4", "m1.MP4", "m2.MOV"), rows(album));
        album.findViewById(R.id.button_photo).performClick();
        assertEquals(asList("p1.JPG"), rows(album));

        // Option 0 on a photo row opens GalleryActivity for that file.
        choose(album, "p1.JPG", 0);
        GalleryActivity gallery = CameraRule.next(album, GalleryActivity.class);
        ImageView image = gallery.findViewById(R.id.gallery_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // getCreatedFromPath proves the shown bitmap was decoded from the listed file's path, and
        // a width of 40 shows it was not scaled down.
        assertEquals(new File(photos, "p1.JPG").getPath(), shadowOf(shown).getCreatedFromPath());
        assertEquals(40, shown.getWidth());
    }

    @Test
    public void emptyFolderSaysNoFile() {
        // With the only photo gone, the photo tab has no rows and a no-file toast is expected
        // instead.
        new File(photos, "p1.JPG").delete();
        LocalFileActivity album = open();
        album.findViewById(R.id.button_photo).performClick();
        assertEquals(ctx.getString(R.string.txt_no_file), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(album).isEmpty());
    }

    @Test
    public void moviesPlayFromTheirOwnFolder() {
        LocalFileActivity album = open();
        for (File movie : new File[]{new File(movies, "m1.MP4"), new File(emr, "e1.MP4")}) {
            // MediaInfo(1000, 0) gives the shadow player a 1000 ms duration and no preparation
            // delay for this path, so the player can prepare and start the file.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            choose(album, movie.getName(), 0);
            VideoViewTest player = CameraRule.next(album, VideoViewTest.class);
            // The url extra is the file's absolute path, so a movie from the EMR folder plays from
            // there, not from movies.
            assertEquals(movie.getPath(), player.getIntent().getStringExtra("url"));
            VideoView view = player.findViewById(R.id.player);
            CameraRule.waitFor("playback of " + movie, view::isPlaying);
        }
    }

    @Test
    public void shareOffersTheFileThroughTheFileProvider() {
        LocalFileActivity album = open();
        choose(album, "m1.MP4", 1);
        // Share starts a chooser for a result with request code 100, wrapping an ACTION_SEND
        // intent in EXTRA_INTENT.
        var chooser = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(100, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The read grant lets the receiving app open the content Uri that the provider hands out.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The Uri is the provider authority, then an "external" root, then the file's path below
        // external storage.
        assertEquals("content://com.daltetia.example.fileprovider/external/DCIM/orphaCam/Movie/m1.MP4",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        choose(album, "e1.MP4", 1);  // an EMR movie: a content Uri too, not a file:// one
        // getNextStartedActivityForResult above already took the first chooser off the queue, so
        // this reads the chooser for the EMR movie.
        send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.daltetia.example.fileprovider/external/IPCAM/MOVIE/EMR/e1.MP4",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void deleteAsksFirstThenDropsFileRowAndMediaStoreEntry() throws Exception {
        // DISPLAY_NAME, RELATIVE_PATH and MIME_TYPE place the entry in the same folder the movie
        // tab lists, so the album shows the clip.
        ContentValues values = new ContentValues();  // a movie in the media store, which names its file
        values.put(MediaColumns.DISPLAY_NAME, "clip.MP4");
        values.put(MediaColumns.RELATIVE_PATH, "DCIM/orphaCam/Movie");
        values.put(MediaColumns.MIME_TYPE, "video/mp4");
        Uri entry = ctx.getContentResolver().insert(Video.Media.EXTERNAL_CONTENT_URI, values);
        File clip;
        // Reading DATA back gives the file path that the new entry names; the file is then created
        // there, so the album lists it and delete can find its entry.
        try (Cursor c = ctx.getContentResolver().query(entry, new String[]{MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            clip = new File(c.getString(0));
        }
        clip.createNewFile();
        LocalFileActivity album = open();

        // Cancelling the confirmation must leave the file and its row in place; only the positive
        // button deletes.
        delete(album, clip.getName(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(clip.exists() && rows(album).contains(clip.getName()));
        delete(album, clip.getName(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(clip.exists() || rows(album).contains(clip.getName()));
        // A count of 0 shows that delete also removed the media store row, not just the file.
        try (Cursor c = ctx.getContentResolver().query(entry, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        // An EMR movie with no media store entry is deleted as well; the remaining rows exclude
        // both clip.MP4 and e1.MP4.
        delete(album, "e1.MP4", AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(emr, "e1.MP4").exists());
        assertEquals(asList("m1.MP4", "m2.MOV"), rows(album));
    }

    private static LocalFileActivity open() {
        return Robolectric.buildActivity(LocalFileActivity.class).setup().get();
    }

    /**
     * Reads the adapter's items, not the visible views, so rows scrolled out of sight still count;
     * sort(null) orders the names naturally for exact comparisons.
     */
    static List<String> rows(LocalFileActivity album) {
        ListView list = album.findViewById(R.id.custom_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(((ListItem) list.getItemAtPosition(i)).getName());
        names.sort(null);
        return names;
    }

    /** Taps the row, then the option (0 play, 1 share, 2 delete). */
    private static void choose(LocalFileActivity album, String name, int option) {
        choose((ListView) album.findViewById(R.id.custom_list), name, option);
    }

    /** Taps the row of the list named name, then the option in the dialog it opens. */
    static void choose(ListView list, String name, int option) {
        // Only the first row whose name matches is tapped; getLatestAlertDialog is then the
        // options dialog that this tap opened.
        for (int i = 0; i < list.getCount(); i++) {
            if (((ListItem) list.getItemAtPosition(i)).getName().equals(name)) {
                shadowOf(list).performItemClick(i);
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
                return;
            }
        }
        // An unknown name fails the test at once instead of clicking nothing.
        throw new AssertionError("no row " + name);
    }

    private static void delete(LocalFileActivity album, String name, int button) {
        // Option 2 opens a second, confirming dialog, which is now the latest one, so the button
        // below belongs to it.
        choose(album, name, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Running the main looper's pending work lets the list refresh before the caller asserts
        // on files and rows.
        shadowOf(album.getMainLooper()).idle();
    }
}
