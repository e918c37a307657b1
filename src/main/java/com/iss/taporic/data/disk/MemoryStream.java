package com.iss.taporic.data.disk;

/**
 * Stream over a byte array slice; OricDisk seeks to signature offsets within a sector.
 */
public class MemoryStream {

	public MemoryStream(byte[] sectorData, int i, int length) {
	}

	public void Seek(int i, Zoo.SeekOrigin begin) {

	}

}
