package com.iss.taporic.model.streamers;

import android.util.Log;

import com.iss.taporic.data.Prefs;
import com.iss.taporic.model.emitters.EmitterTap2CD;

public class StreamerTap2CD extends StreamerTapStandard {
	private static final String tag = StreamerTap2CD.class.getSimpleName();
	
	/**
	 * These shadow the StreamerTapStandard fields of the same names, so the fallback through
	 * super.run() uses the parent's values, e.g. 100 header bits rather than 30.
	 */
	private static final int fixGapBits = 100;
	private static final int fixHeaderBits = 30;
	private static final int fixEndBits = 300;

	@Override
	public void run(final Controller controller) {
		byte[] loaderBytes = null;
		int loaderHeaderLength = 0;

		// Any rate other than 44100 takes the 48000 loader, and the header length is 17 either
		// way.
		if (44100 == writer.getSampleFrequency()) {
			loaderHeaderLength = 17;
			loaderBytes = Prefs.t2c44k1_Bytes;
		} else {
			loaderHeaderLength = 17;
			loaderBytes = Prefs.t2c48k0_Bytes;
		}

		int programLen = entry.getBytes().length;
		int loaderLen = loaderBytes.length;
		// Programs shorter than twice the loader go out as a standard stream without it; with a
		// 200-byte loader that means anything under 400 bytes.
		if (programLen < (loaderLen * 2)) {
			super.run(controller);
		} else {

			// open the emitter
			emitter.open();
			controller.onProgress(0);

			// generate synchro bytes
			int i = 0;
			while (controller.isRunning() && i < synchroBytes) {
				i++;
				emitter.emitByte((byte) 22);
			}

			// emit presentation
			emitter.emitByte((byte) 36);

			// emit loader text
			i = 0;
			// The first 9 loader bytes come before the program name.
			while (controller.isRunning() && i < 9) {
				emitter.emitByte(loaderBytes[i++]);
			}

			// emit program name
			String name = entry.getName();
			// A null name throws here, and an empty one becomes "noname".
			if (name.equals("")) {
				name = "noname";
			}
			i = 0;
			int nameLen = name.length();
			while (controller.isRunning() && i < nameLen) {
				// Only the low 8 bits of each char are sent.
				emitter.emitByte((byte) name.charAt(i));
				i++;
			}

			// skip the loader's own name and emit the rest of its header
			i = 9;
			// This skips to the zero that ends the loader's own name, so the program name takes
			// its place. The loader needs a zero at index 9 or later, and this scan ignores
			// isRunning.
			while (loaderBytes[i] != 0) {
				i++;
			}

			while (controller.isRunning() && i < loaderHeaderLength) {
				emitter.emitByte(loaderBytes[i++]);
			}

			// emit a fixed gap in bits
			i = 0;
			while (controller.isRunning() && i < fixHeaderBits) {
				i++;
				emitter.emitBit(true);
			}

			// emit the rest of the loader
			i = loaderHeaderLength;
			// This starts at loaderHeaderLength so the header part is not sent twice.
			while (controller.isRunning() && i < loaderLen) {
				emitter.emitByte(loaderBytes[i++]);
			}

			// emit a fixed gap in bits
			i = 0;
			while (controller.isRunning() && i < fixGapBits) {
				i++;
				emitter.emitBit(true);
			}

			// emit the program
			byte[] bytes = entry.getBytes();
			// The emitter must be an EmitterTap2CD, or the cast below throws.
			int headerLen = entry.getHeaderLength();
			((EmitterTap2CD)emitter).emitProgram(bytes, headerLen, controller);

			// emit a fixed gap in bits
			i = 0;
			while (controller.isRunning() && i < fixEndBits) {
				i++;
				emitter.emitBit(true);
			}

			emitter.close();
			
			controller.onFinished();
		}

	}

	@Override
	public void info() {
		super.info();
		Log.i(tag, "=== Streamer Tap2CD ==================");
		Log.i(tag, "Synchro Bytes: " + synchroBytes);
		Log.i(tag, "Fix Header Bits: " + fixHeaderBits);
		Log.i(tag, "Fix Gap Bits: " + fixGapBits);
		Log.i(tag, "Fix Gap Bits Final: " + fixEndBits);
	}
}
