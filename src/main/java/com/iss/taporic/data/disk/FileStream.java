package com.iss.taporic.data.disk;

import java.io.FileInputStream;
import java.io.IOException;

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

	private final FileInputStream input;

	/**
	 * Opens an existing file for reading. A missing or unreadable file throws a RuntimeException
	 * holding the IOException, as .NET throws FileNotFoundException.
	 */
	public FileStream(String diskPathname, FileMode mode, FileAccess access,
			FileShare share) {
		try {
			input = new FileInputStream(diskPathname);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void Close() {
		try {
			input.close();
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The next byte as 0 to 255, or -1 at the end of the file.
	 */
	int ReadByte() {
		try {
			return input.read();
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

}
