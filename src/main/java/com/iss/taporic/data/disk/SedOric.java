package com.iss.taporic.data.disk;

import android.util.Log;

import java.util.ArrayList;

class SedOric extends OricDisk
{
	private static final String tag = SedOric.class.getSimpleName();

	// data fields
	byte directoryTrack = 0;
	byte directorySector = 0;
	byte directoryIndex = 0;  // where FindFile found its file: the entry is at directoryIndex * 16

	public short sectors = 0;
	public short sectorsUsed = 0;
	public short sectorsFree = 0;
	public short sides = 0;
	public short tracksPerSide = 0;
	public short sectorsPerTrack = 0;
	public short noOfFiles = 0;  // in directory
	public short noOfDirectories = 0;  // in directory
	public String diskName = "";
	public DiskTypes diskType = DiskTypes.Unknown;



	/**
	 * Gets basic information about the disk
	 *
	 */
	public void GetDiskInfo(String diskPathname)
	{
		super.LoadDisk(diskPathname);

		Encoding encoding = Encoding.ASCII;

		// Read the sector holding the disk title
		byte [] sectorData = super.ReadSector((short) 20, (short) 1);

		MemoryStream stm  = new MemoryStream(sectorData, 0, sectorData.length);
		BinaryReader rdr = new BinaryReader(stm);

		// locate the title
		stm.Seek(9, SeekOrigin.Begin);

		diskName = encoding.GetString(rdr.ReadBytes(21));
		diskName = diskName.trim();


		// Read Bitmaps
		ReadBitmap1();
		ReadBitmap2();
	}



	/**
	 * Reads the first bitmap sector which contains disk details
	 *
	 */
	private void ReadBitmap1()
	{
		// Read the first bitmap sector
		byte [] sectorData = super.ReadSector((short) 20,(short) 2);

		MemoryStream stm  = new MemoryStream(sectorData, 0, sectorData.length);
		BinaryReader rdr = new BinaryReader(stm);

		// skip the next sector info
		sectorData = rdr.ReadBytes(2);

		sectorsFree = rdr.ReadUInt16();
		noOfFiles = rdr.ReadUInt16();
		tracksPerSide = rdr.ReadByte();
		sectorsPerTrack = rdr.ReadByte();
		noOfDirectories = rdr.ReadByte();

		// sides
		sectorData = rdr.ReadBytes(1);
		if ((sectorData[0] & 128) == 128)
		{
			sides = 2;
		}
		else
		{
			sides = 1;
		}

		// Disk type
		sectorData = rdr.ReadBytes(1);
		if (sectorData[0] == 0)
		{
			diskType = DiskTypes.Master;
		}
		else if (sectorData[0] == 1)
		{
			diskType = DiskTypes.Slave;
		}
		else if (sectorData[0] == 71)
		{
			diskType = DiskTypes.Game;
		}
		else
		{
			diskType = DiskTypes.Unknown;
		}

		sectors = (short)(sectorsPerTrack * tracksPerSide * sides);
		sectorsUsed = (short)(sectors - sectorsFree);
	}


	/**
	 * Reads the second bitmap sector which contains disk details
	 *
	 */
	private void ReadBitmap2()
	{
		// Read the second bitmap sector
		byte [] sectorData = super.ReadSector((short) 20, (short) 3);

		MemoryStream stm  = new MemoryStream(sectorData, 0, sectorData.length);
		BinaryReader rdr = new BinaryReader(stm);

		// skip the next sector info
		sectorData = rdr.ReadBytes(2);

		// total sectors count
		sectors = rdr.ReadUInt16();
		sectorsUsed = (short)(sectors - sectorsFree);
	}


	/**
	 * Reads a list of all files on the disk
	 * @return  Returns an array of all files on the disk, of type OricFileInfo
	 */
	@Override
	public OricFileInfo[] ReadDirectory(String diskPathname)
	{
		super.LoadDisk(diskPathname);

		OricFileInfo[] files = ReadSedOricDirectory();
		return(files);
	}


	/**
	 * Reads the Sedoric disk directory
	 *
	 * @return
	 */
	private OricFileInfo[] ReadSedOricDirectory()
	{
		Encoding encoding = Encoding.ASCII;
		byte[] directory = new byte[256];
		byte[] FileDescriptor = new byte[256];
		OricFileInfo diskFileInfo = null;
		ArrayList<OricFileInfo> diskCatalog = new ArrayList<>();
		short DirectoryIndex = 0;

		byte bNextTrack = Convert.ToByte(20);
		byte bNextSector = Convert.ToByte(4);
		byte bCurrTrack = bNextTrack;
		byte bCurrSector = bNextSector;
		boolean MoreDirectories = true;


		while (MoreDirectories)
		{
			// Read the directory sector
			directory = super.ReadSector((short) bCurrTrack, (short) bCurrSector);

			if ((directory[0] == 0) && (directory[1] == 0))
			{
				MoreDirectories = false;
			}

			// locate the next sector
			bCurrTrack = directory[0];
			bCurrSector = directory[1];

			// locate the first file in this sector read
			DirectoryIndex = 0;

			MemoryStream stm  = new MemoryStream(directory, 0, directory.length);
			BinaryReader rdr = new BinaryReader(stm);

			// locate the first file
			stm.Seek(16, SeekOrigin.Begin);

			// get directory info
			do
			{
				// if blank, then skip
				if (rdr.PeekChar() != 0)
				{
					// file info
					String Filename = encoding.GetString(rdr.ReadBytes(9)).trim();
					String FileExtension = encoding.GetString(rdr.ReadBytes(3)).trim();
					byte FileDescTrack = rdr.ReadByte();
					byte FileDescSector = rdr.ReadByte();
					byte SectorsUsed = rdr.ReadByte();
					byte protectionStatus = rdr.ReadByte();

					// locate the file descriptor
					diskFileInfo = new OricFileInfo();
					diskFileInfo.m_bMediaType = OricExplorer.MediaType.DiskFile;
					diskFileInfo.m_strFolder = diskFolder;
					diskFileInfo.m_strParentName = diskPathname;
					diskFileInfo.m_strProgramName = Filename;
					diskFileInfo.m_strExtension = FileExtension;

					// adjust the name if it has got an extension . . .
					if (FileExtension.length() > 0)
					{
						diskFileInfo.m_strProgramName = String.format("%s.%s", Filename, FileExtension);
					}
					else
					{
						diskFileInfo.m_strProgramName = Filename;
					}

					// save the starting descriptor sector/track
					diskFileInfo.m_bFirstTrack = FileDescTrack;
					diskFileInfo.m_bFirstSector = FileDescSector;
					diskFileInfo.m_ui16LengthSectors = SectorsUsed;

					// is the file protected?
					if ((protectionStatus & 0xFF) == 0xC0)
					{
						diskFileInfo.m_bProtection = OricProgram.ProtectionStatus.Protected;
					}
					else if (protectionStatus == 0x40)
					{
						diskFileInfo.m_bProtection = OricProgram.ProtectionStatus.Unprotected;
					}
					else
					{
						diskFileInfo.m_bProtection = OricProgram.ProtectionStatus.Unprotected;
					}

					// read the file descriptor
					FileDescriptor = super.ReadSector((short) FileDescTrack, (short) FileDescSector);

					MemoryStream stmFileDescriptor  = new MemoryStream(FileDescriptor, 0, FileDescriptor.length);
					BinaryReader rdrFileDescriptor = new BinaryReader(stmFileDescriptor);
					stmFileDescriptor.Seek(3, SeekOrigin.Begin);

					byte FileType = rdrFileDescriptor.ReadByte();
					if ((FileType & 0x08) == 0x08)
					{
						diskFileInfo.m_ui16NoOfRecords = rdrFileDescriptor.ReadUInt16();
						diskFileInfo.m_ui16RecordLength = rdrFileDescriptor.ReadUInt16();
						diskFileInfo.m_ui16StartAddress = 0x0000;
						diskFileInfo.m_ui16EndAddress = (short)(diskFileInfo.m_ui16NoOfRecords * diskFileInfo.m_ui16RecordLength);
					}
					else if ((FileType & 0x10) == 0x10)
					{
						// Calculate the length based on the number of sectors the file occupies
						diskFileInfo.m_ui16StartAddress = 0x0000;
						diskFileInfo.m_ui16EndAddress = (short)((diskFileInfo.m_ui16LengthSectors - 1) * 256);
					}
					else
					{
						diskFileInfo.m_ui16StartAddress = rdrFileDescriptor.ReadUInt16();
						diskFileInfo.m_ui16EndAddress = rdrFileDescriptor.ReadUInt16();
					}
					diskFileInfo.m_ui16ExeAddress = rdrFileDescriptor.ReadUInt16();

					// Get the type of the file
					if ((FileType & 0x08) == 0x08)
					{
						diskFileInfo.m_bProgramFormat = OricProgram.ProgramFormat.DirectAccessFile;
					}
					else if ((FileType & 0x10) == 0x10)
					{
						diskFileInfo.m_bProgramFormat = OricProgram.ProgramFormat.SequentialFile;
					}
					else if ((FileType & 0x20) == 0x20)
					{
						diskFileInfo.m_bProgramFormat = OricProgram.ProgramFormat.WindowFile;
					}
					else if ((FileType & 0x40) == 0x40)
					{
						diskFileInfo.m_bProgramFormat = OricProgram.ProgramFormat.CodeFile;
					}
					else if ((FileType & 0x80) == 0x80)
					{
						diskFileInfo.m_bProgramFormat = OricProgram.ProgramFormat.BasicProgram;
					}
					else
					{
						diskFileInfo.m_bProgramFormat = OricProgram.ProgramFormat.UnknownFile;
					}

					if (diskFileInfo.m_bProgramFormat == OricProgram.ProgramFormat.CodeFile)
					{
						// addresses are unsigned 16-bit values
						switch (diskFileInfo.m_ui16StartAddress & 0xFFFF)
						{
							case 0xA000:
								diskFileInfo.m_bProgramFormat = OricProgram.ProgramFormat.HiresScreen;
								break;

							case 0xB500:
								diskFileInfo.m_bProgramFormat = OricProgram.ProgramFormat.CharacterSet;
								break;

							case 0xBB80:
								if (diskFileInfo.m_strProgramName.toUpperCase().endsWith(".HLP"))
								{
									diskFileInfo.m_bProgramFormat = OricProgram.ProgramFormat.HelpFile;
								}
								else
								{
									diskFileInfo.m_bProgramFormat = OricProgram.ProgramFormat.TextScreen;
								}
								break;

							case 0xBBA8:
								if (diskFileInfo.m_strProgramName.toUpperCase().endsWith(".HLP"))
								{
									diskFileInfo.m_bProgramFormat = OricProgram.ProgramFormat.HelpFile;
								}
								else
								{
									diskFileInfo.m_bProgramFormat = OricProgram.ProgramFormat.TextScreen;
								}
								break;

							default:
								diskFileInfo.m_bProgramFormat = OricProgram.ProgramFormat.CodeFile;
								break;
						}

						if (((diskFileInfo.m_ui16StartAddress & 0xFFFF) >= 0xA000) && ((diskFileInfo.m_ui16StartAddress & 0xFFFF) <= 0xBF3F))
						{
							if (diskFileInfo.m_strProgramName.toUpperCase().endsWith(".HRS"))
							{
								diskFileInfo.m_bProgramFormat = OricProgram.ProgramFormat.HiresScreen;
							}
						}
						if (diskFileInfo.m_strProgramName.toUpperCase().endsWith(".CHS"))
						{
							diskFileInfo.m_bProgramFormat = OricProgram.ProgramFormat.CharacterSet;
						}
					}

					// Is the autorun bit set?
					if ((FileType & 0x01) == 0x01)
					{
						diskFileInfo.m_bAutoRun = OricProgram.AutoRunFlag.Enabled;
					}
					else
					{
						diskFileInfo.m_bAutoRun = OricProgram.AutoRunFlag.Disabled;
					}

					// Add the file info to the array
					diskCatalog.add(diskFileInfo);
				}
				else
				{
					// step over the blank entry
					rdr.ReadBytes(16);
				}

				// move on ....
				DirectoryIndex++;
			}
			while (DirectoryIndex < 15);
		}

		OricFileInfo diskDirectory[] = new OricFileInfo[diskCatalog.size()];
		return (diskCatalog.toArray(diskDirectory));
	}


	/**
	 * Loads the specified file and returns a OricProgram class
	 *
	 * @param diskName
	 * @param oricFileInfo
	 * @return
	 */
	@Override
	public OricProgram LoadFile(String diskName, OricFileInfo oricFileInfo)
	{
		OricProgram loadedProgram = new OricProgram();
		loadedProgram.New();

		byte[] FileDescriptor = new byte[256];
		byte[] sectorData = new byte[256];
		int index = 0;

		String diskPathname = oricFileInfo.m_strParentName;
		if (super.LoadDisk(diskPathname))
		{
			// Get the file descriptor
			FileDescriptor = GetFileDescriptor(oricFileInfo.m_strProgramName);

			// get the file type
			loadedProgram.m_bProgramFormat = GetFileFormat(FileDescriptor);

			// set the filename
			loadedProgram.m_strProgramName = oricFileInfo.m_strProgramName;
			if (loadedProgram.m_strProgramName.toUpperCase().endsWith(".CHS"))
			{
				loadedProgram.m_bProgramFormat = OricProgram.ProgramFormat.CharacterSet;
			}
			if (loadedProgram.m_strProgramName.toUpperCase().endsWith(".HRS"))
			{
				loadedProgram.m_bProgramFormat = OricProgram.ProgramFormat.HiresScreen;
			}

			// is the file autorun flag set?
			int iFileType = FileDescriptor[3];
			if ((iFileType & 0x01) == 0x01)
			{
				loadedProgram.m_bAutoRun = OricProgram.AutoRunFlag.Enabled;
			}
			else
			{
				loadedProgram.m_bAutoRun = OricProgram.AutoRunFlag.Disabled;
			}

			// get how many sectors the file contains
			short sectorsToLoad = (short)((FileDescriptor[10] & 0xFF) + ((FileDescriptor[11] & 0xFF) * 256));

			switch (loadedProgram.m_bProgramFormat)
			{
				case DirectAccessFile:
					loadedProgram.m_recordCount = (short)((FileDescriptor[4] & 0xFF) + ((FileDescriptor[5] & 0xFF) * 256));
					loadedProgram.m_recordLength = (short)((FileDescriptor[6] & 0xFF) + ((FileDescriptor[7] & 0xFF) * 256));
					loadedProgram.m_startAddress = 0;
					loadedProgram.m_endAddress = (short)(loadedProgram.m_recordCount * loadedProgram.m_recordLength);
					break;

				case SequentialFile:
					loadedProgram.m_recordCount = 0;
					loadedProgram.m_recordLength = 0;
					loadedProgram.m_startAddress = 0;
					loadedProgram.m_endAddress = (short)(FileDescriptor.length * sectorsToLoad);
					break;

				default:
					loadedProgram.m_recordCount = 0;
					loadedProgram.m_recordLength = 0;
					loadedProgram.m_startAddress = (short)((FileDescriptor[4] & 0xFF) + ((FileDescriptor[5] & 0xFF) * 256));
					loadedProgram.m_endAddress = (short)((FileDescriptor[6] & 0xFF) + ((FileDescriptor[7] & 0xFF) * 256));
					break;
			}

			loadedProgram.m_programData = new byte[65535];

			// look through all file descriptors for this file now
			byte nextDescSector;
			byte nextDescTrack;
			do
			{
				MemoryStream stm  = new MemoryStream(FileDescriptor, 0, FileDescriptor.length);
				BinaryReader rdr = new BinaryReader(stm);

				// Locate the next sector info
				nextDescTrack = rdr.ReadByte();
				nextDescSector = rdr.ReadByte();

				// Locate the data of the first or only sector
				byte dataTrack;
				byte dataSector;
				int iLoopCounter = 0;
				int DataSectorsInDescriptor = 0;

				// locate data sectors . . . there can be up to 121 data sectors in the first descriptor
				byte dataFlag = rdr.ReadByte();
				if ((dataFlag & 0xFF) == 0xFF)
				{
					// This is the first file descriptor
					rdr.ReadBytes(9);
					dataTrack = rdr.ReadByte();
					dataSector = rdr.ReadByte();
					DataSectorsInDescriptor = 121;
				}
				else
				{
					dataTrack = dataFlag;
					dataSector = rdr.ReadByte();
					DataSectorsInDescriptor = 126;
				}

				while ((dataSector != 0) && (iLoopCounter < DataSectorsInDescriptor))
				{
					// read the data sector
					sectorData = super.ReadSector((short) dataTrack, (short) dataSector);

					MemoryStream stm2  = new MemoryStream(sectorData, 0, sectorData.length);
					BinaryReader rdr2 = new BinaryReader(stm2);

					// transfer into program data buffer
					for (int loop = 0; loop < sectorData.length; loop++)
					{
						loadedProgram.m_programData[index] = rdr2.ReadByte();
						index++;
					}

					// find the next data sector - which is why we have a loop counter!!!
					// now we have to reposition ourselves at the next track/sector
					if (dataSector != 0)
					{
						dataTrack = rdr.ReadByte();
						dataSector = rdr.ReadByte();
						iLoopCounter++;
					}
				}


				// proceed onto the next file descriptor?
				if (nextDescSector != 0)
				{
					// read the next file descriptor
					FileDescriptor = super.ReadSector((short) nextDescTrack, (short) nextDescSector);
				}
			}
			while (nextDescSector != 0);
		}

		return(loadedProgram);
	}


	/**
	 * Determines the format of a file from its file descriptor
	 *
	 * @param FileDescriptor
	 * @return
	 */
	private static OricProgram.ProgramFormat GetFileFormat(byte[] FileDescriptor)
	{
		OricProgram.ProgramFormat bFileFormat = OricProgram.ProgramFormat.UnknownFile;
		short tmpStartAddr;


		tmpStartAddr = (short)((FileDescriptor[4] & 0xFF) + ((FileDescriptor[5] & 0xFF) * 256));

		int iFileType = FileDescriptor[3];
		if ((iFileType & 0x08) == 0x08)
		{
			bFileFormat = OricProgram.ProgramFormat.DirectAccessFile;
		}
		else if ((iFileType & 0x10) == 0x10)
		{
			bFileFormat = OricProgram.ProgramFormat.SequentialFile;
		}
		else if ((iFileType & 0x20) == 0x20)
		{
			bFileFormat = OricProgram.ProgramFormat.WindowFile;
		}
		else if ((iFileType & 0x40) == 0x40)
		{
			bFileFormat = OricProgram.ProgramFormat.CodeFile;
		}
		else if ((iFileType & 0x80) == 0x80)
		{
			bFileFormat = OricProgram.ProgramFormat.BasicProgram;
		}
		else
		{
			bFileFormat = OricProgram.ProgramFormat.UnknownFile;
		}

		// check for a screen type
		if (bFileFormat == OricProgram.ProgramFormat.CodeFile)
		{
			switch (tmpStartAddr & 0xFFFF)
			{
				case 0xA000:
					bFileFormat = OricProgram.ProgramFormat.HiresScreen;
					break;

				case 0xB400:
					bFileFormat = OricProgram.ProgramFormat.CharacterSet;
					break;

				case 0xB500:
					bFileFormat = OricProgram.ProgramFormat.CharacterSet;
					break;

				case 0xBB80:
					bFileFormat = OricProgram.ProgramFormat.TextScreen;
					break;

				case 0xBBA8:
					bFileFormat = OricProgram.ProgramFormat.TextScreen;
					break;

				default:
					bFileFormat = OricProgram.ProgramFormat.CodeFile;
					break;
			}
		}

		return (bFileFormat);
	}


	/**
	 * Finds the specfied file in the directory and leaves its location in directoryTrack,
	 * directorySector and directoryIndex
	 *
	 * @param filename
	 * @param track
	 * @param sector
	 * @param index
	 * @return
	 */
	private boolean FindFile(String filename, byte track, byte sector, byte index)
	{
		Encoding encoding = Encoding.ASCII;
		boolean fileMatchFound = false;

		byte dirTrack = 0;
		byte dirSector = 0;

		// set up the location of the first directory sector
		dirTrack = 20;
		dirSector = 4;
		byte nextDirTrack = 20;
		byte nextDirSector = 4;

		// look through all directory sectors now
		while ((nextDirTrack != 0) && (nextDirSector != 0) && !(fileMatchFound))
		{
			// Read the directory sector
			byte[] directory = super.ReadSector((short) dirTrack, (short) dirSector);

			// locate the next directory sector info
			nextDirTrack = directory[0];
			nextDirSector = directory[1];
			byte entryIndex = 0;

			MemoryStream memStream = new MemoryStream(directory, 0, directory.length);
			BinaryReader binaryReader = new BinaryReader(memStream);

			// locate the first file
			memStream.Seek(16, SeekOrigin.Begin);

			while (!(fileMatchFound) && (entryIndex < 15))
			{
				if (binaryReader.PeekChar() != 0)
				{
					// locate the file name and extension
					byte[] fileName = binaryReader.ReadBytes(9);
					byte[] extension = binaryReader.ReadBytes(3);

					// match the filename to the one we want to copy
					// and if it matches, find the file and process it
					String dirFilename = encoding.GetString(fileName).trim();
					String dirExtension = encoding.GetString(extension).trim();

					// reconstruct the pathname
					String pathname = (dirExtension.length() > 0) ? String.format("%s.%s", dirFilename, dirExtension) : dirFilename;
					if (pathname.equals(filename))
					{
						fileMatchFound = true;
					}
					else
					{
						entryIndex++;
					}
				}
				else
				{
					// step over the name and extension of the blank entry
					binaryReader.ReadBytes(12);
					entryIndex++;
				}

				// read the next directory entry
				binaryReader.ReadBytes(4);
			} // end while

			if (fileMatchFound)
			{
				directoryTrack = dirTrack;
				directorySector = dirSector;
				directoryIndex = (byte)(entryIndex + 1);
			}
			else
			{
				dirTrack = nextDirTrack;
				dirSector = nextDirSector;
			}
		}

		return fileMatchFound;
	}


	/**
	 * Retrieves the file descriptor for the specified file
	 *
	 * @param fileName
	 * @return
	 */
	private byte[] GetFileDescriptor(String fileName)
	{
		byte dirTrack = 0;
		byte dirSector = 0;
		byte dirIndex = 0;
		byte[] directory = new byte[256];
		byte[] descriptor = new byte[256];

		if (FindFile(fileName, dirTrack, dirSector, dirIndex))
		{
			// Read the directory sector
			directory = super.ReadSector((short) directoryTrack, (short) directorySector);

			// now we have a sector to work with
			// each entry is 16 bytes long
			int i = directoryIndex * 16;

			// extract the first sector for file descriptor
			byte descTrack = directory[i + 12];
			byte descSector = directory[i + 13];

			// read the file descriptor
			descriptor = super.ReadSector((short) descTrack, (short) descSector);
		}

		return(descriptor);
	}


	/**
	 * Returns a map of the sectors used on the disk
	 * where the array element number is the linear sector number
	 *
	 * @param diskPathname
	 * @return
	 */
	private short[] BuildSectorMap(String diskPathname)
	{
		super.LoadDisk(diskPathname);

		// prepare an integer array to represent the sector map
		short noOfSectors = (short)(tracksPerSide * sectorsPerTrack * sides);
		short[] sectorMap = new short[noOfSectors];

		// initialise all array elements to -1
		for (int index = 0; index < noOfSectors; index++)
		{
			sectorMap[index] = -1;
		}

		// Bootblock - Bootblock, 1st file descriptor, 2nd file descriptor
		UpdateSectorMap(sectorMap, 0, 1, (short)257);
		UpdateSectorMap(sectorMap, 0, 2, (short)258);
		UpdateSectorMap(sectorMap, 0, 3, (short)259);

		// Root directory sectors - Bitmap, Bitmap, Directory sector
		UpdateSectorMap(sectorMap, 20, 1, (short)256);
		UpdateSectorMap(sectorMap, 20, 2, (short)513);
		UpdateSectorMap(sectorMap, 20, 3, (short)514);

		// DOS sectors - master, slave and game
		if (diskType == DiskTypes.Master)
		{
			if (dosVersion == DOSVersions.SedOric_V3_006)
			{
				SetDOSSectors(sectorMap, 0, 4, 96);
			}
			else
			{
				SetDOSSectors(sectorMap, 0, 4, 91);
			}
		}
		else if (diskType == DiskTypes.Slave)
		{
			SetDOSSectors(sectorMap, 0, 4, 5);
		}
		else
		{
			SetDOSSectors(sectorMap, 0, 4, 14);
		}

		// Root directory sectors - Directory sector
		UpdateSectorMap(sectorMap, 20, 4, (short)1024);
		UpdateSectorMap(sectorMap, 20, 7, (short)1024);
		UpdateSectorMap(sectorMap, 20, 10, (short)1024);
		UpdateSectorMap(sectorMap, 20, 13, (short)1024);
		UpdateSectorMap(sectorMap, 20, 16, (short)1024);


		byte directoryTrack = 20;
		byte directorySector = 4;
		byte nextDirectoryTrack;
		byte nextDirectorySector;

		while (directorySector != 0)
		{
			// Read the directory sector
			byte[] directory = ReadSector((short) directoryTrack, (short) directorySector);

			MemoryStream memoryStream  = new MemoryStream(directory, 0, directory.length);
			BinaryReader binReader = new BinaryReader(memoryStream);

			// locate the first directory sector info
			nextDirectoryTrack = binReader.ReadByte();
			nextDirectorySector = binReader.ReadByte();
			byte nextFreeEntry = binReader.ReadByte();

			byte noOfFiles = 0;
			if (nextFreeEntry == 0)
			{
				noOfFiles = 15;
			}

			// Root directory sectors - Directory sector
			UpdateSectorMap(sectorMap, directoryTrack, directorySector, (short)(1024 + noOfFiles));

			directoryTrack = nextDirectoryTrack;
			directorySector = nextDirectorySector;
		}


		// build a new sector map to support subdirectories
		MarkFileSectors(sectorMap, diskPathname);

		return(sectorMap);
	}


	/**
	 * Marks the data and descriptor sectors of every file in the sector map
	 *
	 * @param sectorMap
	 * @param diskPathname
	 */
	private void MarkFileSectors(short[] sectorMap, String diskPathname)
	{
		int iFileNum = 1;

		short bNextTrack = 0;
		short bNextSector = 0;
		short bCurrTrack = 0;
		short bCurrSector = 0;

		OricFileInfo[] programList = ReadDirectory(diskPathname);

		// Loop through the files on the disk, building up the sector map
		for (OricFileInfo programInfo : programList)
		{
			bCurrTrack = programInfo.m_bFirstTrack.byteValue();
			bCurrSector = programInfo.m_bFirstSector.byteValue();

			byte[] sectorData;

			// mark out the data sectors
			do
			{
				sectorData = super.ReadSector(bCurrTrack, bCurrSector, bNextTrack, bNextSector);
				// the first two bytes link to the next descriptor
				bNextTrack = sectorData[0];
				bNextSector = sectorData[1];
				UpdateSectorMap(sectorMap, bCurrTrack, bCurrSector, (short)(4352 + Convert.ToByte(iFileNum)));

				bCurrTrack = bNextTrack;
				bCurrSector = bNextSector;

				if ((bCurrTrack > tracksPerSide) || (bNextSector > sectorsPerTrack))
				{
					bCurrSector = 0;
				}
			}
			while (bCurrSector != 0);

			// read all file descriptors
			// transfer the file descriptor
			CreateKey(programInfo.m_bFirstTrack.byteValue(), programInfo.m_bFirstSector.byteValue());
			bNextTrack = programInfo.m_bFirstTrack.byteValue();
			bNextSector = programInfo.m_bFirstSector.byteValue();

			short bNextDescTrack = 0;
			short bNextDescSector;
			do
			{
				short bDataTrack;
				short bDataSector;

				sectorData = super.ReadSector(bNextTrack, bNextSector);

				MemoryStream stm  = new MemoryStream(sectorData, 0, sectorData.length);
				BinaryReader rdr = new BinaryReader(stm);


				// Locate the next sector info
				bNextTrack = rdr.ReadByte().byteValue();
				bNextSector = rdr.ReadByte().byteValue();
				// Keep a copy of the track/sector to the next file descriptor
				bNextDescTrack = bNextTrack;
				bNextDescSector = bNextSector;


				// Locate the data of the first/next sector
				byte bFirstDesc = rdr.ReadByte();
				int iDataSectorsInDescriptor = 0;
				int iDescIndex = 0;
				if ((bFirstDesc & 0xFF) == 255)
				{
					rdr.ReadBytes(9);				// skip over the unused part of the first descriptor
					bDataTrack = rdr.ReadByte().byteValue();
					bDataSector = rdr.ReadByte().byteValue();
					iDataSectorsInDescriptor = 121;
				}
				else
				{
					bDataTrack = bFirstDesc;
					bDataSector = rdr.ReadByte();
					iDataSectorsInDescriptor = 126;
				}

				// mark out the first/next data sector
				if (bDataSector != 0)
				{
					UpdateSectorMap(sectorMap, bDataTrack, bDataSector, (short)(4096 + Convert.ToByte(iFileNum)));
				}


				// find how many data sectors are marked
				while (bDataSector != 0)
				{
					if (bDataSector != 0)
					{
						bDataTrack = rdr.ReadByte().byteValue();
						bDataSector = rdr.ReadByte().byteValue();

						if (bDataSector != 0)
						{
							UpdateSectorMap(sectorMap, bDataTrack, bDataSector, (short)(4096 + Convert.ToByte(iFileNum)));
						}

						iDescIndex++;
					}


					if (iDescIndex >= iDataSectorsInDescriptor)
					{
						break;
					}
				}
				CreateKey(bNextDescTrack, bNextDescSector);
			}
			while (bNextDescSector != 0);

			// prepare the next file number for the sector map marker
			iFileNum++;
		}
	}


	/**
	 * Updates the sector array (sector map).
	 *
	 * @param sectorMap
	 * @param iTrack
	 * @param iSector
	 * @param ui16Marker
	 */
	private void UpdateSectorMap(short[] sectorMap, int iTrack, int iSector, short ui16Marker)
	{
		int iIndex;

		// process side 2 sectors
		if ((iTrack & 0x80) == 0x80)
		{
			iTrack = iTrack & 0x007F;
			iTrack += tracksPerSide;
		}

		iIndex = (sectorsPerTrack * iTrack) + (iSector - 1);

		try
		{
			sectorMap[iIndex] = ui16Marker;
		}
		catch (Exception ex)
		{
			ex.getMessage();
		}
	}


	/**
	 * Marks out the DOS sectors
	 * @param sectorMap
	 * @param iTrack
	 * @param iSector
	 * @param iNoOfSectors
	 */
	private void SetDOSSectors(short[] sectorMap, int iTrack, int iSector, int iNoOfSectors)
	{
		for (; iNoOfSectors > 0; iNoOfSectors--)
		{
			UpdateSectorMap(sectorMap, iTrack, iSector, (short)2048);

			// move on ....
			iSector++;
			if (iSector > sectorsPerTrack)
			{
				iTrack++;
				iSector = 1;
			}
		}
	}


	/**
	 * Deletes the specified file
	 *
	 * @param diskName
	 * @param filename
	 * @return
	 */
	@Override
	public boolean DeleteFile(String diskName, String filename)
	{
		boolean fileDeleted = false;
		byte track = 0;
		byte sector = 0;
		byte index = 0;

		// load the disk . . .
		super.LoadDisk(diskName);

		// get the bitmap
		ReadBitmap1();

		// find the file to delete
		boolean fileFound = FindFile(filename, track, sector, index);

		// if found, wipe the file
		if (fileFound)
		{
			// Get the file descriptor
			byte[] FileDescriptor = GetFileDescriptor(filename);

			MemoryStream memoryStream  = new MemoryStream(FileDescriptor, 0, FileDescriptor.length);
			BinaryReader binReader = new BinaryReader(memoryStream);

			// get how many sectors
			memoryStream.Seek(10, SeekOrigin.Begin);
			short noOfSectors = binReader.ReadUInt16();

			// start marking out the sectors
			for (short sectorIndex = 0; sectorIndex < noOfSectors; sectorIndex++)
			{
				// the first descriptor lists 121 data sectors and each next one 126 from byte 2,
				// so then move on to the next descriptor, freeing it as well
				if ((sectorIndex >= 121) && ((sectorIndex - 121) % 126 == 0))
				{
					byte nextDescTrack = FileDescriptor[0];
					byte nextDescSector = FileDescriptor[1];
					FileDescriptor = super.ReadSector((short)nextDescTrack, (short)nextDescSector);
					binReader = new BinaryReader(new MemoryStream(FileDescriptor, 2, FileDescriptor.length - 2));
					super.InitialiseSector((short)nextDescTrack, (short)nextDescSector);
					sectorsFree++;
					UpdateBitmap(nextDescTrack, nextDescSector, SectorState.FREE);
				}

				// get the data sector
				byte fileDataTrack = binReader.ReadByte();
				byte fileDataSector = binReader.ReadByte();

				if (fileDataSector != 0)
				{
					// get the data sector data
					byte[] sectorData = super.ReadSector((short)fileDataTrack, (short)fileDataSector);

					// wipe the data
					for (int dataIndex = 0; dataIndex < sectorData.length; dataIndex++)
					{
						sectorData[dataIndex] = 0;
					}

					// write the data back to disk
					super.WriteSector(fileDataTrack, fileDataSector, sectorData);

					// update the free sector count
					sectorsFree++;

					// set the sector as free on the bitmap
					UpdateBitmap(fileDataTrack, fileDataSector, SectorState.FREE);
				}
			}

			// now wipe the file descriptor
			// Read the directory sector
			byte[] directory = super.ReadSector((short)directoryTrack, (short)directorySector);
			int i = directoryIndex * 16;

			// locate the file descriptor
			byte descTrack = directory[i + 12];
			byte descSector = directory[i + 13];

			// read the file descriptor
			byte[] descSectorData = super.ReadSector((short)descTrack, (short)descSector);

			// wipe the data
			for (int dataIndex = 0; dataIndex < descSectorData.length; dataIndex++)
			{
				descSectorData[dataIndex] = 0;
			}

			// write the data back to disk
			super.WriteSector(descTrack, descSector, descSectorData);

			// update the free sector count
			sectorsFree++;

			// set the sector as free on the bitmap
			UpdateBitmap(descTrack, descSector, SectorState.FREE);

			// update the file count
			noOfFiles--;


			// now update the free sector count in bitmap 1
			// get the bitmap
			byte[] Bitmap1 = super.ReadSector((short)20, (short)2);

			MemoryStream memStream  = new MemoryStream(Bitmap1, 0, Bitmap1.length);
			BinaryWriter bw = new BinaryWriter(memStream);

			// position ourselves on the free sectors descriptor
			memStream.Seek(2, SeekOrigin.Begin);
			bw.Write(sectorsFree);
			bw.Write(noOfFiles);

			// write the bitmap back
			super.WriteSector((short)20, (short)2, Bitmap1);


			// now update the file count
			// in bitmap 2
			// get the bitmap
			byte[] Bitmap2 = super.ReadSector((short)20, (short)3);

			MemoryStream memStream2  = new MemoryStream(Bitmap2, 0, Bitmap2.length);
			BinaryWriter bw2 = new BinaryWriter(memStream2);

			// position ourselves on the file count
			memStream2.Seek(4, SeekOrigin.Begin);
			bw2.Write(noOfFiles);

			// write the bitmap back
			super.WriteSector((short)20, (short)3, Bitmap2);


			// write the disk data back to the file
			super.WriteDisk();

			fileDeleted = true;

			// now reorganise the directory
			ReorganiseDirectory(diskName, filename);
		}

		return(fileDeleted);
	}


	/**
	 * Marks the file using the first file descriptor as being free
	 * in the bitmap
	 *
	 * @param track
	 * @param sector
	 */
	private void UpdateBitmap(byte track, byte sector, SectorState sectorState)
	{
		// first read the bitmap 1 sector
		byte [] bitmap = super.ReadSector((short)20, (short)2);

		// calculate the position of the sector state bit
		int index = (sectorsPerTrack * ((track & 0x7F) + (((track & 0x80) == 0x80) ? tracksPerSide : 0))) + sector;

		// now work out where to set the specified bit
		int byteIndex = ((index - 1) / 8);
		int bitIndex = (index - 1) % 8;


		// get the byte we will be updating
		byte data = bitmap[byteIndex + 16];
		if (GetBit(data, bitIndex))
		{
			Log.i(tag, "Track : " + track + ", Sector : " + sector + " - FREE");
		}
		else
		{
			Log.i(tag, "Track : " + track + ", Sector : " + sector + " - USED");
		}

		// now wipe the bit
		byte updatedData;
		if (sectorState == SectorState.FREE)
		{
			updatedData = SetBit(data, bitIndex, true);
		}
		else
		{
			updatedData = SetBit(data, bitIndex, false);
		}

		// update the buffer and write the bitmap back
		bitmap[byteIndex + 16] = updatedData;
		super.WriteSector((short)20, (short)2, bitmap);
	}


	/**
	 * Get the bit from a byte
	 *
	 * @param b
	 * @param bitNumber
	 * @return
	 */
	private boolean GetBit(byte b, int bitNumber)
	{
		byte[] bytes = new byte[1];
		bytes[0] = b;
		BitArray ba = new BitArray(bytes);
		return(ba.Get(bitNumber));
	}


	/**
	 * Sets the bit value in a byte
	 *
	 * @param b
	 * @param bitNumber
	 * @return
	 */
	private byte SetBit (byte b, int bitNumber, boolean value)
	{
		byte[] bytes = new byte[1];
		bytes[0] = b;

		BitArray ba = new BitArray(bytes);
		ba.Set(bitNumber, value);

		// Convert the bit array to a byte
		String s = ConvertBitArray(ba);
		byte number = Convert.ToByte(s, 2);

		return(number);
	}


	/**
	 * Converts a BitArray to a String with the "0" and "1" characters
	 * which reflect the flag states.
	 *
	 * @param bits
	 * @return
	 */
	private String ConvertBitArray(BitArray bits)
	{
		String s = "";

		// work through the bitarray and display charaters for "1" and "0"
		for (int i = 7; i >= 0; i--)
		{
			boolean bit = bits.Get(i);
			if (bit)
			{
				s += "1";
			}
			else
			{
				s += "0";
			}
		}

		return(s);
	}


	/**
	 * Removes a file entry from the directory
	 *
	 * @param filename
	 */
	private void RemoveDirectoryEntry(String filename)
	{
		byte dirTrack = 0;
		byte dirSector = 0;
		byte dirIndex = 0;

		boolean fileFound = FindFile(filename, dirTrack, dirSector, dirIndex);
		if (fileFound)
		{
			// Read the directory sector
			byte[] directory = super.ReadSector((short) directoryTrack, (short) directorySector);

			// now we have a sector to work with
			// each entry is 16 bytes long
			int i = directoryIndex * 16;

			// wipe the directory entry
			for (int index = 0; index < 16; index++)
			{
				directory[i + index] = 0;
			}

			// write the directory back
			super.WriteSector(directoryTrack, directorySector, directory);
		}
	}


	/**
	 * Recreates the directories having removed a file entry
	 *
	 * @param diskName
	 * @param filenameToDelete
	 */
	private void ReorganiseDirectory(String diskName, String filenameToDelete)
	{
		byte directoryTrack = 20;
		byte directorySector = 4;
		byte directoryIndex = 0;
		int directoryCount = 0;

		// prepare a new directory sector
		byte[] directory = new byte[256];
		for (int index = 0; index < directory.length; index++)
		{
			directory[index] = 0;
		}

		MemoryStream memStream  = new MemoryStream(directory, 0, directory.length);
		BinaryWriter bw = new BinaryWriter(memStream);
		memStream.Seek(16, SeekOrigin.Begin);


		// read all remaining file entries
		OricFileInfo[] diskDirectory = ReadDirectory(diskName);

		for (OricFileInfo fileInfo : diskDirectory)
		{
			// copy all file entries (except the 1 to be deleted!!!) back to disk
			if (!(fileInfo.m_strProgramName.equals(filenameToDelete)))
			{
				// re-write the directory entry
				String filename = fileInfo.m_strProgramName;
				filename = Path.GetFileNameWithoutExtension(filename);

				// write the entry
				bw.Write(Path.PadRight(filename, 9, ' ').toCharArray());
				String extension = Path.PadRight(fileInfo.m_strExtension, 3, ' ');
				bw.Write(extension.toCharArray());
				bw.Write(fileInfo.m_bFirstTrack.byteValue());
				bw.Write(fileInfo.m_bFirstSector.byteValue());
				bw.Write((byte)fileInfo.m_ui16LengthSectors);

				// Protected status
				if (fileInfo.m_bProtection == OricProgram.ProtectionStatus.Protected)
				{
					bw.Write((byte)0xC0);
				}
				else if (fileInfo.m_bProtection == OricProgram.ProtectionStatus.Unprotected)
				{
					bw.Write((byte)0x40);
				}
				else
				{
					bw.Write((byte)0x00);
				}

				// move on ....
				directoryIndex++;

				// need to write the current sector and presepare for the next directory sector
				if (directoryIndex == 15)
				{
					int prevDirTrack = directoryTrack;
					byte prevDirSector = directorySector;

					directoryCount++;
					switch(directoryCount)
					{
						case 1:
							directorySector = 7;
							break;

						case 2:
							directorySector = 10;
							break;

						case 3:
							directorySector = 13;
							break;

						case 4:
							directorySector = 16;
							break;
					}

					// link the directory sectors
					bw.Seek(0, SeekOrigin.Begin);
					bw.Write(directoryTrack);
					bw.Write(directorySector);
					bw.Write((byte)0);

					// write the sector back to disk
					super.WriteSector(prevDirTrack, prevDirSector, directory);

					// prepare a new directory sector
					for (int index = 0; index < directory.length; index++)
					{
						directory[index] = 0;
					}

					// preapre ourselves for the next file to be added
					directoryIndex = 0;
					memStream.Seek(16, SeekOrigin.Begin);
				}
			}
		}

		// just write the unfinished directory sector, even an empty one, so no old entry is left
		bw.Seek(2, SeekOrigin.Begin);
		byte nextFreeSlot = (byte)((directoryIndex + 1) * 16);
		bw.Write(nextFreeSlot);

		super.WriteSector(directoryTrack, directorySector, directory);


		// write the disk contents to a file
		super.WriteDisk();
	}
}
