package com.iss.taporic.data;

import android.util.Log;

/**
 * Parses one tape block from the buffer, starting the search at off: a sync run, the header, a
 * zero-terminated name, then the data. If the buffer ends early or the sync pattern is wrong, the
 * entry falls back to one raw block.
 */
public class TapEntry {
	
	public static final String _basic ="BAS";
	public static final String _array ="ARR";
	public static final String _binary ="BIN";
	public static final String _raw ="RAW";
	public static final String _code ="CODE";
	public static final String _text ="TEXT";
	public static final String _hires ="HIRES";
	public static final String _charset ="CHARSET";
	
	
	private static final String tag = TapEntry.class.getSimpleName();
	private static boolean debug = false;

	
	private byte[] bytes;

	int offset;
	int sync;

	int header;
	
	String name;

	int headerLength;
	
	int data;
	int dataLength;
	int dataEndAddress;
	private int dataStartAddress;

	boolean flag_truncated;

	boolean flag_strings;
	boolean flag_integers;

	String type;
	byte typeByte;

	int autorun;
	byte autorunByte;
	boolean flag_autorun;
	
	int length;
	
	/**
	 * Raw fallback covers everything from off to the end of the buffer. For example, off 10 in a
	 * 100-byte buffer gives length 90.
	 */
	private void setUnknown(int off){
		this.sync = 0;
		this.offset = this.data = this.header = off;
		this.length =  bytes.length-off;
		this.name = "";
		this.type = TapEntry._raw;
		this.typeByte = -1;
		
		info();
	}
	
	TapEntry(byte[] bytes, int off){
		
		// recherche le premier sync byte (0x16)
		this.bytes = bytes;
		int p = off;
		while(p<bytes.length && bytes[p]!=0x16)
			p++;
		if (p==bytes.length) {
			setUnknown(off);
			return;
		}

		// on note l'offset du premier 0x16 de la séquence de 'sync' du header
		this.offset = p;

		this.sync=0;
		while(p<bytes.length && bytes[p]==0x16){ p++; this.sync++; }
		if (p==bytes.length) {
			setUnknown(off);
			return;
		}
		// The header needs at least three 0x16 bytes followed by 0x24. The 0x24 is also counted in
		// sync.
		if (this.sync< 3 || bytes[p]!=0x24) {
			setUnknown(off);
			return;
		}
		p++;
		this.sync++;

		// on note l'offset du premier byte du header
		this.header =p;

		// les flags entiers et chaines du header
		this.flag_integers = bytes[p++] != 0;
		if (p==bytes.length) {
			setUnknown(off);
			return;
		}
		this.flag_strings = bytes[p++] != 0;
		if (p==bytes.length) {
			setUnknown(off);
			return;
		}

		// le byte type du header
		this.typeByte = bytes[p++];
		if (p==bytes.length) {
			setUnknown(off);
			return;
		}
		if ((this.typeByte&0xFF)==0x00)
			this.type = TapEntry._basic;
		else if ((this.typeByte&0xFF)==0x40)
			this.type =TapEntry._array;
		else if ((this.typeByte&0xFF)==0x80)
			this.type =TapEntry._binary;
		else{
			this.type =TapEntry._raw;
			Log.w(tag,"Unknown type :"+type+String.format(" [%02X]",this.typeByte));
		}
		
		// le byte autorun du header
		this.autorun=p;
		this.autorunByte = bytes[p++];
		// Both 0x80 and 0xC7 mark autorun. Any other value, including 0x00, does not.
		switch(autorunByte&0xFF){
		case 0x80:
		case 0xC7:
			this.flag_autorun=true;
			break;
		default:
			this.flag_autorun=false;
		}
		
		// Bytes p to p+5 must exist: two end-address bytes, two start-address bytes, the skipped
		// byte, and at least one name byte.
		if (p==bytes.length || bytes.length<=p+5){
			setUnknown(off);
			return;
		}

		// l'adresse de fin du bloc
		this.dataEndAddress=((bytes[p]<<8)&0xFF00) | ((bytes[p+1]<<0)&0xFF);
		p++;p++;
		
		// l'adresse de début du bloc
		this.dataStartAddress=((bytes[p]<<8)&0xFF00) | ((bytes[p+1]<<0)&0xFF);
		p++;p++;

		// on saute le byte suivant
		p++;
		
		// on recupere le nom du fichier
		this.name="";
		// The name stops at the first 0x00 or at the end of the buffer. The terminator is counted
		// in headerLength.
		while(p<bytes.length){
			byte b = bytes[p++];
			if (b==0x00)
				break;
			this.name+=fixByte(b);
		}
		
		this.headerLength = p - this.header;
		this.data = p;
		// The end address is inclusive, so start $0500 and end $05FF give 256 bytes; an end below
		// the start gives none. If the buffer is shorter, the length is clipped and flag_truncated
		// is set.
		this.dataLength = Math.max(0, dataEndAddress - this.getDataStartAddress()+1);
		if (bytes.length<data+dataLength){
			this.dataLength=bytes.length-data;
			this.flag_truncated=true;
		}
				
		this.length =  headerLength+ dataLength ;
		
		info();	
	}
	
	private void info() {
		if (!debug) return;
		Log.w(tag, "sync          :" + this.sync);
		Log.w(tag, "header        :" + this.header);
		Log.w(tag, "headerLength  :" + this.headerLength);
		Log.w(tag, "data          :" + this.data);
		Log.w(tag, "dataLength    :" + this.dataLength);
		Log.w(tag, "startAddress  :" + String.format("$%04X",this.getDataStartAddress()));
		Log.w(tag, "endAddress    :" + String.format("$%04X",this.dataEndAddress));
		Log.w(tag, "name          :" + this.name);
		Log.w(tag, "type          :" + this.type+String.format(" [%02X]",this.typeByte));
		Log.w(tag, "autorun       :" + this.flag_autorun+String.format(" [%02X]",this.autorunByte));
		Log.w(tag, "offset        :" + this.offset);
		Log.w(tag, "length        :" + this.length);
		Log.w(tag, "header+length :" + (this.header +this.length));
		Log.w(tag, "bytes.length  :" + this.bytes.length);
		Log.w(tag, "trunc         :" + this.flag_truncated);
	}

	/**
	 * Bit 7 is dropped and control characters become '_'.
	 */
	private char fixByte(byte byte1) {
    	char c = (char)(byte1&127);
    	if (c< ' ') c='_';
		return c;
	}

	public String getName() {
		return  this.name;
	}

	public int getHeaderLength() {
		return this.headerLength;
	}
	
	public String getType() {
		return this.type;
	}
	
	public byte getTypeByte() {
		return this.typeByte;
	}
	
		public int getLength() {
		return this.length;
	}
	
	public int getDataStartAddress() {
		return dataStartAddress;
	}
	
	public int getDataEndAddress() {
		return dataEndAddress;
	}
	
	public byte[] getData() {

		byte[] b = new byte[this.dataLength];
		int j = 0;
		for(int i=this.data; i < this.data +this.dataLength; )
			b[j++] = this.bytes[i++];

		return b;
	}
	
	/**
	 * The copy starts at the header, so the sync bytes are left out.
	 */
	public byte[] getBytes() {

		byte[] b = new byte[this.length];
		int j = 0;
		for(int i=this.header; i < this.header +this.length; )
			b[j++] = this.bytes[i++];

		return b;
	}
	
	public boolean getAutorun(){
		return this.flag_autorun;
	}

	/**
	 * Writes the autorun byte into the buffer given to the constructor, so later getBytes calls
	 * include the change. For types other than BASIC and binary, bit 7 of the type byte is set or
	 * cleared instead. Raw entries have no header and are left as they are.
	 */
	public void setAutorun(boolean b){
		if (b!=this.flag_autorun && this.sync>0){
			if (type==_basic){
				if (b) this.bytes[autorun]=(byte) 0x80;
				else this.bytes[autorun]= (byte) 0x00;
			} else if (type==_binary){
				if (b) this.bytes[autorun]= (byte) 0xC7;
				else this.bytes[autorun]= (byte)0x00;
			} else {
					Log.w(tag,"unknown type");
					if (b) this.bytes[autorun-1]= (byte)(typeByte|0x80);
					else this.bytes[autorun-1]= (byte)(typeByte&0x7F);
			}
			this.flag_autorun=b;
		}
	}

	/**
	 * BASIC stays BASIC. Other types are classed by start address: $A000 is hires, $BB80 or $BBA8
	 * is text, $B500 is charset, and anything else is code.
	 */
	public String getSubType() {
		return 	this.type.equalsIgnoreCase(_basic)?_basic:
					(this.dataStartAddress==0xA000?_hires:
					((this.dataStartAddress==0xBB80||this.dataStartAddress==0xBBA8)?_text:
					((this.dataStartAddress==0xB500)?_charset:
						_code)))
					;
	}

}
