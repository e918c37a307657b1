package com.iss.taporic.data.disk;

import java.nio.charset.Charset;

/**
 * Writer over a MemoryStream; Seek takes an offset and a SeekOrigin.
 * Multi-byte values are little-endian, as with .NET's BinaryWriter.
 */
public class BinaryWriter {

	private final MemoryStream memStream;

	public BinaryWriter(MemoryStream memStream) {
		this.memStream = memStream;
	}

	public void Write(byte value) {
		memStream.WriteByte(value);
	}

	/**
	 * Low byte first.
	 */
	public void Write(short value) {
		memStream.WriteByte((byte) value);
		memStream.WriteByte((byte) (value >> 8));
	}

	/**
	 * Characters are encoded as UTF-8, .NET's default, so ASCII text takes one byte a character.
	 */
	public void Write(char[] charArray) {
		for (byte b : new String(charArray).getBytes(Charset.forName("UTF-8"))) {
			memStream.WriteByte(b);
		}
	}

	public void Seek(int offset, SeekOrigin origin) {
		memStream.Seek(offset, origin);
	}

}
