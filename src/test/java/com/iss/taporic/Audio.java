package com.iss.taporic;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.view.View;
import android.widget.PopupMenu;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPopupMenu;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The tests' ears and microphone. As a listener of the stand-in's AudioTrack it keeps every buffer
 * that is not all silence and decodes the trackpad's frames as they come (EmitterManchster: per
 * byte, levels of 5, 5, then four levels whose widths 20/12/16/8 give 2-bit pairs high first,
 * then 5; a byte's last level and the next byte's first one have the same sign and come as one
 * level of 10). As an AudioRecord source it plays a sine, or silence, a read every 20 ms.
 */
public class Audio implements ShadowAudioTrack.OnAudioDataWrittenListener, ShadowAudioRecord.AudioRecordSource {
    static final int RATE = 44100;
    /** On a bin's centre for every power-of-two window from 64 samples on. */
    static final double TONE = RATE * 3 / 64.0;
    private static final List<Integer> PAIRS = Arrays.asList(20, 12, 16, 8);

    final List<Integer> bytes = new ArrayList<>();
    final List<short[]> loud = new ArrayList<>();
    private boolean twice = true;
    private final List<Integer> levels = new ArrayList<>();
    private int value, length;

    private final double amplitude;
    private long phase;
    public volatile int reads;

    public Audio(double amplitude) {
        this.amplitude = amplitude;
        ShadowAudioTrack.addAudioDataListener(this);
        ShadowAudioRecord.setSource(this);
    }

    public void close() {
        ShadowAudioTrack.removeAudioDataListener(this);
        ShadowAudioRecord.clearSource();
    }

    @Override
    public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
        for (int i = 0; i < size; i++, phase++) {
            data[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * TONE * phase / RATE));
        }
        sleep(20);
        reads++;
        return size;
    }

    /** Each sample comes twice (Emitter.emitSample): one of each pair is kept. */
    @Override
    public synchronized void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
        ShortBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        short[] samples = new short[in.remaining() / 2];
        boolean silent = true;
        for (int i = 0; i < samples.length; i++) {
            samples[i] = in.get(2 * i);
            silent &= samples[i] == 0;
            twice &= in.get(2 * i + 1) == samples[i];
        }
        if (!silent) loud.add(samples);
        for (short v : samples) {
            if (v == value) { length++; continue; }
            if (value != 0) levels.add(length);
            if (v == 0 && !levels.isEmpty()) decodeFrames();
            value = v;
            length = 1;
        }
    }

    /** A frame ends at silence; a byte that breaks the rules comes out as -1. */
    private void decodeFrames() {
        List<Integer> l = new ArrayList<>();
        for (int k : levels) l.addAll(k == 10 ? Arrays.asList(5, 5) : List.of(k));
        levels.clear();
        for (int i = 0; i < l.size(); i += 7) {
            int b = 0;
            boolean ok = i + 7 <= l.size() && l.get(i) == 5 && l.get(i + 1) == 5 && l.get(i + 6) == 5;
            for (int j = 2; ok && j < 6; j++) {
                ok = PAIRS.contains(l.get(i + j));
                b = (b << 2) | PAIRS.indexOf(l.get(i + j));
            }
            bytes.add(ok ? b : -1);
        }
    }

    synchronized void clear() {
        bytes.clear();
        loud.clear();
    }

    synchronized List<Integer> bytes() {
        return new ArrayList<>(bytes);
    }

    /** The loud buffers one after another, each sample once. */
    synchronized short[] left() {
        assertTrue("each sample written twice", twice);
        int n = 0, at = 0;
        for (short[] buffer : loud) n += buffer.length;
        short[] all = new short[n];
        for (short[] buffer : loud) {
            System.arraycopy(buffer, 0, all, at, buffer.length);
            at += buffer.length;
        }
        return all;
    }

    /** The loud buffers as a standard tape (TestSupport.decode at 44100 Hz). */
    synchronized List<Integer> tape() {
        List<Integer> out = new ArrayList<>();
        for (byte b : TestSupport.decode(TestSupport.runs(left()), 9, 18, 9, 1, 1)) out.add(b & 0xff);
        return out;
    }

    /** Opens the screen's popup and clicks the item, as a user does. */
    static void clickPopup(android.app.Activity activity, int itemId) {
        View anchor = activity.findViewById(R.id.action_menu);
        assertTrue("menu button shown", anchor != null && anchor.performClick());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().performIdentifierAction(itemId, 0));
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
