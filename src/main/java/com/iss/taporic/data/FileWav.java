/*
 * Represents a WAV or MP3 file as one WavEntry that covers the whole file, without reading its
 * contents. load replaces the tape loading that FileTap does.
 */
package com.iss.taporic.data;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class FileWav extends FileTap {
	private static final String tag = FileWav.class.getSimpleName();
	private static boolean debug=false;

	public boolean isLoaded;
	public ArrayList<WavEntry> entries;
	
	byte[] bytes;

	public FileWav(String path, String name) {
		super(path, name);
	}

	public FileWav(String fullPathName) {
		super(fullPathName);
	}

	@Override
	public boolean load() {
		// WAV is recognised by its extension only, so a ".wav" name or an MP3 name is enough to
		// load.
		if ((isWav()   || isMp3()  ) && !isLoaded) {
			try {
				File f = new File(fullPathName);
				WavEntry entry;
				int len = (int)f.length(), off = 0;

				entries = new ArrayList<WavEntry>();
				// One entry covers the file from offset 0 to its full length, for example (0,
				// 1048576) for a 1 MiB file.
				entry = new WavEntry(off,len);
				entries.add(entry);

				isLoaded = true;
			} catch (Exception ex) {
				if (debug)
					Log.e(tag, "ex.: " + ex.getMessage());
			}
		}
		return isLoaded;
	}
}
