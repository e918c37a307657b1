/*
 * Defines a base sink for 16-bit sample buffers that subclasses open, fill with write, and then
 * close, stop or release. The base class only keeps the output sample rate, which it seeds from
 * Prefs.OUTPUT_SAMPLE_RATE when constructed.
 */
package com.iss.taporic.model.writters;

import android.util.Log;

import com.iss.taporic.data.Prefs;

public abstract class Writer {

	protected static final String tag = Writer.class.getSimpleName();
	protected int sampleFrequency;
	
	public Writer() {
		sampleFrequency = Prefs.OUTPUT_SAMPLE_RATE;
		Log.i(tag, "sampleFrequency: " + sampleFrequency);
	}

	public int getSampleFrequency() {
		return sampleFrequency;
	}

	public void setSampleFrequency(int sf) {
		sampleFrequency = sf;
		Log.i(tag, "sampleFrequency: " + sampleFrequency);
	}

	public abstract int getBufferSize();
	
	public abstract void close();
	
	public abstract void open();

	public abstract void release();
	
	public abstract void stop();

	public abstract void write(short[] buffer);

}
