/*
 * Wraps a CustomerData holder and exposes its contact fields through getters and setters that read
 * and write that holder directly. Text, properties and map conversion are passed straight to the
 * holder. clone swaps in the holder's own clone instead of sharing it. getAddressLabel builds a
 * short one-line label from the name, zip and city.
 */
package app.vehicle;

import java.util.Map;

/**
 * Kundendaten
 *
 */
public class Customer
{
  /**
   * Every accessor below reads or writes this holder; it is only ever replaced on the new instance
   * built by clone.
   */
  private CustomerData data = new CustomerData();

  public Customer()
  {
    super();
    this.data.analog = true;
  }

  public Customer(boolean isAnalog)
  {
    super();
    this.data.analog = isAnalog;
  }

  public void setAnalog(boolean isAnalog)
  {
    this.data.analog = isAnalog;
  }

  public String getCompany()
  {
    return this.data.company;
  }

  public void setCompany(String company)
  {
    this.data.company = company;
  }

  public String getName()
  {
    return this.data.name;
  }

  public void setName(String name)
  {
    this.data.name = name;
  }

  public String getAddress()
  {
    return this.data.address;
  }

  public void setAddress(String address)
  {
    this.data.address = address;
  }

  public String getZip()
  {
    return this.data.zip;
  }

  public void setZip(String zip)
  {
    this.data.zip = zip;
  }

  public String getCity()
  {
    return this.data.city;
  }

  public void setCity(String city)
  {
    this.data.city = city;
  }

  public String getCountry()
  {
    return this.data.country;
  }

  public void setCountry(String country)
  {
    this.data.country = country;
  }

  public String getPhone()
  {
    return this.data.phone;
  }

  public void setPhone(String phone)
  {
    this.data.phone = phone;
  }

  public String getFax()
  {
    return this.data.fax;
  }

  public void setFax(String fax)
  {
    this.data.fax = fax;
  }

  public String getEmail()
  {
    return this.data.email;
  }

  public void setEmail(String email)
  {
    this.data.email = email;
  }

  public String getVat()
  {
    return this.data.vat;
  }

  public void setVat(String vat)
  {
    this.data.vat = vat;
  }

  public String getOwnerNumber()
  {
    return this.data.ownerNumber;
  }

  public void setOwnerNumber(String ownerNumber)
  {
    this.data.ownerNumber = ownerNumber;
  }

  public String getFirstName()
  {
    return this.data.firstName;
  }

  public void setFirstName(String firstName)
  {
    this.data.firstName = firstName;
  }

  public String getContactPerson()
  {
    return this.data.contactPerson;
  }

  public void setContactPerson(String contactPerson)
  {
    this.data.contactPerson = contactPerson;
  }

  public String toProperties()
  {
    return this.data.toProperties();
  }

  public void fromProperties(String property)
  {
    this.data.fromProperties(property);
  }

  public Map toMap()
  {
    return this.data.toMap();
  }

  /**
   * Skips blank parts. Name "Smith", zip "12345" and city "Town" give "Smith / 12345 / Town"; a
   * blank name gives "12345 / Town". A blank zip also drops the city and leaves just "Smith".
   * Values are appended untrimmed.
   */
  public String getAddressLabel()
  {
    String retVal = "";

    if ((this.data.name != null) && (this.data.name.trim().length() != 0))
    {
      retVal = this.data.name;
    }

    if ((this.data.zip != null) && (this.data.zip.trim().length() != 0))
    {
      if (retVal.trim().length() > 0)
      {
        retVal += " / ";
      }

      retVal += this.data.zip;

      if ((this.data.city != null) && (this.data.city.trim().length() != 0))
      {
        retVal += " / " + this.data.city;
      }
    }

    return retVal;
  }

  @Override
  public Object clone()
  {
    Customer retVal = new Customer();
    // The holder built by the no-argument constructor is discarded and replaced by the holder's
    // own clone, so the analog flag comes from that clone rather than from the constructor.
    retVal.data = (CustomerData) this.data.clone();
    return retVal;
  }

  /**
   * Copies nine address and contact fields through the setters. VAT, owner number, first name,
   * contact person and the analog flag keep this customer's own values. The source must not be
   * null.
   */
  public void copyFrom(Customer customer)
  {
    setCompany(customer.getCompany());
    setName(customer.getName());
    setAddress(customer.getAddress());
    setZip(customer.getZip());
    setCity(customer.getCity());
    setCountry(customer.getCountry());

    setPhone(customer.getPhone());
    setFax(customer.getFax());
    setEmail(customer.getEmail());
  }
}
