package com.iss.taporic.data.disk;

/**
 * Stands for .NET's System.Convert: number conversions. Bytes are taken as unsigned (0 to
 * 255), as in .NET, and a value that does not fit the target type throws ArithmeticException
 * (.NET's OverflowException).
 */
public class Convert {

	public static short ToShort(String value) {
		return Short.parseShort(value.trim());
	}

	public static short ToShort(byte value) {
		return (short) (value & 0xFF);
	}

	/**
	 * Parses an unsigned 32-bit number; the bits come back in an int.
	 */
	public static int ToUInt32(String value) {
		long parsed = Long.parseLong(value.trim());
		if (parsed < 0 || parsed > 0xFFFFFFFFL)
			throw new ArithmeticException("Value was either too large or too small for a UInt32: " + value);
		return (int) parsed;
	}

	public static char ToChar(byte value) {
		return (char) (value & 0xFF);
	}

	public static byte ToByte(int value) {
		if (value < 0 || value > 255)
			throw new ArithmeticException("Value was either too large or too small for an unsigned byte: " + value);
		return (byte) value;
	}

	/**
	 * Parses text written in the given base (2, 8, 10 or 16), e.g. ToByte("10000001", 2) gives 0x81.
	 */
	public static byte ToByte(String value, int fromBase) {
		return ToByte(Integer.parseInt(value, fromBase));
	}

}
