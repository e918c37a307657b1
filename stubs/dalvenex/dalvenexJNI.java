package dalvenex;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the native OpenSL ES library (a device) that dalvenex forwards to: output goes
 * to a stereo 16-bit AudioTrack in stream mode, input comes from an AudioRecord.
 */
public class dalvenexJNI {
	private static AudioTrack track;
	private static AudioRecord record;
	private static int opened;

	/**
	 * Players share the one output, as they share the device: the first open makes the track,
	 * the last close releases it.
	 */
	public static int opensl_open(int sr) {
		if (opened++ > 0)
			return 0;
		int size = AudioTrack.getMinBufferSize(sr, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		track = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, sr, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 8192), AudioTrack.MODE_STREAM);
		track.play();
		return 0;
	}

	/**
	 * The n samples go out as little-endian 16-bit values.
	 */
	public static int opensl_write(short[] buffer, int n) {
		ByteBuffer bytes = ByteBuffer.allocateDirect(n * 2).order(ByteOrder.LITTLE_ENDIAN);
		bytes.asShortBuffer().put(buffer, 0, n);
		return track.write(bytes, n * 2, AudioTrack.WRITE_BLOCKING) / 2;
	}

	public static int opensl_read(short[] buffer, int n) {
		if (record == null) {
			int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 8192));
			record.startRecording();
		}
		return record.read(buffer, 0, n);
	}

	public static void opensl_close() {
		if (--opened > 0)
			return;
		if (track != null) {
			track.stop();
			track.release();
			track = null;
		}
		if (record != null) {
			record.stop();
			record.release();
			record = null;
		}
	}
}
