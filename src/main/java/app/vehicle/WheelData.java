package app.vehicle;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Wheel values: w and k factors, tyre circumference l, their old and new values and the gear
 * parameter. -1 marks a value that has not been set.
 */
class WheelData
{
  long w = -1;
  long k = -1;
  long wNew = -1;
  long wOld = -1;
  long l = -1;
  long kOld = -1;
  long lOld = -1;
  String gearParam = "";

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

    return retVal;
  }

  public String toProperties()
  {
    String property = "";

    property += "wheel.w=" + Long.toString(this.w) + "\n";
    property += "wheel.k=" + Long.toString(this.k) + "\n";
    property += "wheel.wNew=" + Long.toString(this.wNew) + "\n";
    property += "wheel.wOld=" + Long.toString(this.wOld) + "\n";
    property += "wheel.l=" + Long.toString(this.l) + "\n";
    property += "wheel.kOld=" + Long.toString(this.kOld) + "\n";
    property += "wheel.lOld=" + Long.toString(this.lOld) + "\n";
    property += "wheel.gearParam=" + this.gearParam + "\n";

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
      properties.load(new StringReader(property));

      this.w = Long.parseLong(properties.getProperty("wheel.w", "-1"));
      this.k = Long.parseLong(properties.getProperty("wheel.k", "-1"));
      this.wNew = Long.parseLong(properties.getProperty("wheel.wNew", "-1"));
      this.wOld = Long.parseLong(properties.getProperty("wheel.wOld", "-1"));
      this.l = Long.parseLong(properties.getProperty("wheel.l", "-1"));
      this.kOld = Long.parseLong(properties.getProperty("wheel.kOld", "-1"));
      this.lOld = Long.parseLong(properties.getProperty("wheel.lOld", "-1"));
      this.gearParam = properties.getProperty("wheel.gearParam", "");
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
