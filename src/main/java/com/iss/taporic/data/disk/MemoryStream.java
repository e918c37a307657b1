package com.iss.taporic.data.disk;

/**
 * Stream over a byte array slice; OricDisk seeks to signature offsets within a sector.
 */
public class MemoryStream {

	// Writes go straight into the caller's array, as with .NET's MemoryStream(byte[], int, int).
	private final byte[] buffer;
	private final int origin;
	private final int end;
	private int position;

	public MemoryStream(byte[] sectorData, int index, int length) {
		if (index < 0 || length < 0 || index + length > sectorData.length)
			throw new IllegalArgumentException("Slice " + index + "+" + length + " lies outside the array");
		buffer = sectorData;
		origin = index;
		end = index + length;
		position = index;
	}

	/**
	 * Offsets are counted from the start of the slice. A position past the end is allowed (reads
	 * then find nothing); one before the start is not.
	 */
	public void Seek(int offset, SeekOrigin loc) {
		int base = (loc == SeekOrigin.Begin) ? origin : position;
		if (base + offset < origin)
			throw new IllegalArgumentException("Cannot seek before the start of the stream");
		position = base + offset;
	}

	/**
	 * The next byte as 0 to 255, or -1 at the end of the slice.
	 */
	int ReadByte() {
		return (position < end) ? (buffer[position++] & 0xFF) : -1;
	}

	/**
	 * The slice cannot grow, so writing at its end throws.
	 */
	void WriteByte(byte value) {
		if (position >= end)
			throw new UnsupportedOperationException("Memory stream is not expandable");
		buffer[position++] = value;
	}

}
