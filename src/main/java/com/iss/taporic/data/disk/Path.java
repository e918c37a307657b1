package com.iss.taporic.data.disk;

/**
 * Path helpers named after .NET's System.IO.Path, with '/' as the separator. PadRight stands in
 * for .NET's String.PadRight.
 */
public class Path {

	/**
	 * The part before the last separator: "/sdcard/disks/game.dsk" gives "/sdcard/disks", a bare
	 * name gives "" and a root or null gives null.
	 */
	public static String GetDirectoryName(String path) {
		if (path == null)
			return null;
		int separator = path.lastIndexOf('/');
		if (separator < 0)
			return "";
		if (separator == 0)
			return (path.length() > 1) ? "/" : null;
		return path.substring(0, separator);
	}

	/**
	 * The part after the last separator: "/sdcard/disks/game.dsk" gives "game.dsk".
	 */
	public static String GetFileName(String path) {
		if (path == null)
			return null;
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * The file name without its last extension: "/sdcard/GAME.BAS" gives "GAME".
	 */
	public static String GetFileNameWithoutExtension(String path) {
		String fileName = GetFileName(path);
		if (fileName == null)
			return null;
		int dot = fileName.lastIndexOf('.');
		return (dot < 0) ? fileName : fileName.substring(0, dot);
	}

	/**
	 * Pads text on the right with padding up to totalWidth characters; longer text is kept whole.
	 */
	public static String PadRight(String text, int totalWidth, char padding) {
		StringBuilder padded = new StringBuilder(text);
		while (padded.length() < totalWidth) {
			padded.append(padding);
		}
		return padded.toString();
	}

}
