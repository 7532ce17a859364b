/*
 * Shows stored equipment batches in a Swing list, each drawn as two HTML lines, and reports
 * selection changes to registered ViewListeners. setEquipment and setRecord do their work later on
 * the event dispatch thread. setEquipment rebuilds the model while an updating flag mutes the
 * selection listener, then restores the selection by record identity rather than by index and
 * fires the event itself. A record asked for by setRecord that the list does not yet hold is
 * remembered and selected by a later setEquipment.
 */
package view;

import app.equipment.CardInfo;
import app.equipment.EquipmentInfo;
import app.equipment.PdfInfo;
import app.equipment.VehicleUnitInfo;
import common.DateFormatter;
import equipment.store.EquipmentBatch;
import events.EquipmentEvent;
import i18n.MessageProvider;
import records.ContainerInfo;
import theme.ColorTheme;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * A list of stored equipment, one entry per vehicle or card. Selecting an entry tells the
 * listeners which vehicle or card with which equipment is selected.
 */
public class ViewPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final DefaultListModel<EquipmentBatch> model = new DefaultListModel<>();
    private final JList<EquipmentBatch> list = new JList<>(model);
    /**
     * Copy-on-write lets listeners be added from any thread while fireSelection iterates over
     * them.
     */
    private final List<ViewListener> listeners = new CopyOnWriteArrayList<>();
    private final boolean combinePerDay;
    private final boolean selectFirst;
    /** The record to select once the list holds it, set by setRecord. */
    private ContainerInfo wantedRecord = null;
    /**
     * True while setEquipment rebuilds the model, so clearing and refilling it do not report each
     * passing selection change.
     */
    private boolean updating = false;

    public ViewPanel(boolean combinePerDay, boolean multipleSelection, boolean selectFirst) {
        super(new BorderLayout());
        this.combinePerDay = combinePerDay;
        this.selectFirst = selectFirst;
        list.setSelectionMode(multipleSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                : ListSelectionModel.SINGLE_SELECTION);
        list.setBackground(ColorTheme.BACKGROUND);
        list.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected,
                    boolean focus) {
                // The renderer gets the described HTML text instead of the batch, so the default
                // label renders the two lines.
                return super.getListCellRendererComponent(l, describe((EquipmentBatch) value), index, selected, focus);
            }
        });
        list.addListSelectionListener(e -> {
            // Adjusting events, as during a mouse drag, are skipped, so only the settled selection
            // is reported.
            if (!e.getValueIsAdjusting() && !updating) {
                fireSelection();
            }
        });
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    public void addListener(ViewListener listener) {
        listeners.add(listener);
    }

    /**
     * Shows the given equipment (EquipmentBatch entries); the entry of the same record as the
     * selected one stays selected, and a changed selection is told to the listeners.
     */
    public void setEquipment(Collection<?> batches) {
        SwingUtilities.invokeLater(() -> {
            // The selected record must be taken before clear(), because clearing the model drops
            // the selection.
            ContainerInfo selected = list.isSelectionEmpty() ? null : recordOf(list.getSelectedValue());
            updating = true;
            model.clear();
            for (Object batch : batches) {
                model.addElement((EquipmentBatch) batch);
            }
            // A pending setRecord request wins over the previous selection.
            ContainerInfo select = (wantedRecord != null) ? wantedRecord : selected;
            int index = indexOf(select);
            // With selectFirst, a missing record falls back to entry 0; for example, three batches
            // and no match select the first one.
            if (index < 0 && selectFirst && !model.isEmpty()) {
                index = 0;
            }
            if (index >= 0) {
                list.setSelectedIndex(index);
                list.ensureIndexIsVisible(index);
                // Whenever an entry is selected while a request is pending, the request is
                // dropped, also when selectFirst rather than a match chose the entry.
                if (select == wantedRecord) {
                    wantedRecord = null;
                }
            }
            updating = false;
            // An event goes out when an entry is selected or a selection existed before. If the
            // formerly selected record is gone and nothing is selected, listeners get a plain
            // ViewEvent.
            if (select != null || index >= 0) {
                fireSelection();
            }
        });
    }

    /**
     * Selects the entry of the record, at once when the list holds it, else when a later
     * refresh brings it.
     */
    public void setRecord(ContainerInfo record) {
        SwingUtilities.invokeLater(() -> {
            int index = indexOf(record);
            if (index >= 0) {
                // Here updating is false, so the selection listener reports the change itself.
                list.setSelectedIndex(index);
                list.ensureIndexIsVisible(index);
            } else {
                wantedRecord = record;
            }
        });
    }

    /** The selected entry, or null. */
    public EquipmentBatch getSelection() {
        return list.getSelectedValue();
    }

    private void fireSelection() {
        EquipmentBatch batch = list.getSelectedValue();
        // Listeners tell a cleared selection from a real one by the class of the event.
        ViewEvent event = (batch == null) ? new ViewEvent(this) : new EquipmentEvent(this, batch);
        for (ViewListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    private int indexOf(ContainerInfo record) {
        // A null record never matches, so indexOf(null) returns -1.
        for (int i = 0; record != null && i < model.size(); i++) {
            if (record.equals(recordOf(model.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    private ContainerInfo recordOf(EquipmentBatch batch) {
        // An entry's identity is the record of its first file, per day when the list combines per
        // day. An empty batch has none and never matches.
        return batch.getChildren().isEmpty() ? null : batch.getChildren().get(0).getInfo().toRecord(combinePerDay);
    }

    /**
     * Two lines: what the vehicle or card is, then the date and the number of files.
     */
    private String describe(EquipmentBatch batch) {
        if (batch.getChildren().isEmpty()) {
            return "";
        }
        EquipmentInfo info = batch.getChildren().get(0).getInfo();
        String name;
        if (info instanceof VehicleUnitInfo) {
            name = ((VehicleUnitInfo) info).getVrn() + "  " + ((VehicleUnitInfo) info).getVin();
        } else if (info instanceof PdfInfo) {
            name = ((PdfInfo) info).getVrn() + "  " + ((PdfInfo) info).getVin();
        } else if (info instanceof CardInfo) {
            name = ((CardInfo) info).getSureName() + ", " + ((CardInfo) info).getFirstName() + "  "
                    + ((CardInfo) info).getCardNumber();
        } else {
            name = info.toString();
        }
        // The timestamps are in seconds, while DateFormatter takes milliseconds, hence the factor
        // 1000 below.
        long seconds = combinePerDay ? info.combinedTimestamp() : info.getTimestamp();
        int files = batch.getChildren().size();
        // The {0} placeholder of the VIEW.FILES message takes the number of files in the batch.
        return "<html><b>" + name + "</b><br>" + DateFormatter.getInstance().format(seconds * 1000) + "  "
                + MessageProvider.getMessages().get("VIEW.FILES").replace("{0}", Integer.toString(files))
                + "</html>";
    }
}
