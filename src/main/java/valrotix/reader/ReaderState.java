/*
 * Reader states, each tied to a fixed int code from 0 to 9 that CardReader passes to listeners
 * through getValue; copyValues returns a new array of all constants.
 */
package valrotix.reader;

public enum ReaderState {
	STATE_DISABLED(0), STATE_READING(1), STATE_READING_FILE(2), STATE_FINISHED_OK(3), STATE_FINISHED_NOK(4), STATE_WRITING(
			5), STATE_SELECTING_READER(6), STATE_START_READING(7), STATE_STOP_READING(8), STATE_FILE_WRITTEN_TO_DISK(
					9);

	private int value = 0;

	public static ReaderState[] copyValues() {
		return values().clone();
	}

	private ReaderState(int status) {
		this.value = status;
	}

	public int getValue() {
		return value;
	}
}
