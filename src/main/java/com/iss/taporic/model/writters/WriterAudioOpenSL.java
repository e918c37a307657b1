package com.iss.taporic.model.writters;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import dalvenex.dalvenex;

/**
 * Sends samples to the dalvenex native calls. Only the buffer size is queried from
 * AudioTrack, with the same 8192 fallback, and stop and release do nothing.
 */
public class WriterAudioOpenSL extends Writer {

	protected static final String tag = WriterAudioOpenSL.class.getSimpleName();
	private int bufferSize;

	public WriterAudioOpenSL() {
		super();
		bufferSize = AudioTrack.getMinBufferSize(sampleFrequency,
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize == AudioTrack.ERROR_BAD_VALUE
				|| bufferSize == AudioTrack.ERROR || bufferSize <= 0) {
			Log.e(tag, "AudioTrack.getMinBufferSize failed. setting to default 8192");
			bufferSize = 8192;
		}
	}

	@Override
	public int getBufferSize() {
		return bufferSize;
	}

	@Override
	public void stop() {
	}

	@Override
	public void close() {
		dalvenex.opensl_close();
	}

	@Override
	public void open() {
		// Uses the rate current at this call, so setSampleFrequency must come first.
		dalvenex.opensl_open(sampleFrequency);
	}

	@Override
	public void write(short[] buffer) {
		write(buffer, buffer.length);
	}

	private void write(short[] buffer, int size) {
		dalvenex.opensl_write(buffer, size);
	}

	@Override
	public void release() {
	}

}
