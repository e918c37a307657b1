/*
 * Live player for touch control. send writes characters from the caller's thread into a pipe, and
 * StreamerTrackPad reads them on the player thread that start creates. The streamer's
 * EmitterManchster, built with this player as its controller, and the OpenSL writer then produce
 * the sound. stop ends the streamer and joins the thread.
 */
package com.iss.taporic.model.players;

import android.util.Log;

import com.iss.taporic.model.emitters.EmitterManchster;
import com.iss.taporic.model.streamers.Streamer;
import com.iss.taporic.model.streamers.StreamerTrackPad;
import com.iss.taporic.model.writters.WriterAudioOpenSL;

import java.io.PipedReader;
import java.io.PipedWriter;

/*
 * Use for touch control to generate sound synthesizer control samples. (Live)
 */
public class PlayerAudioTrackPad extends Player implements Streamer.Controller {
    protected static final String tag = PlayerAudioTrackPad.class.getSimpleName();

    /**
     * This is the pipe buffer size in chars. A write larger than the free space blocks the sender
     * until the streamer reads.
     */
    private static final int PIPE_SIZE = 4096;

    private WriterAudioOpenSL writer;
    private StreamerTrackPad streamer;

    private PipedWriter pipedWriter;
    private PipedReader pipedReader;

    private Thread playerThread;


    public PlayerAudioTrackPad() {
        try {
            pipedReader = new PipedReader(PIPE_SIZE);
            pipedWriter = new PipedWriter(pipedReader);
        }
        catch(Exception ex) {
            // With no writer, send drops all data.
            pipedWriter = null;
        }

        writer = new WriterAudioOpenSL();

        streamer = new StreamerTrackPad(pipedReader);
        streamer.writer = writer;
        streamer.emitter = new EmitterManchster(streamer, this);
    }

    public void send(char[] data) {
        try {
            if(pipedWriter != null) {
                pipedWriter.write(data);
                // flush wakes a reader that is waiting on the pipe. Any write or flush exception
                // is caught and dropped.
                pipedWriter.flush();
            }
        }
        catch(Exception ex) {
        }
    }

    @Override
    public void start() {
        playerThread = new Thread() {
            public void run() {
                Player.setPlayerPriority(this);
                streamer.run(PlayerAudioTrackPad.this);
            }
        };
        setRunning(true);
        playerThread.start();
    }


    @Override
    public void stop() {
        setRunning(false);
        streamer.stop();

        if(playerThread != null) {
            try {
                playerThread.join();
            }
            catch(Exception ex) {
                Log.e(tag, "ex.: " + ex.getMessage());
            }
            playerThread = null;
        }
    }


    @Override
    public void release() {
        stop();
        streamer.release();
    }
}
