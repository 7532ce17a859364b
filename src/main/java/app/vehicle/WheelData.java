/*
 * Holds the wheel, tyre, gear sender and speed test values of a calibration in package-private
 * fields that classes of app.vehicle use without accessors. clone copies all twenty fields,
 * toProperties writes each as a "wheel." line and fromProperties reads them back, with -1 or ""
 * for any missing key. toMap formats only the eight tyre, gear sender and speed-test values for a
 * report. A new field must be added to clone, toProperties and fromProperties alike to survive
 * copying and storing.
 */
package app.vehicle;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Wheel values: w and k factors, tyre circumference l, their old and new values and the gear
 * parameter; the tyre dimensions, the pulses and ratio of the gear sender and the speed test
 * (three test speeds in km/h, the tolerance in percent). -1 marks a value that has not been set.
 */
class WheelData implements Serializable
{
  /**
   * Java serialization compares this id when reading, so it must change when a field change makes
   * older serialized data incompatible.
   */
  private static final long serialVersionUID = 1L;

  long w = -1;
  long k = -1;
  long wNew = -1;
  long wOld = -1;
  long l = -1;
  long kOld = -1;
  long lOld = -1;
  String gearParam = "";
  long tyreWidth = -1;
  long tyreHeight = -1;
  long pulseCount = -1;
  /**
   * From ratio on, the values are doubles so they can hold fractions; -1 still marks unset.
   */
  double ratio = -1;
  double lowSpeed = -1;
  double mediumSpeed = -1;
  double highSpeed = -1;
  double tolerance = -1;
  /** Device calibration values: speed limit (km/h), odometer (km), date (ms) and device serial. */
  long speedLimit = -1;
  long odometerValue = -1;
  long calibrationDate = -1;
  /**
   * "" marks an unset serial, matching the "" fallback in fromProperties.
   */
  String deviceSerial = "";

  /**
   * Builds a new object instead of calling super.clone, which would fail here since the class is
   * not Cloneable.
   */
  @Override
  protected Object clone()
  {
    WheelData retVal = new WheelData();

    retVal.w = this.w;
    retVal.k = this.k;
    retVal.wNew = this.wNew;
    retVal.wOld = this.wOld;
    retVal.l = this.l;
    retVal.kOld = this.kOld;
    retVal.lOld = this.lOld;
    retVal.gearParam = this.gearParam;
    retVal.tyreWidth = this.tyreWidth;
    retVal.tyreHeight = this.tyreHeight;
    retVal.pulseCount = this.pulseCount;
    retVal.ratio = this.ratio;
    retVal.lowSpeed = this.lowSpeed;
    retVal.mediumSpeed = this.mediumSpeed;
    retVal.highSpeed = this.highSpeed;
    retVal.tolerance = this.tolerance;
    retVal.speedLimit = this.speedLimit;
    retVal.odometerValue = this.odometerValue;
    retVal.calibrationDate = this.calibrationDate;
    retVal.deviceSerial = this.deviceSerial;

    return retVal;
  }

  public String toProperties()
  {
    String property = "";

    // Long.toString writes an unset value as "-1", which fromProperties parses back to -1.
    property += "wheel.w=" + Long.toString(this.w) + "\n";
    property += "wheel.k=" + Long.toString(this.k) + "\n";
    property += "wheel.wNew=" + Long.toString(this.wNew) + "\n";
    property += "wheel.wOld=" + Long.toString(this.wOld) + "\n";
    property += "wheel.l=" + Long.toString(this.l) + "\n";
    property += "wheel.kOld=" + Long.toString(this.kOld) + "\n";
    property += "wheel.lOld=" + Long.toString(this.lOld) + "\n";
    // The free-text fields pass through TyreData.escape before being written; the numbers are
    // written directly.
    property += "wheel.gearParam=" + TyreData.escape(this.gearParam) + "\n";
    property += "wheel.tyreWidth=" + this.tyreWidth + "\n";
    property += "wheel.tyreHeight=" + this.tyreHeight + "\n";
    property += "wheel.pulseCount=" + this.pulseCount + "\n";
    // Doubles use Java's standard string form: 2.5 becomes "wheel.ratio=2.5" and an unset value
    // "-1.0", which Double.parseDouble reads back as -1.
    property += "wheel.ratio=" + this.ratio + "\n";
    property += "wheel.lowSpeed=" + this.lowSpeed + "\n";
    property += "wheel.mediumSpeed=" + this.mediumSpeed + "\n";
    property += "wheel.highSpeed=" + this.highSpeed + "\n";
    property += "wheel.tolerance=" + this.tolerance + "\n";
    property += "wheel.speedLimit=" + Long.toString(this.speedLimit) + "\n";
    property += "wheel.odometerValue=" + Long.toString(this.odometerValue) + "\n";
    property += "wheel.calibrationDate=" + Long.toString(this.calibrationDate) + "\n";
    property += "wheel.deviceSerial=" + TyreData.escape(this.deviceSerial) + "\n";

    return property;
  }

  /**
   * A missing number falls back to -1 and a missing gear parameter to "".
   */
  public void fromProperties(String property)
  {
    try
    {
      Properties properties = new Properties();
      // Keys of other parts in the same text are ignored, so a whole calibration's text can be
      // passed.
      properties.load(new StringReader(property));

      // A missing key falls back to "-1"; a value that is present but not a number throws
      // NumberFormatException, which the IOException handler does not catch.
      this.w = Long.parseLong(properties.getProperty("wheel.w", "-1"));
      this.k = Long.parseLong(properties.getProperty("wheel.k", "-1"));
      this.wNew = Long.parseLong(properties.getProperty("wheel.wNew", "-1"));
      this.wOld = Long.parseLong(properties.getProperty("wheel.wOld", "-1"));
      this.l = Long.parseLong(properties.getProperty("wheel.l", "-1"));
      this.kOld = Long.parseLong(properties.getProperty("wheel.kOld", "-1"));
      this.lOld = Long.parseLong(properties.getProperty("wheel.lOld", "-1"));
      this.gearParam = properties.getProperty("wheel.gearParam", "");
      this.tyreWidth = Long.parseLong(properties.getProperty("wheel.tyreWidth", "-1"));
      this.tyreHeight = Long.parseLong(properties.getProperty("wheel.tyreHeight", "-1"));
      this.pulseCount = Long.parseLong(properties.getProperty("wheel.pulseCount", "-1"));
      this.ratio = Double.parseDouble(properties.getProperty("wheel.ratio", "-1"));
      this.lowSpeed = Double.parseDouble(properties.getProperty("wheel.lowSpeed", "-1"));
      this.mediumSpeed = Double.parseDouble(properties.getProperty("wheel.mediumSpeed", "-1"));
      this.highSpeed = Double.parseDouble(properties.getProperty("wheel.highSpeed", "-1"));
      this.tolerance = Double.parseDouble(properties.getProperty("wheel.tolerance", "-1"));
      this.speedLimit = Long.parseLong(properties.getProperty("wheel.speedLimit", "-1"));
      this.odometerValue = Long.parseLong(properties.getProperty("wheel.odometerValue", "-1"));
      this.calibrationDate = Long.parseLong(properties.getProperty("wheel.calibrationDate", "-1"));
      this.deviceSerial = properties.getProperty("wheel.deviceSerial", "");
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The tyre dimension, gear sender and speed test values for the report; unset ones are "".
   */
  public Map toMap(NumberFormat format)
  {
    // A new map on each call; the keys and values arrays are matched by position, so both must
    // change together.
    Map map = new HashMap();
    String[] keys = { "TYRE_WIDTH", "TYRE_HEIGHT", "PULSE_COUNT", "RATIO", "LOW_SPEED", "MEDIUM_SPEED",
        "HIGH_SPEED", "TOLERANCE" };
    // The long fields are widened to double so one loop formats them all; whole numbers up to 2^53
    // keep their exact value.
    double[] values = { tyreWidth, tyreHeight, pulseCount, ratio, lowSpeed, mediumSpeed, highSpeed, tolerance };
    for (int i = 0; i < keys.length; i++)
    {
      // Any negative value, not only -1, becomes ""; other values go through the caller's
      // NumberFormat, so a ratio of 2.5 prints as "2.50" or "2,50" with a two-decimal format,
      // depending on its locale.
      map.put(keys[i], values[i] < 0 ? "" : format.format(values[i]));
    }
    return map;
  }
}
