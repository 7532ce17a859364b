/*
 * Groups the data of one measured wheel into two holders, TyreData for tyre values and WheelData
 * for the wheel and its counter values, and exposes both through plain getters and setters. The
 * properties text is the two holders' texts joined together, and fromProperties hands the whole
 * text to both so each reads its own keys. toMap merges formatted values from both holders into
 * one report map and prints unset numbers as empty strings. clone and reset replace both holders
 * at once, with clones or with fresh defaults.
 */
package app.vehicle;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Tyre implements Serializable, Cloneable
{
  public static final long serialVersionUID = -434215759172807846L;

  public final static int KIND_NONE = 0;

  public final static int KIND_SINGLE = 1;

  public final static int KIND_DUAL = 2;

  /** Daten die den Reifen selber betreffen */
  TyreData tyre = new TyreData();

  /** Daten die mit dem Rad und dessen Zahlwert zusammenhängen */
  WheelData wheel = new WheelData();

  public Tyre()
  {
    super();
  }
  
  public String getMeasuringMethod()
  {
    return this.tyre.measuringMethod;
  }

  public void setMeasuringMethod(String method)
  {
    this.tyre.measuringMethod = method;
  }

  public double getTreadDepth()
  {
    return this.tyre.tyreTreadDepth;
  }

  public void setTreadDepth(double tyreTreadDepth)
  {
    this.tyre.tyreTreadDepth = tyreTreadDepth;
  }

  public boolean isTreadDepthCutted()
  {
    return this.tyre.tyreTreadDepthCutted;
  }

  public void setTreadDepthCutted(boolean tyreTreadDepthCutted)
  {
    this.tyre.tyreTreadDepthCutted = tyreTreadDepthCutted;
  }

  public String getTyreSize()
  {
    return this.tyre.tyreSize;
  }

  public void setTyreSize(String tyreSize)
  {
    this.tyre.tyreSize = tyreSize;
  }

  public String getTyreManufacturer()
  {
    return this.tyre.tyreManufacturer;
  }

  public void setTyreManufacturer(String tyreManufacturer)
  {
    this.tyre.tyreManufacturer = tyreManufacturer;
  }

  public String getTyreType()
  {
    return this.tyre.tyreType;
  }

  public void setTyreType(String tyreType)
  {
    this.tyre.tyreType = tyreType;
  }

  public double getTyrePressure()
  {
    return this.tyre.tyrePressure;
  }

  public void setTyrePressure(double tyrePressure)
  {
    this.tyre.tyrePressure = tyrePressure;
  }

  public long getW()
  {
    return this.wheel.w;
  }

  /**
   * w and k are only set together here; neither has a setter of its own.
   */
  public void setWAndK(long w, long k)
  {
    this.wheel.w = w;
    this.wheel.k = k;
  }

  public long getK()
  {
    return this.wheel.k;
  }

  public long getWNew()
  {
    return this.wheel.wNew;
  }

  public void setWNew(long w)
  {
    this.wheel.wNew = w;
  }

  public long getWOld()
  {
    return this.wheel.wOld;
  }

  public void setWOld(long w)
  {
    this.wheel.wOld = w;
  }

  public long getL()
  {
    return this.wheel.l;
  }

  public void setL(long l)
  {
    this.wheel.l = l;
  }

  public long getKOld()
  {
    return this.wheel.kOld;
  }

  public void setKOld(long old)
  {
    this.wheel.kOld = old;
  }

  public long getLOld()
  {
    return this.wheel.lOld;
  }

  public void setLOld(long old)
  {
    this.wheel.lOld = old;
  }

  public double getCorrectionValue()
  {
    return this.tyre.correctionValue;
  }

  public void setCorrectionValue(double correctionValue)
  {
    this.tyre.correctionValue = correctionValue;
  }

  public String getRemarks()
  {
    return this.tyre.remarks;
  }

  public void setRemarks(String remarks)
  {
    this.tyre.remarks = remarks;
  }

  public String getGearParam()
  {
    return this.wheel.gearParam;
  }

  public void setGearParam(String param)
  {
    this.wheel.gearParam = param;
  }

  public int getPlombering()
  {
    return this.tyre.plombering;
  }

  public void setPlombering(int plombe)
  {
    this.tyre.plombering = plombe;
  }

  public int getPlombePos()
  {
    return this.tyre.plombePos;
  }

  public void setPlombePos(int plombe)
  {
    this.tyre.plombePos = plombe;
  }

  public long getCircumference()
  {
    return this.tyre.circumference;
  }

  public void setCircumference(long value)
  {
    this.tyre.circumference = value;
  }

  public double getWheelRevolutions()
  {
    return this.tyre.wheelRevolutions;
  }

  public void setWheelRevolutions(double value)
  {
    this.tyre.wheelRevolutions = value;
  }

  public double getMeasuredDistance()
  {
    return this.tyre.measuredDistance;
  }

  public String getMeasuredDistanceUnit()
  {
    return this.tyre.measuredDistanceUnit;
  }

  /**
   * Distance and unit are set as a pair, so the stored number is always read with the unit given
   * in the same call.
   */
  public void setMeasuredDistance(double distance, String unit)
  {
    this.tyre.measuredDistance = distance;
    this.tyre.measuredDistanceUnit = unit;
  }

  public long getTestSpeed()
  {
    return this.tyre.testSpeed;
  }

  public void setTestSpeed(long value)
  {
    this.tyre.testSpeed = value;
  }

  public String getDriveAxle()
  {
    return this.tyre.driveAxle;
  }

  public void setDriveAxle(String value)
  {
    this.tyre.driveAxle = value;
  }

  public long getTyreCount()
  {
    return this.tyre.tyreCount;
  }

  public void setTyreCount(long value)
  {
    this.tyre.tyreCount = value;
  }

  public long getAxleCount()
  {
    return this.tyre.axleCount;
  }

  public void setAxleCount(long value)
  {
    this.tyre.axleCount = value;
  }

  public int getLoadState()
  {
    return this.tyre.loadState;
  }

  public void setLoadState(int value)
  {
    this.tyre.loadState = value;
  }

  public long getTestDistance()
  {
    return this.tyre.testDistance;
  }

  public void setTestDistance(long value)
  {
    this.tyre.testDistance = value;
  }

  public long getTestDuration()
  {
    return this.tyre.testDuration;
  }

  public void setTestDuration(long value)
  {
    this.tyre.testDuration = value;
  }

  public long getSpeedLimit()
  {
    return this.wheel.speedLimit;
  }

  public void setSpeedLimit(long value)
  {
    this.wheel.speedLimit = value;
  }

  public long getOdometerValue()
  {
    return this.wheel.odometerValue;
  }

  public void setOdometerValue(long value)
  {
    this.wheel.odometerValue = value;
  }

  public String getDeviceSerial()
  {
    return this.wheel.deviceSerial;
  }

  public void setDeviceSerial(String value)
  {
    this.wheel.deviceSerial = value;
  }

  /** The date of the device calibration; null while not set. */
  public Date getCalibrationDate()
  {
    // A negative stored value means unset: a date of 0 ms is stored as 0 and returned, while -1
    // gives null. A new Date is built on each call, so changing the returned object does not
    // change the stored value.
    return this.wheel.calibrationDate < 0 ? null : new Date(this.wheel.calibrationDate);
  }

  public void setCalibrationDate(Date date)
  {
    // Null maps to -1, which the getter turns back into null.
    this.wheel.calibrationDate = date == null ? -1 : date.getTime();
  }

  /**
   * Returns the same string as getTyreSize.
   */
  public String getTyreSizeLabel()
  {
    return this.tyre.tyreSize;
  }

  public String getWheelSummary()
  {
    // Prints the raw numbers joined with " / ", for example "8000 / 8000 / 3200". Unlike toMap,
    // negative values appear as numbers here.
    return this.wheel.w + " / " + this.wheel.k + " / " + this.wheel.l;
  }

  public void reset()
  {
    this.tyre = null;
    this.wheel = null;

    // Fresh holders restore each holder class's initial values for every field.
    this.tyre = new TyreData();
    this.wheel = new WheelData();
  }

  /** The tyre width and height (aspect ratio), as in 315/70. */
  public void setTyreDimensions(int width, int height)
  {
    this.wheel.tyreWidth = width;
    this.wheel.tyreHeight = height;
  }

  /** Pulses of the gear sender per revolution. */
  public void setPulseCount(int pulseCount)
  {
    this.wheel.pulseCount = pulseCount;
  }

  public void setRatio(float ratio)
  {
    this.wheel.ratio = ratio;
  }

  public void setLowSpeed(double speed)
  {
    this.wheel.lowSpeed = speed;
  }

  public void setMediumSpeed(double speed)
  {
    this.wheel.mediumSpeed = speed;
  }

  public void setHighSpeed(double speed)
  {
    this.wheel.highSpeed = speed;
  }

  public void setTolerance(float tolerance)
  {
    this.wheel.tolerance = tolerance;
  }

  @Override
  public Object clone()
  {
    Tyre retVal = new Tyre();

    // Both holders are replaced by their own clones instead of the fresh ones the constructor
    // built.
    retVal.wheel = (WheelData) this.wheel.clone();
    retVal.tyre = (TyreData) this.tyre.clone();

    return retVal;
  }

  public String toProperties()
  {
    // Tyre keys come first, then wheel keys. With Properties, a key that appears twice keeps the
    // later value, so the two holders' key names must stay distinct for the text to read back
    // correctly.
    return this.tyre.toProperties() + this.wheel.toProperties();
  }

  public void fromProperties(String property)
  {
    // Both holders receive the full combined text written by toProperties, and each picks out its
    // own keys.
    this.tyre.loadProperties(property);
    this.wheel.fromProperties(property);
  }

  public Map toMap()
  {
    Map map = new HashMap();
    // Default-locale format without grouping and with at most three fraction digits: 12345 becomes
    // "12345" and 6.25 stays "6.25". The decimal separator follows the locale.
    NumberFormat format = NumberFormat.getNumberInstance();
    format.setGroupingUsed(false);

    // Each counter value below follows the same rule: a negative value means unset and prints as
    // an empty string, so -1 gives "" while 0 gives "0".
    if (this.wheel.w < 0)
    {
      map.put("W", "");
    }
    else
    {
      map.put("W", format.format(this.wheel.w));
    }

    if (this.wheel.wNew < 0)
    {
      map.put("TYRE_W_NEW", "");
    }
    else
    {
      map.put("TYRE_W_NEW", format.format(this.wheel.wNew));
    }

    if (this.wheel.wOld < 0)
    {
      map.put("TYRE_W_OLD", "");
    }
    else
    {
      map.put("TYRE_W_OLD", format.format(this.wheel.wOld));
    }

    if (this.wheel.k < 0)
    {
      map.put("K", "");
    }
    else
    {
      map.put("K", format.format(this.wheel.k));
    }

    if (this.wheel.l < 0)
    {
      map.put("L", "");
    }
    else
    {
      map.put("L", format.format(this.wheel.l));
    }

    if (this.wheel.kOld < 0)
    {
      map.put("K_OLD", "");
    }
    else
    {
      map.put("K_OLD", format.format(this.wheel.kOld));
    }

    if (this.wheel.lOld < 0)
    {
      map.put("L_OLD", "");
    }
    else
    {
      map.put("L_OLD", format.format(this.wheel.lOld));
    }

    // Tyre size and the text fields further down are put in as stored, including null.
    map.put("TYRE_SIZE", this.tyre.tyreSize);

    if (this.tyre.tyrePressure < 0.0D)
    {
      map.put("TYRE_PRESSURE", "");
    }
    else
    {
      map.put("TYRE_PRESSURE", format.format(this.tyre.tyrePressure));
    }

    // The correction value uses NaN as its unset marker, so a negative correction is still
    // printed, for example -1.5 as "-1.5".
    if (Double.isNaN(this.tyre.correctionValue))
    {
      map.put("CORRECTION_VALUE", "");
    }
    else
    {
      map.put("CORRECTION_VALUE", format.format(this.tyre.correctionValue));
    }

    if (this.tyre.tyreTreadDepth < 0.0D)
    {
      map.put("TYRE_TREAD_DEPTH", "");
    }
    else
    {
      map.put("TYRE_TREAD_DEPTH", format.format(this.tyre.tyreTreadDepth));
    }

    // Upper-cased, giving "TRUE" or "FALSE".
    map.put("TYRE_TREAD_DEPTH_CUTTED", Boolean.toString(this.tyre.tyreTreadDepthCutted).toUpperCase());
    
    map.put("MEASURING_METHOD", this.tyre.measuringMethod);
    
    map.put("REMARKS", this.tyre.remarks);
    
    map.put("TYRE_MANUFACTURER", this.tyre.tyreManufacturer);
    
    map.put("TYRE_TYPE", this.tyre.tyreType);

    map.put("TYRE_GEAR_PARAM", this.wheel.gearParam);
    
    // Both plombe values go in as Integer objects, not as formatted strings.
    map.put("PLOMBERING", this.tyre.plombering);
    
    map.put("PLOMBE_POS", this.tyre.plombePos);
    
    // Wheel entries are added after the ones above, so any key they share overwrites the earlier
    // value. TEST_DISTANCE is put last, so it wins over any wheel entry of the same name.
    map.putAll(this.wheel.toMap(format));
    map.put("TEST_DISTANCE", this.tyre.testDistance < 0 ? "" : format.format(this.tyre.testDistance));
    return map;
  }
}
