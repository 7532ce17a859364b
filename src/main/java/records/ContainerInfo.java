package records;

/**
 * The vehicle or card that stored equipment is grouped under, at a point in time (the exact
 * timestamp, or the start of the day when grouped per day). Records order newest first.
 */
public abstract class ContainerInfo implements Comparable<ContainerInfo> {

	protected final long timestamp;

	protected ContainerInfo(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public int compareTo(ContainerInfo other) {
		// The arguments are swapped to order newest first: a timestamp of 200 sorts before 100.
		int ret = Long.compare(other.timestamp, this.timestamp);
		return (ret != 0) ? ret : compareHolder(other);
	}

	/**
	 * Compares the vehicle or card the records name, at any time.
	 */
	public int compareHolder(ContainerInfo other) {
		// Records of different classes order by class name, so compareFields only ever sees its
		// own class.
		int ret = getClass().getName().compareTo(other.getClass().getName());
		return (ret != 0) ? ret : compareFields(other);
	}

	/**
	 * Compares what the record names with another record of the same class.
	 */
	protected abstract int compareFields(ContainerInfo other);

	/**
	 * Compares two texts ignoring case and outer spaces; null counts as empty.
	 */
	protected static int compareText(String a, String b) {
		String s1 = (a == null) ? "" : a.trim().toUpperCase();
		String s2 = (b == null) ? "" : b.trim().toUpperCase();
		return s1.compareTo(s2);
	}

	@Override
	public boolean equals(Object o) {
		// Equal exactly when compareTo gives 0, so sorted and hashed collections agree.
		return (o instanceof ContainerInfo) && compareTo((ContainerInfo) o) == 0;
	}

	@Override
	public int hashCode() {
		// Only the timestamp is hashed; equal records share it, whatever case or spaces their
		// names have.
		return Long.hashCode(timestamp);
	}
}
