/*
 * Tests reading tachograph cards from image files that a CardImageTerminal serves. A listener is
 * registered before each test and removed after it; it records each callback as a string and keeps
 * the identification data, the records, the written image and its file name. The helpers walk the
 * image layout, where each part is a 2-byte file id, an appendix byte (0 for content, 1 for a
 * signature), a 2-byte length and then the content. They also build driver and company card images
 * from the parts of the workshop card resource.
 */
package valrotix.reader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import listener.ReaderEvent;
import pcsc.CardImageTerminal;

public class CardReaderTest {
	@TempDir
	Path dir;

	/**
	 * The assertions compare these strings literally and in order, so a changed callback text
	 * breaks them.
	 */
	final List<String> events = new ArrayList<>();
	final List<byte[]> records = new ArrayList<>();
	/**
	 * Holds only the data of the most recent onFileData call.
	 */
	byte[] identification;
	byte[] written;
	String fileName;

	final CardListener listener = new CardListener() {
		public void onCardDetected() { events.add("detected"); }
		public void onReadingStarted() { events.add("reading"); }
		public void onError(String message) { events.add("error " + message); }
		public void onCardRemoved() { events.add("removed"); }
		public void onState(String text, int state) { events.add("state " + state); }
		public void onFileData(int type, byte[] data) { events.add("data " + type); identification = data; }
		public void onRecordData(int type, byte[] data, int recNo) { events.add("record " + recNo); records.add(data); }
		public void onFileWritten(int type, byte[] bytes, String name) {
			events.add("written " + type);
			written = bytes;
			fileName = name;
		}
	};

	@BeforeEach
	void register() {
		// The listener registry is static, so each test removes its listener again; otherwise
		// listeners would build up across tests.
		CardReader.addListener(listener);
	}

	@AfterEach
	void unregister() {
		CardReader.removeListener(listener);
	}

	static byte[] image() throws Exception {
		// Needs the workshop card image on the test classpath; getResourceAsStream gives null if
		// it is missing.
		return CardReaderTest.class.getResourceAsStream("/card/workshop_card.ddd").readAllBytes();
	}

	/**
	 * A driver card image: the ICC and IC of the workshop card, then the files a driver card read
	 * takes (no records), its holder ANNA SAMPLE with card number D000012345678100.
	 */
	public static byte[] driverImage() throws Exception {
		byte[] image = image();
		int at = contentAt(image, 0x0520);
		byte[] identification = Arrays.copyOfRange(image, at, at + 143);
		// Byte 1 starts the card number, as the tests read it with new String(identification, 1,
		// 16).
		identification[1] = 'D';
		// the holder's names follow the card part directly
		System.arraycopy(image, at + 137, identification, 65, 72);
		ByteArrayOutputStream driver = new ByteArrayOutputStream();
		// Copies every part that comes before the 0x0501 header; contentAt minus 5 is where that
		// header starts.
		driver.write(image, 0, contentAt(image, 0x0501) - 5);
		// Each pair is a file id and its content length. The two zero-length files still get a
		// header.
		int[][] files = { { 0x0501, 10 }, { 0xC100, 194 }, { 0xC108, 194 }, { 0x0520, 143 }, { 0x050E, 4 },
				{ 0x0521, 53 }, { 0x0502, 0 }, { 0x0503, 0 }, { 0x0504, 4 }, { 0x0505, 2 }, { 0x0506, 1 },
				{ 0x0507, 19 }, { 0x0508, 46 }, { 0x0522, 280 } };
		for (int[] file : files) {
			// The first content byte of 0x0501 is 1 here, 4 in the company image and 7 in the
			// failure test, which reads as an unknown card.
			byte[] data = file[0] == 0x0520 ? identification : file[0] == 0x0501 ? new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
					: new byte[file[1]];
			driver.write(part(file[0], 0, data));
			// Only ids below 0xC100 get a 128-byte appendix-1 part; 0xC100 and 0xC108 get content
			// only.
			if (file[0] < 0xC100) {
				driver.write(part(file[0], 1, new byte[128]));
			}
		}
		return driver.toByteArray();
	}

	ReaderEvent insert(byte[] image) throws Exception {
		Path file = dir.resolve("card.ddd");
		Files.write(file, image);
		return new ReaderEvent(new CardImageTerminal(file));
	}

	/** Where the content of a file starts in a card image. */
	static int contentAt(byte[] image, int fileId) {
		int pos = 0;
		// Stops at the first part with this id and appendix 0; any other part is skipped by its 5
		// header bytes plus its length. For example, header 05 01 00 00 0A puts the content at
		// pos+5 and the next part at pos+15. An id that is absent runs past the array end.
		while (((image[pos] & 0xFF) << 8 | image[pos + 1] & 0xFF) != fileId || image[pos + 2] != 0) {
			pos += 5 + ((image[pos + 3] & 0xFF) << 8 | image[pos + 4] & 0xFF);
		}
		return pos + 5;
	}

	/** A record slot of EF Calibration in a card image. */
	static byte[] slot(byte[] image, int slot) {
		// Skips 3 bytes of the content and then takes 105-byte slots; slot 2 starts at offset 3 +
		// 210 = 213.
		int start = contentAt(image, 0x050A) + 3 + slot * 105;
		return Arrays.copyOfRange(image, start, start + 105);
	}

	static byte[] part(int fileId, int appendix, byte[] data) {
		// The length is stored in two bytes, so data must be shorter than 65536 bytes. copyOf
		// zero-pads the header to the full size before the content is copied in.
		byte[] ret = Arrays.copyOf(new byte[] { (byte) (fileId >> 8), (byte) fileId, (byte) appendix,
				(byte) (data.length >> 8), (byte) data.length }, 5 + data.length);
		System.arraycopy(data, 0, ret, 5, data.length);
		return ret;
	}

	@Test
	void readsWorkshopCardIntoImageAndListener() throws Exception {
		byte[] image = image();
		ReaderEvent event = insert(image);
		CardReader reader = new CardReader();

		assertTrue(reader.onCardInserted(event));
		// the image written is the card as read, signatures included
		assertArrayEquals(image, written);
		// The expected name has the prefix C_, a group of 8 digits and one of 4, then ASAMPLE and
		// the first 14 characters of the card number.
		assertTrue(fileName.matches("C_\\d{8}_\\d{4}_ASAMPLE_W0000123456781\\.ddd"), fileName);
		assertEquals(211, identification.length);
		assertEquals("W000012345678100", new String(identification, 1, 16));
		// newest first: slot 0 holds calibration 4, then slot 2 (3) and slot 1 (2)
		assertEquals(List.of("state 6", "detected", "reading", "data 2", "record 4", "record 3", "record 2", "state 3",
				"written 2", "state 9"), events.stream().filter(e -> !e.equals("state 2") && !e.equals("state 5")).toList());
		assertArrayEquals(slot(image, 0), records.get(0));
		assertArrayEquals(slot(image, 2), records.get(1));
		assertArrayEquals(slot(image, 1), records.get(2));

		// the read reset the calibrations since download on the card, not in the image it gave
		int at = contentAt(image, 0x0509);
		// The first written image still shows 2. Reading the same card again then shows 0, which
		// is the value the first read left on the card.
		assertEquals(2, written[at + 1]);
		assertTrue(reader.onCardInserted(event));
		assertEquals(0, written[at + 1]);

		events.clear();
		assertTrue(reader.onCardRemoved(event));
		// A second removal of the same card returns false and adds no event.
		assertFalse(reader.onCardRemoved(event));
		assertEquals(List.of("removed"), events);
	}

	@Test
	void readsDriverCardIntoImageWithoutRecords() throws Exception {
		byte[] image = driverImage();
		// Without EF Calibration no record events appear, and the file type reported is 1.
		assertTrue(new CardReader().onCardInserted(insert(image)));
		assertArrayEquals(image, written);
		assertTrue(fileName.matches("C_\\d{8}_\\d{4}_ASAMPLE_D0000123456781\\.ddd"), fileName);
		// Offsets 66 to 71 hold the surname copied in by driverImage.
		assertEquals("D000012345678100SAMPLE", new String(identification, 1, 16) + new String(identification, 66, 6));
		assertEquals(List.of("state 6", "detected", "reading", "data 1", "state 3", "written 1", "state 9"),
				events.stream().filter(e -> !e.equals("state 2") && !e.equals("state 5")).toList());
	}

	@Test
	void readsCompanyCardWithHolderLabelAndChipNumber() throws Exception {
		byte[] image = image();
		ByteArrayOutputStream company = new ByteArrayOutputStream();
		// ICC and IC of the workshop card, then the files of a company card with two activity records
		company.write(image, 0, contentAt(image, 0x0501) - 5);
		// First byte 4 makes the image a company card; the expected events contain "written 4".
		company.write(part(0x0501, 0, new byte[] { 4, 0, 1, 0, 2 }));
		company.write(part(0x0501, 1, new byte[128]));
		company.write(part(0xC100, 0, new byte[194]));
		company.write(part(0xC108, 0, new byte[194]));
		// The 94-byte content starts 0, 1, 1, 2, 3 and is zero after that.
		company.write(part(0x050D, 0, Arrays.copyOf(new byte[] { 0, 1, 1, 2, 3 }, 94)));
		company.write(part(0x050D, 1, new byte[128]));
		byte[] companyImage = company.toByteArray();

		assertTrue(new CardReader().onCardInserted(insert(companyImage)));
		assertArrayEquals(companyImage, written);
		assertTrue(fileName.matches("C_\\d{8}_\\d{4}_Company card_0012345607240D\\.ddd"), fileName);
		// A company card read passes no records to onRecordData.
		assertTrue(records.isEmpty());
		assertTrue(events.contains("written 4"));
	}

	@Test
	void failedReadsReportErrorAndNoRemoval() throws Exception {
		byte[] image = image();
		// Type byte 7 is not one the reader knows: the read ends with "error Unknown Card" and
		// then state 4, writes no image, and removing the card afterwards returns false.
		image[contentAt(image, 0x0501)] = 7;
		ReaderEvent unknown = insert(image);
		CardReader reader = new CardReader();
		assertFalse(reader.onCardInserted(unknown));
		assertEquals(List.of("error Unknown Card", "state 4"), events.subList(events.size() - 2, events.size()));
		assertFalse(events.contains("written 7"));
		assertFalse(reader.onCardRemoved(unknown));

		// a card without EF Calibration: its SELECT fails and the read stops there
		image = image();
		// contentAt minus 4 is the low byte of the file id in the header, so 0x050A becomes 0x050F
		// and the image no longer has that file.
		image[contentAt(image, 0x050A) - 4] = 0x0F;
		events.clear();
		assertFalse(reader.onCardInserted(insert(image)));
		assertFalse(events.contains("record 4"));
		assertEquals("state 4", events.get(events.size() - 1));
		assertTrue(events.get(events.size() - 2).startsWith("error "), events.toString());
	}

	@Test
	void replaysStoredImageLikeLiveRead() throws Exception {
		byte[] image = image();
		Path file = dir.resolve("stored.ddd");
		Files.write(file, image);

		// No terminal event is passed in. Unlike the live read, the event list here has no "state
		// 3", and all events are kept without filtering.
		assertTrue(new CardDumpReader(file).onCardInserted(null));
		assertArrayEquals(image, written);
		assertTrue(fileName.matches("Card\\d+\\.ddd"), fileName);
		assertEquals(List.of("state 6", "detected", "reading", "data 2", "record 4", "record 3", "record 2", "written 2",
				"state 9"), events);
		assertArrayEquals(slot(image, 0), records.get(0));
		assertArrayEquals(slot(image, 1), records.get(2));
		assertEquals("W000012345678100", new String(identification, 1, 16));
	}
}
