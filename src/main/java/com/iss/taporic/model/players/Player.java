/*
 * Base for the players. Subclasses run a streamer on their own thread and report through the
 * Streamer.Controller callbacks. This class turns those callbacks into Handler messages, so
 * progress and finish reach the PlayerProgressHandler on the Handler's looper thread rather than
 * on the streaming thread. isRunning is set through setRunning and cleared when the finished
 * message is handled.
 */
package com.iss.taporic.model.players;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iss.taporic.model.streamers.Streamer;

/*
 * Template for Player classes.
 */
public abstract class Player extends Handler implements Streamer.Controller {
    protected static final String tag = Player.class.getSimpleName();

    /**
     * handleMessage treats this value as the end of playback and passes every other what value on
     * as a progress percent.
     */
    protected static final int FINISHED = -1;

    private boolean isRunning;
    private PlayerProgressHandler playerProgressHandler;


    public interface PlayerProgressHandler {
        void onPlayerProgress(int percent);
        void onPlayerFinished();
    }


    /**
     * android.os.Process.setThreadPriority(int) changes the calling thread, so players call this
     * from inside their thread's run. If it throws, the Java maximum priority is set on the given
     * thread instead.
     */
    public static void setPlayerPriority(Thread thread) {
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        }
        catch(Exception ex) {
            Log.e(tag, "ex.: " + ex.getMessage());
            thread.setPriority(Thread.MAX_PRIORITY);
        }
    }


    public abstract void start();
    public abstract void stop();
    public abstract void release();

    @Override
    public void handleMessage(Message msg) {
        if(FINISHED == msg.what) {
            isRunning = false;
            if(playerProgressHandler != null) {
                playerProgressHandler.onPlayerFinished();
            }
        }
        else {
            if(playerProgressHandler != null) {
                playerProgressHandler.onPlayerProgress(msg.what);
            }
        }
    }


    public void setRunning(boolean isRunning) {
        // A finished message still queued from the last playback must not end a new one.
        if (isRunning) {
            removeMessages(FINISHED);
        }
        this.isRunning = isRunning;
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }


    @Override
    public void onProgress(int percent) {
        Message m = new Message();
        m.what = percent;
        sendMessage(m);
    }

    @Override
    public void onFinished() {
        sendEmptyMessage(FINISHED);
    }


    public void setPlayerProgressHandler(PlayerProgressHandler handler) {
        this.playerProgressHandler = handler;
    }
}
