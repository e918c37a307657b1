/*
 * Plays a TapEntry. start(entry) stores the entry, stops any playback in progress and starts a new
 * thread. That thread runs the StreamerTap with the entry and reports back through this player.
 * stop joins that thread, and release stops the player before releasing the streamer.
 */
package com.iss.taporic.model.players;

import android.util.Log;

import com.iss.taporic.data.TapEntry;
import com.iss.taporic.model.streamers.Streamer;
import com.iss.taporic.model.streamers.StreamerTap;
import com.iss.taporic.model.writters.WriterAudioOpenSL;

/*
 * Use for writing (tap) audio samples to OpenSL buffer. (Replayable)
 */
public class PlayerAudioTap extends Player {

    protected static final String tag = PlayerAudioTap.class.getSimpleName();

    private WriterAudioOpenSL writer;
    private StreamerTap streamer;
    private TapEntry entry;

    private Thread playerThread;


    public PlayerAudioTap() {
        writer = new WriterAudioOpenSL();
        // The cast throws ClassCastException if Streamer.getInstance returns a streamer of another
        // type for this writer.
        streamer = (StreamerTap) Streamer.getInstance(writer);
    }


    @Override
    public void start() {
        playerThread = new Thread() {
            public void run() {
                Player.setPlayerPriority(this);
                streamer.run(entry, PlayerAudioTap.this);
            }
        };
        setRunning(true);
        playerThread.start();
    }


    public void start(TapEntry entry) {
        this.entry = entry;
        
        // Stopping first joins the earlier playback thread, so it has ended before the new one
        // starts.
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
