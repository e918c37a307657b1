/*
 * Reads a tape file into memory and splits it into a list of TapEntry records. load checks the
 * header with isTap, reads the whole file once and calls parse. load(byte[]) parses bytes handed
 * in by the caller, without checking the header. isLoaded stops a second file read.
 */
package com.iss.taporic.data;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class FileTap extends FileHelper {
	private static final String tag = FileTap.class.getSimpleName();
	private static boolean debug=false;

	public boolean isLoaded;
	public ArrayList<TapEntry> entries;
	
	byte[] bytes;

	public FileTap(String path, String name) {
		super(path, name);
	}

	public FileTap(String fullPathName) {
		super(fullPathName);
	}

	public boolean parse() {
		TapEntry entry;
		entries = new ArrayList<TapEntry>();
		int off = 0;
		while (off < bytes.length) {
			entry = new TapEntry(bytes, off);
			// The header, offset and length fields of each TapEntry give the step to the next
			// entry; parsing ends once that step reaches or passes the end of bytes.
			off += entry.header - entry.offset + entry.length;
			entries.add(entry);
		}
		return true;
	}

	public boolean load() {
		// Loads only when the header check passes and nothing has been loaded yet; later calls
		// just return the cached flag.
		if (isTap() && !isLoaded) {
			try {
				File f = new File(fullPathName);
				bytes = new byte[(int) f.length()];

				FileInputStream fi = new FileInputStream(fullPathName);
				// The whole file is read in one call into an array sized by the file length.
				fi.read(bytes);
				fi.close();

				isLoaded = parse();
			} catch (Exception ex) {
				if (debug)
					Log.e(tag, "ex.: " + ex.getMessage());
			}
		}
		return isLoaded;
	}

	public boolean load(byte[] bytes) {
		this.bytes = bytes;
		isLoaded = parse();
		return isLoaded;
	}

}
