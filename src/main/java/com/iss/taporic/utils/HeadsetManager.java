package com.iss.taporic.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.iss.taporic.data.Prefs;

/**
 * Watches headset plugs for as long as a screen lives. With AutoVolumeMax on, plugging a headset
 * in sets the music stream to its maximum volume. The screen calls release when it finishes.
 */
public class HeadsetManager {
	private static final String tag = HeadsetManager.class.getSimpleName();
	private static final boolean debug = false;

	private final Activity activity;

	/**
	 * The plug broadcast carries "state": 1 when a headset goes in, 0 when it comes out.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent.getIntExtra("state", 0) == 1) && Prefs.AUTO_VOLUME_MAX) {
				AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				if (debug) { Log.i(tag, "headset plugged: volume " + max); }
				am.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
			}
		}
	};

	public HeadsetManager(Activity activity) {
		this.activity = activity;
		activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	public void release() {
		activity.unregisterReceiver(receiver);
	}
}
