/*
 * Emits a test pattern in which each character of sequence becomes samples audio samples: '0' a
 * zero sample, 'H' Emitter.BIAS_MAX and 'L' Emitter.BIAS_MIN. The public fields must be set before
 * run, because init sets nothing. run opens the emitter, emits the pattern once (or repeatedly
 * while loop is true, until the controller stops), then closes the emitter and reports finished.
 */
package com.iss.taporic.model.streamers;

import android.util.Log;

import com.iss.taporic.model.emitters.Emitter;

public class StreamerGen extends Streamer {

	public int sampleFrequency;
	public int samples;
	public boolean loop;
	public String sequence;
	
	private static final String tag = StreamerGen.class.getSimpleName();	

	@Override
	public void init() {
	}
	
	@Override
	public void info() {
		Log.i(tag, "=== Streamer Gen =====================");
	}

	@Override
	public void run(final Controller controller) {
		emitter.open();

		// the sequence is emitted once, or repeatedly while looping is on
		boolean emitSequence = true;
		while (emitSequence && controller.isRunning()) {
			emitSequence(controller);

			emitSequence = loop;
		}
		
		emitter.close();
		
		controller.onFinished();
	}

	private void emitSequence(final Controller controller) {
		for (char c : sequence.toCharArray()) {
			for (int j = 0; j < samples && controller.isRunning(); j++) {
				switch (c) {
				case '0':
					emitter.emitSample((short) 0);
					break;
				case 'H':
					emitter.emitSample(Emitter.BIAS_MAX);
					break;
				case 'L':
					emitter.emitSample(Emitter.BIAS_MIN);
					break;	
				// Other characters emit nothing, so with samples set to 3 the sequence "HxL"
				// yields 6 samples, not 9.
				default:
					break;
				}
			}
		}
	}
}
