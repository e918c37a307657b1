/*
 * Lets the user pick a directory by browsing, starting from the removable SD card, or from
 * external storage when no card is found. The dialog lists the current directory's subdirectories
 * plus "..". Tapping an entry canonicalizes the joined path, relists it and updates the title. The
 * path is persisted only on a positive close. The neutral button opens a second dialog that
 * creates a subdirectory and persists it at once. listSubdirs is shared with the list adapter, so
 * it is refilled in place.
 */
package com.iss.taporic.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Environment;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iss.taporic.R;
import com.iss.taporic.data.DirectoryHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PreferenceDirectory extends DialogPreference {

	private static final String tag = PreferenceDirectory.class.getSimpleName();
	/**
	 * currentDirectory is the path being browsed and the value that gets persisted;
	 * sdcardDirectory is the canonical start path and the fallback when nothing is persisted.
	 */
	private String currentDirectory;
	private String sdcardDirectory;
	private List<String> listSubdirs;
	private ArrayAdapter<String> listAdapterSubdirs;

	public PreferenceDirectory(Context context, AttributeSet attrs) {
		super(context, attrs);
		sdcardDirectory = DirectoryHelper.getRemovableSDCardPath(context);
		if (sdcardDirectory == null) {
			sdcardDirectory = Environment.getExternalStorageDirectory().getAbsolutePath(); 
		}
		// Canonical form resolves links and ".." segments, so the root check in getDirectories
		// compares real paths.
		currentDirectory = sdcardDirectory = 
				canonicalizeDirectory(sdcardDirectory);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The default also prefers the removable card and only falls back to the XML default when
		// none is found.
		String ret = DirectoryHelper.getRemovableSDCardPath(getContext());
		if (ret == null) {
			ret = a.getString(index);
		}
		return ret;
	}

	@Override
	protected View onCreateDialogView() {
		return super.onCreateDialogView();
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
		if (restoreValue) {
			// When this preference does not persist, the restored value is simply the default
			// passed in.
			currentDirectory = shouldPersist() ? getPersistedString(sdcardDirectory) : (String) defaultValue;
		} else {
			currentDirectory = (String) defaultValue;
		}
		// Built once here; the adapter made in onPrepareDialogBuilder wraps this same list object.
		listSubdirs = getDirectories(currentDirectory);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			Log.i(tag, "currentDirectory: " + currentDirectory);
			persistString(currentDirectory);
		}
	}

	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
		Context context = getContext();
		listAdapterSubdirs = createListAdapter(context, listSubdirs);

		final TextView textView = new TextView(context);
		textView.setTag("@currentDirectory");
		textView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		textView.setGravity(Gravity.CENTER);
		textView.setText(currentDirectory);
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		titleLayout.addView(textView);
		builder.setCustomTitle(titleLayout);
		// The checked index of -1 leaves no item selected, since a tap navigates rather than
		// selects. setCancelable(false) keeps the back key from dismissing the dialog.
		builder.setNeutralButton(R.string.new_directory,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						newDirectoryDialog(getContext());
					}
				})
				.setSingleChoiceItems(listAdapterSubdirs, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								String subdir = ((AlertDialog) dialog).getListView()
										.getAdapter().getItem(item).toString();
								// For example, at /storage/sdcard, picking ".." joins to
								// /storage/sdcard/.., which canonicalizes to /storage.
								currentDirectory = canonicalizeDirectory(currentDirectory
										+ File.separator + subdir);
								updateDirectory(textView);
							}
						}).setCancelable(false);
	}

	private void newDirectoryDialog(final Context context) {
		final EditText input = new EditText(context);
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.new_directory_name).setView(input)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String newDirName = input.getText().toString();
						// createSubDir returns false for a name that already exists, so an
						// existing directory is reported as a failure rather than entered.
						boolean ok = createSubDir(currentDirectory + File.separator + newDirName);
						if (ok) {
							currentDirectory = canonicalizeDirectory(currentDirectory + File.separator + newDirName);
							// Persisted immediately, unlike list navigation, which waits for the
							// positive button.
							persistString(currentDirectory);
						}
						else {
							String msg = context.getResources().getString(R.string.failed_to_create);
							Toast.makeText(context, msg + " " + newDirName, Toast.LENGTH_LONG).show();
						}
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	private String canonicalizeDirectory(String directory) {
		try {
			// If canonicalization throws, the path is kept as given.
			directory = new File(directory).getCanonicalPath();
		} catch (Exception e) {
			// ignore
		}
		if (directory.isEmpty()) {
			directory = File.separator;
		}
		return directory;
	}

	private boolean createSubDir(final String newDirectory) {
		File newDirectoryFile = new File(newDirectory);
		if (!newDirectoryFile.exists()) {
			return newDirectoryFile.mkdir();
		}
		// False covers both an existing path and a failed mkdir.
		return false;
	}

	private void updateDirectory(final TextView textView) {
		// Cleared and refilled rather than replaced, because the adapter holds this list object
		// and would otherwise keep showing the old entries.
		listSubdirs.clear();
		listSubdirs.addAll(getDirectories(currentDirectory));
		textView.setText(currentDirectory);
		if (listAdapterSubdirs != null) {
			listAdapterSubdirs.notifyDataSetChanged();
		}
	}

	/**
	 * Lists the subdirectory names of the given directory, sorted, with ".."
	 * first unless it is the root.
	 */
	private List<String> getDirectories(final String directory) {
		List<String> subdirs = new ArrayList<String>();
		try {
			File file = new File(directory);
			if (file.exists() && file.isDirectory()) {
				if (!directory.equals(File.separator)) {
					subdirs.add("..");
				}
				// listFiles can return null for an unreadable directory; the exception that
				// follows is caught, and the entries gathered so far are returned.
				File[] files = file.listFiles();
				for (File f : files) {
					if (f.isDirectory()) {
						subdirs.add(f.getName());
					}
				}
			}
		} catch (Exception e) {
		}
		// Plain string order puts ".." ahead of names that start with a letter or digit, because
		// '.' has a lower code than those characters.
		Collections.sort(subdirs, new Comparator<String>() {
			@Override
			public int compare(String arg0, String arg1) {
				return arg0.compareTo(arg1);
			}
		});
		return subdirs;
	}

	private ArrayAdapter<String> createListAdapter(Context context, List<String> subdirs) {
		return new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, android.R.id.text1, subdirs) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Medium text, wrap-content height and no ellipsizing keep long directory names
				// from being cut short with an ellipsis.
				if (view instanceof TextView) {
					TextView tv = (TextView) view;
					tv.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
					tv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					tv.setEllipsize(null);
				}
				return view;
			}
		};
	}

}
