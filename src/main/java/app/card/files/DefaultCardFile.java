package app.card.files;

import smartcard.CardException2;
import valrotix.reader.CardDataSource;

/**
 * Selects the tachograph application, so the files read after it are those of its directory.
 * Nothing is stored.
 */
public class DefaultCardFile extends FileBase {
  /** Application id of the tachograph directory: FF 'TACHO'. */
  private static final byte[] TACHOGRAPH_AID = { (byte) 0xFF, 0x54, 0x41, 0x43, 0x48, 0x4F };

  /**
   * Run this step before the tachograph file steps, because they select their files inside the
   * directory selected here.
   */
  @Override
  public void read(CardDataSource dataIf) throws CardException2 {
    // select by name, no answer data
    dataIf.getCommands().select((byte) 4, (byte) 12, TACHOGRAPH_AID);
  }
}
