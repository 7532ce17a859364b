/*
 * Holds an owner's contact fields as strings that all start as "", and turns them into
 * "customer."-prefixed properties lines and back, or into a map of upper-case report keys. clone
 * copies every field, including analog. toProperties and fromProperties cover every field except
 * analog, so a loaded object keeps whatever analog value it already had. toMap carries eleven of
 * the strings and leaves out firstName and contactPerson.
 */
package app.vehicle;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Field holder of Customer: the owner's address and contact data.
 */
class CustomerData implements Cloneable
{
  /**
   * Not part of the properties text; only clone carries it over.
   */
  boolean analog = false;
  String company = "";
  String name = "";
  String address = "";
  String zip = "";
  String city = "";
  String country = "";
  String phone = "";
  String fax = "";
  String email = "";
  String vat = "";
  String ownerNumber = "";
  String firstName = "";
  String contactPerson = "";

  /**
   * Builds a new object rather than calling super.clone; copying the string references is enough
   * for an independent copy because strings are immutable.
   */
  @Override
  protected Object clone()
  {
    CustomerData retVal = new CustomerData();

    retVal.analog = this.analog;
    retVal.company = this.company;
    retVal.name = this.name;
    retVal.address = this.address;
    retVal.zip = this.zip;
    retVal.city = this.city;
    retVal.country = this.country;
    retVal.phone = this.phone;
    retVal.fax = this.fax;
    retVal.email = this.email;
    retVal.vat = this.vat;
    retVal.ownerNumber = this.ownerNumber;
    retVal.firstName = this.firstName;
    retVal.contactPerson = this.contactPerson;

    return retVal;
  }

  /**
   * Writes every field except the analog flag.
   */
  public String toProperties()
  {
    // Each field becomes one "key=value" line, for example a city of Riverton gives
    // "customer.city=Riverton"; the line order is fixed.
    String property = "";

    property += "customer.company=" + this.company + "\n";
    property += "customer.name=" + this.name + "\n";
    property += "customer.address=" + this.address + "\n";
    property += "customer.zip=" + this.zip + "\n";
    property += "customer.city=" + this.city + "\n";
    property += "customer.country=" + this.country + "\n";
    property += "customer.phone=" + this.phone + "\n";
    property += "customer.fax=" + this.fax + "\n";
    property += "customer.email=" + this.email + "\n";
    property += "customer.vat=" + this.vat + "\n";
    property += "customer.ownerNumber=" + this.ownerNumber + "\n";
    property += "customer.firstName=" + this.firstName + "\n";
    property += "customer.contactPerson=" + this.contactPerson + "\n";

    return property;
  }

  /**
   * A missing key gives "".
   */
  public void fromProperties(String property)
  {
    try
    {
      // The whole text is parsed, and keys of other parts are ignored, so the full text of a
      // calibration can be passed in.
      Properties properties = new Properties();
      properties.load(new StringReader(property));

      // A missing key sets the field to "" instead of keeping its old value, so loading replaces
      // every field.
      this.company = properties.getProperty("customer.company", "");
      this.name = properties.getProperty("customer.name", "");
      this.address = properties.getProperty("customer.address", "");
      this.zip = properties.getProperty("customer.zip", "");
      this.city = properties.getProperty("customer.city", "");
      this.country = properties.getProperty("customer.country", "");
      this.phone = properties.getProperty("customer.phone", "");
      this.fax = properties.getProperty("customer.fax", "");
      this.email = properties.getProperty("customer.email", "");
      this.vat = properties.getProperty("customer.vat", "");
      this.ownerNumber = properties.getProperty("customer.ownerNumber", "");
      this.firstName = properties.getProperty("customer.firstName", "");
      this.contactPerson = properties.getProperty("customer.contactPerson", "");
    }
    catch (IOException e)
    {
      // An exception here leaves the fields assigned before it changed and the rest as they were.
      e.printStackTrace();
    }
  }

  /**
   * Returns a new HashMap on each call, so the caller can add its own entries without changing
   * this object.
   */
  public Map toMap()
  {
    Map map = new HashMap();

    map.put("CUSTOMER_COMPANY", this.company);
    map.put("CUSTOMER_NAME", this.name);
    map.put("CUSTOMER_ADDRESS", this.address);
    map.put("CUSTOMER_ZIP", this.zip);
    map.put("CUSTOMER_CITY", this.city);
    map.put("CUSTOMER_COUNTRY", this.country);
    map.put("CUSTOMER_PHONE", this.phone);
    map.put("CUSTOMER_FAX", this.fax);
    map.put("CUSTOMER_EMAIL", this.email);
    map.put("CUSTOMER_VAT", this.vat);
    map.put("CUSTOMER_OWNER_NUMBER", this.ownerNumber);

    return map;
  }
}
