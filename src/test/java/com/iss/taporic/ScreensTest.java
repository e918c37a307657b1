/*
 * Opens each activity the way the app opens it, passing a file path extra to the two player
 * screens, and asserts that every view id the test lists is found. On the settings screen each
 * listed preference key must also resolve. firstStart sets the temporary folder as home, and one
 * Audio stays open for the whole test.
 */
package com.iss.taporic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Every screen opens as the app opens it and holds the views its code looks up. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity open(Class<? extends Activity> type, String file, int... ids) {
        Intent intent = new Intent();
        // The same extra key the file list uses to hand a file to the player screens. Only the
        // calls that pass a path set it.
        if (file != null) intent.putExtra("taporic:full_path_name", file);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        for (int id : ids) assertNotNull(type.getSimpleName(), activity.findViewById(id));
        // The file list and the settings screen stay resumed, while every other screen is paused
        // after its check.
        if (type != ApplicationActivity.class && type != PreferencesActivity.class) controller.pause();
        return activity;
    }

    @Test
    public void everyScreenOpensWithItsViews() throws Exception {
        TestSupport.firstStart(folder.getRoot());
        Audio microphone = new Audio(0);
        // A minimal entry: type 0, no autorun, name A, and two zero data bytes from 0x0501.
        String tap = TestSupport.write(new File(folder.getRoot(), "a.tap"),
                TestSupport.tape(0, 0, 0x501, "A", new byte[] { 0, 0 })).getPath();
        // 44 zero bytes, the size of a canonical WAV header, so the player screen has a file to
        // open.
        String wav = TestSupport.write(new File(folder.getRoot(), "a.wav"), new byte[44]).getPath();
        open(ApplicationActivity.class, null, android.R.id.list, R.id.no_tap_files);
        open(TapPlayerActivity.class, tap, android.R.id.list, R.id.player_button_play);
        open(WavPlayerActivity.class, wav, android.R.id.list, R.id.player_button_play);
        open(TrackPadActivity.class, null, R.id.trackpad);
        open(JoyStickActivity.class, null, R.id.joystick);
        open(ScopeActivity.class, null, R.id.scope, R.id.spectrum);
        // findPreference needs the PreferenceActivity type, so the returned activity is cast.
        PreferenceActivity settings = (PreferenceActivity) open(PreferencesActivity.class, null, android.R.id.list);
        for (String key : new String[] { "HomeDirectory", "UseDarkTheme", "DisableScreenLock",
                "DisableScreenAutoDimming", "AutoStartStop", "AutoVolumeMax", "OutputDataProtocol",
                "OutputSampleRate", "SynchroLength", "ResetSettings", "Playback", "Recording" })
            assertTrue(key, settings.findPreference(key) != null);
        // the oval button, made in code without an image
        assertNotNull(new com.iss.taporic.widgets.ImageButtonOval(settings).getBackground());
        microphone.close();
    }
}
