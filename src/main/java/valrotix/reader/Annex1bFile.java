package valrotix.reader;

/**
 * One elementary file read from a card: its content and, for signed files, the card's signature.
 * In the card image each part is stored as file id (2 bytes), appendix (00 data, 01 signature),
 * length (2 bytes) and the bytes.
 */
public class Annex1bFile {
	private static final int HEADER = 5;

	private int fileID;
	private byte[] data = new byte[0];
	private byte[] signature = null;

	/**
	 * The order index is kept by the card's own order map; the file only needs its id.
	 */
	public Annex1bFile(int fileID, int index) {
		this.fileID = fileID;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * Places part at offset, keeping the bytes already held and growing the content as needed.
	 */
	public void setDataAt(byte[] part, int offset) {
		// Example: with 10 bytes held, a 4-byte part at offset 8 gives 12 bytes, bytes 8 to 11
		// from the part; a gap past the old end stays zero.
		byte[] merged = new byte[Math.max(data.length, offset + part.length)];
		System.arraycopy(data, 0, merged, 0, data.length);
		System.arraycopy(part, 0, merged, offset, part.length);
		data = merged;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public byte[] getContent() {
		return data;
	}

	/** The length of this file in the card image, signature included. */
	public int getLength() {
		// Example: 10 data bytes and a 128-byte signature give 5 + 10 + 5 + 128 = 148.
		return HEADER + data.length + (signature != null ? HEADER + signature.length : 0);
	}

	/** This file as it is stored in the card image. */
	public byte[] getBytes() {
		byte[] ret = new byte[getLength()];
		putPart(ret, 0, 0, data);
		if (signature != null) {
			// The signature part follows the data part, with appendix 1.
			putPart(ret, HEADER + data.length, 1, signature);
		}
		return ret;
	}

	private void putPart(byte[] target, int pos, int appendix, byte[] part) {
		target[pos] = (byte) (fileID >> 8);
		target[pos + 1] = (byte) fileID;
		target[pos + 2] = (byte) appendix;
		// Id and length are written as two big-endian bytes each, the layout CardImage reads back.
		target[pos + 3] = (byte) (part.length >> 8);
		target[pos + 4] = (byte) part.length;
		System.arraycopy(part, 0, target, pos + HEADER, part.length);
	}
}
