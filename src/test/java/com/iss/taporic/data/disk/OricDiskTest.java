/*
 * Each test starts from a fresh sectors array that buildDisk fills with the SedOric system
 * sectors, two catalogue entries, their descriptors and their data. image then lays that array out
 * as an MFM_DISK image, and write stores it in a new temporary file whose path the tests hand to
 * OricDisk or SedOric. A test that needs another layout edits sectors after setup and writes a new
 * image over path. Tracks carry the side in bit 7, and sectors count from 1, in both the helpers
 * and the calls under test.
 */
package com.iss.taporic.data.disk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Builds a double-sided SedOric MFM image (21 tracks of 17 sectors a side) holding HELLO.BAS, a
 * protected autorun BASIC program in two data sectors on side 0, and DEMO, code without an
 * extension whose descriptor and data are on side 1, then drives OricDisk and SedOric over the
 * written file.
 */
@RunWith(RobolectricTestRunner.class)
public class OricDiskTest {

	/**
	 * With the gaps and marks written by image, a sector takes 358 bytes, so 17 sectors plus the
	 * 40-byte lead-in use 6126 of the 6400 track bytes and leave 274 bytes of 0x4E padding.
	 */
	private static final int SIDES = 2, TRACKS = 21, SECTORS = 17, TRACK_BYTES = 6400;
	private static final int SIDE1 = 0x80;  // bit 7 of a track number selects side 1
	/**
	 * Ten sectors are in use: the boot sector 0/1, the system sectors 20/1 to 20/4, HELLO.BAS's
	 * descriptor 1/1 with data 1/2 and 1/3, and DEMO's descriptor and data sector on side 1, track
	 * 5.
	 */
	private static final int[][] USED = { {0, 1}, {20, 1}, {20, 2}, {20, 3}, {20, 4},
			{1, 1}, {1, 2}, {1, 3}, {SIDE1 | 5, 3}, {SIDE1 | 5, 4} };
	/**
	 * 2 * 21 * 17 = 714 sectors, minus the 10 in use, gives 704.
	 */
	private static final int FREE = SIDES * TRACKS * SECTORS - USED.length;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Indexed as [side][track & 0x7F][sector - 1]; every sector starts as 256 zero bytes and is
	 * only turned into disk bytes when image runs.
	 */
	private final byte[][][][] sectors = new byte[SIDES][TRACKS][SECTORS][256];
	/**
	 * 300 bytes need two data sectors: 256 bytes in the first and 44 in the second.
	 */
	private final byte[] program = new byte[300];
	private String path;

	@Before
	public void buildDisk() throws IOException {
		// loadDiskIndexesSectorsOfBothSidesAndIdentifiesSedOric expects these boot sector bytes to
		// make OricDisk report SedOric and SedOric_V3_006.
		put(sector(0, 1), 0x40, "SEDORIC V3.006");
		// The title is padded with spaces to 21 characters, and GetDiskInfo is expected to return
		// it as "TEST DISK".
		put(sector(20, 1), 9, String.format("%-21s", "TEST DISK"));

		// Bitmap 1: free sectors, files, tracks a side, sectors a track, directory sectors, sides
		// flag, disk type (0 = master), then from byte 16 one bit a sector, set when free.
		byte[] bitmap = sector(20, 2);
		// 714 / 8 + 1 = 90 bytes, from byte 16 up to but not including 106, give 720 bits, enough
		// to mark every sector free before the used ones are cleared.
		Arrays.fill(bitmap, 16, 16 + SIDES * TRACKS * SECTORS / 8 + 1, (byte) 0xFF);
		for (int[] used : USED)
			bitmap[16 + bit(used[0], used[1]) / 8] &= ~(1 << (bit(used[0], used[1]) % 8));
		word(bitmap, 2, FREE);
		word(bitmap, 4, 2);
		bitmap[6] = TRACKS;
		bitmap[7] = SECTORS;
		bitmap[8] = 1;
		// Byte 10, the disk type, stays 0, so GetDiskInfo must report Master.
		bitmap[9] = (byte) 0x80;
		// The second bitmap sector holds the total sector count, 714, as a little-endian word, and
		// 2 at offset 4.
		word(sector(20, 3), 2, SIDES * TRACKS * SECTORS);
		word(sector(20, 3), 4, 2);

		// Directory: no next sector, next free entry at 48, then 16-byte entries from byte 16:
		// name, extension, descriptor track and sector, sectors used, protection.
		byte[] directory = sector(20, 4);
		// The two entries fill offsets 16 and 32, so the next free entry is at 48.
		directory[2] = 48;
		// The name is padded to nine characters before the three-character extension. The entry
		// covers 3 sectors: the descriptor plus two data sectors.
		// readDirectoryListsEntriesWithTheirDescriptors expects 0xC0 to read back as Protected.
		entry(directory, 16, "HELLO    BAS", 1, 1, 3, 0xC0);
		// Twelve characters with no extension, a descriptor on side 1 and 2 sectors in use; 0x40
		// must read back as Unprotected.
		entry(directory, 32, "DEMO        ", SIDE1 | 5, 3, 2, 0x40);

		for (int i = 0; i < program.length; i++)
			program[i] = (byte) (i * 7 + 0xF8);  // data may hold mark bytes such as 0xFE and 0xFB
		System.arraycopy(program, 0, sector(1, 2), 0, 256);
		// The rest of sector 1/3 stays zero, which is why the loading tests compare only the first
		// 300 loaded bytes.
		System.arraycopy(program, 256, sector(1, 3), 0, program.length - 256);
		// The end address is 0x0501 + 299 = 0x062C. Type 0x81 is expected to read as a BASIC
		// program with autorun enabled.
		descriptor(1, 1, 0x81, 0x0501, 0x0501 + program.length - 1, 0, 1, 2, 1, 3);
		Arrays.fill(sector(SIDE1 | 5, 4), (byte) 0xEA);
		// The range 0x9800 to 0x98FF is one 256-byte sector. Type 0x40 is expected to read as a
		// code file without autorun.
		descriptor(SIDE1 | 5, 3, 0x40, 0x9800, 0x98FF, 0x9800, SIDE1 | 5, 4);

		// The image is only written once every sector is set, so later edits to sectors reach the
		// file only through another write(image()).
		path = write(image());
	}

	@Test
	public void loadDiskIndexesSectorsOfBothSidesAndIdentifiesSedOric() {
		OricDisk disk = new OricDisk();

		assertTrue(disk.LoadDisk(path));
		assertTrue(disk.DiskLoaded());
		assertEquals(OricDisk.DOSFormats.SedOric, disk.DOSFormat());
		assertEquals(OricDisk.DOSVersions.SedOric_V3_006, disk.DOSVersion());
		// The track number carries the side bit, so SIDE1 | 5 reaches side 1's copy of track 5,
		// not side 0's.
		assertArrayEquals(sector(20, 1), disk.ReadSector(20, 1));
		assertArrayEquals(sector(SIDE1 | 5, 4), disk.ReadSector(SIDE1 | 5, 4));
		// The disk has 21 tracks a side, so track 30 is absent, and ReadSector is expected to
		// return 256 zero bytes for it.
		assertArrayEquals(new byte[256], disk.ReadSector(30, 1));
	}

	@Test
	public void outputDiskSectorsDumpsEachSideOwnData() {
		OricDisk disk = new OricDisk();
		disk.LoadDisk(path);

		String dump = disk.OutputDiskSectors(path).toString();
		// The header line is 32 characters including its newline, so side1 + 32 is where that
		// sector's first dump row begins.
		int side1 = dump.indexOf("Side : 1, Track : 5, Sector : 4\n");
		// Side 0, track 5, sector 4 is all zeros, so a 0xEA row proves the dump took side 1's own
		// data.
		assertTrue(dump.startsWith("$   0|ea ea ", side1 + 32));
	}

	@Test
	public void loadDiskRejectsAFileWithoutTheMfmSignature() throws IOException {
		byte[] image = image();
		// Overwrites the 8-byte MFM_DISK signature at the start of the header.
		put(image, 0, "NOT_MFM!");
		OricDisk disk = new OricDisk();

		assertFalse(disk.LoadDisk(write(image)));
		assertFalse(disk.DiskLoaded());
	}

	@Test
	public void getDiskInfoReadsTitleAndBitmaps() {
		SedOric sedOric = new SedOric();
		sedOric.GetDiskInfo(path);

		assertEquals("TEST DISK", sedOric.diskName);
		assertEquals(2, sedOric.sides);
		assertEquals(TRACKS, sedOric.tracksPerSide);
		assertEquals(SECTORS, sedOric.sectorsPerTrack);
		assertEquals(SIDES * TRACKS * SECTORS, sedOric.sectors);
		assertEquals(FREE, sedOric.sectorsFree);
		// The 10 USED sectors.
		assertEquals(USED.length, sedOric.sectorsUsed);
		assertEquals(2, sedOric.noOfFiles);
		assertEquals(OricDisk.DiskTypes.Master, sedOric.diskType);
	}

	@Test
	public void readDirectoryListsEntriesWithTheirDescriptors() {
		OricFileInfo[] files = new SedOric().ReadDirectory(path);

		assertEquals(2, files.length);
		OricFileInfo hello = files[0], demo = files[1];
		assertEquals("HELLO.BAS", hello.m_strProgramName);
		assertEquals("BAS", hello.m_strExtension);
		assertEquals(path, hello.m_strParentName);
		assertEquals(1, (int) hello.m_bFirstTrack);
		assertEquals(3, hello.m_ui16LengthSectors);
		assertEquals(OricProgram.ProtectionStatus.Protected, hello.m_bProtection);
		assertEquals(OricProgram.ProgramFormat.BasicProgram, hello.m_bProgramFormat);
		assertEquals(OricProgram.AutoRunFlag.Enabled, hello.m_bAutoRun);
		assertEquals(0x0501, hello.m_ui16StartAddress);
		assertEquals(0x062C, hello.m_ui16EndAddress);
		assertEquals("DEMO", demo.m_strProgramName);
		assertEquals("", demo.m_strExtension);
		// 0x85 does not fit a signed byte, so both sides are compared as bytes.
		assertEquals((byte) (SIDE1 | 5), (byte) demo.m_bFirstTrack);
		assertEquals(OricProgram.ProtectionStatus.Unprotected, demo.m_bProtection);
		assertEquals(OricProgram.ProgramFormat.CodeFile, demo.m_bProgramFormat);
		assertEquals(OricProgram.AutoRunFlag.Disabled, demo.m_bAutoRun);
		// Masked so that addresses of 0x8000 and above compare as unsigned 16-bit values.
		assertEquals(0x9800, demo.m_ui16StartAddress & 0xFFFF);
		assertEquals(0x98FF, demo.m_ui16EndAddress & 0xFFFF);
		assertEquals(0x9800, demo.m_ui16ExeAddress & 0xFFFF);
	}

	@Test
	public void loadFileJoinsTheDataSectorsOfACatalogueEntry() {
		OricFileInfo hello = new SedOric().ReadDirectory(path)[0];

		OricProgram loaded = new SedOric().LoadFile(path, hello);

		assertEquals("HELLO.BAS", loaded.m_strProgramName);
		assertEquals(OricProgram.ProgramFormat.BasicProgram, loaded.m_bProgramFormat);
		assertEquals(OricProgram.AutoRunFlag.Enabled, loaded.m_bAutoRun);
		assertEquals(0x0501, loaded.m_startAddress);
		assertEquals(0x062C, loaded.m_endAddress);
		assertArrayEquals(program, Arrays.copyOf(loaded.m_programData, program.length));
	}

	@Test
	public void deleteFileFreesItsSectorsAndRewritesTheCatalogueInTheImage() {
		// DEMO has no extension, so it is named without a dot; HELLO.BAS below needs its dot.
		assertTrue(new SedOric().DeleteFile(path, "DEMO"));

		OricFileInfo[] files = new SedOric().ReadDirectory(path);
		assertEquals(1, files.length);
		assertEquals("HELLO.BAS", files[0].m_strProgramName);
		assertEquals(3, files[0].m_ui16LengthSectors);
		assertEquals(OricProgram.ProtectionStatus.Protected, files[0].m_bProtection);
		SedOric info = new SedOric();
		info.GetDiskInfo(path);
		assertEquals(1, info.noOfFiles);
		// DEMO's descriptor and its one data sector, 5/3 and 5/4 on side 1, go back to the free
		// count.
		assertEquals(FREE + 2, info.sectorsFree);
		byte[] bitmap = info.ReadSector(20, 2);
		assertTrue(isFree(bitmap, SIDE1 | 5, 3));
		assertTrue(isFree(bitmap, SIDE1 | 5, 4));
		// HELLO.BAS's data sector must stay in use.
		assertFalse(isFree(bitmap, 1, 3));
		// The freed data sector is expected to be zeroed in the image.
		assertArrayEquals(new byte[256], info.ReadSector(SIDE1 | 5, 4));

		// Deleting the last file must not leave its entry behind.
		assertTrue(new SedOric().DeleteFile(path, "HELLO.BAS"));
		assertEquals(0, new SedOric().ReadDirectory(path).length);
	}

	@Test
	public void aBlankDirectorySlotIsSkippedWholeWhenListingFindingAndLoading() throws IOException {
		byte[] directory = sector(20, 4);
		// Moves HELLO.BAS's entry from slot 16 to slot 48 and blanks slot 16, so the first slot is
		// empty while two files remain.
		System.arraycopy(directory, 16, directory, 48, 16);
		Arrays.fill(directory, 16, 32, (byte) 0);
		// Three slots are now in use (16, 32 and 48), so the next free entry is at 64.
		directory[2] = 64;
		path = write(image());

		OricFileInfo[] files = new SedOric().ReadDirectory(path);
		assertEquals(2, files.length);
		assertEquals("DEMO", files[0].m_strProgramName);
		assertEquals("HELLO.BAS", files[1].m_strProgramName);
		OricProgram loaded = new SedOric().LoadFile(path, files[1]);
		assertEquals(0x0501, loaded.m_startAddress);
		assertArrayEquals(program, Arrays.copyOf(loaded.m_programData, program.length));
	}

	@Test
	public void deleteFileFollowsTheDescriptorChainOfALargeFile() throws IOException {
		// BIG.BIN: descriptors at track 2, sectors 1 and 2, then 122 data sectors, 121 listed
		// in the first descriptor and the last in the next one.
		int[] pairs = new int[2 * 122];
		for (int i = 0; i < 122; i++) {
			// Data runs on from linear sector bit(2, 3) = 36. The 122 sectors end at linear 157,
			// which is track 9, sector 5, clear of every USED sector.
			int linear = bit(2, 3) + i;
			pairs[2 * i] = linear / SECTORS;
			pairs[2 * i + 1] = linear % SECTORS + 1;
			Arrays.fill(sector(pairs[2 * i], pairs[2 * i + 1]), (byte) 0x55);
		}
		// The first 121 pairs take 242 bytes from offset 12, ending at byte 253 of the descriptor.
		descriptor(2, 1, 0x40, 0x1000, 0x8999, 0x1000, Arrays.copyOf(pairs, 242));
		// descriptor wrote 121 as the count, so it is overwritten with the file's full 122 data
		// sectors.
		word(sector(2, 1), 10, 122);
		// Bytes 0 and 1 link to the next descriptor, 2/2.
		sector(2, 1)[0] = 2;
		sector(2, 1)[1] = 2;
		// The second descriptor has no next link and holds the one remaining pair at bytes 2 and
		// 3.
		System.arraycopy(new byte[] { 0, 0, (byte) pairs[242], (byte) pairs[243] }, 0, sector(2, 2), 0, 4);
		// 124 sectors: two descriptors plus 122 data sectors.
		entry(sector(20, 4), 48, "BIG      BIN", 2, 1, 124, 0x40);
		sector(20, 4)[2] = 64;
		byte[] bitmap = sector(20, 2);
		// The descriptors and the data are contiguous, from linear sector 34 to 157, so one run
		// marks all 124 as used.
		for (int linear = bit(2, 1); linear < bit(2, 1) + 124; linear++)
			bitmap[16 + linear / 8] &= ~(1 << (linear % 8));
		word(bitmap, 2, FREE - 124);
		path = write(image());

		assertTrue(new SedOric().DeleteFile(path, "BIG.BIN"));

		SedOric info = new SedOric();
		info.GetDiskInfo(path);
		// Every sector of the file, including the second descriptor and the last data sector, must
		// come back free.
		assertEquals(FREE, info.sectorsFree);
		assertTrue(isFree(info.ReadSector(20, 2), 2, 2));
		assertTrue(isFree(info.ReadSector(20, 2), pairs[242], pairs[243]));
		assertArrayEquals(new byte[256], info.ReadSector(pairs[242], pairs[243]));
	}

	// ----------------------------------------------------------------------------------------

	private byte[] sector(int track, int sector) {
		return sectors[(track & SIDE1) == 0 ? 0 : 1][track & 0x7F][sector - 1];
	}

	/** Linear sector number for the bitmap: side 1 tracks follow those of side 0. */
	private static int bit(int track, int sector) {
		// For example bit(SIDE1 | 5, 3) = 17 * (5 + 21) + 2 = 444.
		return SECTORS * ((track & 0x7F) + ((track & SIDE1) == 0 ? 0 : TRACKS)) + sector - 1;
	}

	private static boolean isFree(byte[] bitmap, int track, int sector) {
		// A set bit means the sector is free, matching how buildDisk fills the bitmap.
		return (bitmap[16 + bit(track, sector) / 8] & (1 << (bit(track, sector) % 8))) != 0;
	}

	/**
	 * Copies the ASCII bytes with no terminator, so anything already after them is kept.
	 */
	private static void put(byte[] bytes, int offset, String text) {
		byte[] ascii = text.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(ascii, 0, bytes, offset, ascii.length);
	}

	/**
	 * Stores the low 16 bits of value as a little-endian word; higher bits are dropped.
	 */
	private static void word(byte[] bytes, int offset, int value) {
		bytes[offset] = (byte) value;
		bytes[offset + 1] = (byte) (value >> 8);
	}

	private static void entry(byte[] directory, int offset, String nameAndExtension, int descTrack,
			int descSector, int sectorsUsed, int protection) {
		put(directory, offset, nameAndExtension);
		directory[offset + 12] = (byte) descTrack;
		directory[offset + 13] = (byte) descSector;
		directory[offset + 14] = (byte) sectorsUsed;
		directory[offset + 15] = (byte) protection;
	}

	/** First descriptor: no next one, 0xFF, type, start, end, exec, data sector count, pairs. */
	private void descriptor(int track, int sector, int type, int start, int end, int exec,
			int... dataSectors) {
		byte[] descriptor = sector(track, sector);
		// Bytes 0 and 1 stay zero, meaning there is no next descriptor.
		descriptor[2] = (byte) 0xFF;
		descriptor[3] = (byte) type;
		word(descriptor, 4, start);
		word(descriptor, 6, end);
		word(descriptor, 8, exec);
		// The count is the number of track and sector pairs, which is half the varargs length.
		word(descriptor, 10, dataSectors.length / 2);
		for (int i = 0; i < dataSectors.length; i++)
			descriptor[12 + i] = (byte) dataSectors[i];
	}

	/**
	 * MFM_DISK header (sides, tracks, geometry) padded to 256 bytes, then every track of side 0
	 * and of side 1, each padded with 0x4E to 6400 bytes. A sector is sync bytes, the 0xFE ID mark
	 * with track, side, sector and size code 1 (256 bytes), gap, the 0xFB data mark, the data and
	 * a gap; CRCs are left at zero as the reader skips them.
	 */
	private byte[] image() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] header = new byte[256];
		put(header, 0, "MFM_DISK");
		// Only the low byte of each header field at offsets 8, 12 and 16 is set; the other bytes
		// stay zero.
		header[8] = SIDES;
		header[12] = TRACKS;
		header[16] = 1;
		out.write(header, 0, header.length);
		for (int side = 0; side < SIDES; side++) {
			for (int track = 0; track < TRACKS; track++) {
				int trackStart = out.size();
				fill(out, 0x4E, 40);
				for (int sector = 1; sector <= SECTORS; sector++) {
					fill(out, 0x00, 12);
					fill(out, 0xA1, 3);
					// The ID field is the 0xFE mark, then track (without the side bit), side,
					// sector and size code 1, then two zero CRC bytes.
					out.write(new byte[] { (byte) 0xFE, (byte) track, (byte) side, (byte) sector, 1, 0, 0 }, 0, 7);
					fill(out, 0x4E, 22);
					fill(out, 0x00, 12);
					fill(out, 0xA1, 3);
					out.write(0xFB);
					out.write(sectors[side][track][sector - 1], 0, 256);
					fill(out, 0x00, 2);
					fill(out, 0x4E, 40);
				}
				// Needs 40 + 358 * SECTORS to be at most 6400. Past 17 sectors the count goes
				// negative, fill writes nothing, and tracks run longer than TRACK_BYTES.
				fill(out, 0x4E, TRACK_BYTES - (out.size() - trackStart));
			}
		}
		return out.toByteArray();
	}

	private static void fill(ByteArrayOutputStream out, int value, int count) {
		for (int i = 0; i < count; i++)
			out.write(value);
	}

	private String write(byte[] image) throws IOException {
		// Each call makes a new file, so a test that writes again gets a different path.
		File file = folder.newFile();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(image);
		} finally {
			out.close();
		}
		return file.getPath();
	}

}
