/*
 * Robolectric tests for the settings screen, driven as a user drives it: tap rows, open their
 * dialogs, press buttons. After each action they check the static Prefs fields that the app reads.
 * A theme change or a reset finishes the screen, so restarted builds the next instance from the
 * intent it started. Dialogs appear asynchronously, so shown and press wait on the dialog's window
 * state before the test goes on. One test writes SharedPreferences directly and calls
 * Prefs.refresh, to check how stored values override the defaults.
 */
package com.iss.taporic;

import static com.iss.taporic.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iss.taporic.data.Prefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J4: the settings screen, its own preferences, and how Prefs reads what they store. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PreferencesActivity start() {
        return Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    }

    private static PreferencesActivity restarted(PreferencesActivity settings) {
        // Only a finishing screen has started its replacement, and the next started intent is
        // replayed into a new activity.
        assertTrue(settings.isFinishing());
        return Robolectric.buildActivity(PreferencesActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /** Taps the preference's row, as a user does. */
    private static void click(PreferencesActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        ListView list = settings.getListView();
        // The preference is found in the adapter by identity, and its row is clicked with a null
        // view; a key that has no row fails with the key as the message.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError(key);
    }

    private static AlertDialog shown(AlertDialog dialog) throws Exception {
        // The dialog counts as shown once its decor view is attached to a window.
        idleUntil(() -> dialog.getWindow().getDecorView().isAttachedToWindow());
        return dialog;
    }

    private static AlertDialog open(PreferencesActivity settings, String key) throws Exception {
        click(settings, key);
        // A DialogPreference creates its dialog only when clicked, so getDialog is read after the
        // click.
        return shown((AlertDialog) ((DialogPreference) settings.findPreference(key)).getDialog());
    }

    private static void press(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        // Waits until the button's action has dismissed the dialog.
        idleUntil(() -> !dialog.isShowing());
    }

    private static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
        return items;
    }

    /**
     * Depth-first search that returns the first view of the type and null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** The theme in use: Oric_1 starts its gradient light, Oric_Atmos dark. */
    private static boolean dark(PreferencesActivity settings) {
        // Only gradient_start is checked; resolving to gray_dark marks the dark theme.
        return Prefs.resolve(settings, R.attr.gradient_start) == R.color.gray_dark;
    }

    @Test
    public void aChangeReachesPrefsAndThemeAndResetRestartTheScreen() throws Exception {
        TestSupport.firstStart(folder.getRoot());
        PreferencesActivity settings = start();
        assertFalse(dark(settings));
        assertEquals("Playback", settings.findPreference("Playback").getTitle());
        assertEquals("Recording at 44100 Hz", settings.findPreference("Recording").getTitle());
        assertTrue(settings.findPreference("OutputSampleRate").getSummary().toString()
                .contains("Native sample rate: " + Prefs.AUDIO_NATIVE_SAMPLE_RATE + " Hz"));

        System.gc(); // SharedPreferences holds its listeners weakly: Prefs' must survive this
        AlertDialog protocols = open(settings, "OutputDataProtocol");
        assertEquals(Arrays.asList("Slow", "Fast", "F16", "Tap2CD", "Ultra"), items(protocols));
        // Item 4 is "Ultra"; the choice reaches Prefs once the dialog has closed.
        shadowOf(protocols).clickOnItem(4);
        idleUntil(() -> !protocols.isShowing());
        assertEquals("Ultra", Prefs.OUTPUT_DATA_PROTOCOL);

        click(settings, "UseDarkTheme");
        assertTrue(Prefs.USE_DARK_THEME);
        // Toggling the theme finishes the screen, and the restarted one picks up the dark theme.
        PreferencesActivity darkSettings = restarted(settings);
        assertTrue(dark(darkSettings));

        // Reset brings back the defaults (Fast, not dark) and restarts the screen again.
        press(open(darkSettings, "ResetSettings"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(Prefs.USE_DARK_THEME);
        assertEquals("Fast", Prefs.OUTPUT_DATA_PROTOCOL);
        assertFalse(dark(restarted(darkSettings)));
    }

    @Test
    public void homeFolderDialogBrowsesOkKeepsItAndAnExistingNameIsRefused() throws Exception {
        File home = folder.getRoot().getCanonicalFile();
        File sub = new File(home, "sub");
        new File(sub, "deeper").mkdirs();
        TestSupport.firstStart(home);
        PreferencesActivity settings = start();

        AlertDialog dialog = open(settings, "HomeDirectory");
        // The title view is found by its tag and shows the folder being browsed.
        TextView title = dialog.getWindow().getDecorView().findViewWithTag("@currentDirectory");
        assertEquals(home.getPath(), title.getText().toString());
        // This dialog shows ".." even at home, unlike the file browser; item 1 enters sub.
        assertEquals(Arrays.asList("..", "sub"), items(dialog));
        shadowOf(dialog).clickOnItem(1);
        assertEquals(sub.getPath(), title.getText().toString());
        assertEquals(Arrays.asList("..", "deeper"), items(dialog));
        // Browsing alone changes nothing; only OK stores the browsed folder.
        assertEquals(home.getPath(), Prefs.HOME_DIRECTORY);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(sub.getPath(), Prefs.HOME_DIRECTORY);

        // "deeper" already exists inside sub, so creation fails with a toast, home stays sub, and
        // the name dialog still closes.
        AlertDialog name = newDirectory(settings, "deeper");
        assertEquals("failed to create deeper", ShadowToast.getTextOfLatestToast());
        assertEquals(sub.getPath(), Prefs.HOME_DIRECTORY);
        assertFalse(name.isShowing());
    }

    /** Opens the home folder dialog, presses New directory, types the name and presses OK. */
    private static AlertDialog newDirectory(PreferencesActivity settings, String name) throws Exception {
        AlertDialog browser = open(settings, "HomeDirectory");
        // The neutral button opens a separate dialog for typing the name.
        press(browser, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog input = shown(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(input != browser);
        find(input.getWindow().getDecorView(), EditText.class).setText(name);
        press(input, DialogInterface.BUTTON_POSITIVE);
        return input;
    }

    @Test
    public void aNewDirectoryIsKeptAtOnceButNotUnderAMissingFolder() throws Exception {
        File home = folder.getRoot().getCanonicalFile();
        TestSupport.firstStart(home);
        PreferencesActivity settings = start();
        newDirectory(settings, "fresh");
        File fresh = new File(home, "fresh");
        assertTrue(fresh.isDirectory());
        // A created folder becomes the home at once, with no OK in the browser.
        assertEquals(fresh.getPath(), Prefs.HOME_DIRECTORY);

        // The name needs a parent that does not exist; the refusal leaves no "missing" folder
        // behind.
        newDirectory(settings, "missing/child");
        assertEquals("failed to create missing/child", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(fresh, "missing").exists());
        assertEquals(fresh.getPath(), Prefs.HOME_DIRECTORY);
    }

    @Test
    public void synchroLengthIsShownAndUsedAsAPowerOfTwo() throws Exception {
        TestSupport.firstStart(folder.getRoot());
        PreferencesActivity settings = start();
        AlertDialog dialog = open(settings, "SynchroLength");
        SeekBar bar = find(dialog.getWindow().getDecorView(), SeekBar.class);
        TextView value = (TextView) ((ViewGroup) bar.getParent()).getChildAt(1);
        // Progress runs from 0 to 6 and is shown as 4 << n, so 0 shows 4 and 6 shows 256; the
        // default shows 8.
        assertEquals(6, bar.getMax());
        assertEquals("8", value.getText().toString());
        String shown = "";
        for (int n = 0; n <= 6; n++) {
            bar.setProgress(n);
            shown += value.getText() + " ";
        }
        assertEquals("4 8 16 32 64 128 256 ", shown);
        // Progress 3 shows 32; it is stored as the exponent 5 (progress + 2), and Prefs turns that
        // back into 1 << 5 = 32.
        bar.setProgress(3);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(32, Prefs.SYNCHRO_LENGTH);
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(settings).getInt("SynchroLength", 0));
    }

    @Test
    public void refreshReadsWhatIsStoredOverTheDefaults() throws Exception {
        TestSupport.firstStart(null);
        assertNull(Prefs.HOME_DIRECTORY);
        // With nothing stored, each flag defaults to false and home to null.
        assertFalse(Prefs.USE_DARK_THEME || Prefs.AUTO_START_STOP || Prefs.INPUT_AUTO_CONVERT || Prefs.DISABLE_SCREEN_LOCK);
        assertEquals("Fast", Prefs.OUTPUT_DATA_PROTOCOL);
        assertEquals(44100, Prefs.OUTPUT_SAMPLE_RATE);
        assertEquals(44100, Prefs.INPUT_SAMPLE_RATE);
        assertEquals(8, Prefs.SYNCHRO_LENGTH);

        // These values are written straight to storage, with no screen involved, so only
        // Prefs.refresh can pick them up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("OutputDataProtocol", "Tap2CD").putString("OutputSampleRate", "48000")
                .putInt("SynchroLength", 6).putBoolean("AutoStartStop", true).putBoolean("UseDarkTheme", true)
                .putString("HomeDirectory", "/music").commit();
        Prefs.refresh(RuntimeEnvironment.getApplication());
        assertEquals("/music", Prefs.HOME_DIRECTORY);
        // INPUT_AUTO_CONVERT turns true although its own key was never written, and
        // DISABLE_SCREEN_LOCK stays at its default.
        assertTrue(Prefs.USE_DARK_THEME && Prefs.AUTO_START_STOP && Prefs.INPUT_AUTO_CONVERT);
        assertFalse(Prefs.DISABLE_SCREEN_LOCK);
        assertEquals("Tap2CD", Prefs.OUTPUT_DATA_PROTOCOL);
        assertEquals(48000, Prefs.OUTPUT_SAMPLE_RATE);
        // INPUT_SAMPLE_RATE follows the stored OutputSampleRate, and the stored SynchroLength 6
        // reads back as 1 << 6 = 64.
        assertEquals(48000, Prefs.INPUT_SAMPLE_RATE);
        assertEquals(64, Prefs.SYNCHRO_LENGTH);
    }
}
