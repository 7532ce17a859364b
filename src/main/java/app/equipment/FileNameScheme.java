package app.equipment;

/**
 * National file naming conventions of stored downloads.
 */
public enum FileNameScheme {
	/**
	 * Chooses the layout formatName gives a stored file.
	 */
	FILENAME_SCHEME_EUR,
	FILENAME_SCHEME_FRANCE,
	FILENAME_SCHEME_SPAIN
}
