package com.iss.taporic.data.disk;

/**
 * A program loaded from a disk: its name, format, addresses and bytes.
 */
public class OricProgram {

	public enum ProtectionStatus {
		Protected,
		Unprotected
	}

	public enum AutoRunFlag {
		Enabled,
		Disabled
	}

	public enum ProgramFormat {
		UnknownFile,
		BasicProgram,
		CodeFile,
		DirectAccessFile,
		SequentialFile,
		WindowFile,
		HiresScreen,
		TextScreen,
		CharacterSet,
		HelpFile
	}

	public String m_strProgramName;
	public ProgramFormat m_bProgramFormat;
	public AutoRunFlag m_bAutoRun;
	// Addresses and counts are unsigned 16-bit values held in shorts; mask with 0xFFFF to read them.
	public short m_startAddress;
	public short m_endAddress;
	public short m_recordCount;
	public short m_recordLength;
	public byte[] m_programData;

	/**
	 * Clears the program: no name, unknown format, autorun off, zero addresses and no data.
	 */
	public void New() {
		m_strProgramName = "";
		m_bProgramFormat = ProgramFormat.UnknownFile;
		m_bAutoRun = AutoRunFlag.Disabled;
		m_startAddress = 0;
		m_endAddress = 0;
		m_recordCount = 0;
		m_recordLength = 0;
		m_programData = new byte[0];
	}

}
