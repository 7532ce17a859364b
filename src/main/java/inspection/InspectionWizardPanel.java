/*
 * Builds a Swing panel that stacks an identification section, a CTC section and one section per
 * calibration record in a single grid column inside a scroll pane, and turns whichever section is
 * active into a calibration report when the inspection wizard button fires. Focus events and
 * incoming CTC data decide which section is active, and actionPerformed branches on that to fill a
 * CalibrationData. It starts from the configured workshop options and adds the record plus
 * identification, the identification panel's VIN and VRN, or the CTC values. The result goes
 * through CalibrationWizardHelper and, unless that returns null, gets a serial number and is
 * archived, stored, applied to the parent, registered with the seal service, and its technician
 * name is remembered. nextRow tracks the next free grid row, and the placeholder panel is kept in
 * the last row so it takes the leftover height.
 */
package inspection;

import app.cache.EquipmentManager;
import app.equipment.DownloadBatch;
import app.equipment.EquipmentType;
import app.filter.CardFilter;
import app.filter.EquipmentQuery;
import app.filter.TypeFilter;
import app.filter.VehicleQuery;
import app.inspection.OnlineService;
import app.vehicle.CalibrationData;
import app.vehicle.CalibrationDocument;
import app.vehicle.Customer;
import app.vehicle.VehicleData;

import archive.CalibrationArchive;
import calibration2.CalibrationWizardHelper;
import formatting.CardNumberFormatter;
import theme.ColorTheme;
import nation.NationCodes;
import config.OptionStore;
import config.ServiceType;
import context.AppContext;
import wizard.AutoCompletion2;
import ui.DownloadFileInfo;
import core.SerialNumberGenerator;
import ctc.CtcDevice;
import ctc.CtcListener;
import ctcdata.CtcData;
import equipment.store.EquipmentBatch;
import records.PdfRecord;
import events.DeviceEvent;
import ident.Identification;
import i18n.MessageProvider;
import panels.WizardSection;
import calibration.CalibrationRecord;
import workshop.WorkshopModule;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyVetoException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Listens both to focus changes, to move the active marker between sections, and to the CTC
 * device, to receive measured data.
 */
public class InspectionWizardPanel extends DownloadFileInfo implements FocusListener, CtcListener {
    private static final long serialVersionUID = -7180671687293601103L;
    private JScrollPane scrollPane = new JScrollPane();
    private JPanel contentPanel = ColorTheme.createPanel();
    private IdentificationPanel identificationPanel = null;
    private CtcPanel ctcPanel = null;
    /**
     * Maps the position passed to addCalibrationRecord to its record panel. As a TreeMap it
     * iterates values in ascending position, so findSelectedPanel returns the lowest-positioned
     * active panel. Only addCalibrationRecord puts entries, so every value is a
     * CalibrationRecordPanel and the unchecked casts below hold.
     */
    private TreeMap calibrationPanels = new TreeMap();
    private ReportStore reportStore;
    private SealService sealService;
    private AutoCompletion2 settings;
    private Identification identification = null;
    /**
     * Empty filler with vertical weight 1.0 that is moved to the end of the grid on each layout
     * change, so the real sections stay packed at the top.
     */
    private JPanel placeholderPanel = ColorTheme.createPanel();
    /**
     * Next grid row to fill. showWizard and resetLayout leave it at 2 after placing the
     * placeholder, because the placeholder's row is reused by the next record panel.
     */
    private int nextRow = 0;

    public InspectionWizardPanel(WorkshopModule parent) {
        super(parent);
        this.messages = MessageProvider.getInstance();
        // The device singleton is initialized with the main frame and messages before getInstance
        // is used to register this panel for ctcDataReceived callbacks.
        CtcDevice.initialize(parent.getMainFrame(), this.messages);
        CtcDevice.getInstance().addListener(this);
        this.appContext = AppContext.getInstance();
        this.reportStore = ReportStore.getInstance();
        this.sealService = SealService.getInstance();
        this.settings = AutoCompletion2.getInstance();
        this.identificationPanel = new IdentificationPanel(parent, this.messages);
        this.identificationPanel.setActive(true);
        this.ctcPanel = new CtcPanel(parent, this.messages);
        this.identificationPanel.setActive(false);
        try {
            // A veto on expanding only prints the stack trace, and construction carries on with
            // the panel's current state.
            this.identificationPanel.setCollapsed(false);
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
        // Replaces the scroll pane created at field initialization with one that wraps
        // contentPanel, so the field value is the one added to this panel.
        this.scrollPane = new JScrollPane(this.contentPanel);
        this.scrollPane.setBorder(null);
        // Viewport and scroll pane are both non-opaque, so the themed background shows through
        // instead of the viewport's own painting.
        this.scrollPane.getViewport().setOpaque(false);
        this.scrollPane.getViewport().setBackground(Color.WHITE);
        this.scrollPane.setOpaque(false);
        this.scrollPane.getViewport().add(this.contentPanel);
        // The scroll pane fills the whole panel.
        add(this.scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public void showWizard() {
        // Enables the wizard button so actionPerformed can be triggered from the function panel.
        this.parent.getFunctionPanel().setButtonEnabled("INSPECTION_WIZARD", true);
        Insets insets = new Insets(10, 10, 10, 10);
        this.identificationPanel.setActive(true);
        // Rebuilds the grid from row 0: identification at row 0, CTC at row 1 and the placeholder
        // at row 2, all with 10-pixel insets. nextRow is not incremented after the placeholder, so
        // it ends at 2. Record panels still in calibrationPanels are not re-added here, because
        // removeAll drops them from the layout.
        this.nextRow = 0;
        this.contentPanel.removeAll();
        this.contentPanel.add(this.identificationPanel, new GridBagConstraints(0, this.nextRow, 1, 1, 1.0d, 0.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        this.nextRow++;
        this.contentPanel.add(this.ctcPanel, new GridBagConstraints(0, this.nextRow, 1, 1, 1.0d, 0.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        this.nextRow++;
        this.contentPanel.add(this.placeholderPanel, new GridBagConstraints(0, this.nextRow, 1, 1, 1.0d, 1.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // Only the INSPECTION_WIZARD command is handled. The checks run in fixed priority: an
            // active identification panel wins over an active CTC panel, and record panels are
            // consulted only when neither is active.
            String cmd = event.getActionCommand();
            if (cmd.equals("INSPECTION_WIZARD")) {
                if (this.identificationPanel.isActive()) {
                    // Analog path: VIN and VRN come from the identification panel, so no record or
                    // identification is passed.
                    createCalibration(true, null, null);
                } else if (this.ctcPanel.isActive()) {
                    CtcData ctcData = this.ctcPanel.getCtcData();
                    // Without received CTC data the press does nothing.
                    if (ctcData != null) {
                        createCtcCalibration(true, ctcData);
                    }
                } else {
                    CalibrationRecordPanel recordPanel = findSelectedPanel();
                    // If no record panel is active the press does nothing. The digital path reads
                    // the identification stored by setIdentification; if it was never set,
                    // building the technician name throws and the catch below reports it.
                    if (recordPanel != null) {
                        CalibrationRecord calibrationRecord = recordPanel.getCardRecord();
                        createCalibration(false, calibrationRecord, this.identification);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building, editing or saving a report ends up here and is shown
            // as a calibration failure dialog with the exception's message appended on a new line.
            JOptionPane.showMessageDialog(this.parent.getMainFrame(), this.messages.getText("WORKSHOP.CALIBRATION.RPT_FAILED") + "\n"
                    + e.getMessage(), this.messages.getText("WORKSHOP.CALIBRATION.RPT_TITLE_CALIBRATION"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Device events are ignored; measured data reaches this panel only through ctcDataReceived.
     */
    @Override
    public void deviceEventReceived(DeviceEvent event) {
    }

    @Override
    public void restartWizard() {
        // Makes the wizard button visible and enabled and clears the identification panel. The
        // grid layout and record panels are left as they are.
        this.parent.getFunctionPanel().setButtonVisible("INSPECTION_WIZARD", true);
        this.parent.getFunctionPanel().setButtonEnabled("INSPECTION_WIZARD", true);
        this.identificationPanel.reset();
    }

    public void setIdentification(Identification identification) {
        // Holds the card identification used for the technician name, card number and card issuer
        // of the next digital calibration.
        this.identification = identification;
    }

    /**
     * Adds a collapsible panel for one calibration record at the end of the grid and files it
     * under pos. A repeated pos replaces the earlier map entry, while the earlier panel stays in
     * the layout.
     */
    public void addCalibrationRecord(CalibrationRecord calibrationRecord, int pos) {
        try {
            this.parent.getFunctionPanel().setButtonEnabled("INSPECTION_WIZARD", true);
            CalibrationRecordPanel recordPanel = new CalibrationRecordPanel(this.parent, this.messages, this.settings);
            recordPanel.setCalibrationRecord(calibrationRecord);
            this.calibrationPanels.put(pos, recordPanel);
            Insets insets = new Insets(5, 10, 0, 10);
            // The placeholder is taken out and re-added after the new panel so it stays in the
            // last row. After showWizard (nextRow 2) the first record goes to row 2 and the
            // placeholder to row 3, leaving nextRow at 4. The second record then goes to row 4 and
            // the placeholder to row 5. The grid ignores the empty rows left behind.
            this.contentPanel.remove(this.placeholderPanel);
            this.contentPanel.add(recordPanel, new GridBagConstraints(0, this.nextRow, 1, 1, 1.0d, 0.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            this.nextRow++;
            // the first record panel follows the identification and CTC panels and starts out active
            if (this.nextRow == 3) {
                recordPanel.setCollapsed(false);
                recordPanel.setActive(true);
                this.identificationPanel.setActive(false);
                this.ctcPanel.setActive(false);
            }
            this.contentPanel.add(this.placeholderPanel, new GridBagConstraints(0, this.nextRow, 1, 1, 1.0d, 1.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
            this.nextRow++;
            this.contentPanel.revalidate();
        } catch (Exception e) {
            // Failures are only logged, so a panel may already be in the map or the layout when an
            // exception stops this method.
            e.printStackTrace();
        }
    }

    /**
     * Drops every record panel and rebuilds the grid like showWizard, but with the 5-pixel top
     * insets used by record panels. It also makes identification the only active section and
     * revalidates, so the change shows at once.
     */
    public void resetLayout() {
        try {
            this.parent.getFunctionPanel().setButtonEnabled("INSPECTION_WIZARD", true);
            // Clearing the map removes the panels from activation and selection, and removeAll
            // below takes them off screen.
            this.calibrationPanels.clear();
            this.identificationPanel.setActive(true);
            this.ctcPanel.setActive(false);
            Insets insets = new Insets(5, 10, 0, 10);
            this.nextRow = 0;
            this.contentPanel.removeAll();
            this.contentPanel.add(this.identificationPanel, new GridBagConstraints(0, this.nextRow, 1, 1, 1.0d, 0.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            this.nextRow++;
            this.contentPanel.add(this.ctcPanel, new GridBagConstraints(0, this.nextRow, 1, 1, 1.0d, 0.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            this.nextRow++;
            this.contentPanel.add(this.placeholderPanel, new GridBagConstraints(0, this.nextRow, 1, 1, 1.0d, 1.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
            this.contentPanel.revalidate();
            validate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ctcDataReceived(CtcData ctcData) {
        // Called by the CTC device. It hands the data to the CTC panel, expands it and makes it
        // the only active section, so the next wizard press takes the CTC branch of
        // actionPerformed.
        this.ctcPanel.setCtcData(ctcData);
        try {
            // A veto on expanding is logged and does not stop the activation below.
            this.ctcPanel.setCollapsed(false);
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
        this.ctcPanel.setActive(true);
        this.identificationPanel.setActive(false);
        if (!this.calibrationPanels.isEmpty()) {
            for (CalibrationRecordPanel recordPanel : (Collection<CalibrationRecordPanel>) this.calibrationPanels.values()) {
                recordPanel.setActive(false);
            }
        }
    }

    @Override // java.awt.event.FocusListener
    public void focusGained(FocusEvent e) {
        Container compParent;
        // Keeps exactly one section active. When the focused component is itself a section, every
        // section is deactivated and that one is activated.
        if (e.getSource() instanceof WizardSection) {
            this.identificationPanel.setActive(false);
            this.ctcPanel.setActive(false);
            if (!this.calibrationPanels.isEmpty()) {
                for (CalibrationRecordPanel recordPanel : (Collection<CalibrationRecordPanel>) this.calibrationPanels.values()) {
                    recordPanel.setActive(false);
                }
            }
            ((WizardSection) e.getSource()).setActive(true);
            return;
        }
        // otherwise activate the section that contains the focused component
        Container nextParent = e.getComponent().getParent();
        // Walks up the parent chain from the focused component until it reaches a section or runs
        // out of parents.
        while (true) {
            compParent = nextParent;
            if (compParent == null || (compParent instanceof WizardSection)) {
                break;
            } else {
                nextParent = compParent.getParent();
            }
        }
        // If the focused component lies outside every section, the active states are left
        // unchanged.
        if (compParent != null) {
            this.identificationPanel.setActive(false);
            this.ctcPanel.setActive(false);
            if (!this.calibrationPanels.isEmpty()) {
                for (CalibrationRecordPanel recordPanel : (Collection<CalibrationRecordPanel>) this.calibrationPanels.values()) {
                    recordPanel.setActive(false);
                }
            }
            ((WizardSection) compParent).setActive(true);
        }
    }

    @Override // java.awt.event.FocusListener
    public void focusLost(FocusEvent e) {
    }

    /**
     * Returns the first active record panel in ascending position order, or null when the map is
     * empty or none is active.
     */
    private CalibrationRecordPanel findSelectedPanel() {
        CalibrationRecordPanel recordPanel = null;
        if (!this.calibrationPanels.isEmpty()) {
            for (CalibrationRecordPanel panel : (Collection<CalibrationRecordPanel>) this.calibrationPanels.values()) {
                if (panel.isActive()) {
                    recordPanel = panel;
                    return recordPanel;
                }
            }
        }
        return recordPanel;
    }

    /**
     * Builds a calibration from workshop options and either a card record (digital) or the
     * identification panel (analog). It lets the user edit it in the wizard, then persists the
     * result. Exceptions propagate to actionPerformed.
     */
    private void createCalibration(boolean isAnalog, CalibrationRecord calibrationRecord, Identification workshopData) {
        Locale locale = Locale.getDefault();
        // Workshop fields come from the WORKSHOPREPORT option store, and a missing key becomes an
        // empty string.
        OptionStore configIF = this.appContext.getOptionStore(ServiceType.WORKSHOPREPORT);
        CalibrationData calibration = new CalibrationData(isAnalog);
        calibration.getWorkshop().setSeal(configIF.getString("workshop.calibration.sealnumber", ""));
        calibration.getWorkshop().setAuthorityName(configIF.getString("workshop.calibration.nameAuthority", ""));
        // The two name parts are joined with a space and trimmed, so "Garage" with an empty second
        // part yields "Garage", and two empty parts yield "".
        String name = configIF.getString("workshop.calibration.workshopName", "") + " " + configIF.getString("workshop.calibration.workshopName2", "");
        calibration.getWorkshop().setCompany(name.trim());
        calibration.getWorkshop().setCountry(configIF.getString("workshop.calibration.workshopCountry", ""));
        calibration.getWorkshop().setZip(configIF.getString("workshop.calibration.workshopZip", ""));
        calibration.getWorkshop().setCity(configIF.getString("workshop.calibration.workshopCity", ""));
        calibration.getWorkshop().setAddress(configIF.getString("workshop.calibration.workshopAddress", ""));
        calibration.getWorkshop().setAddressSupplement("");
        calibration.getWorkshop().setPhone(configIF.getString("workshop.calibration.workshopPhone", ""));
        calibration.getWorkshop().setFax(configIF.getString("workshop.calibration.workshopFax", ""));
        calibration.getWorkshop().setEmail(configIF.getString("workshop.calibration.workshopEmail", ""));
        calibration.getWorkshop().setOption1(configIF.getString("workshop.calibration.option1", ""));
        calibration.getWorkshop().setOption2(configIF.getString("workshop.calibration.option2", ""));
        if (!isAnalog) {
            System.out.println("Create new digital calibration");
            // The current time is used only when new, old and next calibration times are all
            // unset.
            long calDate = System.currentTimeMillis();
            long oldTime = calibrationRecord.getOldTime();
            long newTime = calibrationRecord.getNewTime();
            long nextCalDate = calibrationRecord.getNextCalibrationDate();
            // 0 and 0xFFFFFFFF seconds mark an unset time
            if (newTime != 0 && newTime / 1000 != 4294967295L) {
                calDate = newTime;
            } else if (oldTime != 0 && oldTime / 1000 != 4294967295L) {
                calDate = oldTime;
            } else if (nextCalDate != 0 && nextCalDate / 1000 != 4294967295L) {
                // fall back to two years before the next calibration date
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTimeInMillis(nextCalDate);
                // This subtracts two years in UTC. For example, a
                // next date of 2026-03-01 gives a calibration date of 2024-03-01. A 29 February
                // rolls back to 28 February because add keeps the day within the month.
                calendar.add(Calendar.YEAR, -2);
                calDate = calendar.getTimeInMillis();
            }
            calibration.setCalibrationTime(calDate / 1000);
            // The next calibration time is copied even when it is unset, so a zero or marker value
            // passes through divided by 1000.
            calibration.setNextCalibrationTime(nextCalDate / 1000);
            calibration.getManipulationData().setReason(calibrationRecord.getPurpose().intValue());
            // Only W is taken from the record; the K value already in the tyre data is passed back
            // unchanged.
            calibration.getTyreData().setWAndK(calibrationRecord.getWFactor().intValue(), calibration.getTyreData().getK());
            calibration.getTyreData().setTyreSize(calibrationRecord.getTyreSize());
            calibration.getTyreData().setTyreDimensions(calibrationRecord.getTyreWidth().intValue(), calibrationRecord.getTyreHeight().intValue());
            String dateTacho = calibrationRecord.getValrotixDate();
            // A date of two or more characters gets " / " inserted before its last two characters:
            // "0519" becomes "05 / 19". Shorter strings pass through as they are. A null date
            // throws, which the catch in actionPerformed reports.
            if (dateTacho.length() >= 2) {
                dateTacho = dateTacho.substring(0, dateTacho.length() - 2) + " / " + dateTacho.substring(dateTacho.length() - 2);
            }
            calibration.getVehicleData().getTacho().setSerialNo(calibrationRecord.getValrotixSerialNumber().toString());
            calibration.getVehicleData().getTacho().setIdentificationNumber(calibrationRecord.getValrotixIdentificationNumber().longValue());
            calibration.getVehicleData().getTacho().setManufacturerCode(calibrationRecord.getValrotixManufacturerCode().intValue());
            calibration.getVehicleData().getTacho().setType(calibrationRecord.getValrotixModel());
            calibration.getVehicleData().getTacho().setManufacturer(calibrationRecord.getValrotixManufacturer());
            calibration.getVehicleData().getTacho().setNation(NationCodes.fromNumeric(calibrationRecord.getValrotixNation()));
            calibration.getVehicleData().getTacho().setManufacturingDate(dateTacho);
            // The national report flag is only ever set here, from the valrotix nation code; the
            // sensor nation does not affect it.
            if (calibrationRecord.getValrotixNation().intValue() == 161) {
                calibration.getManipulationData().setNationalReport(true);
            }
            calibration.getVehicleData().setVin(calibrationRecord.getVin());
            calibration.getVehicleData().setVrn(calibrationRecord.getRegistrationNumber());
            // The speed range is fixed at 220 for every digital record, whatever the card holds.
            calibration.getVehicleData().getTacho().setSpeedRange(220L);
            // Uses the same " / " formatting as the tachograph date above, and a null sensor date
            // throws in the same way.
            String dateSensor = calibrationRecord.getSensorDate();
            if (dateSensor.length() >= 2) {
                dateSensor = dateSensor.substring(0, dateSensor.length() - 2) + " / " + dateSensor.substring(dateSensor.length() - 2);
            }
            calibration.getVehicleData().getSensor().setSerialNo(calibrationRecord.getSensorSerialNumber().toString());
            calibration.getVehicleData().getSensor().setNation(NationCodes.fromNumeric(calibrationRecord.getSensorNation()));
            calibration.getVehicleData().getSensor().setManufacturingDate(dateSensor);
            // The technician name is built as surname, comma, first name, for example "Surname,
            // Given".
            calibration.getWorkshop().setTechnicianName(workshopData.getSurname() + ", " + workshopData.getFirstName());
            calibration.getWorkshop().setCardNumber(CardNumberFormatter.format(workshopData.getCardNumber()));
            calibration.getWorkshop().setCardIssuer(workshopData.getCardIssuer());
            // The JVM default locale, not the configured workshop country, chooses the
            // country-specific fields. AT only copies the workshop city into a form field and
            // leaves the test speeds untouched. BE uses 20/100/180 and writes the tyre size into
            // two axle fields. PT uses 40/80/180. CH records mass-memory download files and uses
            // 20/80/180, and any other country uses 20/80/180.
            switch (locale.getCountry()) {
                case "AT":
                    calibration.getFormFields().setValue("TEXTFIELD_P3_E18", configIF.getString("workshop.calibration.workshopCity", ""));
                    break;
                case "BE":
                    calibration.getTyreData().setLowSpeed(20.0d);
                    calibration.getTyreData().setMediumSpeed(100.0d);
                    calibration.getTyreData().setHighSpeed(180.0d);
                    calibration.getFormFields().setValue("WILDCARD_AXIS_L1_1", calibrationRecord.getTyreSize());
                    calibration.getFormFields().setValue("WILDCARD_AXIS_R1_1", calibrationRecord.getTyreSize());
                    break;
                case "PT":
                    calibration.getTyreData().setLowSpeed(40.0d);
                    calibration.getTyreData().setMediumSpeed(80.0d);
                    calibration.getTyreData().setHighSpeed(180.0d);
                    break;
                case "CH":
                    // Looks up mass-memory downloads for this vehicle by VIN and registration
                    // number, stamped with the current time in seconds.
                    PdfRecord vehicleInfo = new PdfRecord(calibrationRecord.getVin(), calibrationRecord.getRegistrationNumber(), System.currentTimeMillis() / 1000);
                    CardFilter filterParameter = new TypeFilter(true, new EquipmentType[]{EquipmentType.MASSMEMORY});
                    EquipmentQuery filter = new VehicleQuery(filterParameter, vehicleInfo);
                    Collection files = EquipmentManager.findEquipmentList(filter);
                    for (EquipmentBatch container : (Collection<EquipmentBatch>) files) {
                        for (DownloadBatch fileInfo : (ArrayList<DownloadBatch>) container.getBatches()) {
                            Path[] paths = fileInfo.getAllPaths();
                            // only the first file of each batch is recorded
                            if (paths.length > 0) {
                                Path p = paths[0];
                                calibration.getManipulationData().addFileName(p.getFileName().toString());
                            }
                        }
                    }
                    calibration.getTyreData().setLowSpeed(20.0d);
                    calibration.getTyreData().setMediumSpeed(80.0d);
                    calibration.getTyreData().setHighSpeed(180.0d);
                    break;
                default:
                    calibration.getTyreData().setLowSpeed(20.0d);
                    calibration.getTyreData().setMediumSpeed(80.0d);
                    calibration.getTyreData().setHighSpeed(180.0d);
                    break;
            }
        } else {
            System.out.println("Create new analog calibration");
            long calDate = System.currentTimeMillis();
            // Analog reports use the current time for both the calibration and the next
            // calibration time.
            calibration.setCalibrationTime(calDate / 1000);
            calibration.setNextCalibrationTime(calDate / 1000);
            // The literal card number "ANALOG" also becomes the card number for the online lookup
            // and the report store below.
            calibration.getWorkshop().setCardNumber("ANALOG");
            // The technician name is prefilled from the user profile, which the end of this method
            // updates after each saved report.
            calibration.getWorkshop().setTechnicianName(this.parent.getContext().getUserProfile().getTechnicianName());
            calibration.getVehicleData().setVin(this.identificationPanel.getVin());
            calibration.getVehicleData().setVrn(this.identificationPanel.getRegistrationNumber());
            calibration.getVehicleData().getSensor().setNation(NationCodes.fromNumeric(161));
            // Only AT and BE adjust analog reports, and BE uses a medium speed of 90 here instead
            // of the digital 100. Other countries keep the speeds CalibrationData starts with.
            switch (locale.getCountry()) {
                case "AT":
                    calibration.getFormFields().setValue("TEXTFIELD_P3_E18", configIF.getString("workshop.calibration.workshopCity", ""));
                    break;
                case "BE":
                    calibration.getTyreData().setLowSpeed(20.0d);
                    calibration.getTyreData().setMediumSpeed(90.0d);
                    calibration.getTyreData().setHighSpeed(180.0d);
                    break;
            }
        }
        OnlineService onlineReport = OnlineService.getInstance();
        // The online lookup runs only when the service is enabled and finds a report for this card
        // number and VIN. It then fills the owner fields and the vehicle manufacturer and type,
        // and leaves everything else as built above.
        if (onlineReport.isEnabled() && onlineReport.findReport(calibration.getWorkshop().getCardNumber(), calibration.getVehicleData().getVin())) {
            Customer ownerData = onlineReport.getOwnerData();
            VehicleData vehicleData = onlineReport.getVehicleData();
            calibration.getOwner().setCompany(ownerData.getCompany());
            calibration.getOwner().setName(ownerData.getName());
            calibration.getOwner().setAddress(ownerData.getAddress());
            calibration.getOwner().setPhone(ownerData.getPhone());
            calibration.getOwner().setFax(ownerData.getFax());
            calibration.getOwner().setEmail(ownerData.getEmail());
            calibration.getOwner().setZip(ownerData.getZip());
            calibration.getOwner().setCity(ownerData.getCity());
            calibration.getOwner().setCountry(ownerData.getCountry());
            calibration.getVehicleData().setManufacturer(vehicleData.getManufacturer());
            calibration.getVehicleData().setType(vehicleData.getType());
        }
        // The helper shows the editing wizard over the main frame. A null result skips every step
        // below, so nothing is archived or stored.
        calibration = CalibrationWizardHelper.showWizard(this.parent.getMainFrame(), calibration, this.settings, false);
        if (calibration != null) {
            String reportSerialNo = calibration.getManipulationData().getReportSerialNo();
            // A serial number is generated only when the wizard left none, typed by the analog
            // flag, so a number entered by the user is kept. It is set before archiving so the
            // archived copy carries it.
            if (reportSerialNo == null || reportSerialNo.isEmpty()) {
                reportSerialNo = SerialNumberGenerator.generate(calibration.isAnalog() ? SerialNumberGenerator.Type.REPORT_ANALOG : SerialNumberGenerator.Type.REPORT_DIGITAL, reportSerialNo);
                calibration.getManipulationData().setReportSerialNo(reportSerialNo);
            }
            // Archives the report, stores its values under VIN and card number, shows it as a
            // document in the parent, reloads the auto-completion settings and registers VIN and
            // VRN with the seal service.
            CalibrationArchive.save(calibration);
            String calibrationValues = calibration.getValues();
            this.reportStore.addReport(calibration.isAnalog(), calibration.getVehicleData().getVin(), calibration.getWorkshop().getCardNumber(), calibrationValues);
            this.parent.applyDocument(new CalibrationDocument(calibration, this.messages));
            this.settings.reload();
            this.sealService.register(calibration.getVehicleData().getVin(), calibration.getVehicleData().getVrn());
            // Remembering the technician name makes it the default for the next analog or CTC
            // report, which reads it from the same profile.
            this.parent.getContext().getUserProfile().setTechnicianName(calibration.getWorkshop().getTechnicianName());
        }
    }

    /**
     * Builds a report from measured CTC data, using the same workshop options and the same online
     * lookup, wizard and save steps as createCalibration. It does not copy option1 and option2 and
     * has no country-specific branch.
     */
    private void createCtcCalibration(boolean isAnalog, CtcData ctcData) {
        System.out.println("Create new CTC calibration");
        OptionStore configIF = this.appContext.getOptionStore(ServiceType.WORKSHOPREPORT);
        CalibrationData calibration = new CalibrationData(isAnalog);
        // Calibration and next calibration time are both the current time in seconds.
        long calDate = System.currentTimeMillis();
        calibration.setCalibrationTime(calDate / 1000);
        calibration.setNextCalibrationTime(calDate / 1000);
        calibration.getWorkshop().setSeal(configIF.getString("workshop.calibration.sealnumber", ""));
        calibration.getWorkshop().setAuthorityName(configIF.getString("workshop.calibration.nameAuthority", ""));
        String name = configIF.getString("workshop.calibration.workshopName", "") + " " + configIF.getString("workshop.calibration.workshopName2", "");
        calibration.getWorkshop().setCompany(name.trim());
        calibration.getWorkshop().setCountry(configIF.getString("workshop.calibration.workshopCountry", ""));
        calibration.getWorkshop().setZip(configIF.getString("workshop.calibration.workshopZip", ""));
        calibration.getWorkshop().setCity(configIF.getString("workshop.calibration.workshopCity", ""));
        calibration.getWorkshop().setAddress(configIF.getString("workshop.calibration.workshopAddress", ""));
        calibration.getWorkshop().setAddressSupplement("");
        calibration.getWorkshop().setPhone(configIF.getString("workshop.calibration.workshopPhone", ""));
        calibration.getWorkshop().setFax(configIF.getString("workshop.calibration.workshopFax", ""));
        calibration.getWorkshop().setEmail(configIF.getString("workshop.calibration.workshopEmail", ""));
        // W comes from the CTC data, while the existing K is kept.
        calibration.getTyreData().setWAndK(ctcData.getWFactor().intValue(), calibration.getTyreData().getK());
        calibration.getTyreData().setTyreSize(ctcData.getTyreSize());
        calibration.getTyreData().setTyreDimensions(ctcData.getTyreWidth().intValue(), ctcData.getTyreHeight().intValue());
        // Pulse count and ratio are filled only on this path; createCalibration never sets them.
        calibration.getTyreData().setPulseCount(ctcData.getPulseCount().intValue());
        calibration.getTyreData().setRatio(ctcData.getRatio().floatValue());
        calibration.getVehicleData().getTacho().setManufacturer(ctcData.getValrotixManufacturer());
        calibration.getVehicleData().getTacho().setType(ctcData.getValrotixModel());
        calibration.getVehicleData().setVin(ctcData.getVin());
        calibration.getVehicleData().setVrn(ctcData.getRegistrationNumber());
        // The low test speed comes from the CTC low speed, and both medium and high take the CTC
        // maximum speed.
        calibration.getTyreData().setLowSpeed(ctcData.getLowSpeed().intValue());
        calibration.getTyreData().setMediumSpeed(ctcData.getMaxSpeed().intValue());
        calibration.getTyreData().setHighSpeed(ctcData.getMaxSpeed().intValue());
        calibration.getTyreData().setTolerance(ctcData.getTolerance().floatValue());
        calibration.getTyreData().setTestDistance(ctcData.getTestDistance().intValue());
        // The card number is "ANALOG" as on the analog path, and the technician name comes from
        // the user profile.
        calibration.getWorkshop().setCardNumber("ANALOG");
        calibration.getWorkshop().setTechnicianName(this.parent.getContext().getUserProfile().getTechnicianName());
        OnlineService onlineReport = OnlineService.getInstance();
        // Owner and vehicle details are filled the same way as in createCalibration, keyed by
        // "ANALOG" and the CTC VIN.
        if (onlineReport.isEnabled() && onlineReport.findReport(calibration.getWorkshop().getCardNumber(), calibration.getVehicleData().getVin())) {
            Customer ownerData = onlineReport.getOwnerData();
            VehicleData vehicleData = onlineReport.getVehicleData();
            calibration.getOwner().setCompany(ownerData.getCompany());
            calibration.getOwner().setName(ownerData.getName());
            calibration.getOwner().setAddress(ownerData.getAddress());
            calibration.getOwner().setPhone(ownerData.getPhone());
            calibration.getOwner().setFax(ownerData.getFax());
            calibration.getOwner().setEmail(ownerData.getEmail());
            calibration.getOwner().setZip(ownerData.getZip());
            calibration.getOwner().setCity(ownerData.getCity());
            calibration.getOwner().setCountry(ownerData.getCountry());
            calibration.getVehicleData().setManufacturer(vehicleData.getManufacturer());
            calibration.getVehicleData().setType(vehicleData.getType());
        }
        // A null wizard result leaves the report unsaved.
        calibration = CalibrationWizardHelper.showWizard(this.parent.getMainFrame(), calibration, this.settings, false);
        if (calibration != null) {
            String reportSerialNo = calibration.getManipulationData().getReportSerialNo();
            // The serial number is generated only when none was entered, before the archive copy
            // is written.
            if (reportSerialNo == null || reportSerialNo.isEmpty()) {
                reportSerialNo = SerialNumberGenerator.generate(calibration.isAnalog() ? SerialNumberGenerator.Type.REPORT_ANALOG : SerialNumberGenerator.Type.REPORT_DIGITAL, reportSerialNo);
                calibration.getManipulationData().setReportSerialNo(reportSerialNo);
            }
            // Same save sequence as createCalibration: archive, report store, parent document,
            // settings reload, seal registration.
            CalibrationArchive.save(calibration);
            String calibrationValues = calibration.getValues();
            this.reportStore.addReport(calibration.isAnalog(), calibration.getVehicleData().getVin(), calibration.getWorkshop().getCardNumber(), calibrationValues);
            this.parent.applyDocument(new CalibrationDocument(calibration, this.messages));
            this.settings.reload();
            this.sealService.register(calibration.getVehicleData().getVin(), calibration.getVehicleData().getVrn());
            // The name kept here becomes the default technician for the next analog or CTC report.
            this.parent.getContext().getUserProfile().setTechnicianName(calibration.getWorkshop().getTechnicianName());
        }
    }
}
