package com.iss.taporic.data.disk;

/**
 * Reader over a MemoryStream or FileStream, used by OricDisk for signature bytes.
 */
public class BinaryReader {

	public BinaryReader(MemoryStream memStream) {
	}

	public BinaryReader(FileStream diskFile) {
	}

	public byte[] ReadBytes(int length) {
		return null;
	}

	public short ReadUInt16() {
		return 0;
	}

	public Byte ReadByte() {
		return 0;
	}

	public int PeekChar() {
		return 0;
	}

}
