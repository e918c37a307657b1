package com.iss.taporic.data.disk;

/**
 * Bit view over a byte table; Get and Set address single bits by index.
 * Bit i is bit (i % 8) of byte i / 8, counted from the least significant bit, as with .NET's
 * BitArray. The table is copied, so Set leaves the caller's array alone.
 */
public class BitArray {

	private final byte[] bits;

	public BitArray(byte[] discreteAllocationTable) {
		bits = discreteAllocationTable.clone();
	}

	public boolean Get(int i) {
		return (bits[i / 8] & (1 << (i % 8))) != 0;
	}

	public void Set(int j, boolean b) {
		if (b)
			bits[j / 8] |= (1 << (j % 8));
		else
			bits[j / 8] &= ~(1 << (j % 8));
	}

}
