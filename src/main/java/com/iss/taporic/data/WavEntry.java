/*
 * Holds an offset and length given at construction and a name that starts empty; getBytes returns
 * null, and info logs the three fields only when the static debug flag is set.
 */
package com.iss.taporic.data;

import android.util.Log;

public class WavEntry {
	private static final String tag = WavEntry.class.getSimpleName();
	private static boolean debug = false;

	int offset;
	int length;
	
	String name = "";
	
	private byte[] bytes;
	
	WavEntry(int off, int len){
		this.offset = off;
		this.length = len;
		
		this.bytes = new byte[0];
		
	}
	
	private void info() {
		if (!debug) return;
		Log.w(tag, "offset        :" + this.offset);
		Log.w(tag, "length        :" + this.length);
		Log.w(tag, "name          :" + this.name);
	}
	
	public String getName(){
		return this.name;
	}
	
	public int getLength() { 
		return this.length;
	}

	public byte[] getBytes(){
		return null;
	}

}
