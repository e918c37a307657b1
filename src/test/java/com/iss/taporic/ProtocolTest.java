/*
 * Plays one tape entry under each OutputDataProtocol value and checks the bytes that the left
 * audio channel decodes to. play stores the protocol setting, loads the tape, starts
 * PlayerAudioTap on the first entry and idles the main looper until the finished callback fires,
 * then returns the captured samples. standard builds the byte stream that the short-program cases
 * expect. The samples pass through TestSupport.runs and decode, with the high and low run widths
 * and cycles per bit that tell each protocol's 0s from its 1s.
 */
package com.iss.taporic;

import static com.iss.taporic.TestSupport.decode;
import static com.iss.taporic.TestSupport.runs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.iss.taporic.data.FileTap;
import com.iss.taporic.data.Prefs;
import com.iss.taporic.model.players.Player;
import com.iss.taporic.model.players.PlayerAudioTap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** Each protocol of the OutputDataProtocol setting, played through PlayerAudioTap. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * Type 0x80, no autorun, four data bytes from 0x0400: 13 header bytes, 5 name bytes, the 0
     * terminator and the data make 23 tape bytes, which become a 28-byte standard stream.
     */
    private final byte[] shortTape = TestSupport.tape(0x80, 0x00, 0x0400, "SHORT", new byte[] { 1, 2, 3, (byte) 0x96 });

    @Before
    public void setUp() throws Exception {
        // Resets the settings to their defaults before each test and stores no home folder.
        TestSupport.firstStart(null);
    }

    private short[] play(String protocol, byte[] tape) throws Exception {
        TestSupport.setPref("OutputDataProtocol", protocol);
        FileTap file = new FileTap("", "t.tap");
        file.load(tape);
        Audio audio = new Audio(0);
        PlayerAudioTap player = new PlayerAudioTap();
        // A one-element array, so the anonymous handler can set the flag that the lambda below
        // reads.
        boolean[] finished = { false };
        player.setPlayerProgressHandler(new Player.PlayerProgressHandler() {
            @Override
            public void onPlayerProgress(int percent) {
            }

            @Override
            public void onPlayerFinished() {
                finished[0] = true;
            }
        });
        player.start(file.entries.get(0));
        // idleUntil fails the test if the player has not finished after ten seconds.
        TestSupport.idleUntil(() -> finished[0]);
        player.release();
        audio.close();
        return audio.left();
    }

    /** The standard stream: synchro bytes, 0x24, then the entry from its header on. */
    private byte[] standard(byte[] tape) {
        // The three synchro bytes of the tape become eight 0x16 bytes, followed by the tape from
        // its 0x24 on, so the result is five bytes longer than the tape: 23 bytes give 28.
        byte[] expected = new byte[9 + tape.length - 4];
        Arrays.fill(expected, 0, 8, (byte) 0x16);
        System.arraycopy(tape, 3, expected, 8, tape.length - 3);
        return expected;
    }

    @Test
    public void aHeaderEndingBeforeItsStartHasNoData() throws Exception {
        byte[] tape = TestSupport.tape(0x80, 0x00, 0x0500, "BAD", new byte[] { 1, 2 });
        // Byte 8 is the high byte of the end address, so end 0x0501 becomes 0x0401, which lies
        // before the start 0x0500.
        tape[8] = 0x04;
        byte[] expected = standard(tape);
        // The header and the name are still sent but the two data bytes are not, so the last two
        // bytes are dropped from the expected stream.
        assertArrayEquals(Arrays.copyOf(expected, expected.length - 2), decode(runs(play("Fast", tape)), 9, 18, 9, 1, 1));
    }

    @Test
    public void slowAndF16KeepTheirBitTiming() throws Exception {
        // Slow: a 1 is eight 9+9 cycles, a 0 four 9+18 cycles. F16: 3+3 and 3+23 samples.
        assertArrayEquals(standard(shortTape), decode(runs(play("Slow", shortTape)), 9, 18, 9, 4, 8));
        assertArrayEquals(standard(shortTape), decode(runs(play("F16", shortTape)), 3, 23, 3, 1, 1));
    }

    @Test
    public void anUnknownProtocolFallsBackToFast() throws Exception {
        assertArrayEquals(standard(shortTape), decode(runs(play("Bogus", shortTape)), 9, 18, 9, 1, 1));
    }

    @Test
    public void tap2cdAndUltraSendAShortProgramWithoutTheLoader() throws Exception {
        // The five-byte program goes out as the plain standard stream under both protocols, with
        // the Fast run widths.
        assertArrayEquals(standard(shortTape), decode(runs(play("Tap2CD", shortTape)), 9, 18, 9, 1, 1));
        assertArrayEquals(standard(shortTape), decode(runs(play("Ultra", shortTape)), 9, 18, 9, 1, 1));
    }

    @Test
    public void tap2cdAndUltraSendTheLoaderUnderTheProgramsName() throws Exception {
        // 500 data bytes and autorun 0xc7. The expected prefix is the synchro bytes and 0x24, then
        // the first nine loader bytes, then the program's name, then the loader from its byte 16
        // on.
        byte[] tape = TestSupport.tape(0x80, 0xc7, 0x0400, "LONG", new byte[500]);
        for (String protocol : new String[] { "Tap2CD", "Ultra" }) {
            byte[] loader = protocol.equals("Ultra") ? Prefs.ult44k1_Bytes : Prefs.t2c44k1_Bytes;
            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            expected.write(standard(tape), 0, 9);
            expected.write(loader, 0, 9);
            expected.write("LONG".getBytes());
            expected.write(loader, 16, loader.length - 16);
            byte[] sent = decode(runs(play(protocol, tape)), 9, 18, 9, 1, 1);
            // Only that prefix is compared, so nothing sent after the loader is checked here.
            assertArrayEquals(protocol, expected.toByteArray(), Arrays.copyOf(sent, expected.size()));
        }
    }

    @Test
    public void tap2cdSendsAOneByteProgramWithTheLoader() throws Exception {
        // the stand-in loader has 18 bytes, so a long name alone takes the entry past twice that
        String name = "A ONE BYTE PROGRAM, LONG NAME";
        byte[] sent = decode(runs(play("Tap2CD", TestSupport.tape(0x80, 0xc7, 0x0400, name, new byte[] { 7 }))), 9, 18, 9, 1, 1);
        // The name starts at byte 18: eight 0x16 bytes and 0x24, then the first nine bytes of the
        // loader, as in the test above.
        assertEquals(name, new String(sent, 18, name.length()));
    }
}
