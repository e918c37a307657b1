/*
 * Lists the entries of one tap file in a single-choice list and plays the selected entry as audio
 * through a PlayerAudioTap. onCreate takes the file path from the saved state or the launching
 * intent, and the adapter loads the file on a background task; when loading ends, onEntriesLoaded
 * hands the entries to the adapter and selects the first. The play button toggles play and stop, a
 * list click stops and reselects, and the player's callbacks drive a progress bar in the selected
 * row, found through the holders array the adapter fills as rows are bound. Pausing the screen
 * finishes it, releasing the headset watcher and the player.
 */
package com.iss.taporic;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iss.taporic.data.FileHelper;
import com.iss.taporic.data.FileTap;
import com.iss.taporic.data.Prefs;
import com.iss.taporic.data.TapEntry;
import com.iss.taporic.model.players.Player;
import com.iss.taporic.model.players.PlayerAudioTap;
import com.iss.taporic.utils.HeadsetManager;

import java.util.ArrayList;

public class TapPlayerActivity extends ListActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, Player.PlayerProgressHandler {
    private static final String tag = TapPlayerActivity.class.getSimpleName();
    private static final boolean debug = true;
    private HeadsetManager headsetManager;
    private PlayerAudioTap player;
    /**
     * Set by finish and cleared by onResume, so onPause calls finish at most once per pause;
     * finish itself leads to another onPause, and without the flag the receiver and player would
     * be released twice.
     */
    private boolean finished;
    private ListView listView;
    private FileTap fileTap;
    private String fileTapPathName;
    /**
     * Index into both fileTap.entries and adapter.holders; play, progress updates and stop all act
     * on this row.
     */
    private int selected;
    private ImageButton buttonPlay;
    /**
     * Also read by getView, so a row rebound while playing keeps its progress bar.
     */
    private boolean playing;
    private TapEntryListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(tag, "onCreate: " + tag);
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        Prefs.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_tap_activity_list);
        Prefs.setActivityPreferences(this);
        Prefs.setListActivityPreferences(this);

        headsetManager = new HeadsetManager(this);

        // A re-created screen reopens the same file under the key onSaveInstanceState writes; only
        // a fresh start reads the intent.
        if (savedInstanceState != null) {
            fileTapPathName = savedInstanceState.getString("taporic:full_path_name");
        } else {
            fileTapPathName = getIntent().getStringExtra("taporic:full_path_name");
        }
        fileTap = new FileTap(fileTapPathName);

        setTitle(fileTap.name);

        listView = getListView();
        // Single choice lets setItemChecked in select highlight exactly one row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(this);

        buttonPlay = (ImageButton) findViewById(R.id.player_button_play);
        buttonPlay.setOnClickListener(this);

        player = new PlayerAudioTap();
        player.setPlayerProgressHandler(this);

        adapter = new TapEntryListAdapter();
        setListAdapter(adapter);
        // Loading is asynchronous: until onEntriesLoaded runs the adapter has no entries, getCount
        // is 0 and play returns at once.
        adapter.loadEntries();

        playing = false;
        selected = 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("taporic:full_path_name", fileTapPathName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void finish() {
        headsetManager.release();
        player.release();
        super.finish();
        finished = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        finished = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Moving away from the screen ends it, and with it any playback.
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
        // Stop must run before select moves selected, because stop hides the bar of the row at the
        // old index.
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
        listView.setSelection(selected);
        listView.setItemChecked(selected, true);
        listView.smoothScrollToPosition(selected);
    }

    private void play() {
        // Nothing to play before loading ends or when the file gave no entries;
        // entries.get(selected) would fail otherwise.
        if (adapter.getCount() == 0) return;
        playing = true;
        // The bar is reset to 0 and shown before the player starts, so the first progress callback
        // lands on a visible bar.
        showItemProgressBar();
        buttonPlay.setImageDrawable(getResources().getDrawable(Prefs.resolve(this, R.attr.ic_player_stop)));
        player.start(fileTap.entries.get(selected));
    }

    private void stop() {
        player.stop();
        hideProgressBar();
        buttonPlay.setImageDrawable(getResources().getDrawable(Prefs.resolve(this, R.attr.ic_player_play)));
        playing = false;
    }

    private void onEntriesLoaded() {
        // A failed load shows an empty list rather than partial entries.
        adapter.setEntries(fileTap.isLoaded ? fileTap.entries : new ArrayList<TapEntry>());
        adapter.notifyDataSetChanged();
        select(0);
    }

    @Override
    public void onPlayerProgress(int percent) {
        setItemProgress(percent);
    }

    @Override
    public void onPlayerFinished() {
        // Skipped when the user already pressed stop, so stop is not repeated.
        if (playing) stop();
    }

    private class TapEntryListAdapter extends BaseAdapter {
        private ArrayList<TapEntry> entries;
        /**
         * Indexed by list position: the holder currently bound to each row, null for rows not
         * bound now; rebuilt at the new size by setEntries.
         */
        private TapEntryHolder[] holders;

        public void loadEntries() {
            // doInBackground reads the file off the UI thread and onPostExecute runs back on it;
            // the Boolean result is unused, since onEntriesLoaded checks fileTap.isLoaded instead.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    return fileTap.load();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    onEntriesLoaded();
                }
            }.execute(null, null);
        }

        public void setEntries(ArrayList<TapEntry> entries) {
            this.entries = entries;
            holders = new TapEntryHolder[entries.size()];
        }

        public int getCount() {
            return entries == null ? 0 : entries.size();
        }

        public TapEntry getItem(int position) {
            return entries.get(position);
        }

        public String getItemInfo(int position) {
            TapEntry entry = entries.get(position);
            // With a start of 0x501 and an end of 0x9FF the addresses read "$0501-$09FF"; %04X
            // pads each to four hex digits.
            return String.format(FileHelper.locale, "%s $%04X-$%04X %d bytes", entry.getSubType(),
                    entry.getDataStartAddress(), entry.getDataEndAddress(), entry.getLength());
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TapEntryHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.player_tap_activity_list_item, parent, false);
                holder = new TapEntryHolder(convertView);
            } else {
                // A recycled view still holds its old holder; clearing the old slot keeps holders
                // from pointing a position at a view that now shows another entry.
                holder = (TapEntryHolder) convertView.getTag();
                adapter.holders[holder.position] = null;
            }
            holder.position = position;
            holder.autorun.setChecked(getItem(position).getAutorun());
            holder.nameView.setText(getItem(position).getName());
            holder.infoView.setText(getItemInfo(position));
            // Only visibility is set here, leaving the bar's progress as it was; showProgressBar
            // would reset it to 0.
            if (playing && selected == position) holder.progressBar.setVisibility(View.VISIBLE);
            else holder.hideProgressBar();
            adapter.holders[position] = holder;
            return convertView;
        }
    }

    private class TapEntryHolder implements View.OnClickListener {
        private ProgressBar progressBar;
        private TextView nameView;
        private TextView infoView;
        private CheckBox autorun;
        /**
         * Rewritten on every bind, so clicks and lookups follow the entry the view shows now.
         */
        public int position;

        public TapEntryHolder(View view) {
            // The tag is how getView recovers this holder when the view is recycled.
            view.setTag(this);
            progressBar = (ProgressBar) view.findViewById(R.id.item_progress);
            nameView = (TextView) view.findViewById(R.id.item_name);
            infoView = (TextView) view.findViewById(R.id.item_info);
            autorun = (CheckBox) view.findViewById(R.id.item_autorun);
            autorun.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Writes the checkbox state straight into the entry currently shown by this row.
            adapter.getItem(position).setAutorun(autorun.isChecked());
        }

        public void showProgressBar() {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }

        public void hideProgressBar() {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void setItemProgress(int value) {
        // A null holder means the selected row is off screen, so the update is dropped; a later
        // getView restores only visibility.
        TapEntryHolder holder = getHolder(selected);
        if (holder != null) {
            holder.progressBar.setProgress(value);
        }
    }

    private void showItemProgressBar() {
        TapEntryHolder holder = getHolder(selected);
        if (holder != null) {
            holder.showProgressBar();
        }
    }

    private void hideProgressBar() {
        TapEntryHolder holder = getHolder(selected);
        if (holder != null) {
            holder.hideProgressBar();
        }
    }

    private TapEntryHolder getHolder(int index) {
        return adapter.holders[index];
    }
}
