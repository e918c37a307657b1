package com.iss.taporic;

import android.content.Context;
import android.preference.PreferenceManager;

import com.iss.taporic.data.Prefs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a first start with a home folder, waiting on the main looper, files, and
 * the decoding of a standard tape signal.
 */
public class TestSupport {

    /** A user's first start: defaults written, then the home folder stored as Settings does. */
    public static void firstStart(File home) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(Prefs.class, "initialized", false);
        Prefs.init(context);
        if (home != null) setPref("HomeDirectory", home.getCanonicalPath());
    }

    public static void setPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, value).commit();
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    public static File write(File file, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** A tape entry: synchro, header (type, autorun, end, start), name, then the data. */
    public static byte[] tape(int type, int autorun, int start, String name, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int end = start + data.length - 1;
        out.write(new byte[] { 0x16, 0x16, 0x16, 0x24, 0, 0, (byte) type, (byte) autorun,
                (byte) (end >> 8), (byte) end, (byte) (start >> 8), (byte) start, 0 }, 0, 13);
        out.write(name.getBytes(), 0, name.length());
        out.write(0);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    /** Lengths of the runs of equal samples: high, low, high, ... starting at the first high. */
    public static List<Integer> runs(short[] s) {
        List<Integer> runs = new ArrayList<>();
        int i = 0;
        while (i < s.length && s[i] <= 0) i++;
        while (i < s.length && s[i] != 0) {
            int j = i;
            while (j < s.length && s[j] == s[i]) j++;
            runs.add(j - i);
            i = j;
        }
        return runs;
    }

    /**
     * Decodes the standard framing: a bit is a high run then a low run, a 1 when the low run is
     * short; a bit spans perBit1 (1) or perBit0 (0) such cycles. Frames are a 0 start bit, 8 data
     * bits low first and an odd parity bit; the 1s between frames are skipped. Stops at the first
     * cycle that is neither width.
     */
    public static byte[] decode(List<Integer> runs, int high, int low0, int low1, int perBit0, int perBit1) {
        List<Boolean> bits = new ArrayList<>();
        int count = 0;
        Boolean last = null;
        for (int i = 0; i + 1 < runs.size(); i += 2) {
            if (runs.get(i) != high || (runs.get(i + 1) != low0 && runs.get(i + 1) != low1)) break;
            boolean bit = runs.get(i + 1) == low1;
            count = (last != null && last == bit) ? count + 1 : 1;
            last = bit;
            if (count == (bit ? perBit1 : perBit0)) {
                bits.add(bit);
                count = 0;
                last = null;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (true) {
            while (i < bits.size() && bits.get(i)) i++;
            if (i + 10 > bits.size()) break;
            int b = 0, ones = 0;
            for (int k = 0; k < 8; k++) {
                if (bits.get(i + 1 + k)) { b |= 1 << k; ones++; }
            }
            if (bits.get(i + 9)) ones++;
            if (ones % 2 == 0) throw new AssertionError("parity error at bit " + i);
            out.write(b);
            i += 10;
        }
        return out.toByteArray();
    }
}
