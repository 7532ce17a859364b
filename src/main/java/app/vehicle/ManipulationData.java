/*
 * Holds the result fields of one manipulation check and converts them to three forms: a report map
 * with translated texts from toMap, a properties text under "manipulation." keys from
 * toProperties, and the reverse parse in fromProperties. The Messages reference is transient, so
 * after deserialization it is null until the owner sets it again, and toMap needs it for every
 * message text. The constructor sets the analog flag and clone carries it, but it is written to
 * neither the properties text nor the map. ManipulationReport reads and writes these fields
 * directly from the same package.
 */
package app.vehicle;

import i18n.Messages;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class ManipulationData implements Serializable, Cloneable
{
  public static final long serialVersionUID = 6672196501088174063L;

  protected int status = 0;

  protected int version = 1;

  protected boolean vdoDtco = false;

  protected boolean manipulationDetected = false;

  protected boolean deviceHasNoManipulation = false;

  protected boolean cardSlotCleaned = false;

  protected boolean batteryExchanged = false;

  protected String remarks = "";

  protected String reportSerialNo = "";

  protected String sealNo = "";

  protected String certificate = "";

  protected int reason = 0;

  protected boolean analog = false;

  /**
   * Transient, so it is not serialized; clone hands on the same reference, not a copy.
   */
  protected transient Messages translation;

  protected String invoiceNumber = "";

  protected String certificateName = "";

  protected boolean nationalReport = false;
  protected String manipulationKind = "";

  protected String manipulationDescription = "";

  protected boolean deviceRemoved = false;

  protected boolean sealsBroken = false;

  protected boolean authorityInformed = false;

  protected String inspectorName = "";

  protected String inspectionPlace = "";

  /**
   * Stores the given Messages reference as is, so several holders may share one translation
   * object. analog is the only other field taken from the arguments.
   */
  public ManipulationData(Messages translation,boolean isAnalog)
  {
    super();

    this.analog = isAnalog;
    this.translation = translation;
  }

  @Override
  protected Object clone()
  {
    // The constructor already takes translation and analog; the remaining flags and strings are
    // copied one by one below. Any field added to the class must also be added here to survive
    // cloning.
    ManipulationData retVal = new ManipulationData(this.translation,this.analog);

    retVal.batteryExchanged = this.batteryExchanged;
    retVal.cardSlotCleaned = this.cardSlotCleaned;
    retVal.deviceHasNoManipulation = this.deviceHasNoManipulation;
    retVal.manipulationDetected = this.manipulationDetected;
    retVal.remarks = this.remarks;
    retVal.reportSerialNo = this.reportSerialNo;
    retVal.sealNo = this.sealNo;
    retVal.certificate = this.certificate;
    retVal.reason = this.reason;
    retVal.vdoDtco = this.vdoDtco;
    retVal.analog = this.analog;
    retVal.invoiceNumber = this.invoiceNumber;
    retVal.nationalReport = this.nationalReport;
    retVal.certificateName = this.certificateName;
    retVal.manipulationKind = this.manipulationKind;
    retVal.manipulationDescription = this.manipulationDescription;
    retVal.deviceRemoved = this.deviceRemoved;
    retVal.sealsBroken = this.sealsBroken;
    retVal.authorityInformed = this.authorityInformed;
    retVal.inspectorName = this.inspectorName;
    retVal.inspectionPlace = this.inspectionPlace;

    return retVal;
  }

  public Map toMap()
  {
    // Each flag picks one of two message keys. For example, manipulationDetected true gives the
    // text for MOD_CAL_MANIPULATION_DETECTED. translation must be set, or the first getText call
    // fails.
    String strManipulationMsg = (this.manipulationDetected) ? this.translation.getText("WORKSHOP.CALIBRATION.MOD_CAL_MANIPULATION_DETECTED") : this.translation.getText("WORKSHOP.CALIBRATION.MOD_CAL_MANIPULATION_NOT_DETECTED");

    String strDeviceIsOKMsg = (this.deviceHasNoManipulation) ? this.translation.getText("WORKSHOP.CALIBRATION.MOD_CAL_DEVICE_OK") : this.translation.getText("WORKSHOP.CALIBRATION.MOD_CAL_DEVICE_NOT_OK");

    // Battery and card-slot texts depend on vdoDtco first. With vdoDtco true, the exchanged or
    // cleaned flag picks between the two DTCO texts. With vdoDtco false, the NOT_CHANGED or
    // NOT_CLEANED text is used whatever the flag says.
    String strBatteryChangedMsg = (this.vdoDtco) ? ((this.batteryExchanged) ? this.translation.getText("WORKSHOP.CALIBRATION.MOD_CAL_COMMON_WORK_BATTERY_CHANGED_DTCO") : this.translation.getText("WORKSHOP.CALIBRATION.MOD_CAL_COMMON_WORK_BATTERY_NOT_CHANGED_DTCO")) : this.translation.getText("WORKSHOP.CALIBRATION.MOD_CAL_COMMON_WORK_BATTERY_NOT_CHANGED");

    String strCardSlotCleanedMsg = (this.vdoDtco) ? ((this.cardSlotCleaned) ? this.translation.getText("WORKSHOP.CALIBRATION.MOD_CAL_SERVICE_CARDSLOT_CLEANED_DTCO") : this.translation.getText("WORKSHOP.CALIBRATION.MOD_CAL_SERVICE_CARDSLOT_NOT_CLEANED_DTCO")) : this.translation.getText("WORKSHOP.CALIBRATION.MOD_CAL_SERVICE_CARDSLOT_NOT_CLEANED");

    Map map = new HashMap();

    // Each flag goes in as lowercase "true" or "false" next to its translated message, so readers
    // of the map get both the raw flag and the text.
    map.put("BATTERY_EXCHANGED", Boolean.toString(this.batteryExchanged));
    map.put("BATTERY_EXCHANGED_MSG", strBatteryChangedMsg);
    map.put("MANIPULATION_DETECTED", Boolean.toString(this.manipulationDetected));
    map.put("MANIPULATION_DETECTED_MSG", strManipulationMsg);

    map.put("DEVICE_IS_OK", Boolean.toString(this.deviceHasNoManipulation));
    map.put("DEVICE_IS_OK_MSG", strDeviceIsOKMsg);

    map.put("CARD_SLOT_CLEANED", Boolean.toString(this.cardSlotCleaned));
    map.put("CARD_SLOT_CLEANED_MSG", strCardSlotCleanedMsg);

    map.put("REMARKS_MANUPULATION", this.remarks);
    map.put("REPORT_NUMBER", this.reportSerialNo);
    map.put("SEAL_NO", this.sealNo);
    map.put("MANIPULATION_INVOICE_NO", this.invoiceNumber);
    map.put("DOWNLOAD_CERT_NAME", this.certificateName);
    // Unlike the other flags, this one is upper-cased, giving "TRUE" or "FALSE". The reason,
    // certificate, kind, description, removal, seal, authority and inspector fields are not put
    // into the map.
    map.put("NATIONAL_REPORT", Boolean.toString(this.nationalReport).toUpperCase());

    return map;
  }

  public String toProperties()
  {
    String property = "";

    // Each entry is one key=value line ending in "\n". Booleans and the reason number are written
    // raw, while every free-text field first goes through TyreData.escape.
    property += "manipulation.manipulationDetected=" + Boolean.toString(this.manipulationDetected) + "\n";
    property += "manipulation.deviceHasNoManipulation=" + Boolean.toString(this.deviceHasNoManipulation) + "\n";
    property += "manipulation.cardSlotCleaned=" + Boolean.toString(this.cardSlotCleaned) + "\n";
    property += "manipulation.batteryExchanged=" + Boolean.toString(this.batteryExchanged) + "\n";
    property += "manipulation.remarks=" + TyreData.escape(this.remarks) + "\n";
    property += "manipulation.reportSerialNo=" + TyreData.escape(this.reportSerialNo) + "\n";
    property += "manipulation.sealNo=" + TyreData.escape(this.sealNo) + "\n";
    property += "manipulation.certificate=" + TyreData.escape(this.certificate) + "\n";
    property += "manipulation.reason=" + Integer.toString(this.reason) + "\n";
    property += "manipulation.isVdoDtco=" + Boolean.toString(this.vdoDtco) + "\n";
    property += "manipulation.invoiceNumber=" + TyreData.escape(this.invoiceNumber) + "\n";
    property += "manipulation.certificateName=" + TyreData.escape(this.certificateName) + "\n";
    property += "manipulation.nationalReport=" + Boolean.toString(this.nationalReport) + "\n";
    property += "manipulation.manipulationKind=" + TyreData.escape(this.manipulationKind) + "\n";
    property += "manipulation.manipulationDescription=" + TyreData.escape(this.manipulationDescription) + "\n";
    property += "manipulation.deviceRemoved=" + Boolean.toString(this.deviceRemoved) + "\n";
    property += "manipulation.sealsBroken=" + Boolean.toString(this.sealsBroken) + "\n";
    property += "manipulation.authorityInformed=" + Boolean.toString(this.authorityInformed) + "\n";
    property += "manipulation.inspectorName=" + TyreData.escape(this.inspectorName) + "\n";
    property += "manipulation.inspectionPlace=" + TyreData.escape(this.inspectionPlace) + "\n";

    return property;
  }

  public void fromProperties(String property)
  {
    try
    {
      Properties properties = new Properties();
      StringReader reader = new StringReader(property);
      properties.load(reader);

      // Boolean.parseBoolean treats a missing key (null) and any text other than "true" (case
      // ignored) as false, so an absent flag resets to false.
      this.manipulationDetected = Boolean.parseBoolean(properties.getProperty("manipulation.manipulationDetected"));

      this.deviceHasNoManipulation = Boolean.parseBoolean(properties.getProperty("manipulation.deviceHasNoManipulation"));

      this.cardSlotCleaned = Boolean.parseBoolean(properties.getProperty("manipulation.cardSlotCleaned"));

      this.batteryExchanged = Boolean.parseBoolean(properties.getProperty("manipulation.batteryExchanged"));

      // Missing string keys become "".
      this.remarks = properties.getProperty("manipulation.remarks", "");

      this.reportSerialNo = properties.getProperty("manipulation.reportSerialNo", "");

      this.sealNo = properties.getProperty("manipulation.sealNo", "");

      this.certificate = properties.getProperty("manipulation.certificate", "");

      // Unlike the other keys, reason has no fallback. A missing or non-numeric value throws
      // NumberFormatException, which the IOException catch does not handle, so the fields above
      // keep their new values and those below stay unchanged.
      this.reason = Integer.parseInt(properties.getProperty("manipulation.reason"));

      this.vdoDtco = Boolean.parseBoolean(properties.getProperty("manipulation.isVdoDtco"));

      this.invoiceNumber = properties.getProperty("manipulation.invoiceNumber", "");

      this.certificateName = properties.getProperty("manipulation.certificateName", "");

      this.nationalReport = Boolean.parseBoolean(properties.getProperty("manipulation.nationalReport"));
      // The remaining keys follow the same rules: absent booleans read as false and absent strings
      // as empty.
      this.manipulationKind = properties.getProperty("manipulation.manipulationKind", "");
      this.manipulationDescription = properties.getProperty("manipulation.manipulationDescription", "");
      this.deviceRemoved = Boolean.parseBoolean(properties.getProperty("manipulation.deviceRemoved"));
      this.sealsBroken = Boolean.parseBoolean(properties.getProperty("manipulation.sealsBroken"));
      this.authorityInformed = Boolean.parseBoolean(properties.getProperty("manipulation.authorityInformed"));
      this.inspectorName = properties.getProperty("manipulation.inspectorName", "");
      this.inspectionPlace = properties.getProperty("manipulation.inspectionPlace", "");
    }
    catch (IOException e)
    {
      // The exception is printed and swallowed, so the method returns normally with whatever
      // fields were assigned before the failure.
      e.printStackTrace();
    }
  }
}
