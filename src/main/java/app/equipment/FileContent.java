package app.equipment;

/**
 * What a vehicle-unit download contains: one bit per ContentFlag (the value stored in the
 * CONTENT column) and the time span of its activity days.
 */
public class FileContent {

	private long value;
	private long minTime;
	private long maxTime;

	public FileContent() {
		this(0L);
	}

	public FileContent(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	public void addFlag(ContentFlag flag) {
		// OR keeps the earlier flags, so adding a flag twice changes nothing.
		value |= flag.getBit();
	}

	public void setMinTime(long minTime) {
		this.minTime = minTime;
	}

	public void setMaxTime(long maxTime) {
		this.maxTime = maxTime;
	}

	/**
	 * A download without activity days is a quick check of the vehicle unit.
	 */
	public boolean isQuickCheck() {
		// Only the ACTIVITY bit counts. A value of 0, or OVERVIEW alone (1), is a quick check.
		return (value & ContentFlag.ACTIVITY.getBit()) == 0;
	}
}
