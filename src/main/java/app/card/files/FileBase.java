package app.card.files;

import smartcard.CardException2;
import valrotix.reader.CardDataSource;

/**
 * One step of a card read: reads, selects or writes a file through the card's commands.
 */
public abstract class FileBase {

  /**
   * Called for selecting and writing steps too. Card errors leave as CardException2.
   */
  public abstract void read(CardDataSource dataIf) throws CardException2;
}
