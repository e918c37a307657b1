/*
 * Builds a program image in a 64 KB memory array and sends it as a 9-byte header page followed by
 * 256-byte pages. Each page is announced by standard bits (EmitterFast's 0/1 waveforms) carrying
 * the page word, CRC-8 and length. A synchro follows, then the data as two-bit groups, each a
 * single level run of 10, 6, 8 or 4 samples for 00, 01, 10 and 11. The level alternates on every
 * run and lives in a static field shared by all instances. Gaps and page loops stop early once the
 * controller reports it is not running.
 */
package com.iss.taporic.model.emitters;

import android.util.Log;

import com.iss.taporic.model.streamers.Streamer;

public class EmitterTap2CD extends EmitterFast {
    private static final String tag = EmitterTap2CD.class.getSimpleName();

    protected Streamer.Controller controller;

    private byte mem[] = new byte[65536];

    private static final int B_00 = 10, B_01 = 6, B_10 = 8, B_11 = 4;

    protected static short current_level;
    private boolean check_crc = true;

    public EmitterTap2CD(Streamer streamer) {
        super(streamer);
    }

    public void emitProgram(byte[] data, int headerLength, Streamer.Controller controller) {
        this.controller = controller;

        int i;
        current_level = BIAS_MIN;
        int adr_start, adr_end;

        // Header bytes 0 to 8 are stored in reverse, so mem[0x2b0] holds data[0] and mem[0x2a8]
        // holds data[8]. They are sent later as the 9-byte page at 0x2a8.
        for (i = 0; i < 9; i++)
            mem[0x2b0 - i] = data[i];

        // Start and end are big-endian pairs taken from header bytes 6-7 and 4-5; e.g. 0x05, 0x01
        // gives $0501. data must hold end-start+1 program bytes from headerLength onward.
        adr_start = (256 * (data[6] & 0xff)) + (data[7] & 0xff);
        adr_end = (256 * (data[4] & 0xff)) + (data[5] & 0xff);
        Log.w(tag, String.format("start: $%04X end: $%04X", adr_start, adr_end));
        for (i = 0; i <= adr_end - adr_start; i++)
            mem[i + adr_start] = data[headerLength + i];
        emit_standard_gap(10);
        emit_fast_prog(adr_start, adr_end);
    }

    private void emit_fast_prog(int adr_prog_start, int adr_prog_end) {
        int adr;
        int prog_len;
        int nb_progress;

        // Progress divides by this value, the program's length in bytes (1 for a one-byte block).
        prog_len = adr_prog_end - adr_prog_start + 1;
        nb_progress = 0;

        controller.onProgress(0);

        adr = 0x2a8;
        emit_fast_page(adr, 9);

        // Full 256-byte pages are sent while adr+255 stays below the end, and the last page takes
        // the rest; e.g. $0500-$0720 sends 256, 256 and 33 bytes. Progress is reported before
        // adding 256, so a 1024-byte program reports 0, 25, 50, 75 and then 100.
        for (adr = adr_prog_start; adr <= adr_prog_end && controller.isRunning(); adr = adr + 0x100) {
            if (adr + 0xff < adr_prog_end) {
                emit_fast_page(adr, 256);
            } else {
                emit_fast_page(adr, adr_prog_end - adr + 1);
            }
            controller.onProgress((100 * nb_progress / prog_len));
            nb_progress = nb_progress + 256;
        }

        emit_standard_gap(10);

        emit_standard_byte((byte) 0);
        controller.onProgress(100);
    }

    private void emit_fast_page(int adr, int len) {

        // Encodes adr+len-256: a full page at $0500 gives $0500, and the header page at $02A8
        // gives $01B1. The length byte (256-len)&255 is 0 for a full page.
        int page = adr - 256 + len;
        int crc8 = compute_crc8(adr, len);

        Log.i(tag, String.format("page: $%04X size: $%04X crc: $%04X", adr, len, crc8));

        emit_standard_gap(10);
        emit_standard_byte((byte) ((page >> 8) & 0xff));
        emit_standard_byte((byte) (page & 0xff));
        if (check_crc)
            emit_standard_byte((byte) (crc8 & 0xff));
        emit_standard_byte_with_no_stop_bit((byte) ((256 - len) & 255));
        // synchro
        emit_fast_synchro();
        for (int i = 0; i < len && controller.isRunning(); i++)
            emit_fast_byte(mem[adr + i]);
        if (check_crc)
            emit_standard_gap((len * 115 / 256) + 10);
    }

    /**
     * Shifts each byte's bits, most significant first, into the low end of crc8, XORing with 0x1d5
     * whenever bit 8 is set. E.g. a single 0x01 gives 1 and a single 0x80 gives 0x80.
     */
    private int compute_crc8(int start, int len) {
        int a;
        int i;
        int crc8;
        crc8 = 0;
        for (int j = start; j < start + len; j++) {
            a = mem[j] & 0xff;
            for (i = 0; i < 8; i++) {
                a = a << 1;
                crc8 = crc8 << 1;
                if ((a & 0x100) != 0) crc8 |= 1;
                if ((crc8 & 0x100) != 0) crc8 = crc8 ^ 0x1d5;
            }
        }
        return crc8 & 0xff;
    }

    private void emit_fast_synchro() {

        // synchro
        emit_standard_short_level();
        emit_two_fast_bits(3);
        emit_two_fast_bits(3);
        emit_two_fast_bits(3);
        emit_two_fast_bits(3);
        emit_two_fast_bits(2);
    }

    private void emit_standard_short_level() {
        emit_level(B_10);
    }

    private void emit_standard_gap(int len) {
        for (int i = 0; i < len && controller.isRunning(); i++)
            emit_standard_bit(true);
    }

    private void emit_standard_byte(byte b) {
        emit_standard_byte_with_no_stop_bit(b);
        emit_standard_bit(true);
        emit_standard_bit(true);
        emit_standard_bit(true);
    }

    // this version is used by emit_fast_page
    private void emit_standard_byte_with_no_stop_bit(byte b) {
        emitBit(false);
        boolean bit;
        boolean parity = true;
        for (int i = 0; i < 8; i++) {
            bit = (1 == (b & 1));
            emitBit(bit);
            parity ^= bit;
            b = (byte) ((b >> 1) & 0x7f);
        }
        emitBit(parity);
    }

    private void emit_standard_bit(boolean bit) {
        emitBit(bit);
    }

    protected void emit_fast_byte(int b) {
        emit_two_fast_bits((b >> 6) & 3);
        emit_two_fast_bits((b >> 4) & 3);
        emit_two_fast_bits((b >> 2) & 3);
        emit_two_fast_bits((b) & 3);
    }

    private void emit_two_fast_bits(int x) {
        switch (x) {
            case 0:
                emit_level(B_00);
                break;
            case 1:
                emit_level(B_01);
                break;
            case 2:
                emit_level(B_10);
                break;
            case 3:
                emit_level(B_11);
                break;
        }
    }

    /**
     * Each call flips the level and holds it for k samples, so one run encodes one symbol by its
     * length.
     */
    protected void emit_level(int k) {
        inverse_level();
        while (k-- > 0) emitSample(current_level);
    }

    private void inverse_level() {
        current_level = (current_level == BIAS_MAX ? BIAS_MIN : BIAS_MAX);
    }

    @Override
    public void info() {
        float T_00 = calcPeriodFromN(B_00, sampleFrequency);
        float T_10 = calcPeriodFromN(B_10, sampleFrequency);
        float T_01 = calcPeriodFromN(B_01, sampleFrequency);
        float T_11 = calcPeriodFromN(B_11, sampleFrequency);

        Log.i(tag, "=== Emitter TAP2CD ===================");
        Log.i(tag, "BITS 00: " + toUs(T_00));
        Log.i(tag, "BITS 10: " + toUs(T_10));
        Log.i(tag, "BITS 01: " + toUs(T_01));
        Log.i(tag, "BITS 11: " + toUs(T_11));
        float bitav;
        // Averages the four run lengths and halves the result to get a time per bit. At 44100 Hz
        // the mean run is 7 samples, so an 8-bit byte is 28 samples, about 1575 B/s.
        bitav = (T_00 + T_10 + T_01 + T_11) / 4f / 2f;
        float byteav;
        byteav = 8f * bitav;
        Log.i(tag, String.format(locale, "Baudrate: %.1f Bps", 1f / byteav));
        super.info();
    }
}
