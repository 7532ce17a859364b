package ctcdata;

import java.util.Properties;

/**
 * The values of one calibration measured on the CTC test device: the vehicle, its tachograph,
 * the tyre, the calibration factors and the test speeds. They arrive as name=value pairs with
 * the names of the getters (wFactor, tyreSize, lowSpeed, ...); a missing number is 0.
 */
public class CtcData {

    /**
     * Kept as given, so later changes to the Properties show in the getters.
     */
    private final Properties values;

    public CtcData(Properties values) {
        this.values = values;
    }

    private Integer getInt(String name) {
        // A missing value counts as 0 and blanks around it are trimmed; a value that is not a
        // number throws NumberFormatException.
        return Integer.valueOf(values.getProperty(name, "0").trim());
    }

    /**
     * The same rules apply here: a decimal comma, as in "12,5", throws NumberFormatException.
     */
    private Float getFloat(String name) {
        return Float.valueOf(values.getProperty(name, "0").trim());
    }

    /** The w factor in impulses per km. */
    public Integer getWFactor() {
        return getInt("wFactor");
    }

    /**
     * Text values are not trimmed and default to an empty string.
     */
    public String getTyreSize() {
        return values.getProperty("tyreSize", "");
    }

    public Integer getTyreWidth() {
        return getInt("tyreWidth");
    }

    public Integer getTyreHeight() {
        return getInt("tyreHeight");
    }

    public Integer getPulseCount() {
        return getInt("pulseCount");
    }

    public Float getRatio() {
        return getFloat("ratio");
    }

    public String getValrotixManufacturer() {
        return values.getProperty("valrotixManufacturer", "");
    }

    public String getValrotixModel() {
        return values.getProperty("valrotixModel", "");
    }

    public String getVin() {
        return values.getProperty("vin", "");
    }

    public String getRegistrationNumber() {
        return values.getProperty("registrationNumber", "");
    }

    /** Speeds in km/h. */
    public Integer getLowSpeed() {
        return getInt("lowSpeed");
    }

    public Integer getMaxSpeed() {
        return getInt("maxSpeed");
    }

    /** The speed tolerance in percent. */
    public Float getTolerance() {
        return getFloat("tolerance");
    }

    /** The test distance in metres. */
    public Integer getTestDistance() {
        return getInt("testDistance");
    }
}
