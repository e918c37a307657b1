package com.iss.taporic.data.disk;

import java.io.EOFException;
import java.util.Arrays;

/**
 * Reader over a MemoryStream or FileStream, used by OricDisk for signature bytes.
 * Multi-byte values are little-endian, as with .NET's BinaryReader.
 */
public class BinaryReader {

	// Exactly one of the two is set.
	private MemoryStream memStream;
	private FileStream fileStream;

	public BinaryReader(MemoryStream memStream) {
		this.memStream = memStream;
	}

	public BinaryReader(FileStream diskFile) {
		this.fileStream = diskFile;
	}

	/**
	 * Reads up to length bytes; near the end of the stream the array comes back shorter.
	 */
	public byte[] ReadBytes(int length) {
		byte[] bytes = new byte[length];
		int count = 0;
		int value;
		while (count < length && (value = next()) >= 0) {
			bytes[count++] = (byte) value;
		}
		return (count == length) ? bytes : Arrays.copyOf(bytes, count);
	}

	/**
	 * Low byte first; the unsigned value comes back in the bits of a short.
	 */
	public short ReadUInt16() {
		int low = nextOrThrow();
		int high = nextOrThrow();
		return (short) (low | (high << 8));
	}

	public Byte ReadByte() {
		return (byte) nextOrThrow();
	}

	/**
	 * The next byte as 0 to 255 without moving on, or -1 at the end of the stream (or when the
	 * reader is over a FileStream, which cannot step back here).
	 */
	public int PeekChar() {
		if (memStream == null)
			return -1;
		int value = memStream.ReadByte();
		if (value >= 0)
			memStream.Seek(-1, SeekOrigin.Current);
		return value;
	}

	private int next() {
		return (memStream != null) ? memStream.ReadByte() : fileStream.ReadByte();
	}

	/**
	 * Reading past the end throws, as .NET's EndOfStreamException does.
	 */
	private int nextOrThrow() {
		int value = next();
		if (value < 0)
			throw new RuntimeException(new EOFException("Unable to read beyond the end of the stream"));
		return value;
	}

}
