/*
 * Options page that lays out workshop fields through a KipasHelper and adds a button that imports
 * a user-chosen CSV file into the database. Card and identification callbacks drive the button's
 * enabled state, and the click handler checks again that an identification exists before it parses
 * anything. KipasDataImporter parses the file and writes it only when parsing succeeds, and each
 * parse result maps to its own message dialog. applyLicense hides the import controls and locks
 * the workshop ID field when the page is not licensed.
 */
package app.options.pages;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.PartialGradientLineBorder;

import de.vdo.workshopreport.WorkshopReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import app.equipment.CardInfo;
import app.inspection.KipasDataImporter;
import ident.Identification;
import calibration.CalibrationRecord;
import config.OptionStore;
import config.ServiceType;
import context.AppContext;
import workshop.KipasHelper;
import workshop.IdType;
import ui.usercard.UserNameStore;
import ui.usercard.CardStatusListener;
import theme.ColorTheme;

public class KipasImportPage extends BasePage implements ActionListener, CardStatusListener {

    private static final long serialVersionUID = -7560302586594082951L;

    /**
     * Nothing is added to it here, so only its titled border shows, as a heading line above the
     * import button.
     */
    private JPanel importPanel = new JPanel(new BorderLayout());

    private JButton importButton = new JButton();

    private Component ownerComponent;

    private JPanel contentPanel = new JPanel();

    /**
     * Builds and owns the workshop field widgets, and shares the workshopSettings store with this
     * page.
     */
    KipasHelper kipasHelper = null;

    public KipasImportPage(String title, Icon icon, Component ownerComponent, boolean licensed) {
        super(title, icon);
        OptionStore addrConfig = AppContext.getInstance().getOptionStore(ServiceType.ADDRESSXML);
        // The licensed argument goes only to the helper, and the inherited licensed field is left
        // as it is.
        kipasHelper = new KipasHelper(ownerComponent, workshopSettings, addrConfig, licensed);
        // Starts disabled when no identification is loaded, and the card callbacks below switch it
        // on or off later.
        this.importButton.setEnabled(UserNameStore.getIdentification() != null);
        this.ownerComponent = ownerComponent;
    }

    public void initContent() {
        super.initContent();
        add(this.buildPanel(this), BorderLayout.CENTER);
    }

    public void reloadData() {
        kipasHelper.reload();
        // The helper was built with this same store, so saving after the reload persists whatever
        // the reload left in it.
        workshopSettings.save();
    }

    private JPanel buildPanel(AbstractDialogPage page) {
        JPanel mainPanel;
        int posy = 0;

        mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));

        contentPanel.setLayout(new GridBagLayout());

        // Kipas Import PANEL
        importPanel.setBorder(BorderFactory.createCompoundBorder(

                BorderFactory.createTitledBorder(
                        new PartialGradientLineBorder(new Color[] { ColorTheme.PRIMARY,
                                UIDefaultsLookup.getColor("control") }, 3, 1), Texts.get("OPTION.BORDER_KIPAS2"), TitledBorder.LEFT,
                        TitledBorder.ABOVE_TOP),
                BorderFactory.createEmptyBorder(0, 0, 0, 0)));

        // The returned value becomes the row of the import heading, and the button takes the row
        // after it. For example, a return of 5 puts the heading in row 5 and the button in row 6.
        posy = kipasHelper.layoutFields(0, posy, contentPanel);

        // Buttons
        importButton.setText(Texts.get("OPTION.BUTTON_KIPAS2_IMPORT"));
        importButton.addActionListener(this);
        
        // Spanning four columns makes the heading line run across the whole field area, and the
        // 10-pixel top inset separates it from the helper's rows.
        contentPanel.add(importPanel, new GridBagConstraints(0, posy++, 4, 1, 0.2, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));

        // The button sits in column 3 only, so it lines up under the rightmost column.
        contentPanel.add(importButton, new GridBagConstraints(3, posy++, 1, 1, 0.8, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

        mainPanel.add(Box.createVerticalStrut(6));
        mainPanel.add(contentPanel);
        mainPanel.add(Box.createVerticalStrut(600));
        return mainPanel;
    }

    /**
     * Returns the chosen file, or null when the user cancels or closes the chooser. Only single
     * plain files can be picked, and the filter offers files ending in csv.
     */
    private File chooseCsvFile() {
        JFileChooser fc = new JFileChooser();
        String title = Texts.get("OPTION.KIPAS_DATA_IMPORT_DLG_MSG");
        File selectedFile = null;
        int approvedButton = -1;
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);
        fc.setDialogTitle(title);

        FileNameExtensionFilter fileFilter = new FileNameExtensionFilter("CSV", "csv");
        fc.setFileFilter(fileFilter);

        // With a null parent the chooser opens without an owner window, and the second argument
        // sets the text of the approve button.
        approvedButton = fc.showDialog(null, Texts.get("OPTION.KIPAS_DATA_IMPORT_DLG_BTN"));
        if (approvedButton == JFileChooser.APPROVE_OPTION) {
            selectedFile = fc.getSelectedFile();
        }
        return selectedFile;
    }

    public void actionPerformed(ActionEvent e) {
        // Only clicks on the import button are handled, and any other source is ignored.
        if (e.getSource().equals(importButton)) {
            File csvFile = chooseCsvFile();
            if (csvFile != null) {
                try {
                    // The identification is checked again at click time. Without one, the click
                    // ends with no dialog.
                    if (UserNameStore.getIdentification() != null) {
                        WorkshopReport.logTiming("Read KIPAS Date from CSV File");
                        KipasDataImporter kipasData = new KipasDataImporter(ownerComponent);
                        KipasDataImporter.ParseResult result = kipasData.parse(csvFile);

                        // Only PARSING_OK leads to write() and the success dialog. The two known
                        // error results get their own messages, and any other result falls to the
                        // generic error.
                        if (result == KipasDataImporter.ParseResult.PARSING_OK) {
                            WorkshopReport.logTiming("Write KIPAS Date to Database");
                            kipasData.write();
                            WorkshopReport.logTiming("Finished writing KIPAS Date to database");
                            JideOptionPane.showMessageDialog(ownerComponent,
                                    Texts.get("OPTION.KIPAS_DATA_IMPORT_SUCCESSFULL_MSG"),
                                    Texts.get("OPTION.KIPAS_DATA_IMPORT_TITLE"), JOptionPane.INFORMATION_MESSAGE);
                        } else if (result == KipasDataImporter.ParseResult.ERROR_WRONG_FILE_FORMAT) {
                            WorkshopReport.logTiming("Kipas Data import Error ERROR_WRONG_FILE_FORMAT");
                            JideOptionPane.showMessageDialog(ownerComponent,
                                    Texts.get("OPTION.KIPAS_DATA_IMPORT_ERROR_WRONG_FILE_FORMAT_MSG"),
                                    Texts.get("OPTION.KIPAS_DATA_IMPORT_TITLE"), JOptionPane.ERROR_MESSAGE);
                        } else if (result == KipasDataImporter.ParseResult.ERROR_WRONG_FILE_VERSION) {
                            WorkshopReport.logTiming("Kipas Data import Error ERROR_WRONG_FILE_VERSION");
                            JideOptionPane.showMessageDialog(ownerComponent,
                                    Texts.get("OPTION.KIPAS_DATA_IMPORT_ERROR_WRONG_FILE_VERSION_MSG"),
                                    Texts.get("OPTION.KIPAS_DATA_IMPORT_TITLE"), JOptionPane.ERROR_MESSAGE);
                        } else {
                            WorkshopReport.logTiming("Kipas Data import Error");
                            JideOptionPane.showMessageDialog(ownerComponent,
                                    Texts.get("OPTION.KIPAS_DATA_IMPORT_ERROR_MSG"),
                                    Texts.get("OPTION.KIPAS_DATA_IMPORT_TITLE"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                } catch (Exception e1) {
                    // Any exception from parsing, writing or the dialogs ends here with a stack
                    // trace and the generic error dialog.
                    e1.printStackTrace();
                    JideOptionPane.showMessageDialog(ownerComponent, Texts.get("OPTION.KIPAS_DATA_IMPORT_ERROR_MSG"),
                            Texts.get("OPTION.KIPAS_DATA_IMPORT_TITLE"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

   
    /**
     * Card detection and the start of reading leave the button state unchanged, and only a loaded
     * card or identification turns it on.
     */
    @Override
    public void onCardDetected() {
    }

    @Override
    public void onReadingStarted() {
    }

    @Override
    public void onCardLoaded(CardInfo cardInfo) {
        importButton.setEnabled(true);
    }
    
    @Override
    public void onIdentificationLoaded(Identification userInfo) {
        importButton.setEnabled(true);
    }

    @Override
    public void onCalibrationRecordLoaded(CalibrationRecord record, int recordNumber) {
    }

    @Override
    public void onError(String message) {
        // An error or a removed card disables the button until another card or identification
        // loads.
        importButton.setEnabled(false);
    }

    @Override
    public void onCardRemoved() {
        importButton.setEnabled(false);

    }

    /**
     * When licensed is false, the workshop ID field becomes read-only and the import heading and
     * button are hidden. Note that the helper takes editable first, then licensed.
     */
    public void applyLicense(boolean licensed, boolean editable) {
        kipasHelper.setEnabledState(editable, licensed);
        kipasHelper.getField(IdType.WORKSHOP_ID_NUMBER).setEditable(licensed);
        this.importButton.setVisible(licensed);
        this.importPanel.setVisible(licensed);
    }

    public void setWorkshopId(final String workshopId) {
        // This page keeps no copy of the ID and passes it straight to the helper.
        kipasHelper.setWorkshopId(workshopId);
    }
}
