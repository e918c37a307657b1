package com.iss.taporic.data.disk;

/**
 * Holds the media kinds a catalogued program can come from.
 */
public class OricExplorer {

	public enum MediaType {
		DiskFile
	}

}
