/*
 * Builds the workshop screen: a tabbed pane with quick check, mass memory and report tabs, plus a
 * calibration tab that appears only when a license check passes and the archive connection status
 * is ONLINE. The host must call getWindow before getButtonBar, because getButtonBar builds the
 * buttons and layout and then runs updateTabVisibility, which dereferences workshopWindow. Card
 * events update cardInserted and cardId, then repeat one fixed sequence: updateTabVisibility, then
 * the calibration, download and quick check refreshes that feed the report tab. Button clicks go
 * to handleCommand, which handles the option, statistics and online buttons itself and passes
 * every other command to the tab whose title matches currentTabTitle.
 */
package workshop;

import quickcheck.QuickCheckStore;

import app.vehicle.CalibrationData;

import app.inspection.OnlineListener;

import document.DocumentData;

import document.DocumentHandler;

import config.OptionStore;

import config.ServiceType;

import app.filter.NonCardFilter;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import icons.IconHandler;

import ui.buttonbar.ButtonPanel2;

import edit.ModuleSpec;

import modules.ModuleBase;

import ui.usercard.CardStatusListener;

import app.cache.DbStatus;

import app.cache.EquipmentManager;

import app.cache.StatusListener;

import app.cache.StorageStatusTask;

import app.equipment.CardInfo;

import app.equipment.EquipmentInfo;

import app.options.OptionDialog;

import app.workshop.report.WorkshopReportPanel;

import app.inspection.InspectionContext;

import app.inspection.OnlineService;

import inspection.ReportStore;

import inspection.InspectionWizardPanel;

import massmemory.MassMemoryPanel;

import massmemory.DownloadCertStore;

import quickcheck.QuickCheckPanel;

import statistics.StatisticsDialog;

import util.OfflineCheck;

import wizard.AutoCompletion2;

import i18n.MessageProvider;

import context.AppContext;

import certificates.QuickCheckCert;

import download.DownloadCert;

import ident.Identification;

import calibration.CalibrationRecord;

import theme.ColorTheme;

import ui.usercard.UserNameStore;

import edit.LicenseDialogs;

import edit.EditEvent;

import view.ViewPanel;

import view.ViewListener;

import view.ViewEvent;

import keys.KeyGenerator;

import gui.ModuleHost;

import icons.IconSet;

import icons.IconSizes;

import ui.buttonbar.ButtonBar;

import ui.buttonbar.ButtonWindow;

import database.DbType;

/**
 * Werkstattmodul mit den Reitern Quickcheck, Massenspeicher, Report und Kalibrierung
 * - Kalibrierdaten, Download- und Quickcheck-Bescheinigungen im Report
 * - Statistikauswertung
 */
public class WorkshopModule extends ModuleBase implements ActionListener, OnlineListener, ChangeListener,
														  CardStatusListener, ViewListener, ModuleSpec, StatusListener {

	/** Workshop-Module variables */
	public static final String INSPECTION_WIZARD = "INSPECTION_WIZARD";
	/**
	 * These strings are both the button keys in the function panel and the action commands that
	 * handleCommand switches on, so they must stay compile-time constants to be usable as case
	 * labels.
	 */
	public static final String DOWNLOAD_WIZARD = "DOWNLOAD_WIZARD";
	public static final String NONE_DOWNLOAD_WIZARD = "NONE_DOWNLOAD_WIZARD";
	public static final String QUICKCHECK_WIZARD = "QUICKCHECK_WIZARD";
    public static final String PRINT = "PRINT";
    public static final String SIGNATURE_CHECKING = "SIGNATURE_CHECKING";
	public static final String STATISTIK = "STR_CMD_STATISTIK";
	public static final String EXPORT = "EXPORT";
	public static final String PRINT_ACTIONS = "PRINT_ACTIONS";
	public static final String OPEN_EXPORT_FOLDER = "OPEN_EXPORT_FOLDER";
	public static final String OPEN_REPORT_FOLDER = "OPEN_REPORT_FOLDER";
	public static final String ONLINE_PART = "ONLINE_PART";
	public static final String OPTION = "OPTION";
    /**
     * ANALOG is also the default cardId when no card is read, and the store key under which
     * calibrations without a card are fetched.
     */
    public static final String ANALOG = "ANALOG";

    /**
     * Returned unchanged by getName as the module's identifier.
     */
    private static final String MODULE_NAME = "WORKSHOP";

    // Gewähltes Tab
    private String currentTabTitle = "";

    private IconHandler iconSource = IconHandler.getInstance();
    
    /**
     * Created lazily by getWindow; updateTabVisibility, applyDocument and getWorkshopView use it
     * without a null check, so getWindow has to run first.
     */
    private ButtonWindow workshopWindow = null;
    /**
     * Replaced with a new bar on each getButtonBar call; stays null until then, which is why
     * onCommand, stateChanged and getFunctionPanel check it.
     */
    private ButtonBar functionBar = null;
    /**
     * Built once by buildLayout and then reused, so every new button bar receives the same panel
     * and the same tabs.
     */
    private JPanel contentPanel = null;
    /**
     * Created at field initialisation so the constructor can attach the change listener before any
     * tab exists.
     */
    private JideTabbedPane tabbedPane = new JideTabbedPane(JideTabbedPane.TOP);
    
    private AppContext settings;

    // TABS
    private InspectionWizardPanel calibrationTab;
    /**
     * All four tabs are created lazily in buildLayout and stay null before its first run.
     */
    private WorkshopReportPanel reportTab;
    private QuickCheckPanel quickCheckTab;
    private MassMemoryPanel massMemoryTab;
    
    private OnlineService onlineService = null;
    private ReportStore calibrationStore = null;
    private DownloadCertStore downloadCertStore = null;
    private QuickCheckStore quickCheckStore = null;
    /**
     * Set by onIdentificationLoaded; onCardRemoved and onError reset both this flag and cardId to
     * ANALOG.
     */
    private boolean cardInserted = false;
    private String cardId = ANALOG;

    /**
     * Gates the calibration tab and all three report refreshes; only ONLINE lets them through.
     */
    private DbStatus connectionStatus;

    /**
     * Registers the module with the online service, license dialogs, user name store and storage
     * status task, so their callbacks can arrive before any tab has been built.
     */
    public WorkshopModule(ModuleHost container) {
    	super(container);
    	tabbedPane.addChangeListener(this);
    	tabbedPane.setBoldActiveTab(true);
        messages = MessageProvider.getInstance();
        calibrationStore = ReportStore.getInstance();
        downloadCertStore = DownloadCertStore.getInstance();
        quickCheckStore = QuickCheckStore.getInstance();
        onlineService = OnlineService.getInstance();
        onlineService.addListener(this);
        settings = AppContext.getInstance();
        LicenseDialogs.register(this);
        UserNameStore.addListener(this);
        StorageStatusTask.addListener(this);
        
        // With statistics disabled, not offline and no active inspection, the status is set to
        // ONLINE without asking; otherwise the archive status is queried. For example, when
        // OfflineCheck reports offline, EquipmentManager decides.
        if (!StatisticsDialog.isEnabled() && !OfflineCheck.isOffline() &&
        	!InspectionContext.isActive()
           )connectionStatus = DbStatus.ONLINE; 
        else connectionStatus = EquipmentManager.getStatus(DbType.DB_TYPE_ARCHIVE);
    	
    }
   
   
    /**
     * These getters return null until buildLayout has created the tabs.
     */
    public InspectionWizardPanel getInspectionTab()
    { return calibrationTab; }

    public WorkshopReportPanel getReportTab()
    { return reportTab; }

    public QuickCheckPanel getQuickCheckTab()
    { return quickCheckTab; }

    public MassMemoryPanel getMassMemoryTab()
    { return massMemoryTab; }

    
    /**
     * Returns the frame inherited from ModuleBase, which the tabs and dialogs use as their parent
     * window.
     */
    public JFrame getMainFrame() {
    	return 	frame;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public ImageIcon getIcon() {
        return iconSource.getIcon(IconSet.WORKSHOP, IconSizes.ID_ICON_SIZE_XL);
    }

    @Override
    public ButtonWindow getWindow() {
        // The window is built only once and gets a NonCardFilter; the module registers itself as a
        // listener on the window's panel.
        if (workshopWindow == null) {
        	workshopWindow = new ButtonWindow(new NonCardFilter(),getLabel(), false, false);
        	workshopWindow.getPanel().addListener(this);
        }
        // Refreshed on every call, including the first.
        workshopWindow.refresh();
        return workshopWindow;
    }

    @Override
    public ButtonBar getButtonBar() {
        // A fresh bar is built on each call, and the order matters: the buttons must exist before
        // updateTabVisibility, and buildLayout attaches contentPanel only because functionBar is
        // already set.
        functionBar = new ButtonBar(messages);
        configureFunctionButtons();
        buildLayout();
        updateTabVisibility();
        refreshCalibrations();
        refreshDownloadCerts();
        refreshQuickCheckCerts();
        return functionBar;
    }

    @Override
    public String getLabel() {
        return messages.getText("WORKSHOP.MODUL_TEXT");
    }

    @Override
    public String getTooltip() {
        return messages.getText("WORKSHOP.MODUL_TOOLTIP");
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    public ButtonPanel2 getFunctionPanel() {
        // Returns null when getButtonBar has not yet run.
        if (functionBar != null) {
            return functionBar.getButtonPanel();
        }
        return null;
    }

    public ViewPanel getWorkshopView() {
        // Throws a NullPointerException if getWindow has never been called.
        return workshopWindow.getPanel();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
    	// Every function button registers this module as its listener, so all clicks arrive here.
    	handleCommand(event);
    }
    
    @Override
	public void onCommand(ActionEvent event) {
		// Only the two server status commands are handled, and they just enable or disable the
		// online button; any other command is ignored.
		String cmd = event.getActionCommand();
		if (cmd.equals("STR_CMD_ONLINE_SERVER_ONLINE")) {
			System.out.println("Server online");
			// Before the first getButtonBar call there is no bar, so the status change is dropped;
			// configureFunctionButtons later reads the current state from onlineService.
			if (functionBar != null) 
				functionBar.getButtonPanel().setButtonEnabled(ONLINE_PART, true);

		} else if (cmd.equals("STR_CMD_ONLINE_SERVER_OFFLINE")) {
			System.out.println("Server offline");
			if (functionBar != null) 
				functionBar.getButtonPanel().setButtonEnabled(ONLINE_PART, false);
		}
	}
    
    @Override
    public void stateChanged(ChangeEvent e) {

        // Ignores changes from other sources and any tab change that happens before a button bar
        // exists.
        if (e.getSource().equals(tabbedPane) && functionBar != null) {
        	int count = tabbedPane.getTabCount();
        	int selection = tabbedPane.getSelectedIndex();

		    // Nothing happens for an empty pane or when no tab is selected.
		    if (count > 0 && selection >= 0) {
		        ButtonPanel2 functionPanel = functionBar.getButtonPanel();
		        // First hides and disables every tab-specific button, leaving OPTION and
		        // ONLINE_PART visible; STATISTIK is not touched and keeps what
		        // configureFunctionButtons set.
		        functionPanel.setButtonVisible(INSPECTION_WIZARD, false);
		        functionPanel.setButtonVisible(DOWNLOAD_WIZARD, false);
		        functionPanel.setButtonVisible(NONE_DOWNLOAD_WIZARD, false);
		        functionPanel.setButtonVisible(QUICKCHECK_WIZARD, false);
		        functionPanel.setButtonVisible(PRINT, false);
		        functionPanel.setButtonVisible(SIGNATURE_CHECKING, false); 
		        functionPanel.setButtonVisible(EXPORT, false); 
		        functionPanel.setButtonVisible(PRINT_ACTIONS, false); 
		        functionPanel.setButtonVisible(OPEN_EXPORT_FOLDER, false); 
		        functionPanel.setButtonVisible(OPEN_REPORT_FOLDER, false); 
		        functionPanel.setButtonVisible(OPTION, true);
		        functionPanel.setButtonVisible(ONLINE_PART, true);
		        functionPanel.setButtonEnabled(INSPECTION_WIZARD, false);
		        functionPanel.setButtonEnabled(DOWNLOAD_WIZARD, false);
		        functionPanel.setButtonEnabled(NONE_DOWNLOAD_WIZARD, false);
		        functionPanel.setButtonEnabled(QUICKCHECK_WIZARD, false);
		        functionPanel.setButtonEnabled(PRINT, false);
		        functionPanel.setButtonEnabled(SIGNATURE_CHECKING, false); 
		        functionPanel.setButtonEnabled(EXPORT, false); 
		        functionPanel.setButtonEnabled(PRINT_ACTIONS, false); 
		        functionPanel.setButtonEnabled(OPEN_EXPORT_FOLDER, false); 
		        functionPanel.setButtonEnabled(OPEN_REPORT_FOLDER, false); 
		        functionPanel.setButtonEnabled(OPTION, true);
		        // ONLINE_PART follows the online service's current state, the same rule used when
		        // the buttons are built.
		        if (onlineService.isOnline()) 
		        	functionPanel.setButtonEnabled(ONLINE_PART, true);
		        else
		         	functionPanel.setButtonEnabled(ONLINE_PART, false);
		        // Runs last so that the newly selected tab is recorded and reset after the buttons
		        // have been cleared.
		        updateTabVisibility();
		    }
        }
    }
    
    @Override
	public void onEvent(ViewEvent event) {
		// View events from the window panel are passed to every tab via forwardEvent.
		forwardEvent(event);
	}

    public boolean isCardInserted() {
        return this.cardInserted;
    }

    public String getCardId() {
        return this.cardId;
    }

    public DbStatus getConnectionStatus() {
    	return this.connectionStatus;
    }

    public void applyDocument(DocumentData document) {
    	
    	// DocumentHandler processes the document first; only afterwards is its equipment shown in
    	// the window panel.
    	DocumentHandler.apply(document, messages, frame);
    	
    	// Equipment-Liste fuellen
    	EquipmentInfo equipmentInfo = document.getEquipment();
    	// A document without equipment leaves the panel's current record unchanged.
    	if (equipmentInfo != null) {
            workshopWindow.getPanel().setRecord(equipmentInfo.toRecord(true));
    	}
    }
    
    /* -------------------------
     * Private Methoden
     * ------------------------- */

    /**
     * Tabbed Panel mit den Reitern Quickcheck, Massenspeicher, Report und Kalibrierung.
     */
    private synchronized void buildLayout() {
        // legt die Verwaltungslayoutelemente fuer das Tachofenster an
        if (contentPanel == null) {
            // A new theme panel is the content panel; its layout is set to a GridBagLayout here.
            contentPanel = ColorTheme.createPanel();
            contentPanel.setLayout(new GridBagLayout());
            // A single cell with weights 1,1 and fill BOTH makes the tab pane fill the whole
            // content panel.
            contentPanel.add(tabbedPane,
                new GridBagConstraints(0, 0, 1, 1, 1, 1,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
        }

        // Each tab is created and added only on the first call, so repeated calls from
        // getButtonBar, onEditState, onStatusChanged or onIdentificationLoaded do not duplicate
        // tabs.
        if (quickCheckTab == null) {
            // funktionalen Bereiche Quickcheck initialisieren
            quickCheckTab = new QuickCheckPanel(this);
            quickCheckTab.init();
            tabbedPane.add(quickCheckTab);
            // The title is set through indexOfComponent because add appends the tab at the end of
            // the pane.
            tabbedPane.setTitleAt(tabbedPane.indexOfComponent(quickCheckTab),
                messages.getText("WORKSHOP.QUICKCHECK_TAB"));
        }
        
        if (massMemoryTab == null) {
            // funktionalen Bereiche Massenspeicher initialisieren
            massMemoryTab = new MassMemoryPanel(this);
            massMemoryTab.init();
            tabbedPane.add(massMemoryTab);
            tabbedPane.setTitleAt(tabbedPane.indexOfComponent(massMemoryTab),
                messages.getText("WORKSHOP.MASSMEMORY_TAB"));
        }        

        if (reportTab == null) {
            // funktionalen Bereiche Report initialisieren
            reportTab = new WorkshopReportPanel(this);
            // The report tab starts by showing its info message instead of calling init like the
            // other tabs.
            reportTab.showInfoMessage();
            tabbedPane.add(reportTab);
            tabbedPane.setTitleAt(tabbedPane.indexOfComponent(reportTab),
                messages.getText("WORKSHOP.REPORT_TAB"));
        }
        
        if (calibrationTab == null) {
            // funktionalen Bereiche Kalibrierung initialisieren
            calibrationTab = new InspectionWizardPanel(this);
            // The wizard is constructed and shown even when the license or status check keeps it
            // out of the pane, so calibrationTab is never null after the first call.
            calibrationTab.showWizard();          

            // The same license and ONLINE check also gates refreshCalibrations,
            // refreshDownloadCerts and refreshQuickCheckCerts.
            if (settings.getLicenseManager().hasLicense(21, 2) &&
                connectionStatus == DbStatus.ONLINE) {            	
                // Inserting at index 1 places the tab right after quick check; for example,
                // Quickcheck, Massenspeicher, Report becomes Quickcheck, Kalibrierung,
                // Massenspeicher, Report.
                tabbedPane.add(calibrationTab, 1);
                tabbedPane.setTitleAt(tabbedPane.indexOfComponent(calibrationTab),
                    messages.getText("WORKSHOP.CALIBRATION_TAB"));
            }
        }
        else {
        	// Check, ob das Tab je nach Lizenz angezeigt werden soll
            if (tabbedPane.indexOfComponent(calibrationTab) == -1 &&
                settings.getLicenseManager().hasLicense(21, 2) &&
                connectionStatus == DbStatus.ONLINE) {
                // An index of -1 means the tab is not in the pane yet, so a later call adds it
                // once the status turns ONLINE; nothing here removes it when the status changes
                // again.
                tabbedPane.add(calibrationTab, 1);
                tabbedPane.setTitleAt(tabbedPane.indexOfComponent(calibrationTab),
                    messages.getText("WORKSHOP.CALIBRATION_TAB"));
            }
        }
        
        if (functionBar != null) {
        	  // Attaches the shared content panel to the current bar; when no bar exists yet, the
        	  // panel is only built.
        	  functionBar.setContent(contentPanel);
        }
        
    }

    /**
     * Setzt die Verwaltungsbuttons für das Tachofenster.
     */
    private void configureFunctionButtons() {
        // Every button starts hidden but enabled, except STATISTIK, OPTION and ONLINE_PART.
        // stateChanged and the tab panels decide what is visible later. The tab-dependent buttons
        // are aligned left, OPTION and ONLINE_PART right.
        ButtonPanel2 functionPanel = functionBar.getButtonPanel();

        // INSPECTION
    	functionPanel.addButton(INSPECTION_WIZARD, ButtonPanel2.ALIGN_LEFT, this, iconSource.getIcon(IconSet.PRINT_INSPECTION_REPORT, IconSizes.ID_ICON_SIZE_XXL));
        // A null text leaves the button showing only its icon; the tooltip carries the
        // description.
        functionPanel.setButtonText(INSPECTION_WIZARD, null);
        functionPanel.setButtonToolTip(INSPECTION_WIZARD, messages.getText("WORKSHOP.BUTTON_TOOLTIP_INSPECTION"));
        functionPanel.setButtonVisible(INSPECTION_WIZARD, false);        
        functionPanel.setButtonEnabled(INSPECTION_WIZARD, true);

        // DOWNLOAD
    	functionPanel.addButton(DOWNLOAD_WIZARD, ButtonPanel2.ALIGN_LEFT, this, iconSource.getIcon(IconSet.PRINT_DOWNLOADCERT_OK, IconSizes.ID_ICON_SIZE_XXL));
        functionPanel.setButtonText(DOWNLOAD_WIZARD, null);
        functionPanel.setButtonToolTip(DOWNLOAD_WIZARD, messages.getText("WORKSHOP.BUTTON_TOOLTIP_DOWNLOAD"));
        functionPanel.setButtonVisible(DOWNLOAD_WIZARD, false);        
        functionPanel.setButtonEnabled(DOWNLOAD_WIZARD, true);

        // NONE DOWNLOAD
     	functionPanel.addButton(NONE_DOWNLOAD_WIZARD, ButtonPanel2.ALIGN_LEFT, this, iconSource.getIcon(IconSet.PRINT_DOWNLOADCERT_NON, IconSizes.ID_ICON_SIZE_XXL));
        functionPanel.setButtonText(NONE_DOWNLOAD_WIZARD, null);
        functionPanel.setButtonToolTip(NONE_DOWNLOAD_WIZARD, messages.getText("WORKSHOP.BUTTON_TOOLTIP_NONE_DOWNLOAD"));
        functionPanel.setButtonVisible(NONE_DOWNLOAD_WIZARD, false);
        functionPanel.setButtonEnabled(NONE_DOWNLOAD_WIZARD, true);
        
        // Quickcheck
        functionPanel.addButton(QUICKCHECK_WIZARD, ButtonPanel2.ALIGN_LEFT, this, iconSource.getIcon(IconSet.PRINT_QUICKCHECK_REPORT, IconSizes.ID_ICON_SIZE_XXL));
        functionPanel.setButtonText(QUICKCHECK_WIZARD, null);
        functionPanel.setButtonToolTip(QUICKCHECK_WIZARD, messages.getText("WORKSHOP.BUTTON_TOOLTIP_QUICKCHECK"));
        functionPanel.setButtonVisible(QUICKCHECK_WIZARD, false);
        functionPanel.setButtonEnabled(QUICKCHECK_WIZARD, true);
        
        // DRUCKEN
    	functionPanel.addButton(PRINT, ButtonPanel2.ALIGN_LEFT, this, iconSource.getIcon(IconSet.PRINT_QUICKCHECK_ANALYSIS, IconSizes.ID_ICON_SIZE_XXL));
        functionPanel.setButtonText(PRINT, null);
        functionPanel.setButtonToolTip(PRINT, messages.getText("WORKSHOP.BUTTON_TOOLTIP_PRINT"));
        functionPanel.setButtonVisible(PRINT, false);
        functionPanel.setButtonEnabled(PRINT, true);

    	functionPanel.addButton(PRINT_ACTIONS, ButtonPanel2.ALIGN_LEFT, this, iconSource.getIcon(IconSet.PRINT_ACTIONS, IconSizes.ID_ICON_SIZE_XXL));
        functionPanel.setButtonText(PRINT_ACTIONS, null);
        functionPanel.setButtonToolTip(PRINT_ACTIONS, messages.getText("WORKSHOP.BUTTON_TOOLTIP_PRINT_ACTIONS"));
        functionPanel.setButtonVisible(PRINT_ACTIONS, false);
        functionPanel.setButtonEnabled(PRINT_ACTIONS, true);

        // Signatur pruefen
        functionPanel.addButton(SIGNATURE_CHECKING, ButtonPanel2.ALIGN_LEFT, this, iconSource.getIcon(IconSet.SIGNATURE_UNKNOWN, IconSizes.ID_ICON_SIZE_XXL));
        functionPanel.setButtonText(SIGNATURE_CHECKING, null);
        functionPanel. setButtonToolTip(SIGNATURE_CHECKING, messages.getText("WORKSHOP.BUTTON_TOOLTIP_SIGNATURE_CHECK"));
        functionPanel.setButtonVisible(SIGNATURE_CHECKING, false);
        functionPanel.setButtonEnabled(SIGNATURE_CHECKING, true);

        // Statistik
        functionPanel.addButton(STATISTIK, ButtonPanel2.ALIGN_LEFT, this, iconSource.getIcon(IconSet.STATISTIC, IconSizes.ID_ICON_SIZE_XXL));
        functionPanel.setButtonText(STATISTIK, null);
        functionPanel.setButtonToolTip(STATISTIK, messages.getText("WORKSHOP.BUTTON_TOOLTIP_GV212"));
        // STATISTIK is visible and enabled only while StatisticsDialog is enabled, and
        // stateChanged never changes it.
        functionPanel.setButtonVisible(STATISTIK, StatisticsDialog.isEnabled());
        functionPanel.setButtonEnabled(STATISTIK, StatisticsDialog.isEnabled());

        // WEB-LINK ONLINE-PART
        functionPanel.addButton(ONLINE_PART, ButtonPanel2.ALIGN_RIGHT, this, iconSource.getIcon(IconSet.ONLINE, IconSizes.ID_ICON_SIZE_XXL)); 
        functionPanel.setButtonText(ONLINE_PART, null);
        functionPanel.setButtonToolTip(ONLINE_PART, messages.getText("WORKSHOP.BUTTON_TOOLTIP_ONLINE"));
        functionPanel.setButtonVisible(ONLINE_PART, true);
        
        // Reflects the online state at build time; onCommand and stateChanged update it later.
        if (onlineService.isOnline()) 
        	functionPanel.setButtonEnabled(ONLINE_PART, true);
        else
        	functionPanel.setButtonEnabled(ONLINE_PART, false);

        // Optionen
        functionPanel.addButton(OPTION, ButtonPanel2.ALIGN_RIGHT, this, iconSource.getIcon(IconSet.OPTION, IconSizes.ID_ICON_SIZE_XXL));
        functionPanel.setButtonText(OPTION, null);
        functionPanel.setButtonToolTip(OPTION, messages.getText("WORKSHOP.BUTTON_TOOLTIP_OPTION"));
        functionPanel.setButtonVisible(OPTION, true);
        functionPanel.setButtonEnabled(OPTION, true);
        
    }

    /**
     * Weiterleitung von Button-Actions zu den Tabs.
     */
    private void handleCommand(ActionEvent event) {
    	// The commands handled directly work on every tab; all others depend on the selected tab.
    	switch (event.getActionCommand()) {
    	
    	case OPTION: 
    		OptionDialog.show(frame);
    		break;
    		
    	case STATISTIK:
    		StatisticsDialog.show(frame);
    		break;
 
        case ONLINE_PART:
        	if (onlineService.isOnline()) {
        		// A browser is opened only when a card is inserted, its id is not empty and the
        		// desktop supports BROWSE; otherwise the click does nothing.
        		if (cardInserted && cardId.length() > 0) {
		        	String url = null;
			        if(Desktop.isDesktopSupported())
			        {
			            Desktop desktop = Desktop.getDesktop();
			            if(desktop.isSupported(Desktop.Action.BROWSE))
			            {
			                try {
				        		// The service builds the URL for the current card; a null URL
				        		// means nothing is opened.
				        		url = onlineService.getUrl(cardId);
			                	if (url != null) {
					                // A malformed URL string throws when the URI is built, and it
					                // ends up in the catch below together with any browse failure.
					                URI uri = new URI(url);
					                desktop.browse(uri);
			                	}
			                } catch(Exception e)  {
			                    e.printStackTrace();
			                }
		                
			            }
			        }
        		}
        	}
        	break;
    	default:
            // The command goes to the tab whose localized title matches the one stored by
            // updateTabVisibility; if no title matches, the command is dropped.
            if (currentTabTitle.equals(messages.getText("WORKSHOP.CALIBRATION_TAB"))) 
				calibrationTab.actionPerformed(event);
            else if (currentTabTitle.equals(messages.getText("WORKSHOP.REPORT_TAB"))) 
				reportTab.onAction(event);
            else if (currentTabTitle.equals(messages.getText("WORKSHOP.MASSMEMORY_TAB"))) 
				massMemoryTab.actionPerformed(event);
            else if (currentTabTitle.equals(messages.getText("WORKSHOP.QUICKCHECK_TAB"))) 
				quickCheckTab.actionPerformed(event);
            break;
    	}
    }
    
    private void forwardEvent(ViewEvent event) {
		// Every tab receives the event in a fixed order, so all four tabs must already exist,
		// which buildLayout ensures.
		calibrationTab.handleEvent(event);
        quickCheckTab.handleEvent(event);
		massMemoryTab.handleEvent(event);
        reportTab.handleEvent(event);
        // After the tabs have handled the event, the usual tab and report refresh sequence runs.
        updateTabVisibility();
		refreshCalibrations();
		refreshDownloadCerts();
		refreshQuickCheckCerts();
    }
    
    /**
     * Sichtbarkeit der Panels je nach ausgewähltem Tab
     */
    private void updateTabVisibility() {
        int selection = tabbedPane.getSelectedIndex();
        // The stored title is what handleCommand later uses to pick the target tab.
        currentTabTitle = tabbedPane.getTitleAt(selection); 
    
        // The window panel is hidden for calibration, shown for report and quick check, and shown
        // for mass memory only while a card is inserted; the selected tab is then reset.
        if (currentTabTitle.equals(messages.getText("WORKSHOP.CALIBRATION_TAB"))) {
        	// TAB KALIBRIERUNG
        	workshopWindow.getPanel().setVisible(false);
        	// The calibration tab may be absent from the pane but still exist, so this check only
        	// protects calls made before buildLayout.
        	if (calibrationTab != null)
        		calibrationTab.restartWizard();
        }
        else if (currentTabTitle.equals(messages.getText("WORKSHOP.REPORT_TAB"))) {
        	// TAB REPORT
    		workshopWindow.getPanel().setVisible(true);
            if (reportTab != null) 
    			reportTab.onReset();
        }
        else if (currentTabTitle.equals(messages.getText("WORKSHOP.MASSMEMORY_TAB"))) {
        	// TAB DOWNLOAD + UEBERTRAGEN
            if (cardInserted) 				
            	workshopWindow.getPanel().setVisible(true);
            else
            	workshopWindow.getPanel().setVisible(false);
            if (massMemoryTab != null)
            	massMemoryTab.onReset();
        }
        else if (currentTabTitle.equals(messages.getText("WORKSHOP.QUICKCHECK_TAB"))) {
        	// TAB QUICKCHECK
    		workshopWindow.getPanel().setVisible(true);
            if (quickCheckTab != null) 
    			quickCheckTab.onReset();
        }        
    }
    
    /**
     * Abfrage der Kalibrierdaten der angemeldeten Karte.
     */
    private void refreshCalibrations() {

        // Without the license or ONLINE status, the report keeps its previous calibrations.
        if (settings.getLicenseManager().hasLicense(21, 2) &&
            connectionStatus == DbStatus.ONLINE) {
            // Kalibrierungen ohne Karte immer anzeigen,
            // bei gesteckter Karte zusätzlich alle Kalibrierungen zur Karte
            ArrayList lastCalibrations = null;

            // Kalibrierungen fuer Tachographen ohne Karte holen
            ArrayList analogCal = calibrationStore.getCalibrations(ANALOG);
            if (analogCal != null) {
                if (lastCalibrations == null) 
                	lastCalibrations = new ArrayList<CalibrationData>();
                for (int i = 0; i < analogCal.size(); i++) {
                	CalibrationData tempCalibration = new CalibrationData();
                	tempCalibration.setData( (String) analogCal.get(i));
                    lastCalibrations.add(tempCalibration);
                }
            }
            
            // For example, 2 analog entries and 3 entries for the card give a list of 5, analog
            // first; if both lookups return null, null is passed on.
            if (cardInserted) {
                // Kalibrierungen fuer Tachographen mit Karte holen
            	ArrayList lastCal = calibrationStore.getCalibrations(KeyGenerator.toKey(cardId));
	            if (lastCal != null) {
	                if (lastCalibrations == null) 
	                	lastCalibrations = new ArrayList<CalibrationData>();
	                for (int i = 0; i < lastCal.size(); i++) {
	                	CalibrationData tempCalibration = new CalibrationData();
	                	tempCalibration.setData((String) lastCal.get(i));
	                    lastCalibrations.add(tempCalibration);
	                }
	            }
            }

            // The merged list, which may be null, replaces the calibrations shown in the report
            // tab.
            reportTab.setCalibrations(lastCalibrations);
        }
    }

    /**
     * Abfrage der Download und None-Download Bescheinigungen der angemeldeten Karte.
     */
    private void refreshDownloadCerts() {           	

        if (settings.getLicenseManager().hasLicense(21, 2) &&
            connectionStatus == DbStatus.ONLINE) {

            // Download certificates are tied to a card; without one, the report's list is cleared
            // instead of set.
            if (cardInserted) {
	            ArrayList downloadCert = null;
	            
	            // DownloadCerts fuer Tachographen mit Karte holen
	            ArrayList download = downloadCertStore.getCerts(KeyGenerator.toKey(cardId));
	            // A null result from the store is passed to the report as null, while an empty one
	            // gives an empty list.
	            if (download != null) {
	            	downloadCert = new ArrayList<DownloadCert>();
	                for (int i = 0; i < download.size(); i++) {
	                	DownloadCert tempDownloadCert = new DownloadCert(false, null);
	                	// Each stored string fills a newly built certificate through setData.
	                	tempDownloadCert.setData((String) download.get(i));
	                	downloadCert.add(tempDownloadCert);
	                }
	            }
	
	            reportTab.setDownloadCerts(downloadCert);
            }
            else
               reportTab.clearDownloadCerts();
        }
    }

    /**
     * Abfrage der Quickchecks.
     */
    private void refreshQuickCheckCerts() {           	

        if (settings.getLicenseManager().hasLicense(21, 2) &&
            connectionStatus == DbStatus.ONLINE) {
            // Quick checks do not depend on a card; the whole store content is loaded.
            ArrayList quickcheckCert = null;
            
            // Quickcheck abfragen
            ArrayList quickcheck = quickCheckStore.getQuickChecks();
            if (quickcheck != null) {
            	quickcheckCert = new ArrayList<QuickCheckCert>();
                for (int i = 0; i < quickcheck.size(); i++) {
                	// Each raw string is passed directly to the QuickCheckCert constructor.
                	QuickCheckCert tempQuickcheck = new QuickCheckCert((String) quickcheck.get(i));
                	quickcheckCert.add(tempQuickcheck);
                }
            }

            // Passes null when the store returned nothing.
            reportTab.setQuickChecks(quickcheckCert);
        }
    }


	@Override
	public void onCardDetected() {
		// Benutzernamen der Karten in die Liste der Benutzernamen übernehmen.
		ArrayList cardNames = UserNameStore.getUserNames();
		// The completion list is changed in place; because contains runs after each add, a name
		// that appears twice among the card names is added only once.
		ArrayList userNames = AutoCompletion2.getInstance().getEntries();
		for (int i = 0; i < cardNames.size(); i++) {
			if(!userNames.contains(cardNames.get(i)))
				userNames.add(cardNames.get(i));
		}
	}


	/**
	 * Nothing needs doing when reading starts; the state changes only once identification arrives.
	 */
	@Override
	public void onReadingStarted() {
	}


	/**
	 * A read error is treated like removing the card: card state and tab layouts are reset, then
	 * the views are refreshed.
	 */
	@Override
	public void onError(String errorMessage) {
		cardInserted = false;
		// Returning to ANALOG makes the refreshes below show only calibrations without a card and
		// clear the download certificates.
		cardId = ANALOG;
		// Rücksetzen der Layouts.
		if (this.calibrationTab != null) 
			calibrationTab.resetLayout();

        if (massMemoryTab != null) 
        	massMemoryTab.clear();

        if (quickCheckTab != null) 
        	quickCheckTab.clearQuickChecks();
        
		updateTabVisibility();
		refreshCalibrations();
		refreshDownloadCerts();
		refreshQuickCheckCerts();
	}


	@Override
	public void onCardRemoved() {
		cardInserted = false;
		cardId = ANALOG;
		// Rücksetzen der Layouts. 
		if (this.calibrationTab != null) 
			calibrationTab.resetLayout();
        if (massMemoryTab != null) 
        	massMemoryTab.clear();
        if (quickCheckTab != null) 
        	quickCheckTab.clearQuickChecks();

		updateTabVisibility();
		refreshCalibrations();
		refreshDownloadCerts();
		refreshQuickCheckCerts();
	}


	/**
	 * Card info needs no handling here; the tabs are fed through onIdentificationLoaded.
	 */
	@Override
	public void onCardLoaded(CardInfo cardInfo) {
	}


	@Override
	public void onCalibrationRecordLoaded(CalibrationRecord calibrationRecord, int currentPosition) {
		calibrationRecord.setPosition(currentPosition);
		calibrationTab.addCalibrationRecord(calibrationRecord, currentPosition);		
	}


	@Override
	public void onIdentificationLoaded(Identification identification) {
		cardInserted = true;
		cardId = identification.getCardId();

		// Last Card speichern
		OptionStore workshopSettings = settings.getOptionStore(ServiceType.WORKSHOPREPORT);
		// The last card id is saved to the workshop report options and written out immediately.
		workshopSettings.setString("workshop.lastcardid", cardId);
		workshopSettings.save();
		
		// Runs before setIdentification so the tabs exist even if this event comes before the
		// first getButtonBar call.
		buildLayout();
		
		// If one tab throws, the tabs after it do not receive the identification, but the refresh
		// sequence below still runs.
		try {
        	// Info ueber die eingelesene Karte an die Tabs weitergeben
            massMemoryTab.setIdentification(identification);
			quickCheckTab.setIdentification(identification);
            calibrationTab.setIdentification(identification);
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
		
		updateTabVisibility();
		refreshCalibrations();
		refreshDownloadCerts();
		refreshQuickCheckCerts();
	}
	
	@Override
	public synchronized void onEditState(EditEvent event) {
		buildLayout();
	}

	@Override
	public synchronized void onStatusChanged(DbType dbTypeId, DbStatus status) {
		// Only a real change of the archive database status counts; for example, OFFLINE to ONLINE
		// adds the calibration tab and fills the report, while a repeated ONLINE does nothing.
		if (dbTypeId == DbType.DB_TYPE_ARCHIVE && connectionStatus != status) {
	        connectionStatus = status;

            buildLayout();
            refreshCalibrations();
            refreshDownloadCerts();
            refreshQuickCheckCerts();
		}
	}

}
