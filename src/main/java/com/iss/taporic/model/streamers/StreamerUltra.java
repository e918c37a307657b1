/*
 * Streams a program behind a loader. The loader's header, carrying the entry's name, goes out in
 * the standard framing, then the rest of the loader, then the program through
 * EmitterTap2CD.emitProgram, with fixed runs of one bits between the parts. The loader is picked
 * by the writer's sample frequency. Programs shorter than twice the loader fall back to
 * StreamerTapStandard.run.
 */
package com.iss.taporic.model.streamers;

import android.util.Log;

import com.iss.taporic.model.emitters.EmitterTap2CD;

public class StreamerUltra extends StreamerTapStandard {
	private static final String tag = StreamerUltra.class.getSimpleName();
	
	/**
	 * StreamerTapStandard's constants are private, so the fallback through super.run keeps its own
	 * values, such as 100 header bits instead of 30.
	 */
	private static final int fixGapBits = 100;
	private static final int fixHeaderBits = 30;
	private static final int fixEndBits = 300;
	
	/**
	 * Loader bytes below this index form the header sent before the header gap; the rest follow
	 * it.
	 */
	private static final int ult44k1_HeaderLength = 17;
	private static final int ult48k0_HeaderLength = 17;
	private static final byte[] ult44k1_Bytes = toBin("000080c701ca010000756c7434346b3100206ae7a9818d4502a9018d4602a9908d0e03209be520c9e6f032853420c9e6853320c9e6858320c9e6a84820630168a8adb10248b133852f68a208062f2a900249d5cad0f6c8d0eb4583f0c9482054e6a9228d4502a9ee8d4602203de968d06a4cd6e82c0003a9102c0d03f0fba2008e0c032c0003ca8e0803862f8e090358d0fead0c0349108d0c032c0003ae08038e09032910d00ea52fe086b004e059d00ce0b3d010a52fe073b008e0462a0a9008b00de0a02a2ab0079133c8f005a9fe852f40a9108d0c0368686860");
	private static final byte[] ult48k0_Bytes = toBin("000080c701ca010000756c7434386b3000206ae7a9818d4502a9018d4602a9908d0e03209be520c9e6f032853420c9e6853320c9e6858320c9e6a84820630168a8adb10248b133852f68a208062f2a900249d5cad0f6c8d0eb4583f0c9482054e6a9228d4502a9ee8d4602203de968d06a4cd6e82c0003a9102c0d03f0fba2008e0c032c0003ca8e0803862f8e090358d0fead0c0349108d0c032c0003ae08038e09032910d00ea52fe08eb004e064d00ce0b8d010a52fe07cb008e0522a0a9008b00de0a62a2ab0079133c8f005a9fe852f40a9108d0c0368686860");

	/**
	 * Each pair of hex digits becomes one byte, for example "7f" gives 127 and "ff" gives 255,
	 * which casts to -1. An odd-length string throws at charAt(i + 1).
	 */
	private static byte[] toBin(String s) {
	    int len = s.length();
	    byte[] ret = new byte[len / 2];
	    for (int i = 0; i < len; i += 2)
	        ret[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
	    return ret;
	}
	
	@Override
	public void run(final Controller controller) {

		int loaderHeaderLength = 0;
		byte[] loaderBytes = null;
		// Any rate other than exactly 44100, for example 22050, selects the second loader.
		if (44100 == writer.getSampleFrequency()) {
			loaderHeaderLength = ult44k1_HeaderLength;
			loaderBytes = ult44k1_Bytes;
		} else {
			loaderHeaderLength = ult48k0_HeaderLength;
			loaderBytes = ult48k0_Bytes;
		}

		int programLen = entry.getBytes().length;
		int loaderLen = loaderBytes.length;
		// For example, a 150-byte loader sends every program under 300 bytes through the standard
		// path.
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
			// Loader bytes 0 to 8 go out unchanged, ahead of the program name.
			while (controller.isRunning() && i < 9) {
				emitter.emitByte(loaderBytes[i++]);
			}

			// emit program name
			String name = entry.getName();
			if (name.equals("")) {
				name = "noname";
			}
			i = 0;
			int nameLen = name.length();
			while (controller.isRunning() && i < nameLen) {
				// The cast keeps only the low 8 bits of each char.
				emitter.emitByte((byte) name.charAt(i));
				i++;
			}

			// skip the loader's own name and emit the rest of its header
			i = 9;
			// This scan starts at index 9 and stops at the first zero byte, so it skips the
			// loader's stored name. It needs a zero before the array ends, or it throws. It does
			// not check isRunning. The zero byte itself is emitted next. If the zero sits at index
			// 17 or beyond, no further header bytes are sent.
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
			// This resumes at loaderHeaderLength so header bytes are not repeated.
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
			int headerLength = entry.getHeaderLength();
			((EmitterTap2CD)emitter).emitProgram(bytes, headerLength, controller);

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
		Log.i(tag, "=== Streamer Ultra ===================");
		// synchroBytes is static, so this shows the value last set by any tap streamer's init.
		Log.i(tag, "Synchro Bytes: " + synchroBytes);
		Log.i(tag, "Fix Header Bits: " + fixHeaderBits);
		Log.i(tag, "Fix Gap Bits: " + fixGapBits);
		Log.i(tag, "Fix Gap Bits Final: " + fixEndBits);
	}
}
