/*
 * Starts ScopeActivity with the AutoVolumeMax preference on or off, sends headset plug broadcasts,
 * and reads the music stream volume afterwards. Each plug first sets the volume to 1, so only a
 * raise to the maximum changes the result. The checks run while the screen is alive and again
 * after it is destroyed.
 */
package com.iss.taporic.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.iss.taporic.Audio;
import com.iss.taporic.ScopeActivity;
import com.iss.taporic.data.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** J8 on a screen the launcher starts: plugging a headset in with AutoVolumeMax on and off. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    private Audio audio;

    @Before
    public void setUp() {
        // An Audio built with 0 is opened before each test and closed after it.
        audio = new Audio(0);
    }

    @After
    public void tearDown() {
        audio.close();
    }

    /** The music volume after a plug (state 1) and an unplug, set to 1 before. */
    private int plug(int state) {
        // Starting at 1 makes a raise to the maximum visible.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        // Running the main looper delivers the broadcast to any registered receivers before the
        // volume is read.
        ShadowLooper.idleMainLooper();
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** A screen started with AutoVolumeMax set as the settings screen stores it. */
    private ActivityController<ScopeActivity> start(boolean autoVolumeMax) {
        Prefs.reset(app);
        // The preference is committed before the activity is built, so the screen reads it as it
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("AutoVolumeMax", autoVolumeMax).commit();
        return Robolectric.buildActivity(ScopeActivity.class).setup();
    }

    @Test
    public void plugInRaisesMusicToMaxOnlyWithAutoVolumeMaxWhileTheScreenLives() {
        ActivityController<ScopeActivity> on = start(true);
        // Unplugging (state 0) leaves the volume at 1.
        assertEquals(1, plug(0));
        assertEquals(max, plug(1));
        on.pause().stop().destroy();
        // Once the screen is destroyed, a plug no longer changes the volume.
        assertEquals(1, plug(1));

        ActivityController<ScopeActivity> off = start(false);
        assertEquals(1, plug(1));
        off.pause().stop().destroy();
    }
}
