/*
 * Plays 16-bit stereo PCM through a streaming AudioTrack whose buffer is the platform's reported
 * minimum, or 8192 when that query fails. open resets the sample count and starts playback. write
 * pushes samples until all are accepted. close places a marker at the last written frame and pads
 * with silence until the marker listener stops the track.
 */
package com.iss.taporic.model.writters;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class WriterAudio extends Writer {

	protected static final String tag = WriterAudio.class.getSimpleName();
	protected float minVolume, maxVolume;
	private AudioTrack audioTrack;
	/**
	 * samplesCounter counts shorts written since open; with two channels, half of it is the frame
	 * position used for the end marker.
	 */
	private int bufferSize,  samplesCounter;

	public WriterAudio() {
		super();
		minVolume = AudioTrack.getMinVolume();
		maxVolume = AudioTrack.getMaxVolume();
		bufferSize = AudioTrack.getMinBufferSize(sampleFrequency,
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize == AudioTrack.ERROR_BAD_VALUE
				|| bufferSize == AudioTrack.ERROR || bufferSize <= 0) {
			Log.e(tag, "AudioTrack.getMinBufferSize failed. setting to default 8192");
			bufferSize = 8192;
		}
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleFrequency,
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
				AudioTrack.MODE_STREAM);
		audioTrack
				.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
					@Override
					public void onPeriodicNotification(AudioTrack track) {
					}

					@Override
					public void onMarkerReached(AudioTrack track) {
						// Stopping here changes the play state, which ends the silence loop in
						// waitMarker.
						audioTrack.stop();
					}
				});
	}

	@Override
	public int getBufferSize() {
		return bufferSize;
	}

	@Override
	public void stop() {
		if (audioTrack != null) {
			audioTrack.pause();
			audioTrack.flush();
			audioTrack.stop();
		}
	}

	@Override
	public void close() {
		waitMarker();
		audioTrack.stop();
	}

	/**
	 * Sets the marker at the last written frame and feeds silence until the
	 * marker listener stops the track.
	 */
	private void waitMarker() {
		// For example, 8192 shorts written give 4096 stereo frames, so the marker sits at frame
		// 4096.
		audioTrack.setNotificationMarkerPosition(samplesCounter / 2);
		short[] buffer = new short[getBufferSize()];
		while (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			write(buffer);
		}
	}

	@Override
	public void open() {
		samplesCounter = 0;
		int ret = audioTrack.setStereoVolume(maxVolume, maxVolume);
		if (ret != AudioTrack.SUCCESS)
			Log.w(tag, "setStereoVolume failed");
		// Pause and flush drop samples left from an earlier run before the marker is reset and
		// playback restarts.
		audioTrack.pause();
		audioTrack.flush();
		audioTrack.setNotificationMarkerPosition(0);
		audioTrack.play(); // Starts playing an AudioTrack.
	}

	@Override
	public void write(short[] buffer) {
		write(buffer, buffer.length);
	}

	private void write(short[] buffer, int size) {
		int offset = 0;
		int written;
		// AudioTrack.write may take fewer samples than asked, so offset advances by what was
		// taken; a negative error code ends the loop and the remaining samples are dropped.
		while (size > 0) {
			written = audioTrack.write(buffer, offset, size);
			if (written >= 0) {
				offset += written;
				size -= written;
				samplesCounter += written;
			}
			else {
				Log.e(tag, "audioTrack.write failed, err code:" + written);
				break;
			}
		}
	}

	@Override
	public void release() {
		if (audioTrack != null) {
			stop();
			audioTrack.release();
			audioTrack = null;
		}
	}

}
