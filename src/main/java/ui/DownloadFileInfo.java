package ui;

import context.AppContext;
import events.EquipmentEvent;
import i18n.Messages;
import view.ViewEvent;
import workshop.WorkshopModule;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * The base of the workshop module's tabs (calibration, reports, quick check, mass memory): a
 * panel laid out by GridBag that knows its module. The module hands each tab its button
 * commands and resets; a tab overrides the hooks it needs, the others do nothing.
 */
public abstract class DownloadFileInfo extends JPanel {

    private static final long serialVersionUID = 1L;

    protected WorkshopModule parent;
    protected Messages messages;
    protected Messages translation;
    /**
     * messages, translation and appContext are not set by this constructor and stay null until
     * assigned.
     */
    protected AppContext appContext;

    protected DownloadFileInfo(WorkshopModule parent) {
        super(new GridBagLayout());
        this.parent = parent;
    }

    /** Lays out the tab's start view. */
    public void showWizard() {
    }

    /** Called when the tab is selected again. */
    public void restartWizard() {
    }

    /** A function-bar command while the tab is selected. */
    public void actionPerformed(ActionEvent event) {
    }

    public void onAction(ActionEvent event) {
    }

    public void showInfoMessage() {
    }

    public void onReset() {
    }

    /**
     * An event of the module's equipment list, handed to every tab: a selected vehicle or card
     * goes on to onEquipmentChanged.
     */
    public void handleEvent(ViewEvent event) {
        // Other view events are ignored unless a tab overrides handleEvent.
        if (event instanceof EquipmentEvent) {
            onEquipmentChanged((EquipmentEvent) event);
        }
    }

    public void onEquipmentChanged(EquipmentEvent event) {
    }
}
