/*
 * Reads one card file into its Annex1bFile holder and forwards the content to the data source. The
 * byte count is a fixed length plus a per-record size times a factor looked up by factorId. The
 * card is read in chunks of at most MAX_CHUNK bytes. read selects the file, optionally starts
 * hashing before reading, stores the bytes, then fetches a signature and calls processFile.
 */
package app.card.files;

import smartcard.CardException2;
import valrotix.reader.Annex1bFile;
import valrotix.reader.CardCommands;
import valrotix.reader.CardDataSource;
import valrotix.reader.ReaderState;

public class CardFile extends FileBase {
  protected static final int MAX_CHUNK = 255;

  protected int fileId;

  protected int length;

  protected int factorId;

  protected int recordSize;

  protected int offset;

  protected boolean calcHash;

  protected String fileName;

  public CardFile(int fileId, String fileName, int len, int factorId, int recordSize, int offset, boolean calcHash) {
    this.fileId = fileId;
    this.length = len;
    this.factorId = factorId;
    this.recordSize = recordSize;
    this.offset = offset;
    this.calcHash = calcHash;
    this.fileName = fileName;
  }

  protected int computeSize(int factor) {
    // For example length 3, recordSize 105 and factor 5 give 3 + 105 * 5 = 528 bytes.
    return length + recordSize * factor;
  }

  protected int getHashFlag() {
    return calcHash ? 128 : 0;
  }

  @Override
  public void read(CardDataSource dataIf) throws CardException2 {
    Annex1bFile fileData = dataIf.getFile(this.fileId);
    if (this.fileName != null)
      dataIf.reportState(this.fileName, ReaderState.STATE_READING_FILE);
    CardCommands anex1bAPDU = dataIf.getCommands();
    byte[] retVal = new byte[computeSize(dataIf.getFactor(this.factorId))];
    anex1bAPDU.selectFile((byte) 2, (byte) 12, this.fileId);
    if (this.calcHash)
      anex1bAPDU.performHashOfFile();
    int chunkLength = MAX_CHUNK;
    int len = computeSize(dataIf.getFactor(this.factorId));
    int countingOffset = 0;
    while (countingOffset < len) {
      // Only the last chunk shrinks: for 600 bytes the reads are 255, 255 and 90.
      if (countingOffset + MAX_CHUNK > len)
        chunkLength = len - countingOffset;
      byte[] data = anex1bAPDU.readBinaryChunked(countingOffset + this.offset, chunkLength);
      System.arraycopy(data, 0, retVal, countingOffset, chunkLength);
      countingOffset += MAX_CHUNK;
    }
    if (this.offset != 0) {
      // A non-zero offset places the data at that position in the holder, matching the card offset
      // added to each read.
      fileData.setDataAt(retVal, this.offset);
    } else {
      fileData.setData(retVal);
    } 
    if (this.calcHash) {
      byte[] data = anex1bAPDU.computeDigitalSignature();
      fileData.setSignature(data);
    } 
    dataIf.processFile(this.fileId, fileData.getContent());
  }
}
