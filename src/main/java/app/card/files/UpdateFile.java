package app.card.files;

import smartcard.CardException2;
import valrotix.reader.CardDataSource;
import valrotix.reader.ReaderState;

/**
 * Writes data into a card file at an offset. The copy of the file already read stays as it was,
 * so the image keeps the content its signature covers.
 */
public class UpdateFile extends FileBase {
  private int fileId;

  private String fileName;

  private int offset;

  private byte[] data;

  public UpdateFile(int fileId, String fileName, int offset, byte[] data) {
    this.fileId = fileId;
    this.fileName = fileName;
    this.offset = offset;
    this.data = data;
  }

  @Override
  public void read(CardDataSource dataIf) throws CardException2 {
    // The state is reported before the select, so the display names the file while it is written.
    dataIf.reportState(this.fileName, ReaderState.STATE_WRITING);
    dataIf.getCommands().selectFile((byte) 2, (byte) 12, this.fileId);
    // Only the given bytes at offset change on the card. The image read earlier is not touched.
    dataIf.getCommands().updateBinary(this.offset, this.data);
  }
}
