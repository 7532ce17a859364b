/*
 * Reads a cyclic record file whose 3-byte header holds a record count and the index of the newest
 * record, followed by fixed 105-byte records. Records are read newest first, and each one within
 * the count is reported with a descending counter. The header is then read again in chunks before
 * the buffer is stored. Hashing and signing happen only after all reads.
 */
package app.card.files;

import valrotix.util.ByteUtil;
import smartcard.CardException2;
import valrotix.reader.Annex1bFile;
import valrotix.reader.CardCommands;
import valrotix.reader.CardDataSource;
import valrotix.reader.ReaderState;

public class CyclicRecordFile extends CardFile {
  public CyclicRecordFile(int fileId, String fileName, boolean calcHash) {
    super(fileId, fileName, 3, 5, 105, 0, calcHash);
  }

  @Override
  public void read(CardDataSource dataIf) throws CardException2 {
    Annex1bFile fileData = dataIf.getFile(this.fileId);
    if (this.fileName != null)
      dataIf.reportState(this.fileName, ReaderState.STATE_READING_FILE);
    CardCommands anex1bAPDU = dataIf.getCommands();
    byte[] retVal = new byte[computeSize(dataIf.getFactor(this.factorId))];
    anex1bAPDU.selectFile((byte) 2, (byte) 12, this.fileId);
    int countingOffset = 0;
    int chunkLength = MAX_CHUNK;
    // header: total record count (2 bytes) followed by the newest record index
    byte[] data = anex1bAPDU.readBinaryChunked(0, 3);
    System.arraycopy(data, 0, retVal, 0, 3);
    int newestRecord = data[2] & 0xFF;
    int totalNumber = ByteUtil.readInt(data, 0, 2);
    int recordCount = dataIf.getFactor(this.factorId);
    // With newest index 7 and 5 records, pos starts at 7 % 5 = 2; a zero factor gives 0 and the
    // loop below does not run.
    int pos = recordCount > 0 ? newestRecord % recordCount : 0;
    int calibration = totalNumber;
    for (int i = 0; i < dataIf.getFactor(this.factorId); i++) {
      data = anex1bAPDU.readBinaryChunked(this.length + pos * this.recordSize, this.recordSize);
      System.arraycopy(data, 0, retVal, this.length + pos * this.recordSize, this.recordSize);
      if (i < totalNumber)
        dataIf.reportRecord(data, calibration);
      // Walking backward with wrap-around visits 2, 1, 0, 4, 3 for that example, while calibration
      // runs down from totalNumber.
      if (--pos < 0)
        pos = dataIf.getFactor(this.factorId) - 1;
      calibration--;
    }
    // The header bytes are read again here and overwrite the copy taken first.
    while (countingOffset < this.length) {
      if (countingOffset + MAX_CHUNK > this.length)
        chunkLength = this.length - countingOffset;
      data = anex1bAPDU.readBinaryChunked(countingOffset + this.offset, chunkLength);
      System.arraycopy(data, 0, retVal, countingOffset, chunkLength);
      countingOffset += MAX_CHUNK;
    }
    if (this.offset != 0) {
      fileData.setDataAt(retVal, this.offset);
    } else {
      fileData.setData(retVal);
    } 
    if (this.calcHash) {
      // The file is hashed only here, just before the signature command, unlike the base class
      // which hashes it before reading.
      anex1bAPDU.performHashOfFile();
      data = anex1bAPDU.computeDigitalSignature();
      fileData.setSignature(data);
    } 
    dataIf.processFile(this.fileId, fileData.getContent());
  }
}
