/*
 * Base class for the streamers that turn data into audio through an Emitter, plus a factory that
 * builds one from a protocol name. The constructor calls init and then info, so both run before
 * any subclass constructor body or field initializer. getInstance sets type and writer only after
 * construction, and it creates the emitter last, passing it the finished streamer. A running
 * streamer polls Controller.isRunning to stop early, may report percentages through onProgress,
 * and calls onFinished when it is done.
 */
package com.iss.taporic.model.streamers;

import android.util.Log;

import com.iss.taporic.data.Prefs;
import com.iss.taporic.model.emitters.Emitter;
import com.iss.taporic.model.writters.Writer;

public abstract class Streamer {

	public interface Controller {
		public boolean isRunning();

		public void onProgress(int progress);

		public void onFinished();
	}

	public static enum Type {
		STREAMER_SLOW, STREAMER_FAST, STREAMER_F16, STREAMER_TAP2CD, STREAMER_TRACKPAD, STREAMER_ULTRA, STREAMER_GEN
	};

	public Type type;
	public Writer writer;
	public Emitter emitter;

	private static final String tag = Streamer.class.getSimpleName();

	protected Streamer() {
		init();
		info();
	}

	protected abstract void init();

	public abstract void run(Controller controller);

	public abstract void info();

	public void stop() {
		emitter.stop();
	}

	public void release() {
		emitter.release();
	}

	public static Streamer getInstance(final Writer writer) {
		return Streamer.getInstance(Prefs.OUTPUT_DATA_PROTOCOL, writer);
	}

	public static Streamer getInstance(final String protocol, final Writer writer) {

		Streamer streamer;
		// Matching ignores case, so "ULTRA" picks StreamerUltra. Any other name, for example
		// "Medium", logs an error and yields a StreamerTapStandard typed STREAMER_FAST.
		if (protocol.equalsIgnoreCase("Ultra")) {
			streamer = new StreamerUltra();
			streamer.type = Type.STREAMER_ULTRA;
		} else if (protocol.equalsIgnoreCase("Tap2CD")) {
			streamer = new StreamerTap2CD();
			streamer.type = Type.STREAMER_TAP2CD;
		} else {
			streamer = new StreamerTapStandard();
			if (protocol.equalsIgnoreCase("Slow")) {
				streamer.type = Type.STREAMER_SLOW;
			} else if (protocol.equalsIgnoreCase("Fast")) {
				streamer.type = Type.STREAMER_FAST;
			} else if (protocol.equalsIgnoreCase("F16")) {
				streamer.type = Type.STREAMER_F16;
			} else {
				Log.e(tag, "invalid data protocol:" + protocol);
				Log.w(tag, "defaulting to 'Fast'");
				streamer.type = Type.STREAMER_FAST;
			}
		}

		streamer.writer = writer;
		streamer.emitter = Emitter.getInstance(streamer);

		return streamer;
	}

}
