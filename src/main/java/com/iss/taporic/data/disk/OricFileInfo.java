package com.iss.taporic.data.disk;

/**
 * One catalogue entry of a disk: where the file sits and what its descriptor says.
 */
public class OricFileInfo {

	public OricExplorer.MediaType m_bMediaType;
	public String m_strName;
	public String m_strFolder;
	public String m_strParentName;
	public String m_strProgramName;
	public String m_strExtension;
	// Track and sector of the file's first descriptor
	public Byte m_bFirstTrack;
	public Byte m_bFirstSector;
	public OricProgram.ProtectionStatus m_bProtection;
	public OricProgram.ProgramFormat m_bProgramFormat;
	public OricProgram.AutoRunFlag m_bAutoRun;
	// Unsigned 16-bit values held in shorts; mask with 0xFFFF to read them.
	public short m_ui16LengthSectors;
	public short m_ui16NoOfRecords;
	public short m_ui16RecordLength;
	public short m_ui16StartAddress;
	public short m_ui16EndAddress;
	public short m_ui16ExeAddress;

}
