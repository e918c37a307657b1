/*
 * Loads an MFM disk image and gives sector-level access to it. LoadDisk checks the 8-byte
 * signature, reads the whole file into diskBuffer, and scans it with GenerateSectorIndexes, which
 * builds sectorPointers, a map from side/track/sector keys to each sector's size code and data
 * offset. IdentifyDosFormat then reads candidate sectors through ReadSector to find a DOS name
 * string, and stores the result in dosFormat and dosVersion. ReadSector, WriteSector and
 * OutputDiskSectors all depend on sectorPointers, so LoadDisk must have reached the indexing step
 * before any of them is called. WriteSector changes only the in-memory buffer and sets
 * diskModified; WriteDisk writes the whole buffer back to diskPathname.
 */
package com.iss.taporic.data.disk;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Set;

public class OricDisk {
	
	private static final String tag = OricDisk.class.getSimpleName();
	// ********************************************************************************************
	// * Enums
	// ********************************************************************************************
		
	public enum DOSFormats
	{
		Unknown,
		OricDOS,
		SedOric,
		TDOS,
		Stratsed,
		XLDos
	}

	public enum DOSVersions
	{
		Unknown,
		OricDOS_V1_1,
	    OricDOS_V1_13,
	    SedOric_V1_005,
	    SedOric_V3_006,
	    TDOS_V3_2,
	    Stratsed_V2_0_c,
		XLDos_0_6
	}

	public enum DiskTypes
	{
		Unknown,
		Master,
		Slave,
		Game
	}

	public enum SectorState
	{
		FREE,
		USED
	}
	
	
	// ********************************************************************************************
	// * Private Variables
	// ********************************************************************************************
	private boolean        diskLoaded = false;
	private boolean        diskModified = false;
	private short             noOfSides = 0;
	private short             tracksPerSide = 0;
	private short             sectorsPerTrack = 0;
	private short           noOfFiles = 0;
	private short           noOfDirectories = 0;
	/**
	 * The entire image file as read by LoadDiskIntoMemory; sector offsets in sectorPointers index
	 * into this array.
	 */
	private byte[]        diskBuffer;
	/**
	 * Keys are built as side, track and sector, two decimal digits each (side 0, track 20, sector
	 * 1 gives "002001"). Values are "sizeCode,offset", where offset is the index of the sector's
	 * first data byte in diskBuffer.
	 */
	private Hashtable sectorPointers;

	// ********************************************************************************************
	// * Protected Variables
	// ********************************************************************************************
	protected String diskPathname = "";
	protected String diskFilename = "";
	protected String diskFolder = "";
	
	protected DOSFormats           dosFormat;
	protected DOSVersions          dosVersion;
	private DiskTypes         diskType;
	
	
	// ********************************************************************************************
	// * Constructor
	// ********************************************************************************************
	public OricDisk()
	{
		diskLoaded = false;
		diskModified = false;
		noOfSides = 0;
		tracksPerSide = 0;
		sectorsPerTrack = 0;
		noOfFiles = 0;
		dosFormat = DOSFormats.Unknown;
		dosVersion = DOSVersions.Unknown;
		diskType = DiskTypes.Unknown;
	}
	
	// ********************************************************************************************
	// * Methods
	// ********************************************************************************************
	public boolean DeleteFile(String diskName, String filename)
	{
		return true;
	}
	
	public OricProgram LoadFile(String diskName, OricFileInfo oricFileInfo)
	{
		OricProgram oricProgram = new OricProgram();
		
		oricProgram.New();
		return oricProgram;
		
	}
	
	public OricFileInfo[] ReadDirectory(String diskPathname)
	{
		OricFileInfo[] files = new OricFileInfo[0];
		return files;
	}

	/**
	 * Assigns the dosFormat and dosVersion fields directly, first resetting both to Unknown, and
	 * returns the format it found. The caller can therefore stop at the first probe that does not
	 * return Unknown.
	 */
	private DOSFormats GetDOSFormat(int startTrack, int startSector, DOSVersions versionType, int sectorOffset)
	{	
		
		String dosFormatString;
		dosFormat = DOSFormats.Unknown;
		dosVersion = DOSVersions.Unknown;
		

		byte[] sectorData = this.ReadSector(startTrack, startSector);
	              
	    MemoryStream memoryStream = new MemoryStream(sectorData, 0, sectorData.length);
	    BinaryReader binaryReader = new BinaryReader(memoryStream);
	    
	    // An offset of 0 selects the default position 0x40 in the sector, so the name string can
	    // never be probed at the very start of a sector.
	    if (sectorOffset == 0) 
	    	memoryStream.Seek(0x40, SeekOrigin.Begin);
	    else 
	    	memoryStream.Seek(sectorOffset, SeekOrigin.Begin);
	                    
      	// Eight bytes are read and trimmed, so padded names such as "SEDORIC " still match. The
      	// six bytes read after them carry the version.
      	dosFormatString = Encoding.GetString(binaryReader.ReadBytes(8)).trim();
	    
	    if (dosFormatString.equals("SEDORIC")) 
	    {
	    	dosFormat = DOSFormats.SedOric;
	    	String dosVersionString = Encoding.GetString(binaryReader.ReadBytes(6));
	    	if (dosVersionString.equals("V1.005"))
	    		dosVersion = DOSVersions.SedOric_V1_005;
	    	else if (dosVersionString.equals("V3.006"))
	    		dosVersion = DOSVersions.SedOric_V3_006;
	    	else if (dosVersionString.equals("      "))
	    		dosVersion = DOSVersions.SedOric_V1_005;
	    	else
	    		dosVersion = DOSVersions.Unknown;
	    }
	    else if (dosFormatString.equals("Oric DOS")) 
	    {
	    	dosFormat = DOSFormats.OricDOS;
	    	dosVersion = DOSVersions.OricDOS_V1_13;
	    }
	    else if (dosFormatString.equals("STRATSED")) 
	    {
	    	dosFormat = DOSFormats.Stratsed;
	    	dosVersion = DOSVersions.Stratsed_V2_0_c;
	    }
	    else if (dosFormatString.startsWith("XL DOS"))
	    {
	    	// Only a prefix is checked, because "XL DOS" fills six of the eight bytes and the
	    	// remaining two are not compared.
	    	dosFormat = DOSFormats.XLDos;
	    	dosVersion = DOSVersions.XLDos_0_6;
	    }  	    
	    return dosFormat;	
	}

	/**
	 * Tries four name-string locations in turn and stops at the first match; GetDOSFormat has
	 * already set the fields by then. If none matches, it checks for the TDOS marker. The two
	 * parameters shadow the fields, which is why the TDOS branch assigns through this.
	 */
	private void IdentifyDosFormat(DOSFormats dosFormat, DOSVersions dosVersion)
	{
		DOSFormats oricDosFormat = DOSFormats.Unknown;	
		DOSVersions oricDosVersion = DOSVersions.Unknown;
		
		// Look for an identification string at track 0, sector 1
		oricDosFormat = GetDOSFormat(0, 1, oricDosVersion, 0);
	    if (oricDosFormat != DOSFormats.Unknown)
	    	return;

	    // Look at track 4, sector 17
	    oricDosFormat = GetDOSFormat(4, 17, oricDosVersion, 0);
	    if (oricDosFormat != DOSFormats.Unknown)
	    	return;
	    
	    // Look at track 2, sector 11, offset 200
	    oricDosFormat = GetDOSFormat(2, 11, oricDosVersion, 200);
	    if (oricDosFormat != DOSFormats.Unknown)
	    	return;
	    
	    // Look at track 0, sector 1, offset 0x22
	    oricDosFormat = GetDOSFormat(0, 1, oricDosVersion, 0x22);
	    if (oricDosFormat != DOSFormats.Unknown)
	    	return;

	    // Otherwise look for the TDOS signature
	    byte[] DosID = ReadSector(0x14, 1);
	    // Track 0x14 is 20. A missing sector still yields 256 zero bytes from ReadSector, so
	    // indexes 0xF6 and 0xF7 stay in range and the test simply fails.
	    if (( DosID[0xF6] == (byte) 0x80) && (DosID[0xF7]  == (byte) 0x80))
	    {
	    	this.dosFormat = DOSFormats.TDOS;
	    	this.dosVersion = DOSVersions.TDOS_V3_2;
	        return;
	    }
	}

	/**
	 * Accepts the file only if its first eight bytes spell "MFM_DISK". A file shorter than that
	 * yields a shorter array and fails the comparison. A missing file makes the FileStream
	 * constructor throw, and nothing here catches it.
	 */
	private boolean ValidateDisk()
	{
					
	    // Verify that the supplied filename is an Oric file...
		
		FileStream diskFile = new FileStream(
				diskPathname, 
				FileStream.FileMode.Open, 
				FileStream.FileAccess.Read,
	            FileStream.FileShare.ReadWrite);  
	    
	    BinaryReader binaryReader = new BinaryReader (diskFile);
	    
	    byte[] diskID = binaryReader.ReadBytes(8);
	    diskFile.Close();
	
	    // The bytes are decoded with the platform default charset, which gives the same result for
	    // these ASCII letters.
	    if (!new String(diskID).equals("MFM_DISK"))
	    	return false;
	    
	    return true;
	}
	
	public void Initialise()
	{
		diskLoaded = false;
		diskModified = false;
		noOfSides = 0;
		tracksPerSide = 0;
		sectorsPerTrack = 0;
		noOfFiles = 0;
	}
	
	private boolean LoadDiskIntoMemory()
	{
		try
		{
			diskBuffer = File_ReadAllBytes(diskPathname);
		}
		catch (Exception ex)
		{
			ex.getMessage();
	        return false;
		}
		
		return true;
	}
	
	private byte[] File_ReadAllBytes(String pathname) throws IOException {
		RandomAccessFile file = new RandomAccessFile(pathname, "r");
		try {
			// The file length is narrowed to int, so the whole image must fit in a single array.
			byte[] buffer = new byte[(int) file.length()];
			file.readFully(buffer);
			return buffer;
		} finally {
			file.close();
		}
	}

	/**
	 * diskLoaded becomes true as soon as the sector index is built, whether or not a DOS format is
	 * identified. If any earlier step fails, it stays false from Initialise.
	 */
	public boolean LoadDisk(String diskPathname)
	{
		this.diskPathname = diskPathname;
		Log.i("tag", String.format("Opening disk : %s", diskPathname));
		this.diskFolder = Path.GetDirectoryName(diskPathname);
		this.diskFilename = Path.GetFileName(diskPathname);
	
	    Initialise();
	
	    if (ValidateDisk())   // Validate disk image
	    {
			if (LoadDiskIntoMemory()) 				// Load disk image into memory
			{
			    // Runs only after the buffer has loaded, because the scan reads diskBuffer.
			    if (GenerateSectorIndexes())		// Generate sector index table
				{
			    	diskLoaded = true;
			        IdentifyDosFormat(dosFormat, dosVersion);
			        if (dosFormat != DOSFormats.Unknown)
			            diskLoaded = true;
				}
		    }
	    }
	
	    // FileCount reports this fixed value whenever the load succeeded.
	    if (diskLoaded) 
	    	noOfFiles = 10;
	
	    return diskLoaded;
	}
	
	/**
	 * Overwrites the file at diskPathname with the complete buffer. On success it clears
	 * diskModified. Any exception makes it return false and leaves the flag unchanged.
	 */
	public boolean WriteDisk()
	{
	
		boolean result = false;
	    try 
		{
			File_WriteAllBytes(diskPathname, diskBuffer);
			diskModified = false;
			result = true;
		}
	    catch (Exception ex)
		{
			ex.getMessage();
		}
	
	    return result;
	}
	
	private void File_WriteAllBytes(String pathname, byte[] buffer) throws IOException {
		FileOutputStream file = new FileOutputStream(pathname);
		try {
			file.write(buffer);
		} finally {
			file.close();
		}
	}

	/**
	 * Walks the image after its 256-byte header. For each 0xFE ID mark it reads track, side,
	 * sector and size code, finds the following 0xFB or 0xF8 data mark, records where the data
	 * starts, and then jumps over the data to the next gap. It returns true only when the search
	 * for the next ID mark runs off the end of the buffer. Any out-of-range read, or a missing gap
	 * byte after a sector, makes it return false, and sectorPointers then keeps only the entries
	 * recorded so far.
	 */
	private boolean GenerateSectorIndexes()
	{

		boolean endOfDisk = false;
		boolean sectorIDFound;
	    byte currTrack;
	    byte currSide;
	    byte currSector;
	    byte sectorSize;
	    String strSectorKey;
	    String strSectorInfo;
	    int bufferIndex = 0;

	    sectorPointers = new Hashtable();
	
	    bufferIndex = 256;  // Skip Disk Header

	    while (!endOfDisk) 
	    {
	        sectorIDFound = false;

	        // Find Next Sector ID
	        while ((!sectorIDFound) && (!endOfDisk)) 
	        {
	        	try
	        	{
		            // Bytes are masked with 0xFF because Java bytes are signed and 0xFE would
		            // otherwise compare as -2.
		            if ((diskBuffer[bufferIndex] & 0xFF) == 0xFE) 
		            {
		                sectorIDFound = true;
		            }
		            else 
		            {
		                bufferIndex = bufferIndex + 1;
		                if (bufferIndex == diskBuffer.length)
		                    endOfDisk = true;
		            }
	        	}
	        	catch (IndexOutOfBoundsException ex)
	        	{
	        		ex.getMessage();
	        		return false;
	        	}
	        }

	        if (!endOfDisk) 
	        {
	            try
	            {
		            // Get Side / Track / Sector / SectorSize
		            bufferIndex = bufferIndex + 1;
		            // The ID field order is track, side, sector, size code. The +3 that follows
		            // skips the two CRC bytes after the size code.
		            currTrack = diskBuffer[bufferIndex];
		            bufferIndex = bufferIndex + 1;
		            currSide = diskBuffer[bufferIndex];
		            bufferIndex = bufferIndex + 1;
		            currSector = diskBuffer[bufferIndex];
		            bufferIndex = bufferIndex + 1;
		            sectorSize = diskBuffer[bufferIndex];
	
		            // Skip CRC bytes and find next 'Data Address Mark'
		            bufferIndex = bufferIndex + 3;

		            // Searching, rather than using a fixed distance, tolerates any number of gap
		            // bytes between the ID field and the data mark.
		            while (((diskBuffer[bufferIndex] & 0xFF) != 0xFB) && ((diskBuffer[bufferIndex] & 0xFF) != 0xF8)) {
		                bufferIndex = bufferIndex + 1;
		            }
	            }
	            catch (IndexOutOfBoundsException ex)
	            {
	            	ex.getMessage();
	            	return false;
	            }
		
	            // Step past 'Data Address Mark'
	            bufferIndex = bufferIndex + 1;

	        	// The bytes are formatted as signed values. Side 0, track 20, sector 1 gives
	        	// "002001", which matches what CreateKey builds for lookups.
	        	strSectorKey = String.format("%02d%02d%02d", currSide, currTrack, currSector);
	        	// When an ID repeats, the first copy found keeps the entry.
	        	if (!sectorPointers.containsKey(strSectorKey))
	        	{
	        		strSectorInfo = String.format("%d,%d", sectorSize, bufferIndex);		
	            	sectorPointers.put(strSectorKey, strSectorInfo);
	        	}
		
	            // Calculate next 'Data Address Mark'
	            if (sectorSize == 1) 
	                bufferIndex = bufferIndex + 258;
	            else 
	                bufferIndex = bufferIndex + 514;

	            try
	            {
		            // The jump was 258 bytes for size code 1 (256 data bytes plus 2 CRC bytes) and
		            // 514 otherwise. The byte it lands on must be the 0x4E gap filler, or the
		            // image is rejected.
		            if (diskBuffer[bufferIndex] != 0x4E) 
		            {
		                return false;
		            }
	            }
	            catch (IndexOutOfBoundsException ex)
	            {
	            	ex.getMessage();
	            	return false;
	            }
	        }
	
	    }
	
	    return true;
	}
		
	/**
	 * Bit 7 of the track number selects side 1. For example, track 0x94 with sector 1 becomes side
	 * 1, track 20, key "012001".
	 */
	public String CreateKey(int iTrack, int iSector)
	{
		int shTrack;
		short shSide = 0;
		
		shTrack = iTrack;
		
	    if ((shTrack & 0x80) == 0x80)
	    {
	        shTrack = shTrack & 0x7F;
	        shSide = 1;
	    }
	    
	    return String.format("%02d%02d%02d", shSide, shTrack, iSector);
	
	}

	/**
	 * The size code times 256 gives the length, so code 1 returns 256 bytes and code 2 returns
	 * 512. The bytes are copied into a new array, so changing the result does not touch diskBuffer
	 * until WriteSector is called.
	 */
	public byte[] ReadSector(short shTrack, short shSector, short shNextTrack, short shNextSector)
	{
		byte[] bSectorData;
		String strSectorInfo;
		String[] strSectorData;
		String strLink;

	    short shSectorSize;
	    short loop;
	    int bufferIndex;

			
		strLink = CreateKey(shTrack, shSector);
		if (sectorPointers.containsKey(strLink))
		{
			strSectorInfo = sectorPointers.get(strLink).toString();
		    strSectorData = strSectorInfo.split(",");
		    shSectorSize = Convert.ToShort(strSectorData[0]);
		    bufferIndex = Convert.ToUInt32(strSectorData[1]);
		    
		    bSectorData = new byte[shSectorSize * 256];
		    
		    for (loop = 0 ; loop < (shSectorSize * 256) ; loop++)
		    {
		    	bSectorData[loop] = diskBuffer[bufferIndex + loop];
		    }
		}
		else
		{
		    // Sector not available => return array of empty bytes
			bSectorData = new byte[256];            
		}             
	
	    return bSectorData;
	}
	
	/**
	 * Same lookup and copy as the four-argument overload. An unindexed sector gives 256 zero bytes
	 * rather than null.
	 */
	public byte[] ReadSector(short shTrack, short shSector)
	{
		byte[] bSectorData;
		String strSectorInfo;
		String[] strSectorData;
		String strLink;

	    short shSectorSize;
	    short loop;
	    int bufferIndex;

			
		strLink = CreateKey(shTrack, shSector);
		if (sectorPointers.containsKey(strLink))
		{
			strSectorInfo = sectorPointers.get(strLink).toString();
		    strSectorData = strSectorInfo.split(",");
		    shSectorSize = Convert.ToShort(strSectorData[0]);
		    bufferIndex = Convert.ToUInt32(strSectorData[1]);
		    
		    bSectorData = new byte[shSectorSize * 256];
		    
		    for (loop = 0 ; loop < (shSectorSize * 256) ; loop++)
		    {
		    	bSectorData[loop] = diskBuffer[bufferIndex + loop];
		    }
		}
		else
		{
		    // Sector not available => return array of empty bytes
			bSectorData = new byte[256];            
		}             
	
	    return bSectorData;
	}

	/**
	 * Copies the whole array to the sector's recorded offset, as many bytes as the caller passes.
	 * An unindexed sector is silently ignored and leaves diskModified unchanged.
	 */
	public void WriteSector(int iTrack, int iSector, byte[] bSectorData)
	{
				
		String strSectorInfo;
		String[] strSectorData;
		String strLink;

	    short shSectorSize;
	    short loop;
	    int bufferIndex;

		strLink = CreateKey(iTrack, iSector);
		if (sectorPointers.containsKey(strLink))
		{
		    strSectorInfo = sectorPointers.get(strLink).toString();   
			strSectorData = strSectorInfo.split(",");                                                         
		    shSectorSize = Convert.ToShort(strSectorData[0]);
		    bufferIndex = Convert.ToUInt32(strSectorData[1]);
		    
		    for (loop = 0 ; loop < bSectorData.length ; loop++)
		    	diskBuffer[bufferIndex +loop] = bSectorData[loop];
		    diskModified = true;
		}
		
		return;
	}

	/**
	 * Reads the sector first so the zeroed array has that sector's own length. The zeroed copy
	 * only reaches the buffer through WriteSector.
	 */
	public void InitialiseSector(short shTrack, short shSector)
	{
		byte[] bSectorData;
		short loop;
		
		bSectorData = ReadSector(shTrack, shSector);
		for (loop = 0 ; loop < bSectorData.length ; loop++)
		    bSectorData[loop] = 0;
		
		WriteSector(shTrack, shSector, bSectorData);
		return;

	}
	
	// ********************************************************************************************
	// * Public Properties
	// ********************************************************************************************
	public boolean DiskLoaded() {
		return this.diskLoaded;
	}
	public boolean DiskModified() {
		return this.diskModified;
	}
	public DOSFormats DOSFormat() {
		return this.dosFormat;
	}
	public DOSVersions DOSVersion() {
		return this.dosVersion;
	}
	public short FileCount() {
		return noOfFiles;
	}

	public OricFileInfo[] GetDirectory(String string) {
		
		OricFileInfo oricFileInfo;
		OricFileInfo[] directory;
		
		oricFileInfo = new OricFileInfo();
		oricFileInfo.m_strName = "DISKNAME";
		directory = new OricFileInfo[10];
		return directory;
	}
	
	/**
	 * Builds a hex dump of every indexed sector, in the Hashtable's key order rather than disk
	 * order.
	 */
	public StringBuilder OutputDiskSectors(String strDiskfile)
	{
		StringBuilder strBuilder = new StringBuilder();
		String strName;
		String strFormat = "      Side : %d, Track : %d, Sector : %d";
		short shSide, shTrack, shSector;
				
		byte[] sectorData;
		int loop;
	
		String ascii = "";
		int entryCt = 0;

		
		// Loop through all sectors
		Set<String> keys = this.sectorPointers.keySet();
		// Each key is split back into side, track and sector. Side is then folded into bit 7 of
		// the track so that CreateKey rebuilds the same key; side 1, track 20 gives track 0x94.
		for(String k : keys) {
			strName = k;
			
		    // The key holds side, track and sector as two digits each
		    shSide = Convert.ToShort(strName.substring(0,2));
		    shTrack = Convert.ToShort(strName.substring(2,4));
		    shSector = Convert.ToShort(strName.substring(4,6));

		    // Read sector; bit 7 of the track selects side 1
		    sectorData = ReadSector((short)(shTrack | (shSide << 7)), shSector);
		  
		    // Output to viewer...
		    strBuilder.append(String.format(strFormat, shSide, shTrack, shSector));
		    strBuilder.append("\n");
		    entryCt = 0;
		    ascii = "";
		    // Rows hold 16 bytes. Because sectors are multiples of 256 bytes, every row is full
		    // and each row gets its ASCII column.
		    for (loop = 0 ; loop < sectorData.length ; loop++) {
		        if (entryCt == 0) {
		        	ascii = "";
		            strBuilder.append(String.format("$%4x|", loop));
		        }
		        
		        // The %x conversion prints a negative byte as its unsigned value, so -1 appears as
		        // "ff".
		        strBuilder.append(String.format("%2x ", sectorData[loop]));

		        // Bytes 128 and above are negative here and fall to "."; only 32 to 127 are shown
		        // as characters.
		        if (sectorData[loop] >= 32 && sectorData[loop] <= 127)
		            ascii += Convert.ToChar(sectorData[loop]);
		        else
		            ascii += ".";
		           

		        entryCt += 1;
		        if (entryCt == 16) {
		            strBuilder.append(ascii);
		            strBuilder.append("\n");
		            entryCt = 0;
		        }
		    }
		    strBuilder.append("\n");
		}
		return strBuilder;		
	}

	/**
	 * Lets callers with int track and sector numbers, such as GetDOSFormat, reach the short
	 * overload.
	 */
	public byte[] ReadSector(int track, int sector) {
		return ReadSector((short) track, (short) sector);
	}

}
