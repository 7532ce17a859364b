/*
 * Reads the type 1 file set. The overriding initFiles registers fourteen files plus a final update
 * entry carrying the current time. processFile takes the application type and five factors from
 * 0x0501, and the holder names and card number from 0x0520. finish reports success to the reader.
 */
package valrotix.reader;

import app.card.files.CardFile;
import valrotix.text.TextUtil;
import valrotix.util.ByteUtil;

public class Annex1bType1Card extends Annex1bCard {
	public Annex1bType1Card(Annex1bCard card) {
		super(card);
	}

	@Override
	protected void initFiles() {
		files.add(new CardFile(0x0501, "ANNEX1B_APPLICATION_IDENTIFICATION", 0x09, 0x00, 0x00, 0x01, true));
		files.add(new CardFile(0xC100, "ANNEX1B_CARD_CERTIFICATE", 0xC2, 0x00, 0x00, 0x00, false));
		files.add(new CardFile(0xC108, "ANNEX1B_CA_CERTIFICATE", 0xC2, 0x00, 0x00, 0x00, false));
		files.add(new CardFile(0x0520, "ANNEX1B_IDENTIFICATION", 0x8F, 0x00, 0x00, 0x00, true));
		files.add(new CardFile(0x050E, "ANNEX1B_LAST_CARD_DOWNLOAD", 0x04, 0x00, 0x00, 0x00, true));
		files.add(new CardFile(0x0521, "ANNEX1B_DRIVING_LICENSE", 0x35, 0x00, 0x00, 0x00, true));
		files.add(new CardFile(0x0502, "ANNEX1B_EVENT_DATA", 0x00, 0x01, 0x90, 0x00, true));
		files.add(new CardFile(0x0503, "ANNEX1B_FAULT_DATA", 0x00, 0x02, 0x30, 0x00, true));
		files.add(new CardFile(0x0504, "ANNEX1B_DRIVER_ACTIVITY", 0x04, 0x06, 0x01, 0x00, true));
		files.add(new CardFile(0x0505, "ANNEX1B_VEHICLE_USED", 0x02, 0x03, 0x1F, 0x00, true));
		files.add(new CardFile(0x0506, "ANNEX1B_PLACE_DATA", 0x01, 0x04, 0x0A, 0x00, true));
		files.add(new CardFile(0x0507, "ANNEX1B_CURRENT_USSAGE", 0x13, 0x00, 0x00, 0x00, true));
		files.add(new CardFile(0x0508, "ANNEX1B_CONTROL_ACTIVITIES", 0x2E, 0x00, 0x00, 0x00, true));
		files.add(new CardFile(0x0522, "ANNEX1B_SPECIFIC_CONDITION", 0x0118, 0x00, 0x00, 0x00, true));

		// Four big-endian bytes of seconds since the epoch: each step shifts one byte down and the
		// byte cast keeps the low eight bits, so time 0x12345678 gives 12 34 56 78; any higher
		// bits are dropped.
		byte[] data = new byte[4];
		long time = System.currentTimeMillis() / 1000;
		data[0] = (byte) ((time & 0xFF000000) >> 24);
		data[1] = (byte) ((time & 0x00FF0000) >> 16);
		data[2] = (byte) ((time & 0x0000FF00) >> 8);
		data[3] = (byte) ((time & 0x000000FF));
		// Placed last with the same ID as the earlier 0x050E entry, so readFiles handles that
		// entry first.
		files.add(new app.card.files.UpdateFile(0x050E, "ANNEX1B_UPDATING_LAST_DOWNLOAD_DATE", 0x00, data));
	}

	@Override
	public void processFile(int fileID, byte[] data) {
		switch (fileID) {
		case (0x0501):
			applicationType = data[0];
			// Factor IDs do not follow byte order: byte 3 gives factor 1, byte 4 factor 2, bytes
			// 5-6 factor 6, bytes 7-8 factor 3 and byte 9 factor 4, so data needs at least 10
			// bytes.
			setFactor(1, ByteUtil.toUnsigned(data[0x03]));
			setFactor(2, ByteUtil.toUnsigned(data[0x04]));
			setFactor(6, ByteUtil.readInt(data, 5, 2));
			setFactor(3, ByteUtil.readInt(data, 7, 2));
			setFactor(4, ByteUtil.toUnsigned(data[9]));
			break;
		case (0x0520):
			// Surname and first name are 35-byte fields at offsets 66 and 102, each preceded by a
			// byte passed to readText; the card number is 16 bytes from offset 1.
			setSurname(TextUtil.readText(data, 66, 35, data[65]));
			setFirstname(TextUtil.readText(data, 102, 35, data[101]));
			setCardNumber(ByteUtil.readString(data, 1, 16, true));
			reportData(data);
			break;
		}
	}

	@Override
	protected void finish() {
		reportState("", ReaderState.STATE_FINISHED_OK);
	}

}
