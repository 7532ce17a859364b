package workshop;

/**
 * The workshop fields of the options, in the order of the columns of a KIPAS import file and of
 * the KIPAS table (whose columns bear their names). Each is kept in the WORKSHOPREPORT store under
 * "workshop.calibration." and its key, which is where the calibration reads them.
 */
public enum IdType {
    /**
     * The order is the column order of a KIPAS row: KipasHelper reads row[ordinal()], so
     * reordering or inserting a constant shifts every field.
     */
    WORKSHOP_ID_NUMBER("workshopId"),
    NAME("workshopName"),
    NAME2("workshopName2"),
    ADDRESS("workshopAddress"),
    ZIP("workshopZip"),
    CITY("workshopCity"),
    COUNTRY("workshopCountry"),
    PHONE("workshopPhone"),
    FAX("workshopFax"),
    EMAIL("workshopEmail");

    private final String key;

    IdType(String key) {
        this.key = key;
    }

    /** The key of the field in the WORKSHOPREPORT store. */
    public String getSettingKey() {
        return "workshop.calibration." + key;
    }
}
