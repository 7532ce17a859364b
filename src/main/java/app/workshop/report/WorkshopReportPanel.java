/*
 * Shows a workshop's report lists in a scrolling view, or a centered info message when there is
 * nothing to list. It keeps four lists (reports, calibrations, download certificates and quick
 * checks) and hands each to the matching setter of a ReportListPanel, which builds the rows.
 * Equipment events refill only the reports list, keeping the PDF types among the event's children,
 * while the other three lists arrive through their own setters. Each setter and clear method then
 * puts the scroll container back as this panel's only content, replacing a message placed by
 * showInfoMessage.
 */
package app.workshop.report;

import i18n.MessageProvider;

import ui.DownloadFileInfo;

import context.AppContext;

import app.equipment.DownloadBatch;
import app.equipment.EquipmentInfo;
import app.equipment.EquipmentType;

import equipment.store.EquipmentBatch;

import events.EquipmentEvent;

import theme.ColorTheme;

import workshop.WorkshopModule;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class WorkshopReportPanel extends DownloadFileInfo {

	private static final long serialVersionUID = 8962074903056841464L;

	// Components
	private ReportListPanel reportList;

	// Container Panels
	private JPanel container = ColorTheme.createPanel();

	// Data
	private ArrayList reports = new ArrayList();

	/**
	 * The setters store the list they are given rather than a copy, so this panel and the caller
	 * share one list object, and clearCalibrations empties the caller's list too.
	 */
	private ArrayList calibrations = new ArrayList();

	private ArrayList downloadCerts = new ArrayList();
	private ArrayList quickChecks = new ArrayList();

	/**
	 * The scroll pane is the only child of container, and container is what each setter puts into
	 * this panel.
	 */
	private JScrollPane scrollPane = new JScrollPane();

	/**
	 * Workshop report panel c'tor
	 */
	public WorkshopReportPanel(WorkshopModule parent) {
		super(parent);

		// Translation
		translation = MessageProvider.getMessages();
		appContext = AppContext.getInstance();

		// reportList is built once here and reused; later updates only refill its sections.
		reportList = new ReportListPanel(parent, translation);

		scrollPane = new JScrollPane(reportList);
		scrollPane.setBorder(null);
		// With the border removed and the viewport and scroll pane not opaque, the list blends
		// into the surrounding panel.
		scrollPane.getViewport().setOpaque(false);
		scrollPane.getViewport().setBackground(Color.WHITE);
		scrollPane.setOpaque(false);

		scrollPane.getViewport().add(reportList);

		// Layout Panel
		Insets insets = new Insets(0, 0, 0, 0);
		// container is only prepared here; it is first added to this panel by onEquipmentChanged
		// or by a setter or clear method.
		container.removeAll();
		container.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
		container.validate();
		container.repaint();
	}

	/**
	 * Replaces all content of this panel with one label, using the INFO_TEXT_CHOOSE_VEHICLE text
	 * when parent.isCardInserted() is true and INFO_TEXT_INSERT_CARD otherwise.
	 */
	@Override
	public void showInfoMessage() {
		Insets insets = new Insets(0, 0, 0, 0);
		JPanel panel = ColorTheme.createPanel();

		String labelText = "";

		if (parent.isCardInserted()) {
			// The HTML wrapper lets the label center and bold the translated text.
			labelText = "<html><center><b>"
					+ translation.getString("WORKSHOP.REPORTS.INFO_TEXT_CHOOSE_VEHICLE")
					+ "</b></html>";
		}
		else {
			labelText = "<html><center><b>"
					+ translation.getString("WORKSHOP.REPORTS.INFO_TEXT_INSERT_CARD")
					+ "</b></html>";
		}

		JLabel label = new JLabel(labelText);
		label.setHorizontalAlignment(JLabel.CENTER);

		panel.add(label, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0,
				0));

		// Removing everything first takes out the scroll container, so the message stays the only
		// content until a setter or clear method puts the container back.
		this.removeAll();
		add(panel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0,
				0));
		this.validate();
		this.repaint();
	}

	@Override
	public void onAction(ActionEvent event) {
		String cmd = event.getActionCommand();

		if (cmd.equals("PRINT")) {
			System.out.println("Print");
		}
	}

	/**
	 * Rebuilds the reports list from the event each time, dropping earlier entries; for children
	 * of types REP_PDF, INSP_PDF and any other type, reports ends with two entries and the third
	 * child is skipped.
	 */
	@Override
	public void onEquipmentChanged(EquipmentEvent event) {
		// If setReports stored a caller's list, that caller's list is emptied here as well.
		reports.clear();
		
		// Extract the EquipmentContainer from the Event
		EquipmentBatch equipmentContainer = event.getEquipmentContainer();

		// Acquire all its children
		ArrayList equipment = equipmentContainer.getChildren();

		// iterate over the children
		for (int i = 0; i < equipment.size(); i++) {
			// map the current child to an equipment
			DownloadBatch currentEquipment = (DownloadBatch) equipment.get(i);

			// get its info
			EquipmentInfo info = currentEquipment.getInfo();

			// extract its type
			EquipmentType type = info.getType();

			// compare:
			switch (type) {
			case INSP_PDF:
			case DL_CERT_PDF:
			case DL_NON_CERT_PDF:
			case REP_PDF:
				reports.add(currentEquipment);
				break;
			default:
				break;
			}
		}

		// The message appears only when all four lists are empty; an event with no PDFs still
		// shows the list view if calibrations, download certificates or quick checks were set
		// earlier.
		if (reports.size() <= 0 && calibrations.size() <= 0 && downloadCerts.size() <= 0 && quickChecks.size() <= 0) {
			showInfoMessage();
		} else {
			// Each section is rebuilt from its stored list, so rows from earlier calls are
			// replaced rather than added to.
			reportList.setReports(reports);
			reportList.setCalibrations(calibrations);
			reportList.setDownloadCerts(downloadCerts);
			reportList.setQuickChecks(quickChecks);
			reportList.validate();
			reportList.repaint();

			// A 10-pixel margin frames the scroll container, while the info message uses none.
			Insets insets = new Insets(10, 10, 10, 10);
			removeAll();
			add(container, new GridBagConstraints(0, 0, 1, 1, 1, 1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets,
					0, 0));
			validate();
			repaint();
		}
	}

	@Override
	public void onReset() {
	}

	/**
	 * Null empties the stored list instead of storing null, so the size checks in
	 * onEquipmentChanged can still run.
	 */
	public void setCalibrations(ArrayList lastCalibrations) {
		if (lastCalibrations != null) {
			this.calibrations = lastCalibrations;
		}
		else {
			calibrations.clear();
		}
	
		// Unlike onEquipmentChanged, this shows the list view even when every list is empty, so an
		// info message is replaced by an empty list.
		reportList.setCalibrations(calibrations);
		reportList.validate();
		reportList.repaint();
	
		Insets insets = new Insets(10, 10, 10, 10);
		removeAll();
		add(container, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets,
				0, 0));
		validate();
		repaint();
	}

	public void setDownloadCerts(ArrayList downloadCert) {
		if (downloadCert != null) {
			this.downloadCerts = downloadCert;
		}
		else {
			downloadCerts.clear();
		}
	
		reportList.setDownloadCerts(downloadCerts);
		reportList.validate();
		reportList.repaint();
	
		Insets insets = new Insets(10, 10, 10, 10);
		removeAll();
		add(container, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets,
				0, 0));
		validate();
		repaint();
	}

	/**
	 * The parameter has the same name as the field, so this.reports is needed to reach the stored
	 * list.
	 */
	public void setReports(ArrayList reports) {
		if (reports != null) {
			this.reports = reports;
		}
		else {
			this.reports.clear();
		}
	
		reportList.setReports(this.reports);
		reportList.validate();
		reportList.repaint();
	
		Insets insets = new Insets(10, 10, 10, 10);
		removeAll();
		add(container, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets,
				0, 0));
		validate();
		repaint();
	}

	public void setQuickChecks(ArrayList quickcheck) {
		if (quickcheck != null) {
			this.quickChecks = quickcheck;
		}
		else {
			quickChecks.clear();
		}
	
		reportList.setQuickChecks(quickChecks);
		reportList.validate();
		reportList.repaint();
	
		Insets insets = new Insets(10, 10, 10, 10);
		removeAll();
		add(container, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets,
				0, 0));
		validate();
		repaint();
	}
	
	/**
	 * Empties the stored list and its section together; the container is shown afterwards even if
	 * every list is now empty.
	 */
	public void clearCalibrations() {
		calibrations.clear();
		
		reportList.clearCalibrations();
		reportList.validate();
		reportList.repaint();
		
		Insets insets = new Insets(10, 10, 10, 10);
		removeAll();
		add(container, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets,
				0, 0));
		validate();
		repaint();
	}
	
	public void clearDownloadCerts() {
		this.downloadCerts.clear();
		
		reportList.clearDownloadCerts();
		reportList.validate();
		reportList.repaint();
		
		Insets insets = new Insets(10, 10, 10, 10);
		removeAll();
		add(container, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets,
				0, 0));
		validate();
		repaint();
	}
	
	public void clearReports() {
		this.reports.clear();
	
		reportList.clearReports();
		reportList.validate();
		reportList.repaint();
	
		Insets insets = new Insets(10, 10, 10, 10);
		removeAll();
		add(container, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets,
				0, 0));
		validate();
		repaint();
	}
	
	public void clearQuickChecks() {
		this.quickChecks.clear();
	
		reportList.clearQuickChecks();
		reportList.validate();
		reportList.repaint();
	
		Insets insets = new Insets(10, 10, 10, 10);
		removeAll();
		add(container, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets,
				0, 0));
		validate();
		repaint();
	}
	
}
