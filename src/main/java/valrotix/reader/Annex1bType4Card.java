package valrotix.reader;

import app.card.files.CardFile;

/**
 * Reads the files of an application of type 4. Like type 3 it has no holder name and keeps its
 * number of activity records at the same place of the identification file, under factor 7; only
 * its label and its activity file differ.
 */
public class Annex1bType4Card extends Annex1bType3Card {
	public Annex1bType4Card(Annex1bCard card) {
		super(card);
		// Shown in place of a holder's name, which this card does not have.
		setSurname("Company card");
	}

	@Override
	protected void initFiles() {
		files.add(new CardFile(0x0501, "ANNEX1B_APPLICATION_IDENTIFICATION", 0x04, 0x00, 0x00, 0x01, true));
		files.add(new CardFile(0xC100, "ANNEX1B_CARD_CERTIFICATE", 0xC2, 0x00, 0x00, 0x00, false));
		files.add(new CardFile(0xC108, "ANNEX1B_CA_CERTIFICATE", 0xC2, 0x00, 0x00, 0x00, false));
		// 050D is the activity file that sets this type apart from type 3.
		files.add(new CardFile(0x050D, "ANNEX1B_COMPANY_ACTIVITIES", 0x02, 0x07, 0x2E, 0x00, true));
	}

}
