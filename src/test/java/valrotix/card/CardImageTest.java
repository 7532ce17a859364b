/*
 * Reads card images through CardDataFactory and checks the parsed workshop identification,
 * calibration records, card types and parse failures. Each image is written under a fixed file
 * name in a temporary folder before being read. Altered copies of one resource image change the
 * card type byte, cut the file short, or shrink the identification, to show which error each case
 * raises.
 */
package valrotix.card;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cardparser.CardParseException;
import cardreader.CardReadException;
import valrotix.data.CardIdentification;
import valrotix.factory.CardDataFactory;
import valrotix.reader.CardReaderTest;

class CardImageTest {
	/** EF ICC (5 + 25 bytes) and EF IC (5 + 8) come first, so EF 0501 starts here. */
	static final int APPLICATION_ID = 43;

	@TempDir
	Path dir;

	/**
	 * Parse errors surface from read rather than from create, so callers wrap both calls.
	 */
	CardDataInterface read(byte[] image) throws Exception {
		Path file = dir.resolve("C_20240101_1200_ASAMPLE_W0000123456781.ddd");
		Files.write(file, image);
		CardDataInterface card = CardDataFactory.create(file.toString(), 1704110400L);
		card.read();
		return card;
	}

	static byte[] image() throws Exception {
		return CardImageTest.class.getResourceAsStream("/card/workshop_card.ddd").readAllBytes();
	}

	@Test
	void readsStoredWorkshopCard() throws Exception {
		CardDataInterface card = read(image());

		assertEquals(2, card.getCardHeader().getCardType());
		CardIdentification workshop = card.getWorkshopCard();
		assertEquals("W000012345678100", workshop.getCardNumber());
		assertEquals("ANNA", workshop.getFirstName());
		assertEquals("SAMPLE", workshop.getSurname());
		assertEquals(13, workshop.getNationNumeric());
		assertEquals("Sample Workshop", workshop.getCompanyName());
		assertEquals("1 Main Street, Town", workshop.getCompanyAddress());
		assertEquals(1672617600000L, workshop.getIssueDate());
		assertEquals(1830297600000L, workshop.getExpiryDate());
		// 211 bytes is the full workshop identification length, the same length the
		// short-identification case below cuts down.
		assertEquals(211, card.getCardBytes().length);
		// Four record slots exist, the newest at index 0, and three of them are filled.
		assertEquals(4, card.getCalibrationFile().getTotalRecords());
		assertEquals(0, card.getCalibrationFile().getNewestRecord());
		assertEquals(3, card.getCalibrationFile().getRecordCount());
		// 5 + 3 + 3 * 105 = 323 bytes: three filled records of 105 bytes each plus 8 more.
		assertEquals(5 + 3 + 3 * 105, card.getCalibrationBytes().length);
	}

	@Test
	void readsHolderNumberAndDatesOfEachCardType() throws Exception {
		CardIdentification driver = read(CardReaderTest.driverImage()).getDriverCard();
		assertEquals(List.of("SAMPLE", "ANNA", "D000012345678100", 1672617600000L, 1830297600000L), List.of(
				driver.getSurname(), driver.getFirstName(), driver.getCardNumber(), driver.getIssueDate(), driver.getExpiryDate()));
		// control and company cards have no holder: their number is the chip's
		byte[] image = image();
		for (byte type = 3; type <= 4; type++) {
			// APPLICATION_ID + 5 skips the 5 bytes before the data of EF 0501, so this is its
			// first data byte, the card type; types 3 and 4 are tried.
			image[APPLICATION_ID + 5] = type;
			assertEquals(type, read(image).getCardHeader().getCardType());
			// Each read builds a new card from the changed bytes, and both types give the same
			// number value.
			assertEquals(0x0012345607240D0AL, read(image).getCardIdentity().getCardNumberValue());
		}
	}

	@Test
	void rejectsMissingAndMalformedImages() throws Exception {
		// A file that does not exist fails at read with CardReadException, not a parse error.
		assertThrows(CardReadException.class,
				() -> CardDataFactory.create(dir.resolve("none.ddd").toString(), 0).read());
		byte[] image = image();
		// Cutting 10 or 130 bytes off the end must both fail to parse.
		assertThrows(CardParseException.class, () -> read(Arrays.copyOf(image, image.length - 10)));
		assertThrows(CardParseException.class, () -> read(Arrays.copyOf(image, image.length - 130)));
		// The second of the 5 bytes before the EF 0501 data is changed, which must make parsing
		// fail.
		image[APPLICATION_ID + 1] = 0x0F;
		assertThrows(CardParseException.class, () -> read(image));
		// a workshop card whose identification is only as long as a driver card's
		byte[] full = image();
		// 43 + 5 + 11 + 133 + 2 * (5 + 194) + 5 = 595, where the identification data starts; the
		// byte just before it, set to 143, is what the parser reports as the length.
		int ident = APPLICATION_ID + 5 + 11 + 133 + 2 * (5 + 194) + 5;
		// 211 - 143 = 68 bytes fewer: the first copy keeps everything up to the first 143
		// identification bytes, the second resumes after the full 211.
		byte[] shortIdent = new byte[full.length - 68];
		System.arraycopy(full, 0, shortIdent, 0, ident + 143);
		System.arraycopy(full, ident + 211, shortIdent, ident + 143, full.length - ident - 211);
		shortIdent[ident - 1] = (byte) 143;
		assertEquals("Identification too short: 143 bytes",
				assertThrows(CardParseException.class, () -> read(shortIdent)).getMessage());
	}
}
