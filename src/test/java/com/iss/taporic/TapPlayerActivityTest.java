/*
 * Drives the tape player as a user does. The test writes a three-entry game.tap to a temporary
 * home, opens it from the file list, selects a row and presses Play, then decodes the audio with
 * the Fast run widths. open waits first for the file row and then for the three entry rows. play
 * checks that the button turns to Stop and back to Play, that the progress bar reaches 100 and
 * that the stream starts with eight 0x16 bytes and 0x24. It returns the bytes that follow.
 */
package com.iss.taporic;

import static com.iss.taporic.TestSupport.decode;
import static com.iss.taporic.TestSupport.idleUntil;
import static com.iss.taporic.TestSupport.runs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TapPlayerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Type 0x00, no autorun, eleven data bytes from 0x0501.
     */
    private final byte[] basic = TestSupport.tape(0x00, 0x00, 0x0501, "HELLO",
            new byte[] { 0x0b, 0x05, 0x0a, 0x00, (byte) 0xba, 0x22, 0x41, 0x22, 0x00, 0x00, 0x00 });
    /**
     * Type 0x80 with autorun 0xc7, eight data bytes from 0x0400 to 0x0407.
     */
    private final byte[] binary = TestSupport.tape(0x80, 0xc7, 0x0400, "CODE",
            new byte[] { (byte) 0xa9, 0x41, 0x20, (byte) 0xcc, (byte) 0xfb, 0x60, (byte) 0xff, 0x00 });
    /**
     * Type 0x40, no autorun, two data bytes from 0x0600.
     */
    private final byte[] array = TestSupport.tape(0x40, 0x00, 0x0600, "ARRAY", new byte[] { 1, 2 });

    /** Opens the tape from the file list, as a user taps it there. */
    private TapPlayerActivity open() throws Exception {
        ByteArrayOutputStream tape = new ByteArrayOutputStream();
        tape.write(basic);
        tape.write(binary);
        tape.write(array);
        TestSupport.write(new File(folder.getRoot(), "game.tap"), tape.toByteArray());
        TestSupport.firstStart(folder.getRoot());
        TestSupport.setPref("OutputDataProtocol", "Fast");
        ApplicationActivity files = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        ListView list = files.getListView();
        // Waits for the single file row and for its checkbox drawable to have been created from
        // R.drawable.ic_tape before tapping the row.
        idleUntil(() -> list.getChildCount() == 1
                && ((android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.item_autorun)).getButtonDrawable() != null
                && shadowOf(((android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.item_autorun))
                        .getButtonDrawable()).getCreatedFromResId() == R.drawable.ic_tape);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Robolectric records the started intent instead of launching the activity, so the player
        // is built from that same intent.
        Intent intent = shadowOf(files).getNextStartedActivity();
        assertEquals(TapPlayerActivity.class.getName(), intent.getComponent().getClassName());
        TapPlayerActivity player = Robolectric.buildActivity(TapPlayerActivity.class, intent).setup().get();
        ListView entries = player.getListView();
        // One row per entry, in tape order: basic, binary, array.
        idleUntil(() -> entries.getChildCount() == 3);
        return player;
    }

    /** Plays the row and returns the bytes that the samples decode to after the presentation byte. */
    private byte[] play(TapPlayerActivity player, int row) throws Exception {
        ListView entries = player.getListView();
        ImageButton button = player.findViewById(R.id.player_button_play);
        ProgressBar progress = entries.getChildAt(row).findViewById(R.id.item_progress);
        entries.performItemClick(entries.getChildAt(row), row, row);
        Audio audio = new Audio(0);
        button.performClick();
        // Stop shows as soon as Play is clicked, and Play returns only once playback has ended.
        assertEquals(R.drawable.ic_player_stop, shadowOf(button.getDrawable()).getCreatedFromResId());
        idleUntil(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_player_play);
        assertEquals(100, progress.getProgress());
        byte[] bytes = decode(runs(audio.left()), 9, 18, 9, 1, 1);
        audio.close();
        byte[] synchro = new byte[9];
        Arrays.fill(synchro, (byte) 0x16);
        synchro[8] = 0x24;
        assertArrayEquals(synchro, Arrays.copyOf(bytes, 9));
        // The returned bytes start at the header, so they line up with the tape from index 4.
        return Arrays.copyOfRange(bytes, 9, bytes.length);
    }

    @Test
    public void playingAnEntryInFastSendsItsBytes() throws Exception {
        TapPlayerActivity player = open();
        View row = player.getListView().getChildAt(1);
        assertEquals("CODE", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        // 22 bytes are the 9 header bytes, CODE with its 0 terminator, and 8 data bytes. The
        // addresses come from the header's start and end.
        assertEquals("CODE $0400-$0407 22 bytes", ((TextView) row.findViewById(R.id.item_info)).getText().toString());
        assertArrayEquals(Arrays.copyOfRange(binary, 4, binary.length), play(player, 1));
    }

    @Test
    public void theAutorunBoxSetsThePlayedAutorunByte() throws Exception {
        TapPlayerActivity player = open();
        player.getListView().getChildAt(0).findViewById(R.id.item_autorun).performClick();
        byte[] expected = Arrays.copyOfRange(basic, 4, basic.length);
        // In the returned bytes, index 2 is the type and index 3 the autorun byte. Ticking the box
        // for this type-0x00 entry sets its autorun byte to 0x80.
        expected[3] = (byte) 0x80;
        assertArrayEquals(expected, play(player, 0));

        // another type gets bit 7 of its type byte instead
        player.getListView().getChildAt(2).findViewById(R.id.item_autorun).performClick();
        expected = Arrays.copyOfRange(array, 4, array.length);
        // 0x40 with bit 7 set. Its autorun byte stays 0.
        expected[2] = (byte) 0xc0;
        assertArrayEquals(expected, play(player, 2));
    }
}
