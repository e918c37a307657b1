/*
 * Streams bytes arriving on a PipedReader until the controller stops. Each pass reads at most one
 * byte and emits a group once three bytes have gathered. Every pass then emits 64 zero samples, so
 * audio keeps flowing while no data arrives.
 */
package com.iss.taporic.model.streamers;

import android.util.Log;

import java.io.PipedReader;

public class StreamerTrackPad extends Streamer {
	protected static final String tag = StreamerTrackPad.class.getSimpleName();

	private static final int fixSilence = 64;

	private final PipedReader pipedReader;

	/**
	 * init and info run from the superclass constructor before pipedReader is assigned; info uses
	 * only constants.
	 */
	public StreamerTrackPad(final PipedReader pipedReader) {
		this.pipedReader = pipedReader;
		this.type = Type.STREAMER_TRACKPAD;
	}

	@Override
	protected void init() {
	}

	@Override
	public void run(final Controller controller) {
		emitter.open();

		int count = 0;
		byte[] three = { 0x0, 0x0, 0x0 };
		while (controller.isRunning()) {

			int r = -1;
			try {
				// Checking ready() first keeps the loop from blocking when no byte is waiting.
				if (pipedReader.ready()) {
					r = pipedReader.read();
				}
			} catch (Exception e) {
				// read errors are ignored; nothing is emitted for this round
			}

			// bytes are collected and emitted in groups of three
			if (-1 != r) {
				three[count++] = (byte) (r & 0xff);
				// If the controller stops while a group holds fewer than three bytes, that partial
				// group is never emitted.
				if (3 == count) {
					emitter.emitBytes(three);
					count = 0;
				}
			}

			emitSilence(controller);
		}

		emitter.close();
		
		controller.onFinished();
	}

	private void emitSilence(final Controller controller) {
		for (int j = 0; j < fixSilence && controller.isRunning(); j++) {
			emitter.emitSample((short) 0);
		}
	}

	@Override
	public void info() {
		Log.i(tag, "=== Streamer TrackPad ================");
		Log.i(tag, "Fix Silence Samples: " + fixSilence);
	}
}
