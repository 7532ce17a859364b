/*
 * Runs a modal calibration wizard over a copy of the caller's CalibrationData. The constructor
 * clones the data, and initPages builds ten panes, each wrapped in its own WizardPage, fills them
 * with loadFromCalibrationData and picks the start page. Which pages are listed is decided by
 * rebuildPageList from FeatureAccess flags and four booleans. Those booleans start from the
 * vehicle pane's checkboxes and later change only through vehicle-page events in actionPerformed,
 * which rebuilds the list after each such event. Leaving a page with Next and pressing Finish both
 * consult hasMissingMandatoryFields, which routes each pane to its own completeness check. Finish
 * and Cancel both call commitAllPages, which copies every pane back through saveToCalibrationData,
 * and they differ only in the dialog result they set.
 */
package calibration2;

import feature.FeatureAccess;
import feature.FeatureKey;

import ag.AgbPanel;

import customer.CustomerPage;

import app.vehicle.CalibrationData;

import devcal.DevCalibrationPage;

import i18n.MessageProvider;
import i18n.Messages;

import ims.ImsPage;

import m1n1.M1N1Page;

import manipulation.ManipulationPage;

import wizard.AutoCompletion2;
import wizard.WizardPane;
import wizard.WizardPage;

import ah.SealPanel;

import tyre.TyrePage;

import calibration.VehicleCalibrationPanel;

import pelverio.PelveRioController;
import wizard.WizardActionListener;

import workshop.WorkshopPage;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * Provides a dialog that shows a wizard. The wizard can be
 * dynamically expanded using several pages aka. Steps. The user
 * can then navigate between all steps via the buttons "Next",
 * "Back", "Finish" and "Cancel".
 */
public class CalibrationWizard extends WizardDialog implements WizardActionListener, PageListener 
{
	private static final long serialVersionUID = 6113674261292230059L;

	/**
	 * Event IDs compared with ActionEvent.getID() in actionPerformed: events from devCalPage use
	 * only EVENT_MANIP_ON and EVENT_MANIP_OFF, and events from vehiclePage use the rest. ON and
	 * OFF do not share one parity (IMS_OFF is 0 but DEVCAL_ON is 4), so match each ID by its
	 * constant, never by arithmetic on the value.
	 */
	public static final int EVENT_IMS_OFF = 0;
    public static final int EVENT_IMS_ON = 1;
    public static final int EVENT_M1N1_OFF = 2;
    public static final int EVENT_M1N1_ON = 3;
    public static final int EVENT_DEVCAL_ON = 4;
    public static final int EVENT_DEVCAL_OFF = 5;
    public static final int EVENT_CHECK57D_ON = 6;
    public static final int EVENT_CHECK57D_OFF = 7;
    public static final int EVENT_MANIP_ON = 8;
    public static final int EVENT_MANIP_OFF = 9;
    public static final int EVENT_TYRE_FIELDS_ON = 10;
    public static final int EVENT_TYRE_FIELDS_OFF = 11;
    public static final int EVENT_ADD_6_YEARS = 12;
    public static final int EVENT_ADD_2_YEARS = 13;
    public static final int EVENT_UPDATE_TYRE_SECTION = 14;
    public static final int EVENT_UPDATE_AXLE_SECTION = 15;
    public static final int EVENT_UPDATE_MEASUREMENT_SECTION = 16;
    public static final int EVENT_EXTENDED_MODE_ON = 17;
    public static final int EVENT_EXTENDED_MODE_OFF = 18;

    /** Container for all pages. */
    private PageList pageList = new PageList();
    /**
     * Mirrors of the vehicle pane's checkboxes. initPages seeds them after loading, and afterwards
     * only vehicle-page events in actionPerformed change them. rebuildPageList reads them to
     * choose pages, and hasMissingMandatoryFields reads them to decide which checks apply.
     */
    private boolean imsEnabled = false;
    private boolean m1n1Enabled = false;
    private boolean check57dEnabled = false;
    private boolean deviceCalEnabled = false;

    
    /**
     * The clone made in the constructor. Panes are loaded from and saved into this object, not
     * into the one passed in, and getCalibrationData hands it back.
     */
    private CalibrationData calibrationData;
    /**
     * Supplies the suggestion lists passed to several panes at creation; getAutoCompletion returns
     * this same reference.
     */
    private AutoCompletion2 autoCompletion;

    
    /**
     * Panes that hold the input fields, each created once by its create method and shown as the
     * content of the matching WizardPage below. plomberingPage holds a SealPanel and page57d an
     * AgbPanel.
     */
    private WorkshopPage workshopPage;
    private DevCalibrationPage devCalPage;
    private VehicleCalibrationPanel vehiclePage;
    private CustomerPage customerPage;
    private TyrePage tyrePage;
    private SealPanel plomberingPage;
    private ManipulationPage manipulationPage;
    private ImsPage imsPage;
    private M1N1Page m1n1Page;
    private AgbPanel page57d;
    

    /**
     * Page wrappers built once in initPages and reused on every rebuild; rebuildPageList only
     * chooses which of them to append, and in what order.
     */
    private WizardPage workshopWizardPage;
    private WizardPage vehicleWizardPage;
    private WizardPage customerWizardPage;
    private WizardPage devCalWizardPage;
    private WizardPage tyreWizardPage;
    private WizardPage plomberingWizardPage;
    private WizardPage manipulationWizardPage;
    private WizardPage imsWizardPage;
    private WizardPage m1n1WizardPage;
    private WizardPage agbWizardPage;
    
	/** Message resources. */
	protected Messages resources;
	
    protected JFrame owner;
    /**
     * Built from the data's wildcard fields. Its getPages() entries are appended as extra steps by
     * rebuildPageList, and this dialog is registered on it as both action and page listener.
     */
    private PelveRioController pageModel;
    
    /**
     * Constructs a calibration wizard dialog.
     * 
     * @param owner The owner frame.
     * @param calibrationData The calibration data used to fill the dialog.
     * @param autoCompletion The helper class to fill auto completion values.
     */
    public CalibrationWizard(final JFrame owner, final CalibrationData calibrationData, final AutoCompletion2 autoCompletion)
    {
        // The second argument makes the dialog modal, so a caller's setVisible(true) blocks until
        // the Finish or Cancel action hides it.
        super(owner, true);
        // Called on the class rather than on this dialog, before any page is built.
        WizardStyle.setStyle(2);
        // Working on a clone keeps the caller's object unchanged by this dialog; the caller reads
        // the edited result through getCalibrationData.
        this.calibrationData = (CalibrationData)calibrationData.clone();
        this.autoCompletion = autoCompletion;
        
        // Must be set before initPages, because every create method reads its banner title and
        // message from these resources.
        resources = MessageProvider.getMessages();
        this.setTitle(resources.getString("WORKSHOP.CALIBRATION.WIZARD.TITLE_WIZARD"));
        
        // Created before initPages because rebuildPageList, called from there, reads its pages.
        pageModel = new PelveRioController(this.calibrationData.getWildcardFields());
        pageModel.addWizardActionListener(this);
        pageModel.addPageListener(this);
        
        initPages();
    }
    
    /**
     * Initializes the wizard all inner pages.
     */
    private void initPages()
    {
    	// Read once; the same analog/digital choice is passed to every pane and to FeatureAccess,
    	// and it stays fixed for the dialog's lifetime.
    	boolean isAnalog = calibrationData.isAnalog();
        
        // Set before any FeatureAccess.isEnabled query in this method and in rebuildPageList.
        FeatureAccess.setAnalog(isAnalog);
        
        // All ten panes must exist before loadFromCalibrationData, which writes into every pane
        // field; skipping one create call leaves a null field and loading fails with a
        // NullPointerException.
        workshopWizardPage = createWorkshopPage(isAnalog);
        vehicleWizardPage = createVehiclePage(isAnalog);
    	customerWizardPage = createCustomerPage(isAnalog);
        devCalWizardPage = createDevCalPage(isAnalog);
    	tyreWizardPage = createTyrePage(isAnalog);
    	plomberingWizardPage = createPlomberingPage(isAnalog);
        manipulationWizardPage = createManipulationPage(isAnalog);
        imsWizardPage = createImsPage(isAnalog);
    	m1n1WizardPage = createM1N1Page(isAnalog);
        agbWizardPage = create57dPage(isAnalog);
        
        // Loading fires the vehicle page's events, which ask for the current page: an empty page
        // list makes that null until the real list is set below.
        setPageList(pageList);
        // fill the wizard with the given calibration data
        loadFromCalibrationData();
        
        // set initial conditions
        imsEnabled = vehiclePage.isImsSelected();
        // Read after loadFromCalibrationData, so the flags match the checkboxes as filled from the
        // data. Unlike EVENT_IMS_ON in actionPerformed, this read does not check isAnalog.
        m1n1Enabled = vehiclePage.isM1n1Selected();
        check57dEnabled = vehiclePage.isCheck57dSelected();
        deviceCalEnabled = vehiclePage.isDeviceCalibrationSelected();
        
        // rebuildPageList creates a fresh PageList object, so it must be handed to the dialog
        // again; the empty list set earlier is dropped.
        rebuildPageList();
        setPageList(pageList);
        
        // Start page: digital data with a complete workshop pane opens on the vehicle page when
        // that page is enabled. Analog data, or incomplete workshop data, opens on the workshop
        // page if it is enabled. Otherwise the first listed page is used.
        if (!isAnalog && !workshopPage.hasMissingMandatoryFields() && FeatureAccess.isEnabled(FeatureKey.PAGE_VEHICLE))
        	setCurrentPage(vehicleWizardPage, false);
        else if (FeatureAccess.isEnabled(FeatureKey.PAGE_WORKSHOP))
        	setCurrentPage(workshopWizardPage, false);
        else
        	setCurrentPage(pageList.getPage(0), false);
        
        // The Finish label comes from JIDE's ButtonResources bundle for the default locale, not
        // from the application's own messages.
        setFinishAction(new AbstractAction(ButtonResources.getResourceBundle(Locale.getDefault()).getString("Button.finish"))
                        {
							private static final long serialVersionUID = 1584461029480095052L;
							
							@Override
							public void actionPerformed(ActionEvent e)
							{
								commitAllPages();
								// Only the page currently shown is checked here; earlier pages
								// were checked when they were left with Next in pageEventFired.
								WizardPage current = (WizardPage)getCurrentPage();
								// The check is true while mandatory fields are missing, so
								// the dialog closes with OK only when the current page is
								// complete; otherwise a message is shown and the dialog stays
								// open. Everything is committed first, either way.
								if (!hasMissingMandatoryFields(current.getPane()))
								{
									// OK_OPTION tells the caller to take the data; hiding the
									// modal dialog returns control to whoever showed it.
									setDialogResult(JideOptionPane.OK_OPTION);
									setVisible(false);
								}
								else
								{
									JideOptionPane.showMessageDialog(null, CalibrationWizard.this.resources.getString("WORKSHOP.CALIBRATION.WIZARD.MANDATORY_FIELDS_NOT_FILLED_MSG"), CalibrationWizard.this.resources.getString("WORKSHOP.CALIBRATION.WIZARD.MANDATORY_FIELDS_NOT_FILLED_TITLE"), JideOptionPane.INFORMATION_MESSAGE);
								}
							}
                        });   
        
        // The Cancel label comes from the look-and-feel's OptionPane defaults.
        setCancelAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText"))
                        {
           					private static final long serialVersionUID = 9193241554788593796L;

							@Override
							public void actionPerformed(ActionEvent e)
                            {
                                // Cancel also commits, so calibrationData and the panes' committed
                                // input hold the user's edits even here; only the dialog result
                                // tells the caller to discard them.
                                commitAllPages();
                                // -1 differs from JideOptionPane.OK_OPTION, which Finish sets; the
                                // caller compares against these two values.
                                setDialogResult(-1);
                                setVisible(false);
                            }
                        });
        
        addWindowListener(new WizardWindowListener(this));
    }
    
    /**
     * Constructs the page list in dependece of the corresponding boolean variables 
     * [deviceCalEnabled, check57dEnabled, ...].
     */
    private void rebuildPageList()
    {
        // construct the page list depending on the current settings
        pageList = new PageList();

        // Append order is the navigation order: workshop, vehicle, owner, device calibration,
        // tyre, seals, IMS, M1N1, then the controller pages, the AGB page and the manipulation
        // page in the mode-dependent order decided below.
        if (FeatureAccess.isEnabled(FeatureKey.PAGE_WORKSHOP))
        	pageList.append(workshopWizardPage);
        
        if (FeatureAccess.isEnabled(FeatureKey.PAGE_VEHICLE))
        	pageList.append(vehicleWizardPage);

        if (FeatureAccess.isEnabled(FeatureKey.PAGE_OWNER))
        	pageList.append(customerWizardPage);
        
        // Device calibration and tyre pages appear only in device calibration mode, and each one
        // also needs its own feature to be enabled.
        if (deviceCalEnabled && FeatureAccess.isEnabled(FeatureKey.PAGE_DEVICECAL))
        	pageList.append(devCalWizardPage);

        if (deviceCalEnabled && FeatureAccess.isEnabled(FeatureKey.PAGE_TYRE))
        	pageList.append(tyreWizardPage);
        
        if (FeatureAccess.isEnabled(FeatureKey.PAGE_PLOMBERING))
        	pageList.append(plomberingWizardPage);

        // IMS and M1N1 each need both the checkbox flag and the feature; pressing Finish does not
        // require them when their flag is off.
        if ((imsEnabled) && (FeatureAccess.isEnabled(FeatureKey.PAGE_IMS)))
        	pageList.append(imsWizardPage);
        
        if ((m1n1Enabled) && (FeatureAccess.isEnabled(FeatureKey.PAGE_M1N1)))
        	pageList.append(m1n1WizardPage);
        
        // The controller pages are appended here only when device calibration is off, so they come
        // before the AGB page; when it is on, the next block appends them instead. The two
        // conditions exclude each other, so each rebuild adds them at most once.
        if (check57dEnabled) {
        	if (!deviceCalEnabled) {
                for (int i = 0; i < pageModel.getPages().size(); i++)
                	pageList.append((AbstractDialogPage)pageModel.getPages().get(i));
        	}

        	// The AGB feature check guards only the AGB page; with the feature off, check-57d mode
        	// still adds the controller pages. Example: check57d on and device calibration off
        	// gives ..., M1N1, controller pages, AGB.
        	if (FeatureAccess.isEnabled(FeatureKey.PAGE_AGB))
        		pageList.append(agbWizardPage);
        }
        
        // With device calibration on, the list ends with the controller pages and then the
        // manipulation page, which has no feature check. Example: both modes on gives ..., AGB,
        // controller pages, manipulation. With both off, no controller, AGB or manipulation page
        // is listed.
        if (deviceCalEnabled) {
	        for (int i = 0; i < pageModel.getPages().size(); i++) {
	        	// Each controller page must be an AbstractDialogPage; any other element makes this
	        	// cast throw ClassCastException.
	        	pageList.append((AbstractDialogPage)pageModel.getPages().get(i));
	        }
        	pageList.append(manipulationWizardPage);
        }
    }

    /**
     * Creates the wizard page of the workshop pane.
     * @param isAnalog TRUE: Analog calibration, FALSE: Digital calibration
     * @return The corresponding wizard page.
     */
    private WizardPage createWorkshopPage(boolean isAnalog)
    {
        // Banner texts are looked up by key on each call to this method, so changing a key
        // requires the matching entry in the message resources.
        String msg = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_WORKSHOP_BANNER_MSG");
        String title = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_WORKSHOP_BANNER_TITLE");
                
        // The three suggestion lists given here are later committed through commitWorkshopNames,
        // commitWorkshopAddresses and commitTechnicianNames in commitAllPages.
        workshopPage = new WorkshopPage(resources, autoCompletion.getWorkshopNames(), autoCompletion.getWorkshopAddresses(), autoCompletion.getTechnicianNames(), isAnalog);
        // Events from this pane reach actionPerformed, but that method reacts only to devCalPage
        // and vehiclePage sources, so events from this pane trigger no change there.
        workshopPage.addWizardActionListener(this);
        WizardPage retVal = new WizardPage(title, msg, workshopPage);
        // Routes this page's events to pageEventFired, where PAGE_CLOSING runs the mandatory-field
        // and verification checks.
        retVal.addPageListener(this);
        // The only page built in this class that is marked optional.
        retVal.setOptional(true);
        // Gives the pane a reference back to its wrapper; every create method in this class wires
        // pane and page this way.
        workshopPage.setWizardPage(retVal);
        
        return retVal;
    }
    
    /**
     * Builds the vehicle pane, whose checkboxes and buttons raise most of the events handled in
     * actionPerformed, and wraps it in the vehicle WizardPage.
     */
    private WizardPage createVehiclePage(boolean isAnalog)
    {
        String msg = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_VEHICLE_BANNER_MSG");
        String title = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_VEHICLE_BANNER_TITLE");
        
    	// Its checkbox states seed the four mode flags in initPages, and its events switch them
    	// later.
    	vehiclePage = new VehicleCalibrationPanel(resources, autoCompletion.getVehicleManufacturers(), autoCompletion.getVehicleTypes(), autoCompletion.getTachoTypes(), isAnalog);
        vehiclePage.addWizardActionListener(this);
        WizardPage retVal = new WizardPage(title, msg, vehiclePage);
        retVal.addPageListener(this);
        vehiclePage.setWizardPage(retVal);
        
        return retVal;
    }
    
    /**
     * Builds the owner (customer) pane; its page is listed whenever the PAGE_OWNER feature is
     * enabled.
     */
    private WizardPage createCustomerPage(boolean isAnalog)
    {
        String msg = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_CUSTOMER_BANNER_MSG");
        String title = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_CUSTOMER_BANNER_TITLE");

        // commitAllPages calls this pane's commitInput after saving, so its suggestion list is
        // updated on both Finish and Cancel.
        customerPage = new CustomerPage(resources, autoCompletion.getCustomers(), isAnalog);
        customerPage.addWizardActionListener(this);
        WizardPage retVal = new WizardPage(title, msg, customerPage);
        retVal.addPageListener(this);
        customerPage.setWizardPage(retVal);
        
        return retVal;
    }

    /** Creates the Device Calibration pane. */
    private WizardPage createDevCalPage(boolean isAnalog)
    {
        String msg = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_DEV_CALIBRATION_BANNER_MSG");
        String title = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_DEV_CALIBRATION_BANNER_TITLE");
    			
    	// The only events from this pane that actionPerformed handles are EVENT_MANIP_ON and
    	// EVENT_MANIP_OFF, and they do not rebuild the page list.
    	devCalPage = new DevCalibrationPage(resources, isAnalog);
        devCalPage.addWizardActionListener(this);
        WizardPage retVal = new WizardPage(title, msg, devCalPage);
        retVal.addPageListener(this);
        devCalPage.setWizardPage(retVal);
        
        return retVal;
    }
    
    /** Creates the Tyre pane. */
    private WizardPage createTyrePage(boolean isAnalog)
    {
        String msg = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_TYRE_BANNER_MSG");
        String title = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_TYRE_BANNER_TITLE");
    	
    	// Besides its own page, this pane lends its tyre and measurement panels to the AGB page
    	// when device calibration is switched off, and takes them back when it is switched on.
    	tyrePage = new TyrePage(resources, isAnalog);
        tyrePage.addWizardActionListener(this);
        WizardPage retVal = new WizardPage(title, msg, tyrePage);
        retVal.addPageListener(this);
        tyrePage.setWizardPage(retVal);

        return retVal;
    }
    
    /** Creates the Plombering pane. */
    private WizardPage createPlomberingPage(boolean isAnalog)
    {
    	String msg = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_PLOMBERING_MSG");
    	String title = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_PLOMBERING_TITLE");
    	
    	// Stored in plomberingPage; actionPerformed keeps its calibration modes in step with the
    	// device calibration and check-57d flags.
    	plomberingPage = new SealPanel(resources, isAnalog);
    	plomberingPage.addWizardActionListener(this);
        WizardPage retVal = new WizardPage(title, msg, plomberingPage);
        retVal.addPageListener(this);
        plomberingPage.setWizardPage(retVal);

        return retVal;
    }
    
    /** Creates the IMS pane. */
    private WizardPage createImsPage(boolean isAnalog)
    {
        String msg = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_IMS_BANNER_MSG");
        String title = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_IMS_BANNER_TITLE");
    	
    	// Its mandatory fields count only while imsEnabled is true; otherwise
    	// hasMissingMandatoryFields reports it as complete.
    	imsPage = new ImsPage(resources, isAnalog);
        imsPage.addWizardActionListener(this);
        WizardPage retVal = new WizardPage(title, msg, imsPage);
        retVal.addPageListener(this);
        imsPage.setWizardPage(retVal);
        
        return retVal;
    }
    
    /** Creates the M1N1 pane. */
    private WizardPage createM1N1Page(boolean isAnalog)
    {
        String msg = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_M1N1_BANNER_MSG");
        String title = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_M1N1_BANNER_TITLE");
    	
    	// Like the IMS pane, its mandatory fields count only while m1n1Enabled is true.
    	m1n1Page = new M1N1Page(resources, isAnalog);
        m1n1Page.addWizardActionListener(this);
        WizardPage retVal = new WizardPage(title, msg, m1n1Page);
        retVal.addPageListener(this);
        m1n1Page.setWizardPage(retVal);
        
        return retVal;
    }
    
    /**
     * Builds the AGB pane. With device calibration off it also shows the tyre, measurement and
     * report panels of other panes, and its completeness check then covers those too.
     */
    private WizardPage create57dPage(boolean isAnalog)
    {
        String msg = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_57D_BANNER_MSG");
        String title = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_57D_BANNER_TITLE");
    	
    	// Its data is saved into get57dData() and loaded back from there.
    	page57d = new AgbPanel(resources, isAnalog);
    	page57d.addWizardActionListener(this);
        WizardPage retVal = new WizardPage(title, msg, page57d);
        retVal.addPageListener(this);
        page57d.setWizardPage(retVal);
        
        return retVal;
    }    
    
    /** Creates the Manipulation pane. */
    private WizardPage createManipulationPage(boolean isAnalog)
    {
    	String msg = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_MANIPULATION_BANNER_MSG");
    	String title = resources.getString("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DLG_MANIPULATION_BANNER_TITLE");
    	
    	// The manipulation page receives the known technician names for its inspector field when
    	// it is created.
    	manipulationPage = new ManipulationPage(resources, autoCompletion.getManipulationKinds(), isAnalog, autoCompletion.getEntries());
    	// Holds the calibration date field that saveToCalibrationData and loadFromCalibrationData
    	// map to the calibration time for analog data and to the next calibration time for digital
    	// data.
    	manipulationPage.addWizardActionListener(this);
        WizardPage retVal = new WizardPage(title, msg, manipulationPage);
        retVal.addPageListener(this);
        // Starts as the last page. EVENT_DEVCAL_OFF marks the AGB page last without clearing this
        // flag, but this page is then not listed, since rebuildPageList appends it only when
        // deviceCalEnabled.
        retVal.setLastPage(true);
        manipulationPage.setWizardPage(retVal);
        
        return retVal;
    }
    
    /**
     * Returns the size of the workshop pane.
     * @return The size of the workshop pane.
     */
    public Dimension getWorkshopPageSize()
    {
        // Returns the pane's current component size, not a preferred size, so the value depends on
        // whether the dialog has been laid out.
        return workshopPage.getSize();
    }

    /**
     * Writes the user input to the calibration data and commits the input of the pages.
     */ 
    public void commitAllPages()
    {
    	// Saving runs first, so calibrationData reflects the panes before the commit calls that
    	// follow act on the panes' own input.
    	saveToCalibrationData();
    	
    	// Committed on both Finish and Cancel, since both actions call this method.
    	customerPage.commitInput();
        vehiclePage.getVehicleManufacturers();
        vehiclePage.getVehicleTypes();
        vehiclePage.getTachoTypes();
        manipulationPage.commitInput();
        
        workshopPage.commitWorkshopNames();
        workshopPage.commitWorkshopAddresses();
        workshopPage.commitTechnicianNames();
    }
    
    /**
     * Fills the given calibration data object with all values which the user has selected.
     */
    public void saveToCalibrationData()
    {
    	// calibration time
    	if (calibrationData.isAnalog())
    		calibrationData.setCalibrationTime(manipulationPage.getCalibrationDate().getTime() / 1000L);
    	else
    		calibrationData.setNextCalibrationTime(manipulationPage.getCalibrationDate().getTime() / 1000L);

    	// customer data
    	calibrationData.getOwner().setCity(customerPage.getCity());
    	// Owner fields are copied one to one from the customer pane; loadFromCalibrationData fills
    	// the same fields back.
    	calibrationData.getOwner().setContactPerson(customerPage.getContactPerson());
    	calibrationData.getOwner().setZip(customerPage.getZip());
    	calibrationData.getOwner().setFirstName(customerPage.getFirstName());
    	// The pane's street goes into the owner's address field; loading reverses this with
    	// setStreet(getAddress()).
    	calibrationData.getOwner().setAddress(customerPage.getStreet());
    	calibrationData.getOwner().setPhone(customerPage.getPhone());
    	calibrationData.getOwner().setFax(customerPage.getFax());
    	calibrationData.getOwner().setCountry(customerPage.getCountry());
    	calibrationData.getOwner().setCompany(customerPage.getCompany());
    	calibrationData.getOwner().setEmail(customerPage.getEmail());
    	calibrationData.getOwner().setName(customerPage.getCustomerName());
        
        // vehicle data
    	calibrationData.getVehicleData().setIms(vehiclePage.isImsSelected());
    	// The device calibration checkbox is stored as calibration 57b and the check-57d checkbox
    	// as calibration 57d; these four flags are read back in loadFromCalibrationData.
    	calibrationData.getVehicleData().setM1n1(vehiclePage.isM1n1Selected());
    	calibrationData.getVehicleData().setCalibration57b(vehiclePage.isDeviceCalibrationSelected());
    	calibrationData.getVehicleData().setCalibration57d(vehiclePage.isCheck57dSelected());
    	// Saved from isOnly57dChecked, a getter separate from isCheck57dSelected; loading does not
    	// set it back on the pane.
    	calibrationData.getVehicleData().setAgb(vehiclePage.isOnly57dChecked());
    	
    	calibrationData.getVehicleData().setMethode(vehiclePage.getMethode());
    	// Both the method text and its index are saved, while loading restores only the text
    	// through setMethode.
    	calibrationData.getVehicleData().setMethodeId(vehiclePage.getMethodeIndex());
            
    	calibrationData.getVehicleData().setWorkingSheetNumber(vehiclePage.getWorkingSheetNumber());
    	calibrationData.getVehicleData().setVehicleSerialNumber(vehiclePage.getSerialNumber());
        // Stored inverted: the pane offers an "unavailable" checkbox, while the data keeps
        // "available".
        calibrationData.getVehicleData().setVrnAvailable(!vehiclePage.isVrnUnavailable());
    	calibrationData.getVehicleData().setManufacturer(vehiclePage.getVehicleManufacturer());
    	calibrationData.getVehicleData().setType(vehiclePage.getVehicleType());
    	calibrationData.getVehicleData().setVin(vehiclePage.getVin());
    	calibrationData.getVehicleData().setVrn(vehiclePage.getVrn());
    	// Boxed here and unboxed with doubleValue() when loading, so data with a null gross weight
    	// makes loadFromCalibrationData throw a NullPointerException.
    	calibrationData.getVehicleData().setGrossWeight(Double.valueOf(vehiclePage.getGrossWeight()));
    	calibrationData.getVehicleData().setImmatriculationDate(vehiclePage.getImmatriculationDate());
    	calibrationData.getVehicleData().setVehicleTypeCode(vehiclePage.getVehicleType2Index());
    	calibrationData.getVehicleData().setAdr(vehiclePage.isAdrSelected());
    	
    	calibrationData.getVehicleData().getTacho().setOdometerBefore(vehiclePage.getOdometerBefore());
    	calibrationData.getVehicleData().getTacho().setOdometerAfter(vehiclePage.getOdometerAfter());
    	calibrationData.getVehicleData().getTacho().setSpeedRange(vehiclePage.getTachoV());
    	calibrationData.getVehicleData().getTacho().setMeasurementRange(vehiclePage.getMeasurementRange());
    	calibrationData.getVehicleData().getTacho().setApprovalNo(vehiclePage.getTachoApproval());
    	calibrationData.getVehicleData().getTacho().setType(vehiclePage.getTachoType());
    	calibrationData.getVehicleData().getTacho().setManufacturer(vehiclePage.getTachoBrand());
        calibrationData.getVehicleData().getTacho().setManufacturingDate(vehiclePage.getTachoManufacturingDate());
        calibrationData.getVehicleData().getTacho().setSerialNo(vehiclePage.getTachoSerial());
    	calibrationData.getVehicleData().getTacho().setMechTco(vehiclePage.isMechTco());
    	calibrationData.getVehicleData().getSensor().setSerialNo(vehiclePage.getSensorSerial());
    	calibrationData.getVehicleData().getSensor().setManufacturer(vehiclePage.getSensorManufacturer());
    	calibrationData.getVehicleData().getSensor().setManufacturingDate(vehiclePage.getSensorManufacturingDate());
    	calibrationData.getVehicleData().getSensor().setApprovalNo(vehiclePage.getSensorApproval());
    	calibrationData.getVehicleData().getSensor().setHall(vehiclePage.isHallSelected());
    	calibrationData.getVehicleData().getSensor().setKrypto(vehiclePage.isKryptoSelected());
    	calibrationData.getVehicleData().getSensor().setInductive(vehiclePage.isInductiveSelected());
    	
    	// device calibration
    	calibrationData.getTyreData().setWAndK(devCalPage.getWFactor(), devCalPage.getKFactor());
    	calibrationData.getTyreData().setL(devCalPage.getTyreCircumference());
    	// The tyre size is written twice: this value from the device calibration pane is
    	// overwritten a few lines below by the tyre pane's value, so the tyre pane wins. Loading
    	// puts the same stored size into both panes.
    	calibrationData.getTyreData().setTyreSize(devCalPage.getTyreSize());
    	calibrationData.getTyreData().setSpeedLimit(devCalPage.getSpeedLimit());
    	calibrationData.getTyreData().setOdometerValue(devCalPage.getOdometerValue());
    	calibrationData.getTyreData().setCalibrationDate(devCalPage.getCalibrationDate());
    	calibrationData.getTyreData().setDeviceSerial(devCalPage.getDeviceSerial());
    	calibrationData.getTyreData().setRemarks(devCalPage.getRemark());
    	
    	// tyre
    	calibrationData.getTyreData().setTyreSize(tyrePage.getTyreSize());
    	calibrationData.getTyreData().setTyrePressure(tyrePage.getTyrePressure());
    	calibrationData.getTyreData().setTreadDepth(tyrePage.getTreadDepth());
    	calibrationData.getTyreData().setCircumference(tyrePage.getCircumference());
    	calibrationData.getTyreData().setWheelRevolutions(tyrePage.getWheelRevolutions());
    	// Distance and unit are set together, so the number is never stored apart from its unit.
    	calibrationData.getTyreData().setMeasuredDistance(tyrePage.getMeasuredDistance(), tyrePage.getMeasuredDistanceUnit());
    	calibrationData.getTyreData().setTestSpeed(tyrePage.getTestSpeed());
    	calibrationData.getTyreData().setMeasuringMethod(tyrePage.getMeasuringMethod());
    	calibrationData.getTyreData().setDriveAxle(tyrePage.getDriveAxle());
    	calibrationData.getTyreData().setTyreManufacturer(tyrePage.getTyreManufacturer());
    	calibrationData.getTyreData().setTyreType(tyrePage.getTyreType());
    	calibrationData.getTyreData().setTyreCount(tyrePage.getTyreCount());
    	calibrationData.getTyreData().setAxleCount(tyrePage.getAxleCount());
    	calibrationData.getTyreData().setLoadState(tyrePage.getLoadState());
    	calibrationData.getTyreData().setTestDistance(tyrePage.getTestDistance());
    	calibrationData.getTyreData().setTestDuration(tyrePage.getTestDuration());

    	// seals
    	calibrationData.getTyreData().setPlombering(plomberingPage.getSealFlags());
    	calibrationData.getTyreData().setPlombePos(plomberingPage.getSealPosFlags());

    	// ims
    	calibrationData.getImsData().setImsType(imsPage.getImsType());
    	calibrationData.getImsData().setImsSerial(imsPage.getImsSerial());
    	calibrationData.getImsData().setImsApproval(imsPage.getImsApproval());
    	calibrationData.getImsData().setImsManufacturer(imsPage.getImsManufacturer());
        
        // M1N1
    	calibrationData.getM1n1Data().setAdapterType(m1n1Page.getAdapterType());
    	calibrationData.getM1n1Data().setAdapterSerial(m1n1Page.getAdapterSerial());
        
        // manipulation
    	calibrationData.getManipulationData().setManipulationDetected(manipulationPage.getManipulationDetected());
    	calibrationData.getManipulationData().setManipulationKind(manipulationPage.getManipulationKind());
    	calibrationData.getManipulationData().setManipulationDescription(manipulationPage.getManipulationDescription());
    	calibrationData.getManipulationData().setDeviceRemoved(manipulationPage.getDeviceRemoved());
    	calibrationData.getManipulationData().setSealsBroken(manipulationPage.getSealsBroken());
    	calibrationData.getManipulationData().setAuthorityInformed(manipulationPage.getAuthorityInformed());
    	calibrationData.getManipulationData().setReportSerialNo(manipulationPage.getReportNumber());
    	calibrationData.getManipulationData().setSealsBroken(manipulationPage.getSealsBroken());
    	calibrationData.getManipulationData().setInspectorName(manipulationPage.getInspectorName());
    	calibrationData.getManipulationData().setInspectionPlace(manipulationPage.getInspectionPlace());
    	calibrationData.getManipulationData().setRemarks(manipulationPage.getRemarks());
        
        // workshop data
        calibrationData.getWorkshop().setCompany(workshopPage.getWorkshopName());
        calibrationData.getWorkshop().setCardNumber(workshopPage.getWorkshopCardNumber());
        calibrationData.getWorkshop().setAddress(workshopPage.getAddress());
        
        calibrationData.getWorkshop().setTechnicianName(workshopPage.getTechnician());
        calibrationData.getWorkshop().setTechnicianAuthorisationNo(workshopPage.getTechnicianCardNumber());
        calibrationData.getWorkshop().setPhone(workshopPage.getPhone());        
        calibrationData.getWorkshop().setEmail(workshopPage.getEmail());
        calibrationData.getWorkshop().setWorkshopApproval(workshopPage.getApprovalNumber());
        calibrationData.getWorkshop().setSeal(workshopPage.getSealNumber());
        calibrationData.getManipulationData().setSealNo(workshopPage.getSealNumber());
        calibrationData.getWorkshop().setFax(workshopPage.getFax());
        // The workshop city is taken from the pane's place field; loading fills both this field
        // and the manipulation place from the workshop city.
        calibrationData.getWorkshop().setCity(workshopPage.getPlace());
        
        //57d data
        calibrationData.get57dData().setManufacturer(page57d.getManufacturer());
        calibrationData.get57dData().setSerialNumber(page57d.getSerialNumber());
        calibrationData.get57dData().setType(page57d.getType());
        calibrationData.get57dData().setVSet(page57d.getVset());
        calibrationData.get57dData().setProductionDate(page57d.getProductionDate());
        calibrationData.get57dData().setWHall(page57d.getWHall());
    }
    
    /**
     * Fills all wizard pages with the given calibration data.
     */
    public void loadFromCalibrationData() 
    {
    	if (calibrationData.isAnalog())
    	{	
    		// Stored times are whole seconds, so they are multiplied by 1000 into milliseconds for
    		// Date: 1,700,000,000 s becomes 1,700,000,000,000 ms. Saving divides by 1000 again,
    		// which drops any milliseconds.
    		Date date = new Date(calibrationData.getCalibrationTime() * 1000l);
    		manipulationPage.setCalibrationDate(date);
    	}
    	else
    	{
    		// For digital data the same date field shows the next calibration time instead of the
    		// calibration time.
    		Date date = new Date(calibrationData.getNextCalibrationTime() * 1000l);
    		manipulationPage.setCalibrationDate(date);
    	}
    		
    	// Every getter result is passed straight to a setter, so each pane setter has to accept
    	// whatever the data holds, including empty values.
    	customerPage.setZip(calibrationData.getOwner().getZip());
    	customerPage.setContactPerson(calibrationData.getOwner().getContactPerson());
    	customerPage.setPhone(calibrationData.getOwner().getPhone());
    	customerPage.setCity(calibrationData.getOwner().getCity());
    	customerPage.setCountry(calibrationData.getOwner().getCountry());
    	customerPage.setCustomerName(calibrationData.getOwner().getName());
    	customerPage.setFax(calibrationData.getOwner().getFax());
    	customerPage.setEmail(calibrationData.getOwner().getEmail());
    	customerPage.setCompany(calibrationData.getOwner().getCompany());
    	customerPage.setFirstName(calibrationData.getOwner().getFirstName());
        customerPage.setStreet(calibrationData.getOwner().getAddress());
    	
    	// These checkboxes are what initPages reads afterwards to seed the four mode flags, so
    	// they must be set in this method.
    	vehiclePage.setImsSelected(calibrationData.getVehicleData().getIms());
    	vehiclePage.setM1n1Selected(calibrationData.getVehicleData().getM1n1());
    	vehiclePage.setDeviceCalibrationSelected(calibrationData.getVehicleData().getCalibration57b());
    	vehiclePage.setCheck57dSelected(calibrationData.getVehicleData().getCalibration57d());
    	
    	vehiclePage.setMethode(calibrationData.getVehicleData().getMethode());
    	vehiclePage.setWorkingSheetNumber(calibrationData.getVehicleData().getWorkingSheetNumber());
    	vehiclePage.setSerialNumber(calibrationData.getVehicleData().getVehicleSerialNumber());
        vehiclePage.setVrnAvailable(calibrationData.getVehicleData().isVrnAvailable());
    	vehiclePage.setVehicleManufacturer(calibrationData.getVehicleData().getManufacturer());
    	vehiclePage.setVehicleType(calibrationData.getVehicleData().getType());
    	vehiclePage.setVin(calibrationData.getVehicleData().getVin());
    	vehiclePage.setVrn(calibrationData.getVehicleData().getVrn());
    	// Unboxing fails with a NullPointerException if the stored gross weight is null.
    	vehiclePage.setGrossWeight(calibrationData.getVehicleData().getGrossWeight().doubleValue());
    	vehiclePage.setImmatriculationDate(calibrationData.getVehicleData().getImmatriculationDate());
    	vehiclePage.setVehicleType2Index(calibrationData.getVehicleData().getVehicleTypeCode());
    	vehiclePage.setAdrSelected(calibrationData.getVehicleData().isAdr());
    	
        vehiclePage.setOdometerBefore(calibrationData.getVehicleData().getTacho().getOdometerBefore());
    	vehiclePage.setOdometerAfter(calibrationData.getVehicleData().getTacho().getOdometerAfter());
            vehiclePage.setTachoV(calibrationData.getVehicleData().getTacho().getSpeedRange());
    	vehiclePage.setMeasurementRange(calibrationData.getVehicleData().getTacho().getMeasurementRange());
        vehiclePage.setTachoSerial(calibrationData.getVehicleData().getTacho().getSerialNo());
    	vehiclePage.setTachoType(calibrationData.getVehicleData().getTacho().getType());
    	vehiclePage.setTachoBrand(calibrationData.getVehicleData().getTacho().getManufacturer());
    	vehiclePage.setTachoManufacturingDate(calibrationData.getVehicleData().getTacho().getManufacturingDate());
    	vehiclePage.setTachoApproval(calibrationData.getVehicleData().getTacho().getApprovalNo());
    	vehiclePage.setMechTco(calibrationData.getVehicleData().getTacho().isMechTco());
    	vehiclePage.setSensorSerial(calibrationData.getVehicleData().getSensor().getSerialNo());
    	vehiclePage.setSensorManufacturer(calibrationData.getVehicleData().getSensor().getManufacturer());
    	vehiclePage.setSensorManufacturingDate(calibrationData.getVehicleData().getSensor().getManufacturingDate());
    	vehiclePage.setSensorApproval(calibrationData.getVehicleData().getSensor().getApprovalNo());
    	vehiclePage.setHallSelected(calibrationData.getVehicleData().getSensor().isHall());
    	vehiclePage.setKryptoSelected(calibrationData.getVehicleData().getSensor().isKrypto());
    	vehiclePage.setInductiveSelected(calibrationData.getVehicleData().getSensor().isInductive());
    	
    	// The device calibration pane receives the K and W factors separately here, while saving
    	// writes them back through one setWAndK call.
    	devCalPage.setKFactor(calibrationData.getTyreData().getK());
    	devCalPage.setWFactor(calibrationData.getTyreData().getW());
    	devCalPage.setTyreCircumference(calibrationData.getTyreData().getL());
    	devCalPage.setTyreSize(calibrationData.getTyreData().getTyreSize());
    	devCalPage.setSpeedLimit(calibrationData.getTyreData().getSpeedLimit());
    	devCalPage.setOdometerValue(calibrationData.getTyreData().getOdometerValue());
    	devCalPage.setCalibrationDate(calibrationData.getTyreData().getCalibrationDate());
    	devCalPage.setDeviceSerial(calibrationData.getTyreData().getDeviceSerial());
    	devCalPage.setRemark(calibrationData.getTyreData().getRemarks());
    	
    	// The tyre pane gets the same stored tyre size as the device calibration pane above.
    	tyrePage.setTyreSize(calibrationData.getTyreData().getTyreSize());
    	tyrePage.setTyrePressure(calibrationData.getTyreData().getTyrePressure());
    	tyrePage.setTreadDepth(calibrationData.getTyreData().getTreadDepth());
    	tyrePage.setCircumference(calibrationData.getTyreData().getCircumference());
    	
    	tyrePage.setWheelRevolutions(calibrationData.getTyreData().getWheelRevolutions());
    	tyrePage.setMeasuredDistance(calibrationData.getTyreData().getMeasuredDistance(), 
    			   calibrationData.getTyreData().getMeasuredDistanceUnit());
    	tyrePage.setTestSpeed(calibrationData.getTyreData().getTestSpeed());
    	
    	tyrePage.setMeasuringMethod(calibrationData.getTyreData().getMeasuringMethod());
    	
    	tyrePage.setDriveAxle(calibrationData.getTyreData().getDriveAxle());
    	tyrePage.setTyreManufacturer(calibrationData.getTyreData().getTyreManufacturer());
    	tyrePage.setTyreType(calibrationData.getTyreData().getTyreType());
    	tyrePage.setTyreCount(calibrationData.getTyreData().getTyreCount());
    	
    	tyrePage.setAxleCount(calibrationData.getTyreData().getAxleCount());
    	tyrePage.setLoadState(calibrationData.getTyreData().getLoadState());
    	tyrePage.setTestDistance(calibrationData.getTyreData().getTestDistance());
        tyrePage.setTestDuration(calibrationData.getTyreData().getTestDuration());
        
        plomberingPage.setSealFlags(calibrationData.getTyreData().getPlombering());
        plomberingPage.setSealPosFlags(calibrationData.getTyreData().getPlombePos());
        
        imsPage.setImsType(calibrationData.getImsData().getImsType());
        imsPage.setImsSerial(calibrationData.getImsData().getImsSerial());
        imsPage.setImsApproval(calibrationData.getImsData().getImsApproval());
        imsPage.setImsManufacturer(calibrationData.getImsData().getImsManufacturer());
    	
    	m1n1Page.setAdapterType(calibrationData.getM1n1Data().getAdapterType());
    	m1n1Page.setAdapterSerial(calibrationData.getM1n1Data().getAdapterSerial());
    	
    	// The manipulation pane is prefilled with the workshop city as place and the vehicle VIN,
    	// alongside its own stored values.
    	manipulationPage.setPlace(calibrationData.getWorkshop().getCity());
    	manipulationPage.setVin(calibrationData.getVehicleData().getVin());
    	manipulationPage.setManipulationDetected(calibrationData.getManipulationData().isManipulationDetected());
        manipulationPage.setManipulationKind(calibrationData.getManipulationData().getManipulationKind());
    	manipulationPage.setManipulationDescription(calibrationData.getManipulationData().getManipulationDescription());
    	manipulationPage.setDeviceRemoved(calibrationData.getManipulationData().getDeviceRemoved());
    	manipulationPage.setSealsBroken(calibrationData.getManipulationData().getSealsBroken());
        manipulationPage.setAuthorityInformed(calibrationData.getManipulationData().getAuthorityInformed());
    	manipulationPage.setReportNumber(calibrationData.getManipulationData().getReportSerialNo());
    	manipulationPage.setInspectorName(calibrationData.getManipulationData().getInspectorName());
        manipulationPage.setInspectionPlace(calibrationData.getManipulationData().getInspectionPlace());
        manipulationPage.setRemarks(calibrationData.getManipulationData().getRemarks());
        
        // A non-blank stored address is used as is. Otherwise an address is built only when
        // street, zip and city are all non-blank, as "street, country-zip city": S, C, Z and T
        // give "S, C-Z T". With an empty country this gives "S, -Z T". All these getters must
        // return non-null strings, since trim() is called on them.
        String adress = "";
        if (calibrationData.getWorkshop().getAddress().trim().length() > 0)
        	adress = calibrationData.getWorkshop().getAddress();
        else
        {
	        String street = calibrationData.getWorkshop().getStreet();
	        String country = calibrationData.getWorkshop().getCountry();
	        String zip = calibrationData.getWorkshop().getZip();
	        String city = calibrationData.getWorkshop().getCity();
            
	        if (!street.trim().isEmpty() && !zip.trim().isEmpty() && !city.trim().isEmpty())
	        {
	        	adress += street + ", ";
	        	adress += country + "-";
	        	adress += zip + " ";
	        	adress += city;
	        }
        }
        // Workshop fields are loaded after the address is composed, so setAddress below receives
        // either the stored or the built text.
        workshopPage.setWorkshopName(calibrationData.getWorkshop().getCompany());
        workshopPage.setWorkshopCardNumber(calibrationData.getWorkshop().getCardNumber());
        workshopPage.setAddress(adress);
        workshopPage.setTechnician(calibrationData.getWorkshop().getTechnicianName());
        workshopPage.setTechnicianCardNumber(calibrationData.getWorkshop().getTechnicianAuthorisationNo());
        workshopPage.setPhone(calibrationData.getWorkshop().getPhone());
        workshopPage.setEmail(calibrationData.getWorkshop().getEmail());
        workshopPage.setApprovalNumber(calibrationData.getWorkshop().getWorkshopApproval());
        workshopPage.setSealNumber(calibrationData.getWorkshop().getSeal());
        workshopPage.setFax(calibrationData.getWorkshop().getFax());
        // Place comes from the workshop city, the same value given to the manipulation pane above.
        workshopPage.setPlace(calibrationData.getWorkshop().getCity());
        
        //57d data
        page57d.setManufacturer(calibrationData.get57dData().getManufacturer());
        page57d.setSerialNumber(calibrationData.get57dData().getSerialNumber());
        page57d.setType(calibrationData.get57dData().getType());
        page57d.setVset(calibrationData.get57dData().getVSet());
        page57d.setProductionDate(calibrationData.get57dData().getProductionDate());
        page57d.setWHall(calibrationData.get57dData().getWHall());
    }
    
    /**
     * Returns the dialog's calibration data object.
     * 
     * @return The calibration data filled by user input.
     */
    public CalibrationData getCalibrationData()
    {
		// Returns the working clone, not the constructor argument; after Cancel it still holds the
		// committed edits.
		return calibrationData;
    }
    
    public AutoCompletion2 getAutoCompletion()
    {
        // Returns the object given to the constructor, not a copy.
        return autoCompletion;	
    }
    
    /**
     * Called if the state is changed in the device calibration page or the vehicle calibration page.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
    	// Captured before any rebuild, so the steps pane can reselect the same page by title once
    	// the list has been replaced. It is null while there is no current page.
    	String fullTitle = getCurrentPage() == null ? null : getCurrentPage().getFullTitle();
    	
    	// Events from devCalPage only toggle the manipulation fields and, unlike vehicle page
    	// events, do not rebuild the page list.
    	if (e.getSource().equals(devCalPage))
    	{
    		if (e.getID() == EVENT_MANIP_ON)
    			manipulationPage.setManipulationEnabled(true);
    		else if (e.getID() == EVENT_MANIP_OFF)
    			manipulationPage.setManipulationEnabled(false);
    	}
    	else if (e.getSource().equals(vehiclePage))
    	{
	    	// Every vehicle page event, including the section-update ones that change no flag,
	    	// falls through to the rebuild at the end of this branch.
	    	if (e.getID() == EVENT_IMS_ON)
	    	{
	        	// For analog data the IMS flag stays unchanged here, so the IMS page is not listed
	        	// by this event.
	        	if (!calibrationData.isAnalog())
	        		imsEnabled = true;
	    	}
	    	else if (e.getID() == EVENT_IMS_OFF)
	    		imsEnabled = false;
	    	else if (e.getID() == EVENT_M1N1_ON)
	    		m1n1Enabled = true;
	    	else if (e.getID() == EVENT_M1N1_OFF)
	    		m1n1Enabled = false;
	        else if (e.getID() == EVENT_CHECK57D_ON) {
	    		// The flag is assigned before both panes receive the modes, so they see the new
	    		// check-57d state together with the current device calibration state.
	    		check57dEnabled = true;
	    		plomberingPage.setCalibrationModes(deviceCalEnabled, check57dEnabled);
	    		manipulationPage.setCalibrationModes(deviceCalEnabled, check57dEnabled);
	    	} else if (e.getID() == EVENT_CHECK57D_OFF) {
	    		check57dEnabled = false;
	           	plomberingPage.setCalibrationModes(deviceCalEnabled, check57dEnabled);
	    		manipulationPage.setCalibrationModes(deviceCalEnabled, check57dEnabled);
	    	} else if (e.getID() == EVENT_DEVCAL_ON) {
	    		// The flag is set first, because the setCalibrationModes calls below pass it on.
	    		deviceCalEnabled = true;

	           	// Switching device calibration on takes the tyre, measurement and report sections back
	           	// from the AGB page, and makes the manipulation page the last page instead of the AGB page.
	           	vehiclePage.updateSensorTachoPanels(false);
	    		// Passing false with null panels removes the borrowed sections from the AGB page
	    		// before the tyre pane takes them back.
	    		page57d.updateOptionalPanels(false, null, null, null);
	    		tyrePage.takeBackSections();
	           	manipulationPage.setCalibrationModes(deviceCalEnabled, check57dEnabled);
	           	plomberingPage.setCalibrationModes(deviceCalEnabled, check57dEnabled);
	           	
	           	// Moves the last-page marker from the AGB page to the manipulation page, which
	           	// rebuildPageList now appends at the end.
	           	agbWizardPage.setLastPage(false);
	           	manipulationWizardPage.setLastPage(true);
	    	} else if (e.getID() == EVENT_DEVCAL_OFF) {
	    		// The mode calls below read this flag, so it is cleared first.
	    		deviceCalEnabled = false;

	           	vehiclePage.updateSensorTachoPanels(true);
	           	plomberingPage.setCalibrationModes(deviceCalEnabled, check57dEnabled);
	           	manipulationPage.setCalibrationModes(deviceCalEnabled, check57dEnabled);
	           	// Switching device calibration off shows the tyre, measurement and report sections on
	           	// the AGB page, and marks the AGB page as the last page.
	           	page57d.updateOptionalPanels(true, tyrePage.getTyrePanel(), tyrePage.getMeasurementPanel(), manipulationPage.getReportPanel());
	           	
	           	// The AGB page now ends the wizard.
	           	agbWizardPage.setLastPage(true);
	    	} else if (e.getID() == EVENT_TYRE_FIELDS_ON) {
	           	// Only enables or disables the tyre fields; the page list is still rebuilt
	           	// afterwards.
	           	tyrePage.setTyreFieldsEnabled(true);
	    	} else if (e.getID() == EVENT_TYRE_FIELDS_OFF) {
	           	tyrePage.setTyreFieldsEnabled(false);
	        } else if (e.getID() == EVENT_ADD_6_YEARS) {
	           	// Next calibration equals the calibration time plus 6 years, computed in a UTC
	           	// calendar: seconds are turned into milliseconds, years are added, and the result
	           	// is divided back into seconds. When the target year lacks that day of the month,
	           	// Calendar.add uses the last day of the month.
	           	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	        	calendar.setTimeInMillis(calibrationData.getCalibrationTime() * 1000l);
	        	calendar.add(Calendar.YEAR, 6);
	    		calibrationData.setNextCalibrationTime(calendar.getTimeInMillis() / 1000l);
	    		
	    		// Called after the data has been updated, so the tyre pane can apply the six-year
	    		// period alongside the new next calibration time.
	    		tyrePage.applySixYearPeriod();
	        } else if (e.getID() == EVENT_ADD_2_YEARS) {
	        	// Same calculation as the six-year case, with 2 years added.
	        	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	        	calendar.setTimeInMillis(calibrationData.getCalibrationTime() * 1000l);
	        	calendar.add(Calendar.YEAR, 2);
	    		calibrationData.setNextCalibrationTime(calendar.getTimeInMillis() / 1000l);

	    		tyrePage.applyTwoYearPeriod();
	        } else if (e.getID() == EVENT_UPDATE_TYRE_SECTION) {
	           	// These section updates are delegated to the tyre pane; the flags stay unchanged.
	           	tyrePage.updateTyreSection();
	        } else if (e.getID() == EVENT_UPDATE_AXLE_SECTION) {
	           	tyrePage.updateAxleSection();
	        } else if (e.getID() == EVENT_UPDATE_MEASUREMENT_SECTION) {
	           	tyrePage.updateMeasurementSection();
	        } else if (e.getID() == EVENT_EXTENDED_MODE_ON) {
	        	// Extended mode is switched on the device calibration pane, although the event
	        	// comes from the vehicle page.
	        	devCalPage.setExtendedMode(true);
	        } else if (e.getID() == EVENT_EXTENDED_MODE_OFF) {
	        	devCalPage.setExtendedMode(false);
	        }

		   	// The new PageList is given to the dialog and, when a steps pane exists, to that pane
		   	// too, which then reselects the page by the title captured at the start.
		   	rebuildPageList();
		   	setPageList(pageList);
		   	if (getStepsPane() != null)
		   	{
		   		getStepsPane().setPageList(pageList);
		   		getStepsPane().setSelectedPage(fullTitle);
		   	}
    	}
    }

    /**
     * Checks the input of the current page when the page is validated.
     */
    public void pageEventFired(PageEvent event)
    {
        // Only PAGE_CLOSING is handled; all other page events are ignored.
        if (event.getID() == PageEvent.PAGE_CLOSING)
        {
	        // Checks the dialog's current page, not the page that fired the event.
	        WizardPage page = (WizardPage)getCurrentPage();

	        boolean nextPressed = false;
	        // Counts as Next only if the source is a JButton named "NEXT". Back or any other
	        // source falls through to the last branch and closes without checks. A JButton source
	        // with no name makes getName() return null, so the equals call throws.
	        if (event.getSource() instanceof JButton)
	        	nextPressed = ((JButton)event.getSource()).getName().equals("NEXT");
	        // Both checks run for every closing, even when only the final branch uses neither.
	        boolean alert = hasMissingMandatoryFields(page.getPane());
	        // The text "true" means verification passed; any other text is shown as a yes/no
	        // question.
	        String dialogMsg = page.getPane().getVerificationMessage();

	        // Missing mandatory fields block leaving with Next outright, with no option to
	        // continue.
	        if (nextPressed && alert)
	        {
		        page.setAllowClosing(false);
		        JideOptionPane.showMessageDialog(this.owner, this.resources.getString("WORKSHOP.CALIBRATION.WIZARD.MANDATORY_FIELDS_NOT_FILLED_MSG"), this.resources.getString("WORKSHOP.CALIBRATION.WIZARD.MANDATORY_FIELDS_NOT_FILLED_TITLE"), JideOptionPane.INFORMATION_MESSAGE);
	        }
	        else if (nextPressed && !dialogMsg.equals("true"))
	        {
	        	// Only an explicit Yes lets the page close; No or closing the question dialog
	        	// keeps the user on the page.
	        	int dialogAnswer = JideOptionPane.showConfirmDialog(this.owner, dialogMsg, this.resources.getString("WORKSHOP.CALIBRATION.WIZARD.INPUT_VERIFICATION_FAILED_TITLE"), JideOptionPane.YES_NO_OPTION);
	        	if (dialogAnswer == JideOptionPane.YES_OPTION)
	        		page.setAllowClosing(true); /* "Yes"-button is pressed */
	        	else
	        		page.setAllowClosing(false);
	        }
	        else
	        	page.setAllowClosing(true);
        }
    }
    
    /** Returns true if mandatory fields of the given pane are not filled. */
    private boolean hasMissingMandatoryFields(WizardPane pane)
    {
    	// Tested in order against each known pane; the first match decides, and any other pane
    	// falls back to its own check at the end.
    	if (pane.equals(customerPage))
    		return customerPage.hasMissingMandatoryFields();
    	if (pane.equals(vehiclePage))
    		return vehiclePage.hasMissingMandatoryFields();
    	if (pane.equals(devCalPage))
    		return devCalPage.hasMissingMandatoryFields();
    	if (pane.equals(tyrePage))
    		return tyrePage.hasMissingMandatoryFields();
    	// A disabled IMS or M1N1 section never blocks, whatever its fields contain.
    	if (pane.equals(imsPage))
    		return imsEnabled ? imsPage.hasMissingMandatoryFields() : false;
    	if(pane.equals(m1n1Page))
    		return m1n1Enabled ? m1n1Page.hasMissingMandatoryFields() : false; 
        // true asks the manipulation pane to apply its AGB-only rules, which hold when device
        // calibration is off and check 57d is on.
        if(pane.equals(manipulationPage))
        	return manipulationPage.hasMissingFields(!deviceCalEnabled && check57dEnabled);
        if (pane.equals(workshopPage))
        	return workshopPage.hasMissingMandatoryFields();
        if (pane.equals(page57d)) {
        	// In AGB-only mode the AGB page also hosts the tyre and report sections, so their
        	// checks are added: complete AGB fields with missing tyre fields still give true.
        	if (!deviceCalEnabled && check57dEnabled) {
				return page57d.hasMissingMandatoryFields() || tyrePage.hasMissingCheck57dFields(check57dEnabled) || manipulationPage.hasMissingFields(check57dEnabled);
        	} else {
        		return page57d.hasMissingMandatoryFields();
        	}
        }
        
    	// Fallback for panes not listed above, such as the controller's pages, whose own check
    	// decides.
    	return pane.hasMissingMandatoryFields();
    }
}
