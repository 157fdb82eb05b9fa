/*
 * Robolectric tests of the phone-side album screens. Each test copies sample media into the app's
 * local media directory with chosen modification times, then opens either DirectoryActivity's
 * picture and video lists or an AlbumFragment. It checks grouping by day, selection, sharing,
 * deleting, browsing, playback and refresh on update. Shared helpers do the setup: local seeds a
 * file, open taps a directory row and returns the fragment placed in R.id.framelayout, and tile
 * runs the main looper briefly so rows are laid out before it searches them. A fresh ImageLoader
 * singleton is forced before every test.
 */
package com.zensarix.recoder.fragments;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensarix.recoder.CooApplication;
import com.zensarix.recoder.R;
import com.zensarix.recoder.RecorderRule;
import com.zensarix.recoder.activity.BrowserActivity;
import com.zensarix.recoder.activity.DirectoryActivity;
import com.zensarix.recoder.imageloader.ImageLoader;
import com.zensarix.recoder.model.DeviceInfoController;
import com.zensarix.recoder.network.BrowserItem;
import com.zensarix.recoder.network.ConnectManager;
import com.zensarix.recoder.network.FileUpdateManager;
import com.zensarix.recoder.util.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalAlbumTest {
    /**
     * Milliseconds in a day: 24*60*60 = 86400 as an int, then times 1000L gives 86,400,000 as a
     * long; subtracting it from now moves a file onto the previous day's title.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Supplies device.data, the directory the sample files are copied from, and the static waitFor
     * polling helper used throughout.
     */
    @Rule
    public RecorderRule device = new RecorderRule();

    /**
     * Runs before each test, so no test sees an ImageLoader left behind by an earlier one.
     */
    @Before
    public void newImageLoader() {
        // the singleton keeps the Application of the test that made it
        ReflectionHelpers.setStaticField(ImageLoader.class, "mImageLoader", null);
    }

    /** A local copy of the device's picture or recording, modified at the given time. */
    File local(String name, long modified) throws Exception {
        // Any name ending in .mp4 gets the sample clip and every other name the same sample
        // picture, so seeded files differ only in name and modification time.
        String sample = name.endsWith(".mp4") ? "clip.mp4" : "files/20240601_090005_1_1717232405_1717232405_A.jpg";
        // This is the same directory the album lists read, obtained through ConnectManager for the
        // running Application.
        File media = ConnectManager.newInstance(RuntimeEnvironment.getApplication()).getLocalMediaDir();
        File f = new File(media, name);
        // Files.copy with no options throws FileAlreadyExistsException if a file of that name is
        // already there, so each name can be seeded once.
        Files.copy(Paths.get(device.data.getPath(), sample), f.toPath());
        // The lists group and filter by this time, so the test stops at once if the file system
        // refuses to set it.
        assertTrue(f.setLastModified(modified));
        return f;
    }

    /** Lays the list out and returns the view showing the item of that file name. */
    static View tile(ViewGroup list, int id, String name) {
        // Idling 100 ms of looper time lets pending adapter and layout work run, so the rows exist
        // before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Only children currently laid out are searched, so an item scrolled off screen counts as
        // not shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            // Rows where the id is absent, or whose tag is not a BrowserItem (such as day titles),
            // are skipped.
            if (v != null && v.getTag() instanceof BrowserItem && ((BrowserItem) v.getTag()).getName().equals(name)) {
                return v;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    /**
     * Idling after the click commits the fragment transaction before the lookup. The cast fails if
     * another fragment occupies the frame.
     */
    static LocalAlbumSetFragment open(DirectoryActivity activity, int row) {
        activity.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (LocalAlbumSetFragment) activity.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    /**
     * Both lists are walked in one DirectoryActivity. Files a and b are a day apart and v is a
     * video, so the picture list holds title, a, title, b (4 rows) and the video list holds title,
     * v (2 rows).
     */
    @Test
    public void directoryListsLocalPicturesAndVideosByDayAndSharesAndDeletesTheSelected() throws Exception {
        // the device the main screen's scan selects
        Application app = RuntimeEnvironment.getApplication();
        // Device info is loaded and awaited for up to 20 s before DirectoryActivity is built, so
        // the screens start with a device already known.
        final DeviceInfoController devices = ((CooApplication) app).getDeviceInfoController();
        devices.startLoading(app, true);
        RecorderRule.waitFor("the device", 20000, () -> devices.getDeviceInfo() != null);
        // One timestamp serves all files, so a and v share today's title and b falls under the
        // previous day.
        long now = System.currentTimeMillis();
        File a = local("a.jpg", now);
        File b = local("b.jpg", now - DAY);
        File v = local("v.mp4", now);

        ActivityController<DirectoryActivity> screen = Robolectric.buildActivity(DirectoryActivity.class).setup();
        DirectoryActivity activity = screen.get();
        final LocalAlbumSetFragment pictures = open(activity, R.id.textView2);
        RecorderRule.waitFor("the pictures", 10000, () -> pictures.listView.getCount() == 4);
        // newest day first, each day's title over its files
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child 0 is today's title and child 2 the previous day's, matching the row order title,
        // a, title, b; both are formatted in the default zone.
        assertEquals(day.format(new Date(now)), ((TextView) pictures.listView.getChildAt(0)).getText().toString());
        assertEquals(day.format(new Date(now - DAY)), ((TextView) pictures.listView.getChildAt(2)).getText().toString());

        // a long press selects a first file, a tap adds another
        assertTrue(tile(pictures.listView, R.id.squareLayout1, "a.jpg").performLongClick());
        // While the action mode is open, a tap toggles selection instead of opening the file.
        tile(pictures.listView, R.id.squareLayout1, "b.jpg").performClick();
        assertEquals(activity.getString(R.string.action_mode_selected, 2), pictures.mActionMode.getTitle());
        // Share goes through the action mode's menu. The started activity is a chooser, whose
        // wrapped intent is read from EXTRA_INTENT.
        pictures.mActionMode.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // Both file uris must be present; their order is not checked.
        assertTrue(uris.contains(Uri.fromFile(a)) && uris.contains(Uri.fromFile(b)));

        // b is unselected again, so only a is deleted
        tile(pictures.listView, R.id.squareLayout1, "b.jpg").performClick();
        pictures.mActionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        // The count drops from 4 to 2: a goes, and so does today's title, since no other picture
        // has that day.
        RecorderRule.waitFor("the delete", 10000, () -> pictures.listView.getCount() == 2);
        assertFalse(a.exists());
        assertTrue(b.exists());
        // The action mode is finished and its field cleared once the delete completes.
        assertNull(pictures.mActionMode);
        // Only checks that b is still shown; tile throws if it is not.
        tile(pictures.listView, R.id.squareLayout1, "b.jpg");

        // Back pops the pictures fragment, so the video row on DirectoryActivity can be tapped
        // again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        final LocalAlbumSetFragment videos = open(activity, R.id.textView3);
        RecorderRule.waitFor("the videos", 10000, () -> videos.listView.getCount() == 2);
        // a screen left while its delete runs is not touched when the delete ends
        assertTrue(tile(videos.listView, R.id.squareLayout1, "v.mp4").performLongClick());
        // The delete starts and the activity is destroyed right away, before the delete finishes.
        videos.mActionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        screen.pause().stop().destroy();
        // The file must still be removed even though its screen is gone.
        RecorderRule.waitFor("the video deleted", 5000, () -> !v.exists());
        // The sleep and the final idle let the delete's completion run after the destroy; any
        // exception it raises surfaces from idle and stops the test.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * AlbumFragment lists only today's files: a, b and v give count 3, while old.jpg from the
     * previous day and the tmp_d.jpg leftover stay out.
     */
    @Test
    public void albumShowsTodaysFilesAndOpensPicturesInTheBrowserAndVideosInAPlayer() throws Exception {
        long now = System.currentTimeMillis();
        local("a.jpg", now);
        File b = local("b.jpg", now);
        File v = local("v.mp4", now);
        local("old.jpg", now - DAY);
        // left over from a download the app did not finish
        File tmp = local("tmp_d.jpg", now);
        // The theme is set between get and create, so the AppCompat views inflate with it.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        controller.create();
        final AlbumFragment album = new AlbumFragment();
        // commitNow adds the fragment synchronously, before start and resume run.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, album).commitNow();
        controller.start().resume().visible();
        RecorderRule.waitFor("today's files", 10000, () -> album.gridView.getCount() == 3);

        // Tapping a picture passes only the pictures, a and b, to the browser: 2 items, with the
        // current index pointing at b.
        tile(album.gridView, R.id.imageView, "b.jpg").performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        ArrayList<BrowserItem> list = browse.getParcelableArrayListExtra("key_browser_list");
        int current = browse.getIntExtra("key_browser_current", -1);
        assertEquals(2, list.size());
        assertEquals(b.getPath(), list.get(current).getPath());
        // BrowserActivity is built from that same intent and must open on the passed index.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, browse).setup().get();
        final ViewPager pager = browser.findViewById(R.id.viewPager);
        assertEquals(current, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        // Both pages must be created and their images set as bitmaps before the wait ends.
        RecorderRule.waitFor("both pictures", 10000, () -> pager.getChildCount() == 2
                && ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) pager.getChildAt(1)).getDrawable() instanceof BitmapDrawable);

        // A video goes to an external player as ACTION_VIEW with its file uri and the video/mp4
        // type.
        tile(album.gridView, R.id.imageView, "v.mp4").performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(v), play.getData());
        assertEquals("video/mp4", play.getType());

        // a new capture reported by FileUpdateManager shows up
        FileUpdateManager.newInstance().nofityUpdate(local("c.jpg", now).getParent());
        // This update names the media directory, while the next names a single file; either way
        // the list grows by one, here from 3 to 4.
        RecorderRule.waitFor("the new file", 10000, () -> album.gridView.getCount() == 4);

        // a listed video since removed from the phone is fetched again; with no player installed
        // the screen stays up
        String name = "20240601_083000_1_1717230600_1717230660_N.mp4";
        // Seeded with today's time so the album lists it, raising the count to 5.
        File gone = local(name, now);
        FileUpdateManager.newInstance().nofityUpdate(gone.getPath());
        RecorderRule.waitFor("the video", 10000, () -> album.gridView.getCount() == 5);
        // The tile is found while the file still exists; the local copy is then deleted so the tap
        // finds it missing.
        View video = tile(album.gridView, R.id.imageView, name);
        assertTrue(gone.delete());
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which stands for a phone with no player.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        video.performClick();
        // The fetch shows a dialog, and its dismissal marks the end of the download.
        RecorderRule.waitFor("the download", 10000, () -> !ShadowDialog.getLatestDialog().isShowing());
        // The deleted file has been written again with content, and the fragment survived the
        // failed player start.
        assertTrue(gone.length() > 0);

        // the start of the app removes the leftover at once
        FileUtils.deleteTmpFiles(activity);
        // Checked right after the call with no wait, so the removal must be synchronous.
        assertFalse(tmp.exists());
        controller.pause().stop().destroy();
    }
}
