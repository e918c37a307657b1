/*
 * Plays generated samples. The constructor wires a StreamerGen to an OpenSL writer and to its
 * emitter, and setParam fills in the streamer's settings. start runs the streamer on a new
 * audio-priority thread that reports back through this player. stop ends the streamer and joins
 * that thread, so the player can be started again.
 */
package com.iss.taporic.model.players;

import android.util.Log;

import com.iss.taporic.model.emitters.Emitter;
import com.iss.taporic.model.streamers.Streamer;
import com.iss.taporic.model.streamers.StreamerGen;
import com.iss.taporic.model.writters.WriterAudioOpenSL;

/*
 * Use for generating sine, square etc. audio samples. (Replayable)
 */
public class PlayerAudioGen extends Player {

    protected static final String tag = PlayerAudioGen.class.getSimpleName();

    private WriterAudioOpenSL writer;
    private StreamerGen streamer;
    private Thread playerThread;


    public PlayerAudioGen() {
        writer = new WriterAudioOpenSL();

        streamer = new StreamerGen();
        streamer.type = Streamer.Type.STREAMER_GEN;
        streamer.writer = writer;
        streamer.emitter = Emitter.getInstance(streamer);
    }


    @Override
    public void start() {
        playerThread = new Thread() {
            public void run() {
                Player.setPlayerPriority(this);
                // The writer's rate is read from the streamer only when the thread begins, so
                // setParam must come before start for a new rate to take effect.
                writer.setSampleFrequency(streamer.sampleFrequency);
                streamer.run(PlayerAudioGen.this);
            }
        };
        setRunning(true);
        playerThread.start();
    }
    
    @Override
    public void stop() {
        setRunning(false);
        streamer.stop();
        
        // Joining makes stop wait until streamer.run has returned. A null thread means none was
        // started since the last stop.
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
    

    public void setParam(int sampleFrequency, int samples, String sequence, boolean loop) {
        streamer.sampleFrequency = sampleFrequency;
        streamer.sequence = sequence;
        streamer.samples = samples;
        streamer.loop = loop;
    }
}
