package com.iss.taporic.model.writters;

import android.media.AudioFormat;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WriterWaveFile extends Writer {

	private static final int DEFAULT_FILE_BUFFER_SIZE = 1024;
	protected static final String tag = WriterWaveFile.class.getSimpleName();
	private DataOutputStream outputStream;
	private String streamFilePath;
	/**
	 * Gates every write and close; it stays false if the stream cannot be opened, making later
	 * calls no-ops.
	 */
	private boolean isOpen = false;

	public WriterWaveFile(String streamFilePath) {
		this.streamFilePath = streamFilePath;
	}

	@Override
	public int getBufferSize() {
		return DEFAULT_FILE_BUFFER_SIZE;
	}

	@Override
	public void close() {
		if (isOpen) {
			try {
				// Flush before close so bytes held by the BufferedOutputStream reach the file; the
				// stream is closed even when the flush fails.
				try {
					outputStream.flush();
				} finally {
					outputStream.close();
				}
				// The header went out with zero lengths: fill in the RIFF size (at 4) and the data
				// size (at 40), low byte first, now that the file's length is known.
				RandomAccessFile file = new RandomAccessFile(streamFilePath, "rw");
				try {
					int totalAudioLen = (int) file.length() - 44;
					file.seek(4);
					file.writeInt(Integer.reverseBytes(totalAudioLen + 36));
					file.seek(40);
					file.writeInt(Integer.reverseBytes(totalAudioLen));
				} finally {
					file.close();
				}
			} catch (IOException e) {
				Log.e(tag, "Ex.: " + e.getMessage());
			}
			isOpen = false;
		}
	}

	@Override
	public void write(short[] buffer) {
		write(buffer, buffer.length);
	}

	/**
	 * An IOException is logged and the rest of this buffer is dropped; the next call tries again.
	 */
	private void write(short[] buffer, int size) {
		if (isOpen) {
			try {
				for (int i = 0; i < size; i++) {
					// WAV samples are little-endian; writeShort sends the high byte first.
					outputStream.writeShort(Short.reverseBytes(buffer[i]));
				}
			} catch (IOException e) {
				Log.e(tag, "Ex.: " + e.getMessage());
			}
		}
	}

	private void write(byte[] buffer) {
		write(buffer, buffer.length);
	}

	private void write(byte[] buffer, int size) {
		if (isOpen) {
			try {
				outputStream.write(buffer, 0, size);
			} catch (IOException e) {
				Log.e(tag, "Ex.: " + e.getMessage());
			}
		}
	}

	@Override
	public void open() {
		// Cleared first so a failed reopen leaves the writer closed.
		isOpen = false;
		try {
			outputStream = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(streamFilePath)));
			// Set before the header, whose write is gated on it.
			isOpen = true;
			WriteWaveFileHeader(AudioFormat.ENCODING_PCM_16BIT);
		} catch (Exception e) {
			Log.e(tag, "Ex.: " + e.getMessage());
		}
	}

	/**
	 * Writes a 44-byte RIFF/WAVE header with zero data length; close() fills in the lengths.
	 */
	private void WriteWaveFileHeader(int pcmEncoding) {

		long totalAudioLen = 0;
		// RIFF size counts everything after its own 8 bytes: 44-byte header minus 8 gives 36 plus
		// data length.
		long totalDataLen = totalAudioLen + 36;

		int channels = 2;
		long longSampleRate = getSampleFrequency();
		// Any encoding other than 16-bit is treated as 8 bits per sample.
		int BitsPerSample = (pcmEncoding == AudioFormat.ENCODING_PCM_16BIT ? 16
				: 8);
		// At 44100 Hz, 16 bits, 2 channels: 44100 * 16 * 2 / 8 = 176400 bytes per second.
		long byteRate = getSampleFrequency() * BitsPerSample * channels / 8;

		// Multi-byte fields are split low byte first. 16 is the fmt chunk size, 1 marks PCM, and 4
		// is the block align of 2 channels times 2 bytes.
		byte[] header = new byte[] { 'R', 'I', 'F', 'F', (byte) (totalDataLen & 0xff),
				(byte) ((totalDataLen >> 8) & 0xff),
				(byte) ((totalDataLen >> 16) & 0xff),
				(byte) ((totalDataLen >> 24) & 0xff), 'W', 'A', 'V', 'E', 'f',
				'm', 't', ' ', 16, 0, 0, 0, 1, 0, (byte) channels, 0,
				(byte) (longSampleRate & 0xff), (byte) ((longSampleRate >> 8) & 0xff),
				(byte) ((longSampleRate >> 16) & 0xff),
				(byte) ((longSampleRate >> 24) & 0xff),
				(byte) (byteRate & 0xff), (byte) ((byteRate >> 8) & 0xff),
				(byte) ((byteRate >> 16) & 0xff), (byte) ((byteRate >> 24) & 0xff), 4, 0,
				(byte) BitsPerSample, 0, 'd', 'a', 't', 'a',
				(byte) (totalAudioLen & 0xff), (byte) ((totalAudioLen >> 8) & 0xff),
				(byte) ((totalAudioLen >> 16) & 0xff), (byte) ((totalAudioLen >> 24) & 0xff) };
		write(header);
	}

	@Override
	public void stop() {
	}

	@Override
	public void release() {
	}
}
