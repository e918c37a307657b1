/*
 * Base class for tape streamers. init copies Prefs.SYNCHRO_LENGTH into the static synchroBytes,
 * which every instance shares. run(entry, controller) stores the entry before delegating, so
 * subclass run methods that read entry must be started through it.
 */
package com.iss.taporic.model.streamers;

import android.util.Log;

import com.iss.taporic.data.Prefs;
import com.iss.taporic.data.TapEntry;

public abstract class StreamerTap extends Streamer {
	private static final String tag = StreamerTap.class.getSimpleName();
	
	protected static int synchroBytes;
	protected TapEntry entry;

	@Override
	protected void init() {
		synchroBytes = Prefs.SYNCHRO_LENGTH;		
	}
	
	public void run(final TapEntry entry, final Controller controller) {		
		this.entry = entry;
		run(controller);
	}
	
	@Override
	public void info() {
		Log.i(tag, "=== Streamer Tap =====================");
	}
}
