package valrotix.reader;

import java.util.Enumeration;
import java.util.Vector;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import listener.ReaderEvent;
import listener.ReaderListener;
import smartcard.CardException2;
import smartcard.CardTransport;

/**
 * Reads an inserted card into one byte image and notifies all registered listeners of its
 * progress.
 */
public class CardReader implements ReaderListener, CardTransport {
	CardChannel channel = null;
	CardTerminal terminal = null;

	@Override
	public boolean onCardInserted(ReaderEvent event) {
		try {
			CardTerminal temp = event.getTerminal();
			Card card = temp.connect("*");
			channel = card.getBasicChannel();
			// Stored only after connect succeeds, so a failed connect leaves no terminal to match
			// on removal.
			terminal = temp;

			Annex1bCard annex1BCard = new Annex1bCard(new CardCommands(this), this);
			boolean cardConsumed = false;

			try {
				// Probe read; its application type decides which subclass re-reads the card.
				annex1BCard.readFiles();
				notifyState(terminal.getName(), ReaderState.STATE_SELECTING_READER);
				notifyReaderSelecting();
				notifyStart();

				// The typed card's application type is then reset from its own read of the
				// identification file.
				switch (annex1BCard.getApplicationType()) {
				case 1:
					annex1BCard = new Annex1bType1Card(annex1BCard);
					annex1BCard.readFiles();

					break;

				case 2:
					annex1BCard = new Annex1bType2Card(annex1BCard);
					annex1BCard.readFiles();

					break;

				case 3:
					annex1BCard = new Annex1bType3Card(annex1BCard);
					annex1BCard.readFiles();

					break;

				case 4:
					annex1BCard = new Annex1bType4Card(annex1BCard);
					annex1BCard.readFiles();

					break;

				default:
					// Any other value fails the read and is reported as a finished error.
					throw new CardException2("Unknown Card");
				}

				notifyFileWritten(annex1BCard.getApplicationType(), annex1BCard.getFileBytes(),
						annex1BCard.buildFileName());
				// The file name is built again here and may differ from the one sent above if the
				// minute changes between the calls.
				notifyState(annex1BCard.buildFileName(), ReaderState.STATE_FILE_WRITTEN_TO_DISK);
				cardConsumed = true;
			} catch (Exception e) {
				notifyError(e.getMessage());
				notifyState(e.getMessage(), ReaderState.STATE_FINISHED_NOK);
				cardConsumed = false;
				terminal = null;
			}

			return cardConsumed;
		} catch (CardException e) {
			e.printStackTrace();
			notifyError(e.getMessage());
			notifyState(e.getMessage(), ReaderState.STATE_FINISHED_NOK);
			terminal = null;
			return false;
		}
	}

	@Override
	public boolean onCardRemoved(ReaderEvent event) {
		// Only the terminal that gave a successful connect finishes the read; other removals are
		// ignored.
		if (event.getTerminal().equals(terminal)) {
			notifyFinished();
			terminal = null;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public byte[] transceive(byte[] data) throws CardException2 {
		try {
			// Returns the full response including the status bytes.
			ResponseAPDU respApdu = channel.transmit(new CommandAPDU(data));
			return respApdu.getBytes();
		} catch (CardException e) {
			throw new CardException2(e);
		}
	}

	/**
	 * List of listeners.
	 */
	private static Vector listeners = null;

	/**
	 * Add a card listener.
	 */
	public static synchronized void addListener(CardListener l) {
		if (listeners == null)
			listeners = new Vector();
		listeners.addElement(l);
	}

	/**
	 * Remove a listener.
	 */
	public static synchronized void removeListener(CardListener l) {
		if (listeners != null) {
			listeners.removeElement(l);
		}
	}

	/**
	 * Notify all listeners that have registered interest for notification on this
	 * event type.
	 */
	protected synchronized void notifyReaderSelecting() {
		// if we have no listeners, do nothing...
		if (listeners != null && !listeners.isEmpty()) {
			// loop through each listener and pass on the event if needed
			Vector targets;
			synchronized (this) {
				// Works on a copy so listeners can add or remove themselves during notification.
				targets = (Vector) listeners.clone();
			}
			Enumeration e = targets.elements();
			while (e.hasMoreElements()) {
				CardListener l = (CardListener) e.nextElement();
				l.onCardDetected();
			}
		}
	}

	/**
	 * Notify all listeners that have registered interest for notification on this
	 * event type.
	 */
	protected synchronized void notifyStart() {
		// if we have no listeners, do nothing...
		if (listeners != null && !listeners.isEmpty()) {
			// loop through each listener and pass on the event if needed
			Vector targets;
			synchronized (this) {
				targets = (Vector) listeners.clone();
			}
			Enumeration e = targets.elements();
			while (e.hasMoreElements()) {
				CardListener l = (CardListener) e.nextElement();
				l.onReadingStarted();
			}
		}
	}

	/**
	 * Notify all listeners that have registered interest for notification on this
	 * event type.
	 */
	protected synchronized void notifyRecord(int equipmentType, byte[] data, int pos) {
		// if we have no listeners, do nothing...
		if (listeners != null && !listeners.isEmpty()) {
			// loop through each listener and pass on the event if needed
			Vector targets;
			synchronized (this) {
				targets = (Vector) listeners.clone();
			}
			Enumeration e = targets.elements();
			while (e.hasMoreElements()) {
				CardListener l = (CardListener) e.nextElement();
				l.onRecordData(equipmentType, data, pos);
			}
		}
	}

	/**
	 * Notify all listeners that have registered interest for notification on this
	 * event type.
	 */
	protected synchronized void notifyFileData(int equipmentType, byte[] data) {
		// if we have no listeners, do nothing...
		if (listeners != null && !listeners.isEmpty()) {
			// loop through each listener and pass on the event if needed
			Vector targets;
			synchronized (this) {
				targets = (Vector) listeners.clone();
			}
			Enumeration e = targets.elements();
			while (e.hasMoreElements()) {
				CardListener l = (CardListener) e.nextElement();
				l.onFileData(equipmentType, data);
			}
		}
	}

	/**
	 * Notify all listeners that have registered interest for notification on this
	 * event type.
	 */
	protected synchronized void notifyFileWritten(int equipmentType, byte[] data, String filename) {
		// if we have no listeners, do nothing...
		if (listeners != null && !listeners.isEmpty()) {
			// loop through each listener and pass on the event if needed
			Vector targets;
			synchronized (this) {
				targets = (Vector) listeners.clone();
			}
			Enumeration e = targets.elements();
			while (e.hasMoreElements()) {
				CardListener l = (CardListener) e.nextElement();
				l.onFileWritten(equipmentType, data, filename);
			}
		}
	}

	/**
	 * Notify all listeners that have registered interest for notification on this
	 * event type.
	 */
	protected synchronized void notifyError(String errorMessage) {
		// if we have no listeners, do nothing...
		if (listeners != null && !listeners.isEmpty()) {
			// loop through each listener and pass on the event if needed
			Vector targets;
			synchronized (this) {
				targets = (Vector) listeners.clone();
			}
			Enumeration e = targets.elements();
			while (e.hasMoreElements()) {
				CardListener l = (CardListener) e.nextElement();
				l.onError(errorMessage);
			}
		}
	}

	/**
	 * Notify all listeners that have registered interest for notification on this
	 * event type.
	 */
	protected synchronized void notifyState(String text, ReaderState state) {
		// if we have no listeners, do nothing...
		if (listeners != null && !listeners.isEmpty()) {
			// loop through each listener and pass on the event if needed
			Vector targets;
			synchronized (this) {
				targets = (Vector) listeners.clone();
			}
			Enumeration e = targets.elements();
			while (e.hasMoreElements()) {
				CardListener l = (CardListener) e.nextElement();
				l.onState(text, state.getValue());
			}
		}
	}

	/**
	 * Notify all listeners that have registered interest for notification on this
	 * event type.
	 */
	protected synchronized void notifyFinished() {
		// if we have no listeners, do nothing...
		if (listeners != null && !listeners.isEmpty()) {
			// loop through each listener and pass on the event if needed
			Vector targets;
			synchronized (this) {
				targets = (Vector) listeners.clone();
			}
			Enumeration e = targets.elements();
			while (e.hasMoreElements()) {
				CardListener l = (CardListener) e.nextElement();
				l.onCardRemoved();
			}
		}
	}
}
