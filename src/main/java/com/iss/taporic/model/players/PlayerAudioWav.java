/*
 * Player for WAV entries. It pairs a StreamerTap from Streamer.getInstance with a WriterAudio.
 * start(wavEntry) stores the entry, stops any running thread and starts a new one at audio
 * priority. stop marks the player as stopped, stops the streamer, joins the thread and logs.
 */
package com.iss.taporic.model.players;

import android.util.Log;

import com.iss.taporic.data.WavEntry;
import com.iss.taporic.model.streamers.Streamer;
import com.iss.taporic.model.streamers.StreamerTap;
import com.iss.taporic.model.writters.WriterAudio;

/**
 * Use for writing (tap) audio samples from WAV file to external audio buffer. (Replayable)
 */
public class PlayerAudioWav extends Player {
    protected static final String tag = PlayerAudioWav.class.getSimpleName();

    private WriterAudio writer;
    private StreamerTap streamer;
    private WavEntry entry;

    private Thread playerThread;

    public PlayerAudioWav() {
        writer = new WriterAudio();
        streamer = (StreamerTap) Streamer.getInstance(writer);
    }

    @Override
    public void start() {
        playerThread = new Thread() {
            public void run() {
                Player.setPlayerPriority(this);
            }
        };
        setRunning(true);
        playerThread.start();
    }

    public void start(WavEntry wavEntry) {
        this.entry = wavEntry;
        
        stop();
        start();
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
                Log.e(tag, "ex: " + ex.getMessage());
            }
            playerThread = null;
        }
        
        Log.e(tag, "stoped.");
    }

    @Override
    public void release() {
        // stop comes first so that the player thread has ended before the streamer releases its
        // resources.
        stop();
        streamer.release();
    }
}
