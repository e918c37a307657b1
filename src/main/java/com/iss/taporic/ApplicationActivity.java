/*
 * Browses directories and launches players for the files it finds. The first listing comes from
 * Prefs.HOME_DIRECTORY, or from a saved bundle after the activity is recreated. Each Directory
 * instance's onFinish calls assignListAdapter, which binds the list and restores the scroll
 * position and checked row. For every bound row, the adapter resets the holder, whose AsyncTask
 * detects the file type and sets the icon. Tapping a row acts on that type: a directory reloads
 * the list, a tape opens TapPlayerActivity, and WAV or MP3 opens WavPlayerActivity. The back and
 * home keys and the home menu items move to the parent directory.
 */
package com.iss.taporic;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.iss.taporic.data.Directory;
import com.iss.taporic.data.FileHelper;
import com.iss.taporic.data.Prefs;
import com.iss.taporic.widgets.ListViewCheckBox;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ApplicationActivity
	extends ListActivity
	implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
	private static final String tag = ApplicationActivity.class.getSimpleName();
	/**
	 * Only gates the startup log line in onCreate.
	 */
	private static final boolean debug = true;

    private ListViewTapFilesAdapter tapFilesAdapter;
    private ListView listView;
    /**
     * Marks that no row has been clicked; assignListAdapter skips scrolling and checking when
     * selectedItem holds it.
     */
    private static final int SELECTED_NONE = -1;
    /**
     * Position of the last clicked row; saved in the bundle and reset by every loadDirectory.
     */
    private int selectedItem = SELECTED_NONE;
    /**
     * First visible row, kept current by onScroll and restored through setSelection.
     */
    private int selectedVisibleItem = 0;
    /**
     * Current listing; the adapter reads its arrays directly, and saving, refresh and parent
     * navigation use its directory.
     */
    private Directory data;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        if (debug)
            Log.i(tag, "=== DEBUG MODE ===");
		// The theme is applied before super.onCreate and setContentView so the inflated views pick
		// it up.
		Prefs.init(this);
        Prefs.setTheme(this);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.application_activity_list);
        Prefs.setActivityPreferences(this);
        Prefs.setListActivityPreferences(this);

		getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		listView = (ListView)findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        // The adapter must exist before either load runs, because onFinish goes through
        // assignListAdapter, which uses it.
        tapFilesAdapter = new ListViewTapFilesAdapter();
		if (savedInstanceState != null)
            reloadDirectory(savedInstanceState);
		else
            loadDirectory(Prefs.HOME_DIRECTORY);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in reloadDirectory.
		outState.putString("taporic:data_dir", data.directory);
		outState.putStringArray("taporic:data_names", data.files);
		outState.putIntArray("taporic:data_states", data.states);
        outState.putInt("taporic:selected", selectedItem);
        outState.putInt("taporic:selected_visible", selectedVisibleItem);
	}

    /**
     * Runs when a Directory finishes: update notifies the list and sets the empty-state label,
     * then the saved scroll row is restored and any selected row is scrolled to and checked.
     */
    private void assignListAdapter()
    {
        tapFilesAdapter.update();
        setListAdapter(tapFilesAdapter);
        listView.setSelection(selectedVisibleItem);
        if (SELECTED_NONE != selectedItem)
        {
            listView.smoothScrollToPosition(selectedItem);
            listView.setItemChecked(selectedItem, true);
        }
    }

	private void reloadDirectory(Bundle inState)
	{
        // Bundle.getInt returns 0 for a missing key, so an absent selection opens at the top with
        // row 0 recorded as selected.
        selectedItem = inState.getInt("taporic:selected");
        selectedVisibleItem = inState.getInt("taporic:selected_visible");

        String dir = inState.getString("taporic:data_dir");
        // A null saved directory becomes the empty string before the listing is rebuilt from the
        // saved names and states.
        if (dir == null)
            dir = "";
        data = new Directory(
            dir,
            inState.getStringArray("taporic:data_names"),
            inState.getIntArray("taporic:data_states"))
        {
            @Override
            protected void onFinish()
            {
                assignListAdapter();
            }
        };
    }

    private void loadDirectory(String dir)
    {
        // A fresh directory always opens at the top with nothing checked.
        selectedItem = SELECTED_NONE;
        selectedVisibleItem = 0;

        String directoryName = (dir == null) ? "" : dir;
        data = new Directory(directoryName)
        {
            @Override
            protected void onFinish()
            {
                assignListAdapter();
            }
        };
    }

    private void loadParentDirectory()
    {
        // Navigation appends ".." to the path rather than trimming it, e.g. "/sdcard/tapes"
        // becomes "/sdcard/tapes/..". When the path equals the home directory exactly, home is
        // reloaded, so back never climbs above it.
        if (!(data.directory.equals(Prefs.HOME_DIRECTORY)))
            loadDirectory(data.directory + File.separator + "..");
        else
            loadDirectory(data.directory);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.application_menu, menu);
        return true;
    }

    @Override
    public void finish()
    {
        Log.i(tag, "finished!");
        // Instead of the default finish, the task is sent to the back and the process ends.
        moveTaskToBack(true);
        System.exit(0);
    }

    @Override
    public void onBackPressed()
    {
        // no reset, no exit back and stuff:
        loadParentDirectory();
    }

    /**
     * shows the contextual popup for the action button
     */
    private void showPopUpMenu()
    {
        View menuItemView = findViewById(R.id.action_menu);
        PopupMenu popupMenu = new PopupMenu(this, menuItemView);
        popupMenu.getMenuInflater().inflate(R.menu.application_menu_overflow, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Popup items use the same handler as the action bar items.
                return onOptionsItemSelected(item);
            }
        });
        // Icons must be forced before show for them to appear in the popup.
        setForceShowIcon(popupMenu);
        popupMenu.show();
    }

    /**
     * captures hard key presses; home, back and menu are consumed here
     * and handled on key up
     *
     * @param keyCode   the key code to handle
     * @param event     the entire event details
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
            // Returning true consumes the press, so the actions for these keys happen only in
            // onKeyUp.
            case KeyEvent.KEYCODE_HOME:
                // these are used on key up
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * handles hard key releases: home and back go to the parent directory,
     * menu shows the popup menu
     *
     * @param keyCode the key code to handle
     * @param event   the entire event details
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean result = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                loadParentDirectory();
                break;
            case KeyEvent.KEYCODE_MENU:
                // The popup opens only when the event reports no repeats.
                if (event.getRepeatCount() == 0)
                    showPopUpMenu();
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * forces the popup menu to show its item icons via reflection
     */
    public static void setForceShowIcon(PopupMenu popupMenu)
    {
        try
        {
            // Looks up the popup's private "mPopup" field and calls setForceShowIcon(true) on the
            // object it holds. Any failure, such as a missing field or method, is swallowed, and
            // the popup then shows without icons.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for(Field field : fields) {
                if("mPopup".equals(field.getName()))
                {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    // Class.forName on the object's own class name yields the same class as
                    // getClass.
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // ignore all exceptions and simply show the icons is nice to have...
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handled ids return true; unknown ids fall through to the superclass.
		boolean result = true;
		switch (item.getItemId())
		{
            case android.R.id.home:
            case R.id.action_home:
                // Both home items reuse the back behaviour, so they go up one directory.
                onBackPressed();
				break;
            case R.id.action_menu:
                showPopUpMenu();
                break;
			case R.id.action_settings:
				startActivity(new Intent(ApplicationActivity.this, PreferencesActivity.class));
				break;
            case R.id.action_refresh:
				// Refresh rescans the current directory and also resets the selection and scroll
				// to the top.
				loadDirectory(data.directory);
				break;
			case R.id.action_exit:
				finish();
				System.exit(0);
				break;
			default:
				result = super.onOptionsItemSelected(item);
        }
		return result;
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (position != SELECTED_NONE)
        {
            // The selection is recorded before dispatch so that a later save keeps it.
            selectedItem = position;
            // The holder comes from the tag set in getView. While type detection is still pending,
            // the type is FILE_UNKNOWN and dispatch falls to its default branch, so the tap does
            // nothing.
            ListViewTapFileHolder holder = (ListViewTapFileHolder)view.getTag();
            if (holder != null)
                holder.dispatch();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Stores the first visible row, later restored with setSelection.
        selectedVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

	public enum FileType
	{
		/**
		 * Placeholder type given to every row at bind time, before detection.
		 */
		FILE_UNKNOWN,
		FILE_DIRECTORY,
		FILE_TAP,
		FILE_TAP_BAD,
		FILE_DSK,
		FILE_DSK_BAD,
        FILE_WAV,
        FILE_MP3,
		FILE_PIC,
		FILE_ANY
	}

	/**
	 * One holder per row view, kept in the view's tag; path, name and type are rewritten each time
	 * the view is rebound.
	 */
	private class ListViewTapFileHolder
	{
		public TextView label;
		public String path;
		public String name;
		public FileHelper file;
		public FileType type;
		public ListViewCheckBox icon;

        /**
         * Only directories, tapes and WAV or MP3 files act on a tap; every other type is ignored.
         */
        public void dispatch()
        {
            switch (type)
            {
                case FILE_DIRECTORY:
                    loadDirectory(file.fullPathName);
                    break;
                case FILE_TAP:
                {
                    Intent intent = new Intent(ApplicationActivity.this, TapPlayerActivity.class);
                    intent.putExtra("taporic:full_path_name", file.fullPathName);
                    startActivity(intent);
                    break;
                }
                case FILE_WAV:
                case FILE_MP3:
                {
                    Intent intent = new Intent(ApplicationActivity.this, WavPlayerActivity.class);
                    intent.putExtra("taporic:full_path_name", file.fullPathName);
                    startActivity(intent);
                    break;
                }
                 default:
                    break;
            }
        }

		public void update()
		{
			// A new task is started on every bind; the holder passed in is not read, because the
			// task uses the holder's fields directly.
			new ListViewTapeHolderUpdater().execute(this);
		}

		private class ListViewTapeHolderUpdater
			extends AsyncTask<Object, Void, FileType>
		{
			@Override
			protected FileType doInBackground(Object... dummy)
			{
				// try to detect the file type
				file = new FileHelper(path, name);
				// The order of checks decides the type: directories come first, and a file that
				// passes isTap never reaches isTapByExt, so FILE_TAP_BAD covers only files that
				// match isTapByExt alone. The result is written into the holder's file and type
				// fields, which dispatch later reads.
				if (file.isDirectory)
					type = FileType.FILE_DIRECTORY;
				else
				if (file.isTap())
					type = FileType.FILE_TAP;
				else
				if (file.isTapByExt())
					type = FileType.FILE_TAP_BAD;
				else
				if (file.isDsk())
					type = FileType.FILE_DSK;
                else
                if (file.isWav())
                    type = FileType.FILE_WAV;
                else
                if (file.isMp3())
                    type = FileType.FILE_MP3;
                else
				if (file.isPic())
					type = FileType.FILE_PIC;
				else
                    type = FileType.FILE_ANY;
				return type;
			}

			@Override
			protected void onPostExecute(FileType type)
			{
				// Runs on the UI thread, so the icon is set here. DSK and DSK_BAD share the floppy
				// icon, WAV and MP3 share the audio icon, and ANY and UNKNOWN share the frame
				// icon.
				switch (type)
				{
					case FILE_DIRECTORY:
						icon.setButtonDrawable(Prefs.resolve(ApplicationActivity.this, R.attr.ic_folder));
						break;
					case FILE_TAP:
						icon.setButtonDrawable(Prefs.resolve(ApplicationActivity.this, R.attr.ic_tape));
						break;
					case FILE_TAP_BAD:
						icon.setButtonDrawable(Prefs.resolve(ApplicationActivity.this, R.attr.ic_tape_bad));
						break;
					case FILE_DSK:
                    case FILE_DSK_BAD:
						icon.setButtonDrawable(Prefs.resolve(ApplicationActivity.this, R.attr.ic_floppy));
						break;
					case FILE_PIC:
						icon.setButtonDrawable(Prefs.resolve(ApplicationActivity.this, R.attr.ic_photo));
						break;
                    case FILE_WAV:
                    case FILE_MP3:
                        icon.setButtonDrawable(Prefs.resolve(ApplicationActivity.this, R.attr.ic_audiotrack));
                        break;
                    case FILE_ANY:
					case FILE_UNKNOWN:
						icon.setButtonDrawable(Prefs.resolve(ApplicationActivity.this, R.attr.ic_frame));
						break;
				}
			}
		}
	}

	private class ListViewTapFilesAdapter extends BaseAdapter
	{
        public void update()
        {
            // The list is notified first; the empty-state label is then hidden when files exist.
            // Otherwise it reads no_tap_files if a home directory is set, or no_home_directory if
            // that directory is null or empty.
            notifyDataSetChanged();
            TextView tv = findViewById(R.id.no_tap_files);
            if ((data.files != null) && (data.files.length > 0))
            {
                tv.setText(R.string.empty);
                tv.setVisibility(View.GONE);
            } else {
                if ((Prefs.HOME_DIRECTORY != null) && (!Prefs.HOME_DIRECTORY.equals("")))
                {
                    tv.setText(R.string.no_tap_files);
                    tv.setVisibility(View.VISIBLE);
                }
                else
                {
                    tv.setText(R.string.no_home_directory);
                    tv.setVisibility(View.VISIBLE);
                }
            }
        }

		@Override
		public int getCount() { return data.files == null ? 0 : data.files.length; }

		@Override
		public String getItem(int position) { return data.files[position]; }

		/**
		 * Row ids are plain positions, because the listing has no stable ids.
		 */
		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
        {
			ListViewTapFileHolder holder;
            // A row view and its holder are created only when there is no view to reuse; a
            // recycled view brings its existing holder through the tag.
            if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.application_activity_list_item, parent, false);
				holder = new ListViewTapFileHolder();
				holder.icon = convertView.findViewById(R.id.item_autorun);
				holder.label = convertView.findViewById(R.id.item_name);
				convertView.setTag(holder);
			}
            else
				holder = (ListViewTapFileHolder) convertView.getTag();

			holder.label.setText(data.files[position]);
			holder.path = data.directory;
			holder.name = data.files[position];
			// Resetting the type stops a recycled row from dispatching as the previous file before
			// detection finishes.
			holder.type = FileType.FILE_UNKNOWN;
			holder.update();

			return convertView;
        }
	}
}
