/*
 * Reads the type 3 file set of four files and keeps only factor 7, taken from bytes 3-4 of 0x0501.
 */
package valrotix.reader;

import app.card.files.CardFile;
import valrotix.util.ByteUtil;

public class Annex1bType3Card extends Annex1bCard {
	public Annex1bType3Card(Annex1bCard card) {
		super(card);
		// Runs after super has copied the holder names from the generic card, so buildFileName
		// uses a fixed surname and no initial; the card number stays the copied one.
		setFirstname("");
		setSurname("Authority card");
	}

	@Override
	protected void initFiles() {
		files.add(new CardFile(0x0501, "ANNEX1B_APPLICATION_IDENTIFICATION", 0x04, 0x00, 0x00, 0x01, true));
		files.add(new CardFile(0xC100, "ANNEX1B_CARD_CERTIFICATE", 0xC2, 0x00, 0x00, 0x00, false));
		files.add(new CardFile(0xC108, "ANNEX1B_CA_CERTIFICATE", 0xC2, 0x00, 0x00, 0x00, false));
		files.add(new CardFile(0x050C, "ANNEX1B_CONTROL_ACTIVITIES", 0x02, 0x07, 0x2E, 0x00, true));
	}

	@Override
	public void processFile(int fileID, byte[] data) {
		switch (fileID) {
		case (0x0501):
			applicationType = data[0];
			setFactor(7, ByteUtil.readInt(data, 3, 2));
			break;
		}
	}

	@Override
	protected void finish() {
		reportState("", ReaderState.STATE_FINISHED_OK);
	}

}
