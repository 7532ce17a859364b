package app.equipment;

import records.ContainerInfo;

import java.util.regex.Pattern;

/**
 * Base of every stored piece of equipment (card, vehicle-unit download or PDF). Timestamps are
 * seconds since the epoch (UTC); an id of -1 means the equipment has no database row yet.
 */
@SuppressWarnings("rawtypes")
public abstract class EquipmentInfo implements Comparable {

	/**
	 * 86400 seconds.
	 */
	private static final long SECONDS_PER_DAY = 24L * 60L * 60L;

	private int id;
	protected EquipmentType type;
	protected long timestamp;
	private String registrationNation;

	public EquipmentInfo(int id, EquipmentType type, long timestamp, String registrationNation) {
		this.id = id;
		this.type = type;
		this.timestamp = timestamp;
		this.registrationNation = registrationNation;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public EquipmentType getType() {
		return type;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getNation() {
		return registrationNation;
	}

	/**
	 * The key is the timestamp itself, not the day.
	 */
	public Long getKey() {
		return Long.valueOf(timestamp);
	}

	/**
	 * The timestamp cut to the start of its day (UTC), so all equipment of one day groups together.
	 */
	public long combinedTimestamp() {
		// floorMod keeps times before the epoch on their own day: 90000 gives 86400, and -10 gives
		// -86400, not 0.
		return timestamp - Math.floorMod(timestamp, SECONDS_PER_DAY);
	}

	/**
	 * The name under which the equipment's file is stored in the given scheme.
	 */
	public String buildFileName(FileNameScheme scheme) {
		return formatName(scheme);
	}

	public abstract String formatName(FileNameScheme scheme);

	/**
	 * Last step of every built name: characters that no file name may hold become '_'.
	 */
	protected String formatName(String name, FileNameScheme scheme) {
		// Replaces backslash, slash, colon, *, ?, double quote, <, >, | and control characters.
		// For example, "A/B:1" becomes "A_B_1".
		return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}

	/**
	 * The vehicle or card record the equipment belongs to, with the timestamp cut to the day when
	 * combinePerDay is set.
	 */
	public abstract ContainerInfo toRecord(boolean combinePerDay);

	/**
	 * Case-insensitive regular expression match of a value.
	 */
	protected boolean matches(String pattern, String value) {
		// A null value never matches. The whole value must match, not a part of it.
		return value != null && Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(value).matches();
	}

	@Override
	public String toString() {
		// Always uses the EUR scheme, whatever scheme the file was stored under.
		return buildFileName(FileNameScheme.FILENAME_SCHEME_EUR);
	}
}
