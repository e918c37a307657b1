package com.iss.taporic.model.streamers;

import android.util.Log;

/**
 * Output order is synchro bytes, presentation byte, header, gap bits, body with progress, tail
 * bytes, then tail bits.
 */
public class StreamerTapStandard extends StreamerTap {
	private static final String tag = StreamerTapStandard.class.getSimpleName();

	private static final int fixHeaderBits = 100;
	/**
	 * This is zero, so the tail-byte loop emits nothing.
	 */
	private static final int fixTailBytes = 0;
	private static final int fixTailBits = 500;
	
	@Override
	public void run(final Controller controller) {

		// open the emitter
		emitter.open();
		controller.onProgress(0);
		
		int headerLen = entry.getHeaderLength();
		byte[] bytes = entry.getBytes();

		// emit synchro bytes
		int i = 0;
		while (controller.isRunning() && i < synchroBytes) {
			i++;
			emitter.emitByte((byte) 22);
		}

		// emit presentation byte
		emitter.emitByte((byte) 36);

		// emit program header
		i = 0;
		while (controller.isRunning() && i < headerLen) {
			emitter.emitByte(bytes[i++]);
		}

		// emit a fixed gap in bits
		i = 0;
		while (controller.isRunning() && i < fixHeaderBits) {
			i++;
			emitter.emitBit(true);
		}

		// emit the rest of program and update progress bar
		i = headerLen;
		while (controller.isRunning() && i < bytes.length) {
			emitter.emitByte(bytes[i]);
			// Progress stays below 100 inside this loop: byte 500 of 1000 gives 50, and the last
			// byte gives 99.
			controller.onProgress((i * 100) / bytes.length);
			i++;
		}

		// emit bytes at the end
		i = 0;
		while (controller.isRunning() && i < fixTailBytes) {
			i++;
			emitter.emitByte((byte) 0xff);
		}

		// emit end with a gap in bits
		i = 0;
		while (controller.isRunning() && i < fixTailBits) {
			i++;
			emitter.emitBit(true);
		}

		// This is sent even after an early stop, so listeners always get 100 and onFinished. The
		// presentation byte is likewise sent without checking isRunning.
		controller.onProgress(100);		
		emitter.close();
		
		controller.onFinished();
	}

	@Override
	public void info() {
		super.info();
		Log.i(tag, "=== Streamer Tap Standard ============");
		Log.i(tag, "Synchro Bytes: " + synchroBytes);
		Log.i(tag, "Fix Header Bits: " + fixHeaderBits);
		Log.i(tag, "Fix Tail Bytes: " + fixTailBytes);
		Log.i(tag, "Fix Tail Bits: " + fixTailBits);
	}
}
