/*
 * Opens a WAV file whose path comes from saved state or from the launching intent, loads its
 * entries on a background AsyncTask and lists each one with its name and byte length. The play
 * button opens the whole file in a MediaPlayer wrapped by SimpleMediaPlayer; preparation is
 * asynchronous, and onPrepared starts playback along with a 100 ms polling task that updates the
 * progress bar of the selected row. The adapter records which row holder is bound to each
 * position, which is how progress reaches the selected row. Stopping, completion or a failed open
 * hides that bar, releases the player and restores the play icon.
 */
package com.iss.taporic;

import android.app.ListActivity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iss.taporic.data.FileHelper;
import com.iss.taporic.data.FileWav;
import com.iss.taporic.data.Prefs;
import com.iss.taporic.data.WavEntry;
import com.iss.taporic.utils.HeadsetManager;
import com.iss.taporic.widgets.ImageButtonRect;

import java.util.ArrayList;

public class WavPlayerActivity extends ListActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private static final String tag = WavPlayerActivity.class.getSimpleName();
    private static final boolean debug = true;
    private HeadsetManager headsetManager;
    private SimpleMediaPlayer mediaPlayer;
    private boolean finished;
    private ListView listView;
    private FileWav fileWav;
    private String fileWavPathName;
    private int selected;
    private ImageButton buttonPlay;
    private boolean playing;
    private int duration;
    private WavEntryListAdapter adapter;
    /**
     * One flag per entry, sized in onEntriesLoaded; a flag is set when opening fails while that
     * row is selected, and the row then shows a "(bad)" suffix.
     */
    private boolean[] badFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(tag, "onCreate: " + tag);
        Prefs.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_wav_activity_list);
        Prefs.setActivityPreferences(this);
        Prefs.setListActivityPreferences(this);

        headsetManager = new HeadsetManager(this);

        // Saved state takes priority over the intent; both use the same key that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            fileWavPathName = savedInstanceState.getString("taporic:full_path_name");
        } else {
            fileWavPathName = getIntent().getStringExtra("taporic:full_path_name");
        }
        fileWav = new FileWav(fileWavPathName);

        setTitle(fileWav.name);

        listView = getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(this);

        buttonPlay = (ImageButton) findViewById(R.id.player_button_play);
        buttonPlay.setOnClickListener(this);

        mediaPlayer = new SimpleMediaPlayer();

        adapter = new WavEntryListAdapter();
        setListAdapter(adapter);
        // Loading is asynchronous, so the list reports zero rows until onEntriesLoaded runs.
        adapter.loadEntries();

        playing = false;
        selected = 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("taporic:full_path_name", fileWavPathName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public void finish() {
        headsetManager.release();
        mediaPlayer.release();
        // Clearing playing makes the progress task stop rescheduling itself.
        playing = false;
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        finished = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing in this class sets finished to true, so every pause ends the activity.
        if (!finished) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            case android.R.id.home:
            case R.id.action_home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any playback is stopped before another row is selected.
        stop();
        select(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_button_play:
                if (playing) stop();
                else play();
                break;
        }
    }

    private void select(int position) {
        selected = position;
        // Moves the list to the row, marks it checked in single-choice mode and scrolls it into
        // view.
        listView.setSelection(selected);
        listView.setItemChecked(selected, true);
        listView.smoothScrollToPosition(selected);
    }

    private void play() {
        // Does nothing until entries have loaded, or when the file has no entries.
        if (adapter.getCount() == 0) return;
        playing = true;
        // Opens the file's full path rather than a single entry; the selected row only decides
        // which row shows progress or gets marked bad. Playback begins later in onPrepared.
        mediaPlayer.open(fileWav.fullPathName);
    }

    private void stop() {
        // The bar is hidden before release, while selected still names the row that was showing
        // it.
        hideProgressBar();
        mediaPlayer.release();
        buttonPlay.setImageDrawable(getResources().getDrawable(Prefs.resolve(this, R.attr.ic_player_play)));
        playing = false;
    }

    private void onEntriesLoaded() {
        // Runs on the UI thread from onPostExecute; the boolean returned by load is not checked
        // here.
        badFiles = new boolean[fileWav.entries.size()];
        adapter.setEntries(fileWav.entries);
        adapter.notifyDataSetChanged();
        select(0);
    }

    private class WavEntryListAdapter extends BaseAdapter {
        private ArrayList<WavEntry> entries;
        /**
         * Indexed by list position; each slot holds the row holder currently bound to that
         * position, or null.
         */
        private WavEntryHolder[] holders;

        public void loadEntries() {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    return fileWav.load();
                }
                @Override
                protected void onPostExecute(Boolean result) {
                    onEntriesLoaded();
                }
            }.execute(null, null);
        }

        public void setEntries(ArrayList<WavEntry> entries) {
            this.entries = entries;
            // A fresh holder array is sized to the new list, dropping any earlier bindings.
            holders = new WavEntryHolder[entries.size()];
        }

        public int getCount() {
            return entries == null ? 0 : entries.size();
        }

        public String getItem(int position) {
            String ret;
            if (entries == null) ret = "";
            else {
                ret = entries.get(position).getName();
                // An unnamed entry shows its position instead, for example "Track: 3" for position
                // 3.
                if (ret.isEmpty()) ret = "Track: " + position;
            }
            return ret;
        }

        public String getItemInfo(int position) {
            // Formats the entry length with FileHelper.locale, for example "1024 bytes".
            return entries == null ? "" : String.format(FileHelper.locale, "%d bytes", entries.get(position).getLength());
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            WavEntryHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.player_wav_activity_list_item, parent, false);
                holder = new WavEntryHolder(convertView);
            } else {
                holder = (WavEntryHolder) convertView.getTag();
                // A recycled row leaves its old position, so that slot is cleared before the
                // holder is bound to the new one.
                adapter.holders[holder.position] = null;
            }
            holder.position = position;
            holder.setNameText(getItem(position) + (badFiles[position] ? " (bad)" : ""));
            holder.setInfoText(getItemInfo(position));
            holder.icon.setImageResource(Prefs.resolve(WavPlayerActivity.this, R.attr.ic_audiotrack));
            // Rebinding keeps the bar visible on the playing row, but showProgressBar resets it to
            // 0 until the next progress tick.
            if (playing && selected == position) holder.showProgressBar();
            else holder.hideProgressBar();
            adapter.holders[position] = holder;
            return convertView;
        }
    }

    private class WavEntryHolder {
        private View view;
        private ProgressBar progressBar;
        private TextView nameView;
        private TextView infoView;
        private ImageButtonRect icon;
        public int position;

        public WavEntryHolder(View view) {
            this.view = view;
            // Stores the holder as the view's tag, which lets getView find it again when the row
            // is recycled.
            this.view.setTag(this);
            progressBar = (ProgressBar) view.findViewById(R.id.item_progress);
            nameView = (TextView) view.findViewById(R.id.item_name);
            infoView = (TextView) view.findViewById(R.id.item_info);
            icon = (ImageButtonRect) view.findViewById(R.id.item_icon);
        }
        public void setProgress(int value) {
            progressBar.setProgress(value);
        }
        public void showProgressBar() {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
        public void hideProgressBar() {
            progressBar.setVisibility(View.GONE);
        }
        public void setNameText(String text) {
            nameView.setText(text);
        }
        public void setInfoText(String text) {
            infoView.setText(text);
        }
    }

    private Handler progressHandler = new Handler();
    /**
     * Polls every 100 ms while playing is true and stops rescheduling once it is false; for
     * example, 1500 ms into a 6000 ms file gives 1500*100/6000 = 25.
     */
    private Runnable updateProgressTask = new Runnable() {
        public void run() {
            if (playing) {
                // Skips the division while duration is still zero.
                if (duration > 0) {
                    int position = mediaPlayer.getCurrentPosition();
                    setItemProgress(position * 100 / duration);
                }
                progressHandler.postDelayed(this, 100);
            }
        }
    };

    private void setItemProgress(int value) {
        WavEntryHolder holder = getHolder(selected);
        if (holder != null) {
            holder.setProgress(value);
        }
    }

    private void showItemProgressBar() {
        WavEntryHolder holder = getHolder(selected);
        if (holder != null) {
            holder.showProgressBar();
            // The polling loop starts only when the selected row currently has a bound holder.
            progressHandler.postDelayed(updateProgressTask, 100);
        }
    }

    private void hideProgressBar() {
        WavEntryHolder holder = getHolder(selected);
        if (holder != null) {
            holder.hideProgressBar();
        }
    }

    private WavEntryHolder getHolder(int index) {
        // Returns null when no visible row is bound to that position.
        return adapter.holders[index];
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Duration is in milliseconds; a non-positive value is treated as unplayable and playback
        // is stopped.
        duration = mp.getDuration();
        if (duration > 0) {
            showItemProgressBar();
            buttonPlay.setImageDrawable(getResources().getDrawable(Prefs.resolve(this, R.attr.ic_player_stop)));
            mediaPlayer.play();
        } else {
            stop();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stop();
    }

    private class SimpleMediaPlayer {
        private MediaPlayer mp;

        public void open(String path) {
            // Resetting duration stops the progress task from dividing by the previous file's
            // length before this one is prepared.
            duration = 0;
            mp = new MediaPlayer();
            mp.setOnCompletionListener(WavPlayerActivity.this);
            mp.setOnPreparedListener(WavPlayerActivity.this);
            try {
                mp.setDataSource("file://" + path);
                mp.prepareAsync();
            } catch (Exception ex) {
                Log.e(tag, "" + ex.getMessage());
                // fail.
                badFiles[selected] = true;
                adapter.notifyDataSetChanged();
                stop();
            }
        }

        public int getCurrentPosition() {
            return mp != null ? mp.getCurrentPosition() : 0;
        }

        public void release() {
            if (mp != null) {
                // Playback is stopped before release, and mp is then set to null, so a second call
                // does nothing.
                if (mp.isPlaying()) {
                    mp.stop();
                }
            }
            if (mp != null) {
                mp.release();
                mp = null;
            }
        }

        public void play() {
            // Does nothing if the player has already been released.
            if (mp != null) {
                mp.start();
            }
        }
    }
}
