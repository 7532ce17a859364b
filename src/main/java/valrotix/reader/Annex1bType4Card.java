package valrotix.reader;

import app.card.files.CardFile;
import valrotix.util.ByteUtil;

/**
 * Reads the files of an application of type 4, which, like type 3, has no holder name, so a fixed
 * label is used instead.
 */
public class Annex1bType4Card extends Annex1bCard {
	public Annex1bType4Card(Annex1bCard card) {
		super(card);
		setFirstname("");
		setSurname("Company card");
	}

	@Override
	protected void initFiles() {
		files.add(new CardFile(0x0501, "ANNEX1B_APPLICATION_IDENTIFICATION", 0x04, 0x00, 0x00, 0x01, true));
		files.add(new CardFile(0xC100, "ANNEX1B_CARD_CERTIFICATE", 0xC2, 0x00, 0x00, 0x00, false));
		files.add(new CardFile(0xC108, "ANNEX1B_CA_CERTIFICATE", 0xC2, 0x00, 0x00, 0x00, false));
		files.add(new CardFile(0x050D, "ANNEX1B_COMPANY_ACTIVITIES", 0x02, 0x07, 0x2E, 0x00, true));
	}

	@Override
	public void processFile(int fileID, byte[] data) {
		switch (fileID) {
		case (0x0501):
			applicationType = data[0];
			// The number of activity records sits where type 3 keeps its own, under the same factor.
			setFactor(7, ByteUtil.readInt(data, 3, 2));
			break;
		}
	}

	@Override
	protected void finish() {
		reportState("", ReaderState.STATE_FINISHED_OK);
	}

}
