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

	public boolean Get(int index) {
		return (bits[index / 8] & (1 << (index % 8))) != 0;
	}

	public void Set(int index, boolean value) {
		if (value)
			bits[index / 8] |= (1 << (index % 8));
		else
			bits[index / 8] &= ~(1 << (index % 8));
	}

}
