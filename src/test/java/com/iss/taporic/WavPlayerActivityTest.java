/*
 * Exercises WavPlayerActivity against Robolectric's MediaPlayer shadow. Play and Stop are followed
 * through the button icon and the row's progress bar, a Play pressed before the track row is
 * listed is ignored, and a file with no registered media info is marked bad. open writes one file
 * of the given size into a temporary home and opens it from the file list. It waits for the audio
 * icon and then for the single track row.
 */
package com.iss.taporic;

import static com.iss.taporic.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J3: a WAV/MP3 opened from the file list, played through MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class WavPlayerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the only file of the home folder from the file list, as a user taps it there. */
    private WavPlayerActivity open(String name, int size) throws Exception {
        TestSupport.write(new File(folder.getRoot(), name), new byte[size]);
        TestSupport.firstStart(folder.getRoot());
        ApplicationActivity files = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        ListView list = files.getListView();
        // Waits for the one file row to show the audio icon before tapping it.
        idleUntil(() -> list.getChildCount() == 1 && ApplicationActivityTest.icon(list, 0) == R.drawable.ic_audiotrack);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(files).getNextStartedActivity();
        WavPlayerActivity player = Robolectric.buildActivity(WavPlayerActivity.class, intent).setup().get();
        idleUntil(() -> player.getListView().getChildCount() == 1);
        return player;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playFollowsThePositionUntilStopOrTheEnd() throws Exception {
        // The path is canonical, like the HomeDirectory that firstStart stores, since the file is
        // opened from the listing of that folder.
        String path = new File(folder.getRoot().getCanonicalFile(), "song.wav").getPath();
        // Registers media info for the file's URI, with a duration of 1000 ms and a preparation
        // delay of 10 ms. noise.mp3 in the last test has no such entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + path), new ShadowMediaPlayer.MediaInfo(1000, 10));
        WavPlayerActivity player = open("song.wav", 1234);
        assertEquals("song.wav", player.getTitle().toString());
        View row = player.getListView().getChildAt(0);
        assertEquals("Track: 0", text(row, R.id.item_name));
        // The info line is the size of the file as written, 1234 zero bytes.
        assertEquals("1234 bytes", text(row, R.id.item_info));
        ImageButton button = player.findViewById(R.id.player_button_play);
        ProgressBar progress = row.findViewById(R.id.item_progress);
        assertEquals(R.drawable.ic_player_play, icon(button));

        button.performClick();
        idleUntil(() -> icon(button) == R.drawable.ic_player_stop && progress.getVisibility() == View.VISIBLE);
        // Waits for the bar to reach 30. Stop must then hide the bar and freeze its value, so 300
        // ms more of looper time leave it unchanged.
        idleUntil(() -> progress.getProgress() >= 30);
        int reached = progress.getProgress();
        button.performClick();
        assertEquals(R.drawable.ic_player_play, icon(button));
        assertEquals(View.GONE, progress.getVisibility());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(reached, progress.getProgress());

        // Played again, it runs to the end and returns to Play by itself.
        button.performClick();
        // Played again, the bar passes 50 while Stop still shows, and Play returns without a click
        // once the track ends.
        idleUntil(() -> icon(button) == R.drawable.ic_player_stop && progress.getProgress() >= 50);
        idleUntil(() -> icon(button) == R.drawable.ic_player_play);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void playBeforeTheTrackIsListedIsIgnoredAndFinishEndsTheProgress() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        // Background tasks are collected instead of run, so the track row is not yet listed when
        // Play is first clicked.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        String path = TestSupport.write(new File(folder.getRoot(), "song.wav"), new byte[44]).getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + path), new ShadowMediaPlayer.MediaInfo(1000, 10));
        TestSupport.firstStart(folder.getRoot());
        WavPlayerActivity player = Robolectric.buildActivity(WavPlayerActivity.class,
                new Intent().putExtra("taporic:full_path_name", path)).setup().get();
        ImageButton button = player.findViewById(R.id.player_button_play);
        button.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Play still shows, so the early click was ignored.
        assertEquals(R.drawable.ic_player_play, icon(button));

        // Runs the held listing task, after which Play is honoured.
        tasks.remove(0).run();
        ShadowLooper.idleMainLooper();
        button.performClick();
        idleUntil(() -> icon(button) == R.drawable.ic_player_stop);
        player.finish();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After finish, no task remains scheduled on the main looper, so nothing keeps updating
        // the progress.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aFileThePlayerCannotOpenIsMarkedBad() throws Exception {
        WavPlayerActivity player = open("noise.mp3", 12);
        ImageButton button = player.findViewById(R.id.player_button_play);
        button.performClick();
        ListView rows = player.getListView();
        // The file is 12 zero bytes with no registered media info. Once playing fails, the row's
        // name gains (bad), the button is back to Play and the bar is hidden.
        idleUntil(() -> text(rows.getChildAt(0), R.id.item_name).equals("Track: 0 (bad)"));
        assertEquals(R.drawable.ic_player_play, icon(button));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.item_progress).getVisibility());
    }
}
