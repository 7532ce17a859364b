package app.equipment;

/**
 * The parts a vehicle-unit download can contain; each is one bit of FileContent.
 */
public enum ContentFlag {
	OVERVIEW,
	ACTIVITY,
	EVENTS_AND_FAULTS,
	DETAILED_SPEED,
	TECHNICAL_DATA,
	SVA;

	/**
	 * The bit comes from the ordinal, so SVA is 1 << 5 = 32. Reordering the constants changes the
	 * meaning of stored CONTENT values.
	 */
	public long getBit() {
		return 1L << ordinal();
	}
}
