package com.iss.taporic.model.recorders;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.iss.taporic.data.Prefs;

/*
 * Captures microphone input and passes it to the attached sink.
 */
public class Recorder {
    protected static final String tag = Recorder.class.getSimpleName();

    // release() clears it from another thread while the capture loop runs.
    private volatile AudioRecord recorder;
    private int sampleRate = Prefs.INPUT_SAMPLE_RATE;
    private int bufferSize = 0;
    private short[] data;
    
    private RecorderSink sink;


    public interface RecorderSink {
        void processData(short[] data, int size);
        void release();
    }


    public Recorder() {
        // The size is in bytes.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        // On failure recorder stays null and no thread starts, so no sink ever gets data.
        if((bufferSize == AudioRecord.ERROR_BAD_VALUE) || (bufferSize == AudioRecord.ERROR) || (bufferSize <= 0)) {
            Log.w(tag, "AudioRecord.getMinBufferSize failed.");
            release();
            return;
        }

        // Four times the minimum leaves room for delays between reads.
        bufferSize *= 4;
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        data = new short[bufferSize];

        if(recorder.getState() == AudioRecord.STATE_INITIALIZED) {
            recorder.startRecording();
            // The capture loop runs on its own thread and calls sinks from it.
            Thread thread = new Thread(recorderThread);
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.start();
        }
        else{
            Log.w(tag, "recording failed!");
            release();
        }
    }
    
    public int getSampleRate() {
        return sampleRate;
    }
    

    private Object lock = new Object();

    /**
     * The old sink is released before the new one is set, in two separate locked steps.
     */
    public void attachSink(RecorderSink sink) {
    	// Detach if sink attached
        detachSink();
        
        // Attach new sink
        synchronized(lock) {
            this.sink = sink;
        }
    }

    public void detachSink() {
    	synchronized(lock) {
        	if (sink != null) {
        		// Runs under the lock, so a sink is never released during processData.
        		sink.release();
        	}
            sink = null;
        }
    }

    public void release() {
    	// Detach last sink
    	detachSink();
    	
        // Stopping the recorder changes its recording state, which ends the capture loop.
        // A recorder that never initialized cannot be stopped, but is still released.
        if(recorder != null) {
            if(recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                recorder.stop();
            }
            recorder.release();
            recorder = null;
        }
    }
    
    protected Runnable recorderThread = new Runnable() {
        @Override
        public void run() {
            AudioRecord recorder;
            // Taken once a round, so a release() meanwhile leaves a recorder whose read fails and
            // whose state ends the loop, not a null.
            while((null != (recorder = Recorder.this.recorder)) && (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)) {
                // bufferSize / 2 shorts is bufferSize bytes, the whole capture buffer.
                int size = recorder.read(data, 0, bufferSize / 2);
                
                // Zero or error codes are skipped and the loop reads again.
                if (size <= 0) {
                    continue;
                }
                
                // Held across processData so attach and detach wait for the current buffer; data
                // is reused every read, so sinks must copy samples they keep.
                synchronized (lock) {
                	if (sink != null) {
                        sink.processData(data, size);
                    }
                }
            }
        }
    };
}
