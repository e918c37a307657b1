package com.iss.taporic.data.disk;

/**
 * Bit view over a byte table; Get and Set address single bits by index.
 */
public class BitArray {

	public BitArray(byte[] discreteAllocationTable) {
	}

	public boolean Get(int i) {
		return false;
	}

	public void Set(int j, boolean b) {

	}

}
