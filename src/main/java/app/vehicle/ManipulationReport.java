/*
 * Front object for one manipulation report: every getter and setter reads or writes the
 * ManipulationData holder it owns, and the holder also handles the properties and map conversions.
 * The report and the holder each keep a transient Messages reference. The constructor passes its
 * own reference to the holder, and readObject restores both after deserialization because neither
 * is serialized. reset swaps in a fresh holder with default values, and clone swaps in a cloned
 * holder.
 */
package app.vehicle;

import i18n.MessageProvider;
import i18n.Messages;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Map;

public class ManipulationReport implements Serializable
{
  private static final long serialVersionUID = 5;
  
  private ManipulationData data;
  /**
   * Texts come from the shared MessageProvider instance, which is handed on to every data holder
   * this report creates. They are not serialized; a read report takes the shared instance again.
   */
  private transient Messages translation = MessageProvider.getInstance();

  public ManipulationReport(boolean isAnalog)
  {
    super();

    // The holder gets the same Messages object that getManipulationMessage and getDeviceMessage
    // use, so both paths translate alike.
    this.data = new ManipulationData(this.translation,isAnalog);
    this.data.analog = isAnalog;
  }
  
  public void setAnalog(boolean isAnalog)
  {
    this.data.analog = isAnalog;
  }
  
  /**
   * This flag decides which battery and card-slot texts the report map uses.
   */
  public void setVdoDtco(boolean isVdoDtco)
  {
    this.data.vdoDtco = isVdoDtco;
  }
  
  public boolean isVdoDtco()
  {
    return this.data.vdoDtco;
  }
  
  public boolean isManipulationDetected()
  {
    return this.data.manipulationDetected;
  }

  public void setManipulationDetected(boolean manipulationDetected)
  {
    this.data.manipulationDetected = manipulationDetected;
  }

  public boolean isDeviceOk()
  {
    return this.data.deviceHasNoManipulation;
  }

  public void setDeviceOk(boolean deviceHasNoManipulation)
  {
    this.data.deviceHasNoManipulation = deviceHasNoManipulation;
  }

  public boolean isBatteryExchanged()
  {
    return this.data.batteryExchanged;
  }

  public boolean isCardSlotCleaned()
  {
    return this.data.cardSlotCleaned;
  }

  public void setBatteryExchanged(boolean batteryExchanged)
  {
    this.data.batteryExchanged = batteryExchanged;
  }

  public void setCardSlotCleaned(boolean cardSlotsCleaned)
  {
    this.data.cardSlotCleaned = cardSlotsCleaned;
  }

  public void setRemarks(String remarks)
  {
    this.data.remarks = remarks;
  }

  public String getRemarks()
  {
    return this.data.remarks;
  }

  public void setReportSerialNo(String reportSerialNo)
  {
    this.data.reportSerialNo = reportSerialNo;
  }

  public String getReportSerialNo()
  {
    return this.data.reportSerialNo;
  }

  public void setSealNo(String sealNo)
  {
    this.data.sealNo = sealNo;
  }

  public String getSealNo()
  {
    return this.data.sealNo;
  }

  public void setInvoiceNumber(String invoiceNumber)
  {
    this.data.invoiceNumber = invoiceNumber;
  }

  public String getInvoiceNumber()
  {
    return this.data.invoiceNumber;
  }

  /**
   * Uses the same two keys as the holder's toMap, so the text matches MANIPULATION_DETECTED_MSG in
   * the report map.
   */
  public String getManipulationMessage()
  {
    return (this.data.manipulationDetected) ? this.translation.getText("WORKSHOP.CALIBRATION.MOD_CAL_MANIPULATION_DETECTED") : this.translation.getText("WORKSHOP.CALIBRATION.MOD_CAL_MANIPULATION_NOT_DETECTED");
  }

  /**
   * Mirrors DEVICE_IS_OK_MSG from toMap: deviceHasNoManipulation true picks the device-OK text.
   */
  public String getDeviceMessage()
  {
    return (this.data.deviceHasNoManipulation) ? this.translation.getText("WORKSHOP.CALIBRATION.MOD_CAL_DEVICE_OK") : this.translation.getText("WORKSHOP.CALIBRATION.MOD_CAL_DEVICE_NOT_OK");
  }

  public String getCertificate()
  {
    return this.data.certificate;
  }

  public void setCertificate(String certificate)
  {
    this.data.certificate = certificate;
  }

  public String getCertificateName()
  {
    return this.data.certificateName;
  }

  /**
   * Replaces the whole name list that addFileName builds up.
   */
  public void setCertificateName(String certificate)
  {
    this.data.certificateName = certificate;
  }

  /**
   * Adds a download file to the names of the report's download certificate, separated by ", ".
   */
  public void addFileName(String fileName)
  {
    // Starting from empty, adding "a" and then "b" gives "a, b"; a null name is treated like an
    // empty one.
    if (this.data.certificateName == null || this.data.certificateName.isEmpty())
      this.data.certificateName = fileName;
    else
      this.data.certificateName += ", " + fileName;
  }

  /** A national report: the tachograph is registered in the workshop's own country. */
  public void setNationalReport(boolean nationalReport)
  {
    this.data.nationalReport = nationalReport;
  }

  public int getReason()
  {
    return this.data.reason;
  }

  public void setReason(int reason)
  {
    this.data.reason = reason;
  }

  public String getManipulationKind()
  {
    return this.data.manipulationKind;
  }

  public void setManipulationKind(String value)
  {
    this.data.manipulationKind = value;
  }

  public String getManipulationDescription()
  {
    return this.data.manipulationDescription;
  }

  public void setManipulationDescription(String value)
  {
    this.data.manipulationDescription = value;
  }

  public boolean getDeviceRemoved()
  {
    return this.data.deviceRemoved;
  }

  public void setDeviceRemoved(boolean value)
  {
    this.data.deviceRemoved = value;
  }

  public boolean getSealsBroken()
  {
    return this.data.sealsBroken;
  }

  public void setSealsBroken(boolean value)
  {
    this.data.sealsBroken = value;
  }

  public boolean getAuthorityInformed()
  {
    return this.data.authorityInformed;
  }

  public void setAuthorityInformed(boolean value)
  {
    this.data.authorityInformed = value;
  }

  public String getInspectorName()
  {
    return this.data.inspectorName;
  }

  public void setInspectorName(String value)
  {
    this.data.inspectorName = value;
  }

  public String getInspectionPlace()
  {
    return this.data.inspectionPlace;
  }

  public void setInspectionPlace(String value)
  {
    this.data.inspectionPlace = value;
  }

  public void reset()
  {
    // keep the analog flag of the data being replaced
    boolean analog = this.data.analog;
    this.data = null;
    // Every other field falls back to the holder's defaults, for example remarks to "" and reason
    // to 0, and the report's own Messages object is handed on.
    this.data = new ManipulationData(this.translation, analog);
  }

  @Override
  public Object clone()
  {
    // The constructor's holder is discarded. The cloned holder keeps this report's Messages
    // reference, and ManipulationData.clone copies its fields.
    ManipulationReport retVal = new ManipulationReport(this.data.analog);
    retVal.data = (ManipulationData) this.data.clone();
    return retVal;
  }
  
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // defaultReadObject must run first because it restores data, and data must exist before its
    // transient translation can be set again. Without this step, toMap and the message getters
    // would hit a null Messages.
    in.defaultReadObject();
    this.translation = MessageProvider.getInstance();
    this.data.translation = this.translation;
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
  
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Depends only on the data object's hashCode, so replacing the holder through reset or clone
    // may change the value.
    result = (prime * result) + ((this.data == null) ? 0 : this.data.hashCode());
    return result;
  }
  
}
