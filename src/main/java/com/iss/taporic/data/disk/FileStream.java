package com.iss.taporic.data.disk;

public class FileStream {

	/**
	 * Each enum holds only the one mode OricDisk uses to open an image.
	 */
	public enum FileMode {
		Open

	};
	public enum FileAccess {
		Read

	};
	public enum FileShare {
		ReadWrite

	};
	public FileStream(String diskPathname, FileMode open, FileAccess read,
			FileShare readwrite) {
	}

	public void Close() {
		
	}

}
