/*
 * Reads a card in two stages: a generic instance registers a few files, readFiles lets each one
 * read itself through this object, and processFile picks out the card number and the application
 * type byte. CardReader then builds a typed subclass with the copy constructor, which shares the
 * file and factor maps, and reads that subclass's file list. getFile gives each file ID one
 * Annex1bFile and keeps its creation order, so getFileBytes can join all contents in that order.
 * buildFileName derives an output name from holder and card data.
 */
package valrotix.reader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

import app.card.files.CardFile;
import app.card.files.DefaultCardFile;
import app.card.files.FileBase;
import smartcard.CardException2;
import valrotix.util.ByteUtil;

public class Annex1bCard implements CardDataSource {

	protected Vector files = new Vector();
	protected HashMap fileMap = new HashMap();
	/**
	 * Maps creation index (0, 1, 2, ...) to file ID; with fileCount it records the order in which
	 * getFile first saw each ID.
	 */
	private HashMap fileOrder = new HashMap();
	/**
	 * Factor values by ID, filled by subclasses from file 0x0501; an absent ID reads as 0 through
	 * getFactor.
	 */
	private HashMap factors = new HashMap();
	private int fileCount = 0;
	protected CardCommands apdu;
	protected int applicationType = 0;
	private String firstname = "";
	private String surname = "";
	private String cardNumber = "";
	private CardReader cardReader;

	public Annex1bCard(CardCommands annex1bAPDU, CardReader reader) {
		apdu = annex1bAPDU;
		cardReader = reader;
		initFiles();
	}

	/**
	 * Copies references, not contents: fileMap, fileOrder and factors are the same objects as in
	 * card, so entries made earlier keep their lower indices. files starts as a new empty Vector
	 * that the overriding initFiles fills.
	 */
	public Annex1bCard(Annex1bCard card) {
		apdu = card.apdu;
		fileMap = card.fileMap;
		fileOrder = card.fileOrder;
		factors = card.factors;
		fileCount = card.fileCount;
		applicationType = card.applicationType;
		cardNumber = card.cardNumber;
		firstname = card.firstname;
		surname = card.surname;
		cardReader = card.cardReader;
		initFiles();
	}

	@Override
	public Annex1bFile getFile(int fileID) {
		Annex1bFile ret = null;

		if (fileMap.containsKey(fileID)) {
			ret = (Annex1bFile) fileMap.get(fileID);
		} else {
			ret = new Annex1bFile(fileID, fileCount);
			fileOrder.put(fileCount, fileID);
			fileMap.put(fileID, ret);
			fileCount++;
		}

		return ret;
	}

	@Override
	public CardCommands getCommands() {
		return apdu;
	}

	@Override
	public int getFactor(int factorID) {
		if (factors.containsKey(factorID)) {
			return ((Integer) factors.get(factorID)).intValue();
		} else {
			return 0;
		}
	}

	protected void setFactor(int factorID, int factor) {
		factors.put(factorID, factor);
	}

	protected void initFiles() {
		files.add(new CardFile(0x0002, "ANNEX1B_ICC", 0x19, 0x00, 0x00, 0x00, false));
		files.add(new CardFile(0x0005, "ANNEX1B_IC", 0x08, 0x00, 0x00, 0x00, false));
		files.add(new DefaultCardFile());
		files.add(new CardFile(0x0501, null, 0x01, 0x00, 0x00, 0x00, false));
	}

	/**
	 * Calls read on each entry in list order, then finish; an exception from any read skips the
	 * rest and finish.
	 */
	public void readFiles() throws CardException2 {
		for (FileBase cardFile : (Vector<FileBase>) files) {
			cardFile.read(this);
		}
		finish();
	}

	/**
	 * Do any necessary clean up
	 */
	protected void finish() {
	}

	public int getApplicationType() {
		return applicationType;
	}

	@Override
	public void processFile(int fileID, byte[] data) {
		switch (fileID) {
		case (0x0002):
			setCardNumber(ByteUtil.readCardNumber(data, 1, 8));
			break;
		case (0x0501):
			applicationType = data[0];
			break;

		}
	}

	/**
	 * Two passes: the first sums getLength over indices 0 to fileCount-1, the second copies each
	 * file at the running offset; lengths 25 and 8 give a 33-byte array with the second file at
	 * offset 25.
	 */
	public byte[] getFileBytes() {
		int len = 0;

		for (int i = 0; i < fileCount; i++) {
			Annex1bFile fileData = (Annex1bFile) fileMap.get(fileOrder.get(i));
			len += fileData.getLength();
		}

		byte[] ret = new byte[len];
		int pos = 0;

		for (int i = 0; i < fileCount; i++) {
			Annex1bFile fileData = (Annex1bFile) fileMap.get(fileOrder.get(i));
			System.arraycopy(fileData.getBytes(), 0, ret, pos, fileData.getLength());
			pos += fileData.getLength();
		}

		return ret;
	}

	public String buildFileName() {
		// C_<UTC yyyyMMdd_HHmm>_<first initial><surname>_<card number>.ddd
		DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));

		String retVal = "C_";
		retVal += df.format(new Date(System.currentTimeMillis())) + "_";

		if (firstname.length() >= 1) {
			retVal += firstname.charAt(0);
		}

		// cardNumber needs at least 14 characters here, otherwise substring throws
		// StringIndexOutOfBoundsException.
		retVal += surname.trim() + "_" + cardNumber.substring(0, 14).trim() + ".ddd";

		return retVal;
	}

	protected void setFirstname(String cardHolderFirstname) {
		this.firstname = cardHolderFirstname;
	}

	protected void setSurname(String cardHolderSurename) {
		this.surname = cardHolderSurename;
	}

	protected void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	@Override
	public void reportState(String text, ReaderState state) {
		cardReader.notifyState(text, state);
	}

	/**
	 * Both report methods tag data with the current applicationType, which is 0 until a 0x0501
	 * file has been processed.
	 */
	@Override
	public void reportData(byte[] data) {
		cardReader.notifyFileData(applicationType, data);
	}

	@Override
	public void reportRecord(byte[] data, int pos) {
		cardReader.notifyRecord(applicationType, data, pos);
	}

}
