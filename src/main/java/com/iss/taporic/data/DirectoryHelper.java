/*
 * Supplies file-system helpers: a sorted name listing for a directory, a choice of writable
 * storage root, and a write probe. getRemovableSDCardPath collects candidate roots from
 * environment variables and the app's external files directory, in a fixed priority. It keeps only
 * those that canWriteToFile accepts and returns the first one, or "/" when none pass.
 */
package com.iss.taporic.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DirectoryHelper {
	private static final String tag = DirectoryHelper.class.getSimpleName();

	// Directories first, then case-insensitive by name.
	private static class DirectorySort implements Comparator<File> {
		private static final Locale locale = new Locale("en_US"); 
		@Override
		public int compare(File f1, File f2) {
			// Same-kind entries compare by lower-cased name, so "b.tap" sorts before "C.TAP";
			// otherwise the directory sorts first, returning -1 when only f1 is a directory and 1
			// when only f2 is.
			return f1.isDirectory() == f2.isDirectory() ? f1.getName()
					.toLowerCase(locale).compareTo(f2.getName().toLowerCase(locale))
					: f1.isDirectory() && !f2.isDirectory() ? -1 : 1;
		}
	}

	public static String[] directoryList(String directoryPath, boolean addParent) {
		File dir = new File(directoryPath);
		List<File> dirList = new ArrayList<File>();

		// listFiles returns null when the path is not a readable directory, which makes this line
		// throw; Directory catches that and uses an empty listing.
		dirList.addAll(Arrays.asList(dir.listFiles()));
		if (addParent)
			dirList.add(new File(directoryPath + File.separator + ".."));
		Collections.sort(dirList, new DirectorySort());

		int count = 0;
		String[] fileList = new String[dirList.size()];
		for (File f : dirList)
			fileList[count++] = f.getName();

		return fileList;
	}

	public static String getRemovableSDCardPath(Context context) {
		String SECONDARY_STORAGE = System.getenv("SECONDARY_STORAGE");
		String EXTERNAL_STORAGE_DOCOMO = System.getenv("EXTERNAL_STORAGE_DOCOMO");
		String EXTERNAL_SDCARD_STORAGE = System.getenv("EXTERNAL_SDCARD_STORAGE");
		String EXTERNAL_SD_STORAGE = System.getenv("EXTERNAL_SD_STORAGE");
		String EXTERNAL_STORAGE = System.getenv("EXTERNAL_STORAGE");

		// Integer keys 0 to 4 fix the priority order of the environment variables, and the app's
		// external files directory is added at key 5.
		Map<Integer, String> listEnvironmentVariableStoreSDCardRootDirectory = wrappedHashMap();
		listEnvironmentVariableStoreSDCardRootDirectory.put(0, SECONDARY_STORAGE);
		listEnvironmentVariableStoreSDCardRootDirectory.put(1, EXTERNAL_STORAGE_DOCOMO);
		listEnvironmentVariableStoreSDCardRootDirectory.put(2, EXTERNAL_SDCARD_STORAGE);
		listEnvironmentVariableStoreSDCardRootDirectory.put(3, EXTERNAL_SD_STORAGE);
		listEnvironmentVariableStoreSDCardRootDirectory.put(4, EXTERNAL_STORAGE);

		List<String> result = new ArrayList<String>();
		try {
			File[] externalStorageList = { context.getExternalFilesDir(null) };
			if (externalStorageList != null) {
				for (int i = 0; i < externalStorageList.length; i++) {
					// If getExternalFilesDir returns null, this throws, and the catch below skips
					// every candidate, the environment variables included.
					listEnvironmentVariableStoreSDCardRootDirectory.put(5 + i,
							externalStorageList[i].getAbsolutePath());
				}
			}

			int size = listEnvironmentVariableStoreSDCardRootDirectory.size();
			// Walking keys 0 to size-1 works only because the keys were added without gaps
			// starting at 0.
			for (int i = 0; i < size; i++) {
				String directory = listEnvironmentVariableStoreSDCardRootDirectory.get(i);
				if (directory == null || directory.length() == 0)
					continue;
				directory = canWriteToFile(directory);
				if (directory == null || directory.length() == 0)
					continue;
				if (directory.contains("mnt")) {
					Log.i(tag, "Has FLAG 'mnt' : " + directory);
				}
				result.add(directory);
			}

		} catch (Exception e) {
			Log.e(tag, "ex.:" + e.getMessage());
		}
		// "/" is appended last, so result is never empty and index 0 holds the first writable
		// candidate, or "/" if none passed.
		result.add("/");

		return result.get(0);
	}

	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, String> wrappedHashMap() {
		return new HashMap<Integer, String>();
	}

	// Returns the directory if a test file can be written to it, otherwise null.
	public static String canWriteToFile(String directory) {
		// Probes the directory by writing a 1024-byte file under a fixed hidden name and deleting
		// it; any failure on the way, such as a missing or read-only directory, gives null.
		String fullPathName = directory + File.separator + ".write.$$$";
		try {
			File tempFile = new File(fullPathName);
			FileOutputStream fos = new FileOutputStream(tempFile);
			try {
				fos.write(new byte[1024]);
				fos.flush();
			} finally {
				fos.close();
			}
			tempFile.delete();
		} catch (Exception e) {
			directory = null;
		}
		return directory;
	}

}
