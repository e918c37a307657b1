/*
 * Wraps one path with its parent, name and directory flag, all read when the object is built, and
 * classifies the file either by a case-insensitive extension or by checking its leading bytes.
 * Subclasses reuse fullPathName and these checks to decide whether they can load the file.
 */
package com.iss.taporic.data;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

public class FileHelper {
	public static final Locale locale = new Locale("en_US"); 
	public String path;
	public String fullPathName;
	public String name;
	public boolean isDirectory;

	public FileHelper(String path, String name) {
		super();
		this.path = path;
		this.name = name;
		// Joins the parent path and name with the platform separator, so ("/sdcard", "a.tap")
		// gives "/sdcard/a.tap".
		fullPathName = path + File.separator + name;
		File f = new File(fullPathName);
		isDirectory = f.isDirectory();
	}

	public FileHelper(String fullPathName) {
		super();
		this.fullPathName = fullPathName;
		File f = new File(fullPathName);
		path = f.getParent();
		name = f.getName();
		isDirectory = f.isDirectory();
	}

	private boolean isByExt(String ext) {
		// The suffix test ignores case, so "GAME.TAP" matches ".tap".
		return name.toLowerCase(locale).endsWith(ext.toLowerCase(locale));
	}

	public boolean isWav() {
		boolean ret = true;
		// The result is true only for a non-directory whose name ends in ".wav"; that is settled
		// here.
		if (isDirectory || !isWavByExt())
			ret = false;
		else {
			if (isWavByExt())
				ret = true;
			else
				try {
					File f = new File(fullPathName);
					FileInputStream fi = new FileInputStream(f);

					boolean b = true;
					for (char c : "RIFF".toCharArray())
						b &= c == fi.read();

					fi.close();
					ret = b;
				} catch (Exception ex) {
					ret = false;
				}
		}
		return ret;
	}

	public boolean isPic() {
		return  isByExt(".bmp") || 
				isByExt(".jpg")  ||
				isByExt(".jpeg") ||
				isByExt(".png")  ||
				isByExt(".gif");
	}

	public boolean isMp3() {
		return isMp3ByExt();
	}

	public boolean isDsk() {
		return isDskByExt();
	}

	// A tape file starts with synchro bytes 0x16.
	public boolean isTap() {
		boolean ret = false;
		if (isDirectory)
			ret = false;
		else {
			// Needs three 0x16 bytes at the start of the file.
			byte tapId[] = new byte[] { 0x16, 0x16, 0x16 };

			try {
				File f = new File(fullPathName);
				FileInputStream fi = new FileInputStream(f);

				boolean b = true;
				for (byte c1 : tapId)
					b &= (c1 & 0xff) == (fi.read() & 0xff);

				fi.close();
				ret = b;
			} catch (Exception ex) {
				// A file that cannot be opened or read also counts as not a tape.
				ret = false;
			}
		}
		return ret;
	}

	public boolean isTapByExt() {
		return isByExt(".tap");
	}

	public boolean isWavByExt() {
		return isByExt(".wav");
	}

	public boolean isMp3ByExt() {
		return isByExt(".mp3");
	}

	public boolean isDskByExt() {
		return isByExt(".dsk");
	}

}
