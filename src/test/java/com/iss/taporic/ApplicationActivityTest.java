/*
 * Robolectric tests for the file browser activity, using a temporary folder that
 * TestSupport.firstStart sets as home. Each test reads the screen back from the row views: the
 * name text, and the resource that the autorun checkbox's drawable came from. Listing and type
 * detection run in background tasks, so each check is a condition handed to idleUntil rather than
 * an immediate assertion. The tests cover sorting, the icon and target activity for each type, the
 * popup, rotation, back and home navigation that stops at home, clicks made before a row's type is
 * known, and the empty-state messages.
 */
package com.iss.taporic;

import static com.iss.taporic.TestSupport.idleUntil;
import static com.iss.taporic.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.iss.taporic.data.Directory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J1: the file browser, and the type and listing rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One tape image shared by the tests that need a row the browser treats as a good tape; it is
     * only written to disk, never inspected here.
     */
    private final byte[] tape = TestSupport.tape(0, 0, 0x0501, "A", new byte[] { 1, 2 });

    /**
     * Reads only the row views attached to the list (getChildCount), not the adapter, so it
     * reflects what is on screen; an empty list gives an empty result.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        return names;
    }

    /**
     * Robolectric's shadow gives the resource id the drawable was created from, so rows compare
     * against R.drawable ids; a checkbox without a drawable gives 0.
     */
    static int icon(ListView list, int row) {
        Drawable d = ((CheckBox) list.getChildAt(row).findViewById(R.id.item_autorun)).getButtonDrawable();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /**
     * Sends a full press, down then up, so the activity sees the same pair of events a real key
     * produces.
     */
    private static void key(ApplicationActivity files, int code) {
        files.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        files.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void browsesOpensClimbsToHomeAndUsesThePopup() throws Exception {
        File home = folder.getRoot();
        File sub = new File(home, "sub");
        sub.mkdir();
        write(new File(sub, "notes.txt"), new byte[1]);
        write(new File(home, "game.tap"), tape);
        TestSupport.firstStart(home);
        ActivityController<ApplicationActivity> controller = Robolectric.buildActivity(ApplicationActivity.class).setup();
        ApplicationActivity files = controller.get();
        ListView list = files.getListView();
        // Names can show before a row's type is detected, so the wait also requires the folder
        // icon on row 0.
        idleUntil(() -> names(list).equals(Arrays.asList("sub", "game.tap")) && icon(list, 0) == R.drawable.ic_folder);
        assertEquals(View.GONE, files.findViewById(R.id.no_tap_files).getVisibility());

        // The action bar's menu button opens the popup: Settings starts the settings screen,
        // Refresh lists what changed.
        RoboMenu bar = new RoboMenu(files);
        // The menu is built by hand into a RoboMenu so that the action_menu item can be selected
        // directly.
        files.onCreateOptionsMenu(bar);
        files.onOptionsItemSelected(bar.findItem(R.id.action_menu));
        // The shadow hands back the most recently created popup, which is the one opened just
        // above.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Settings Refresh Exit", popup.getMenu().getItem(0).getTitle() + " "
                + popup.getMenu().getItem(1).getTitle() + " " + popup.getMenu().getItem(2).getTitle());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_settings));
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(files).getNextStartedActivity().getComponent().getClassName());
        // This file is written after the first listing, so it can only appear through Refresh; it
        // sorts before game.tap, which shows the order ignores case.
        write(new File(home, "Another.tap"), tape);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_refresh));
        idleUntil(() -> names(list).equals(Arrays.asList("sub", "Another.tap", "game.tap")));

        // Entering a folder below home adds a ".." row above its contents.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idleUntil(() -> names(list).equals(Arrays.asList("..", "notes.txt")));
        list.performItemClick(list.getChildAt(1), 1, 1);
        // notes.txt holds one zero byte and is not a tape, so the click only selects the row and
        // starts nothing.
        assertNull(shadowOf(files).getNextStartedActivity());

        // Rotation keeps the folder and the selected row.
        files = controller.recreate().get();
        ListView rotated = files.getListView();
        idleUntil(() -> names(rotated).equals(Arrays.asList("..", "notes.txt")));
        // The recreated activity has a new ListView, yet row 1 (notes.txt) is still checked.
        assertTrue(rotated.isItemChecked(1));

        // Back climbs to home and no further; so does the action bar's home.
        key(files, KeyEvent.KEYCODE_BACK);
        idleUntil(() -> names(rotated).equals(Arrays.asList("sub", "Another.tap", "game.tap")));
        rotated.performItemClick(rotated.getChildAt(2), 2, 2);
        assertTrue(rotated.isItemChecked(2));
        // Back at home does not climb any further: it only clears the checked row, and the listing
        // stays the same.
        key(files, KeyEvent.KEYCODE_BACK);
        idleUntil(() -> !rotated.isItemChecked(2));
        idleUntil(() -> names(rotated).equals(Arrays.asList("sub", "Another.tap", "game.tap")));
        rotated.performItemClick(rotated.getChildAt(0), 0, 0);
        idleUntil(() -> names(rotated).equals(Arrays.asList("..", "notes.txt")));
        // The action bar's home item climbs from sub to home, just as Back does.
        shadowOf(files).clickMenuItem(android.R.id.home);
        idleUntil(() -> names(rotated).equals(Arrays.asList("sub", "Another.tap", "game.tap")));
    }

    @Test
    public void rowsShowTheirTypeAndOnlyTapesAndAudioOpen() throws Exception {
        File home = folder.getRoot();
        write(new File(home, "good.tap"), tape);
        // These three bytes are shown with the bad-tape icon, while good.tap gets the tape icon.
        write(new File(home, "bad.tap"), new byte[] { 0x16, 0x16, 0x24 });
        write(new File(home, "Song.WAV"), new byte[] { 1, 2, 3, 4 });
        write(new File(home, "tune.mp3"), new byte[4]);
        write(new File(home, "disk.dsk"), new byte[4]);
        write(new File(home, "pic.png"), new byte[4]);
        // notes.txt holds tape bytes and gets the tape icon and player, so its contents decide the
        // type, not its extension; Song.WAV shows that an upper-case extension is matched too.
        write(new File(home, "notes.txt"), tape);
        TestSupport.firstStart(home);
        ApplicationActivity files = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        ListView list = files.getListView();
        // Expected icons in the sorted row order asserted below: bad.tap, disk.dsk, good.tap,
        // notes.txt, pic.png, Song.WAV, tune.mp3.
        int[] icons = { R.drawable.ic_tape_bad, R.drawable.ic_floppy, R.drawable.ic_tape,
                R.drawable.ic_tape, R.drawable.ic_photo, R.drawable.ic_audiotrack, R.drawable.ic_audiotrack };
        idleUntil(() -> {
            if (list.getChildCount() != icons.length) return false;
            for (int i = 0; i < icons.length; i++) if (icon(list, i) != icons[i]) return false;
            return true;
        });
        assertEquals(Arrays.asList("bad.tap", "disk.dsk", "good.tap", "notes.txt", "pic.png",
                "Song.WAV", "tune.mp3"), names(list));

        // Activity expected for each row in the same order; null means the click starts nothing.
        String[] opens = { null, null, "TapPlayerActivity", "TapPlayerActivity", null,
                "WavPlayerActivity", "WavPlayerActivity" };
        for (int i = 0; i < opens.length; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            Intent intent = shadowOf(files).getNextStartedActivity();
            // getShortClassName of a component in the app's package starts with ".", which
            // substring(1) drops, e.g. ".TapPlayerActivity" becomes "TapPlayerActivity".
            assertEquals(names(list).get(i), opens[i], intent == null ? null : intent.getComponent().getShortClassName().substring(1));
            // The extra carries the canonical path, so the expected value is built from
            // home.getCanonicalFile() rather than from the folder's path as given.
            if (intent != null)
                assertEquals(new File(home.getCanonicalFile(), names(list).get(i)).getPath(),
                        intent.getStringExtra("taporic:full_path_name"));
        }
    }

    @Test
    public void aRowClickedBeforeItsTypeIsKnownDoesNothing() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        // Every AsyncTask is queued in tasks instead of running, so the test decides when listing
        // and type detection run.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        new File(folder.getRoot(), "sub").mkdir();
        TestSupport.firstStart(folder.getRoot());
        ApplicationActivity files = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        ListView list = files.getListView();
        // the listing's task runs, the new row's type detection waits
        tasks.remove(0).run();
        // Idling the main looper delivers the listing's result to the list.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("sub"), names(list));
        // The row is shown but its type is not known yet, so it lacks the folder icon.
        assertTrue(icon(list, 0) != R.drawable.ic_folder);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Each remaining task is run and its result delivered before the next one, so type
        // detection finishes.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            ShadowLooper.idleMainLooper();
        }
        // Still at home with the folder icon now set: the early click did not enter the folder.
        assertEquals(Arrays.asList("sub"), names(list));
        assertEquals(R.drawable.ic_folder, icon(list, 0));
    }

    private static String[] list(String dir) throws Exception {
        // A one-element array lets onFinish, inside the anonymous class, store the result, since a
        // captured local must be effectively final.
        String[][] out = new String[1][];
        new Directory(dir) {
            @Override
            protected void onFinish() {
                out[0] = files;
            }
        };
        idleUntil(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void foldersComeFirstCaseBlindWithParentOnlyBelowHome() throws Exception {
        File home = folder.getRoot();
        for (String dir : new String[] { "Zed", "alpha", "Zed/inner" }) new File(home, dir).mkdir();
        for (String file : new String[] { "b.tap", "A.wav", "c.dsk", "Zed/x.tap" }) write(new File(home, file), new byte[1]);
        TestSupport.firstStart(home);
        // Folders come first, then files, each group ignoring case; home itself has no ".." row.
        assertEquals(Arrays.asList("alpha", "Zed", "A.wav", "b.tap", "c.dsk"), Arrays.asList(list(home.getPath())));
        // A folder below home starts with "..".
        assertEquals(Arrays.asList("..", "inner", "x.tap"), Arrays.asList(list(home + "/Zed")));
        // home/Zed/.. names home, and it lists without "..", so the path is resolved before it is
        // compared with home.
        assertEquals(Arrays.asList("alpha", "Zed", "A.wav", "b.tap", "c.dsk"), Arrays.asList(list(home + "/Zed/..")));
    }

    @Test
    public void anEmptyHomeAndNoHomeSayWhy() throws Exception {
        // Without a home directory the label gives its own reason instead of "no tap files".
        TestSupport.firstStart(null);
        ApplicationActivity files = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        TextView none = files.findViewById(R.id.no_tap_files);
        idleUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("no home directory", none.getText().toString());

        // An existing but empty home gives the "no tap files" text instead.
        TestSupport.firstStart(folder.getRoot());
        files = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        TextView label = files.findViewById(R.id.no_tap_files);
        idleUntil(() -> label.getVisibility() == View.VISIBLE);
        assertEquals("no tap files", label.getText().toString());
    }
}
