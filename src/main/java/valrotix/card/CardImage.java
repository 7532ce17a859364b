/*
 * Parses a stored card image into data files and builds the header, identification or ICC, and
 * calibration objects from them. read() walks the image part by part and keeps only data parts,
 * keyed by file id. It then lets the card type decide which identification file is required. Until
 * read() has run, the getters return null, or an empty array for getCalibrationBytes.
 */
package valrotix.card;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;

import cardparser.CardParseException;
import cardreader.CardReadException;
import valrotix.data.ApplicationIdentification;
import valrotix.data.CalibrationFile;
import valrotix.data.CardIccIdentification;
import valrotix.data.CardIdentification;
import valrotix.util.ByteUtil;

/**
 * Reads a card image: a sequence of file id (2 bytes), appendix (00 data, 01 signature), length
 * (2 bytes) and the bytes, one such part for each file and each signature.
 */
public class CardImage implements CardDataInterface {
	private static final int HEADER = 5;

	private Path path;
	private HashMap<Integer, byte[]> files = new HashMap<Integer, byte[]>();
	private ApplicationIdentification header;
	private CardIdentification identification;
	private CardIccIdentification icc;
	private CalibrationFile calibrationFile;
	private byte[] calibrationBytes = new byte[0];

	public CardImage(Path path) {
		this.path = path;
	}

	@Override
	public void read() throws CardReadException, CardParseException {
		byte[] image;
		try {
			image = Files.readAllBytes(path);
		} catch (IOException e) {
			throw new CardReadException("Cannot read card image " + path, e);
		}
		int pos = 0;
		while (pos < image.length) {
			// The 5-byte part header must be complete before the id and length can be read, so a
			// 3-byte remainder fails here.
			if (pos + HEADER > image.length) {
				throw new CardParseException("Card image truncated at byte " + pos);
			}
			int fileId = ByteUtil.readInt(image, pos, 2);
			// The length follows the id and the appendix byte. For example, a part at 0 with
			// length 0x0019 ends at 5 + 25 = 30, where the next part starts.
			int end = pos + HEADER + ByteUtil.readInt(image, pos + 3, 2);
			if (end > image.length) {
				throw new CardParseException("File " + Integer.toHexString(fileId) + " runs past the end of the image");
			}
			// signatures are kept in the image only
			if (image[pos + 2] == 0) {
				// A later data part with the same id replaces the earlier one.
				files.put(fileId, Arrays.copyOfRange(image, pos + HEADER, end));
				if (fileId == 0x050A) {
					// Unlike the map entry, this copy keeps the part's 5-byte header.
					calibrationBytes = Arrays.copyOfRange(image, pos, end);
				}
			}
			pos = end;
		}
		byte[] data = files.get(0x0501);
		if (data == null || data.length == 0) {
			throw new CardParseException("No application identification in " + path.getFileName());
		}
		header = new ApplicationIdentification(data);
		int type = header.getCardType();
		// Types 1 and 2 require EF Identification, parsed in the workshop layout for type 2. Types
		// 3 and 4 require EF ICC, and any other type leaves both null.
		if (type == 1 || type == 2) {
			identification = new CardIdentification(requireFile(0x0520), type == 2);
		} else if (type == 3 || type == 4) {
			icc = new CardIccIdentification(requireFile(0x0002));
		}
		data = files.get(0x050A);
		// Without EF Calibration, three zero bytes are parsed, so the total, the newest slot and
		// the record count all read 0.
		calibrationFile = new CalibrationFile(data != null ? data : new byte[3]);
	}

	private byte[] requireFile(int fileId) throws CardParseException {
		byte[] data = files.get(fileId);
		if (data == null) {
			throw new CardParseException("File " + Integer.toHexString(fileId) + " missing in " + path.getFileName());
		}
		return data;
	}

	@Override
	public ApplicationIdentification getCardHeader() {
		return header;
	}

	@Override
	public CardIdentification getDriverCard() {
		return identification;
	}

	@Override
	public CardIdentification getWorkshopCard() {
		return identification;
	}

	@Override
	public CardIccIdentification getCardIdentity() {
		return icc;
	}

	@Override
	public byte[] getCardBytes() {
		byte[] data = files.get(0x0520);
		return data != null ? data : new byte[0];
	}

	@Override
	public CalibrationFile getCalibrationFile() {
		return calibrationFile;
	}

	@Override
	public byte[] getCalibrationBytes() {
		return calibrationBytes;
	}
}
