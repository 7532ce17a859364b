/*
 * Reads the type 2 file set. It differs from type 1 in having a cyclic calibration file, different
 * sizes for several files, and a closing update that writes two zero bytes to 0x0509. processFile
 * adds factor 5 and reads the names at other offsets, and finish reports success.
 */
package valrotix.reader;

import app.card.files.CardFile;
import app.card.files.CyclicRecordFile;
import valrotix.text.TextUtil;
import valrotix.util.ByteUtil;

public class Annex1bType2Card extends Annex1bCard {
	public Annex1bType2Card(Annex1bCard card) {
		super(card);
	}

	@Override
	protected void initFiles() {
		files.add(new CardFile(0x0501, "ANNEX1B_APPLICATION_IDENTIFICATION", 0x0A, 0x00, 0x00, 0x01, true));
		files.add(new CardFile(0xC100, "ANNEX1B_CARD_CERTIFICATE", 0xC2, 0x00, 0x00, 0x00, false));
		files.add(new CardFile(0xC108, "ANNEX1B_CA_CERTIFICATE", 0xC2, 0x00, 0x00, 0x00, false));
		files.add(new CardFile(0x0520, "ANNEX1B_IDENTIFICATION", 0xD3, 0x00, 0x00, 0x00, true));
		files.add(new CardFile(0x0509, "ANNEX1B_LAST_CARD_DOWNLOAD", 0x02, 0x00, 0x00, 0x00, true));
		files.add(new CyclicRecordFile(0x050A, "ANNEX1B_CALIBRATION", true));
		files.add(new CardFile(0x0502, "ANNEX1B_EVENT_DATA", 0x00, 0x01, 0x90, 0x00, true));
		files.add(new CardFile(0x0503, "ANNEX1B_FAULT_DATA", 0x00, 0x02, 0x30, 0x00, true));
		files.add(new CardFile(0x0504, "ANNEX1B_DRIVER_ACTIVITY", 0x04, 0x06, 0x01, 0x00, true));
		files.add(new CardFile(0x0505, "ANNEX1B_VEHICLE_USED", 0x02, 0x03, 0x1F, 0x00, true));
		files.add(new CardFile(0x0506, "ANNEX1B_PLACE_DATA", 0x01, 0x04, 0x0A, 0x00, true));
		files.add(new CardFile(0x0507, "ANNEX1B_CURRENT_USSAGE", 0x13, 0x00, 0x00, 0x00, true));
		files.add(new CardFile(0x0508, "ANNEX1B_CONTROL_ACTIVITIES", 0x2E, 0x00, 0x00, 0x00, true));
		files.add(new CardFile(0x0522, "ANNEX1B_SPECIFIC_CONDITION", 0x0A, 0x00, 0x00, 0x00, true));

		byte data[] = new byte[2];
		data[0] = 0x0;
		data[1] = 0x0;
		files.add(new app.card.files.UpdateFile(0x0509, "ANNEX1B_UPDATING_CALIBRATION_SINCE_LAST_DOWNLOAD", 0x00,
				data));
	}

	@Override
	public void processFile(int fileID, byte[] data) {
		switch (fileID) {
		case (0x0501):
			applicationType = data[0];
			setFactor(1, ByteUtil.toUnsigned(data[0x03]));
			setFactor(2, ByteUtil.toUnsigned(data[0x04]));
			setFactor(6, ByteUtil.readInt(data, 5, 2));
			setFactor(3, ByteUtil.readInt(data, 7, 2));
			setFactor(4, ByteUtil.toUnsigned(data[9]));
			// Same layout as type 1, plus byte 10 as factor 5, so data needs at least 11 bytes.
			setFactor(5, ByteUtil.toUnsigned(data[10]));
			break;
		case (0x0520):
			// The name fields sit 72 bytes later than in type 1 (138 = 66 + 72, 174 = 102 + 72),
			// each again preceded by the byte passed to readText.
			setSurname(TextUtil.readText(data, 138, 35, data[137]));
			setFirstname(TextUtil.readText(data, 174, 35, data[173]));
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
