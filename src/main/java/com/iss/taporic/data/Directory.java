/*
 * Holds a canonicalized directory path with parallel arrays of entry names and per-entry states,
 * and reports readiness through the abstract onFinish callback, which an AsyncTask runs after its
 * background step. One constructor takes ready-made arrays and only defers the callback. The other
 * builds the listing in the background, uses an empty listing if that fails for any reason, and
 * sizes the states array to match.
 */
package com.iss.taporic.data;

import android.os.AsyncTask;

import java.io.File;

public abstract class Directory {
	public String directory;
	public String[] files;
	public int[] states;

	protected abstract void onFinish();

	public Directory(String directory, String[] files, int[] states) {
		super();
		this.directory = canonicalize(directory);
		this.files = files;
		this.states = states;

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				onFinish();
			}

		}.execute(null, null);
	}

	public Directory(String directory) {
		super();
		this.directory = canonicalize(directory);

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
                    // The home directory gets no ".." entry, so browsing cannot step above it; the
                    // check ignores case.
                    boolean addParent = !Prefs.HOME_DIRECTORY.equalsIgnoreCase(Directory.this.directory);

                    files = DirectoryHelper.directoryList(Directory.this.directory, addParent);
				} catch (Exception e) {
					files = new String[0];
				}

				// Keeps states the same length as files, with every state starting at zero.
				states = new int[files.length];

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				onFinish();
			}

		}.execute(null, null);
	}

	// Falls back to the given path when it cannot be resolved.
	private String canonicalize(String dir) {
		try {
			dir = new File(dir).getCanonicalPath();
		} catch (Exception e) {
		}
		return dir;
	}

}
