/*
 * Writes two buffers of samples through WriterWaveFile and reads the closed file back as
 * little-endian bytes to check the WAV chunk sizes and the sample data.
 */
package com.iss.taporic.model.writters;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WriterWaveFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The file at the given path is a little-endian PCM WAV whose sizes count every sample. */
    @Test
    public void closedFileIsALittleEndianWaveOfAllTheSamples() throws Exception {
        File file = new File(folder.getRoot(), "out.wav");
        WriterWaveFile writer = new WriterWaveFile(file.getPath());
        writer.open();
        writer.write(new short[] { 0x0102, -2 });
        writer.write(new short[] { 0x7fff, -32768 });
        writer.close();

        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header plus four 16-bit samples.
        assertEquals(44 + 8, wav.limit());
        // The RIFF chunk id, read as a little-endian int.
        assertEquals(0x46464952, wav.getInt(0));
        // The RIFF size is the file length minus its first 8 bytes.
        assertEquals(36 + 8, wav.getInt(4));
        // The data chunk id at 36, followed by its byte count, 8.
        assertEquals(0x61746164, wav.getInt(36));
        assertEquals(8, wav.getInt(40));
        short[] samples = new short[4];
        ((ByteBuffer) wav.position(44)).asShortBuffer().get(samples);
        assertArrayEquals(new short[] { 0x0102, -2, 0x7fff, -32768 }, samples);
    }
}
