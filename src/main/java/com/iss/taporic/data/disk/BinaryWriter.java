package com.iss.taporic.data.disk;

/**
 * Writer over a MemoryStream; Seek takes an offset and a Zoo.SeekOrigin.
 */
public class BinaryWriter {

	public BinaryWriter(MemoryStream memStream) {
	}

	public void Write(byte byteFilename) {

	}

	public void Write(short diskSize) {

	}

	public void Write(char[] charArray) {

	}

	public void Seek(int i, Zoo.SeekOrigin begin) {

	}

}
