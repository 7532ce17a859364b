/*
 * Holds one device's set value, manufacturer, type, serial number, production date and wHall
 * reading. It moves them between three forms: a properties text under "57d." keys that
 * toProperties writes and fromProperties reads back, a report map from toMap, and Java
 * serialization. Negative numbers mark a value as unset: vSet and wHall start at -1, a null
 * production date is written as -1, and toMap prints a negative wHall as an empty string. The
 * constructors and setAnalog set the analog flag and clone carries it, but neither the text form
 * nor the map includes it.
 */
package app.vehicle;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AgbData implements Serializable, Cloneable
{
  private static final long serialVersionUID = 4;

  /**
   * Starts at -1.0, the same unset marker wHall uses, but toMap still prints it as a number
   * ("-1").
   */
  double vSet = -1.0D;
  String manufacturer = new String();
  String type = new String();
  String serialNumber = new String();
  boolean analog = true;
  private Date productionDate = null;
  private long wHall = -1;

  public AgbData()
  {
    super();
  }

  public AgbData(boolean isAnalog)
  {
    super();
    this.analog = isAnalog;
  }

  public void setAnalog(boolean isAnalog)
  {
    this.analog = isAnalog;
  }

  public double getVSet()
  {
    return this.vSet;
  }

  public void setVSet(double vset)
  {
    this.vSet = vset;
  }

  public String getManufacturer()
  {
    return this.manufacturer;
  }

  public void setManufacturer(String agbHersteller)
  {
    this.manufacturer = agbHersteller;
  }

  public String getType()
  {
    return this.type;
  }

  public void setType(String agbTyp)
  {
    this.type = agbTyp;
  }

  public String getSerialNumber()
  {
    return this.serialNumber;
  }

  public void setSerialNumber(String agbSerialnumber)
  {
    this.serialNumber = agbSerialnumber;
  }

  public Date getProductionDate()
  {
    return this.productionDate;
  }

  public void setProductionDate(Date data)
  {
    this.productionDate = data;
  }

  public long getWHall()
  {
    return this.wHall;
  }

  public void setWHall(long wHall)
  {
    this.wHall = wHall;
  }

  public String toProperties()
  {
    String property = "";

    property += "57d.vset=" + Double.toString(this.vSet) + "\n";
    property += "57d.agbHersteller=" + this.manufacturer + "\n";
    property += "57d.agbTyp=" + this.type + "\n";
    property += "57d.agbSerialnumber=" + this.serialNumber + "\n";

    // The date is written as epoch milliseconds; a null date becomes -1, which fromProperties
    // turns back into null.
    if (this.productionDate != null)
    {
      property += "57d.productionDate=" + Long.toString(this.productionDate.getTime()) + "\n";
    }
    else
    {
      property += "57d.productionDate=-1\n";
    }

    property += "57d.wHall=" + Long.toString(this.wHall) + "\n";

    return property;
  }

  public void fromProperties(String property)
  {
    try
    {
      Properties properties = new Properties();
      StringReader reader = new StringReader(property);

      properties.load(reader);

      // Only IOException is caught, so a missing vset key makes parseDouble throw before any field
      // is assigned. The three string keys below simply come back as null when absent.
      this.vSet = Double.parseDouble(properties.getProperty("57d.vset"));
      this.manufacturer = properties.getProperty("57d.agbHersteller");
      this.type = properties.getProperty("57d.agbTyp");
      this.serialNumber = properties.getProperty("57d.agbSerialnumber");

      this.productionDate = null;
      long date = Long.parseLong(properties.getProperty("57d.productionDate", "-1"));
      if (date > -1)
      {
        this.productionDate = new Date(date);
      }

      this.wHall = Long.parseLong(properties.getProperty("57d.wHall", "-1"));
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public Map toMap()
  {
    Map map = new HashMap();

    // Default-locale format without grouping, so a wHall of 12345 prints as "12345". With the
    // default three fraction digits, a vSet of 1.23456 prints as "1.235", using the locale's
    // decimal separator.
    NumberFormat format = NumberFormat.getNumberInstance();
    format.setGroupingUsed(false);

    map.put("V_SET", format.format(this.vSet));
    map.put("57d_AGB_MANUFACTURER_TYPE", this.manufacturer);
    map.put("57b_AGB_TYPE", this.type);
    map.put("57d_AGB_SERIALNUMBER", this.serialNumber);
    map.put("AGB_MANUFACTURING_DATE", this.productionDate);

    if (this.wHall < 0)
    {
      map.put("57d_AGB_W_HALL", "");
    }
    else
    {
      map.put("57d_AGB_W_HALL", format.format(this.wHall));
    }

    return map;
  }

  @Override
  public Object clone()
  {
    AgbData retVal = new AgbData(this.analog);

    retVal.vSet = this.vSet;
    retVal.manufacturer = this.manufacturer;
    retVal.type = this.type;
    retVal.serialNumber = this.serialNumber;
    // The clone shares this Date object, so changing it in place through setTime affects both
    // copies.
    retVal.productionDate = this.productionDate;
    retVal.wHall = this.wHall;

    return retVal;
  }

}
