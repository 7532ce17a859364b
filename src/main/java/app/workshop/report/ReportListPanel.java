/*
 * Shows four groups of report rows stacked in one column, each in its own section panel with a
 * parallel list of the ReportCell rows it holds. Each setter empties its list and its panel, then
 * builds one ReportCell per entry, casting the entry to the type that group expects, and places it
 * in the next grid row. Each clear method empties the same pair without adding rows. Only
 * setReports revalidates and repaints; after the other calls WorkshopReportPanel validates and
 * repaints the whole list.
 */
package app.workshop.report;

import i18n.Messages;

import app.vehicle.CalibrationData;

import download.DownloadCert;

import app.equipment.DownloadBatch;

import certificates.QuickCheckCert;

import theme.ColorTheme;

import ui.TranslatablePanel;

import workshop.WorkshopModule;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JPanel;

public class ReportListPanel extends TranslatablePanel
{

	private static final long serialVersionUID = -9084196127561753645L;

	/**
	 * The four section panels sit in fixed rows 0 to 3 of this panel, placed once by layoutPanels;
	 * the setters only change what is inside them.
	 */
	private JPanel calibrationsPanel = ColorTheme.createPanel();
	private JPanel downloadPanel = ColorTheme.createPanel();
	private JPanel quickCheckPanel = ColorTheme.createPanel();	
	private JPanel reportsPanel = ColorTheme.createPanel();
	/**
	 * The spacer holds no content; it only takes up leftover height below the sections.
	 */
	private JPanel spacerPanel = ColorTheme.createPanel();
        /**
         * Every row in every section uses this, giving 2 pixels above and below each cell and 4 at
         * each side.
         */
        private Insets rowInsets = new Insets(2,4,2,4);
        
    /**
     * Each list matches the cells in its section panel, in the same order; setters and clear
     * methods reset both together so the two stay in step.
     */
    private ArrayList calibrationCells = new ArrayList();
    private ArrayList reportCells = new ArrayList();
    private ArrayList downloadCells = new ArrayList();
    private ArrayList quickCheckCells = new ArrayList();
        
        private WorkshopModule parent;


        /**
         * The sections are placed before any data arrives, so each setter only fills a panel that
         * is already in position; setOpaque(false) lets the background behind this panel show
         * through.
         */
        public ReportListPanel(WorkshopModule parent, Messages translation) {
            super(translation);

            this.parent = parent;

            layoutPanels();
            setOpaque(false);
        }
        
            public void setCalibrations(ArrayList calibrations) {
        // Rows start again at 0 on each call, so three calibrations land in rows 0, 1 and 2, and
        // weightx 1 with HORIZONTAL fill stretches each cell to the section's width.
        int currentRow = 0;
        
        // Emptying first makes each call a full replacement, so passing the same list twice does
        // not double the rows.
        calibrationCells.clear();
        this.calibrationsPanel.removeAll();
        
        // A null list leaves the section empty, the same result as clearCalibrations.
        if (calibrations != null) {
            for (int i = 0; i < calibrations.size(); i++) {
                // An entry that is not a CalibrationData throws ClassCastException, and the rows
                // added before it stay in the panel.
                CalibrationData lastCalibration = (CalibrationData) calibrations
                        .get(i);

                ReportCell report = new ReportCell(parent, translation, lastCalibration);

                this.calibrationCells.add(report);

                this.calibrationsPanel.add(report, new GridBagConstraints(0,
                        currentRow++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, rowInsets, 0, 0));
            }
        }
    }
    
    /**
     * Same rebuild as setCalibrations; each entry must be a DownloadCert.
     */
    public void setDownloadCerts(ArrayList downloadCert) {
        int currentRow = 0;
        
        downloadCells.clear();
        this.downloadPanel.removeAll();
        
        if (downloadCert != null) {
            for (int i = 0; i < downloadCert.size(); i++) {
                DownloadCert download = (DownloadCert) downloadCert
                        .get(i);

                ReportCell report = new ReportCell(parent, translation, download);

                this.downloadCells.add(report);

                this.downloadPanel.add(report, new GridBagConstraints(0,
                        currentRow++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, rowInsets, 0, 0));
            }
        }
    }
    
    /**
     * Same rebuild as setCalibrations; each entry must be a QuickCheckCert.
     */
    public void setQuickChecks(ArrayList quickcheck) {
        int currentRow = 0;
        
        quickCheckCells.clear();
        this.quickCheckPanel.removeAll();
        
        if (quickcheck != null) {
            for (int i = 0; i < quickcheck.size(); i++) {
                QuickCheckCert data = (QuickCheckCert) quickcheck
                        .get(i);

                ReportCell report = new ReportCell(parent, translation, data);

                this.quickCheckCells.add(report);

                this.quickCheckPanel.add(report, new GridBagConstraints(0,
                        currentRow++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, rowInsets, 0, 0));
            }
        }
    }
    
    /**
     * Entries must be DownloadBatch objects; this setter also revalidates and repaints its own
     * section, so the new rows appear without a further call.
     */
    public void setReports(ArrayList data) {
        int currentRow = 0;
        
        this.reportCells.clear();
        this.reportsPanel.removeAll();
        
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                DownloadBatch currentEquipment = (DownloadBatch) data.get(i);

                ReportCell report = new ReportCell(parent, translation, currentEquipment);

                this.reportCells.add(report);

                this.reportsPanel.add(report, new GridBagConstraints(0,
                        currentRow++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, rowInsets, 0, 0));
            }
        }
        
        // validate recomputes the section's layout after its rows were swapped, and repaint then
        // redraws it.
        reportsPanel.validate();
        reportsPanel.repaint();
    }
    
    /**
     * The section itself keeps its row in the outer layout; it only shrinks to its empty size.
     */
    public void clearCalibrations() {
    	calibrationCells.clear();
    	calibrationsPanel.removeAll();
    }
    
    public void clearDownloadCerts() {
    	downloadCells.clear();
    	downloadPanel.removeAll();
    }
    
    public void clearQuickChecks() {
    	quickCheckCells.clear();
    	quickCheckPanel.removeAll();
    }
    
    public void clearReports() {
    	reportCells.clear();
    	reportsPanel.removeAll();
    }

    // Stacks the section panels vertically; the last row takes up the remaining space
    private void layoutPanels() {
        // Sections sit flush against each other; the only spacing comes from rowInsets inside each
        // section.
        Insets insets = new Insets(0,0,0,0);
        
        this.add(this.calibrationsPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0,
		        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        
        this.add(this.downloadPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0,
		        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

    	this.add(this.quickCheckPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0,
		        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        
        this.add(this.reportsPanel, new GridBagConstraints(0, 3, 1, 1, 1, 0,
		        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        
        // Rows 0 to 3 have weighty 0, so the sections keep their preferred height and stay
        // together at the top when the view is taller than their content.
        this.add(this.spacerPanel, new GridBagConstraints(0, 4, 1, 1, 1, 1,
		        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));     
    }
	
}
