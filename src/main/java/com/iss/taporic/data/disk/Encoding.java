package com.iss.taporic.data.disk;

/**
 * Stands for .NET's System.Text.Encoding: text decoding; GetString turns bytes into a String.
 */
public class Encoding {

	public static final Encoding ASCII = new Encoding();

	/**
	 * Decodes ASCII; a byte above 0x7F becomes '?', as .NET's ASCII encoding does.
	 */
	public static String GetString(byte[] bytes) {
		StringBuilder text = new StringBuilder(bytes.length);
		for (byte b : bytes) {
			text.append(b >= 0 ? (char) b : '?');
		}
		return text.toString();
	}

}
