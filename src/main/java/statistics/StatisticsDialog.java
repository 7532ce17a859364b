/*
 * Counts the stored files of each equipment type across every card and shows them, with the number
 * of stored quick check reports, in a read-only table inside a plain message dialog.
 * countEquipment queries EquipmentManager through a filter that accepts everything and does not
 * combine per day, then tallies each child download by its type.
 */
package statistics;

import app.cache.EquipmentManager;
import app.equipment.DownloadBatch;
import app.equipment.EquipmentInfo;
import app.equipment.EquipmentType;
import app.filter.CardFilter;
import equipment.store.EquipmentBatch;
import i18n.MessageProvider;
import i18n.Messages;
import quickcheck.QuickCheckStore;
import ui.buttonbar.ButtonWindow;

import java.awt.Dimension;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The workshop's statistics: how many files of each kind are stored, and how many quick check
 * reports were made.
 */
public final class StatisticsDialog {

    private StatisticsDialog() {
    }

    /**
     * The statistics read only the stored equipment, which is always there to count.
     */
    public static boolean isEnabled() {
        return true;
    }

    public static void show(JFrame frame) {
        Messages messages = MessageProvider.getMessages();
        Map<EquipmentType, Integer> counts = countEquipment();
        // One row per type with files plus a last row for the quick check reports; EnumMap yields
        // the types in enum declaration order.
        Object[][] rows = new Object[counts.size() + 1][];
        int row = 0;
        for (Map.Entry<EquipmentType, Integer> count : counts.entrySet()) {
            rows[row++] = new Object[] { messages.get("STATISTIC." + count.getKey().name()), count.getValue() };
        }
        List<String> quickChecks = QuickCheckStore.getInstance().getQuickChecks();
        // getQuickChecks gives null while the archive database is not open, which shows as 0
        // reports.
        rows[row] = new Object[] { messages.get("STATISTIC.QUICKCHECK_REPORTS"), quickChecks == null ? 0 : quickChecks.size() };
        JTable table = new JTable(rows, new Object[] { messages.get("STATISTIC.KIND"), messages.get("STATISTIC.COUNT") });
        // Disabling keeps the table from being edited or selected.
        table.setEnabled(false);
        JScrollPane pane = new JScrollPane(table);
        pane.setPreferredSize(new Dimension(400, 260));
        JOptionPane.showMessageDialog(frame, pane, messages.get("STATISTIC.TITLE"), JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * The number of stored files of each kind that has any.
     */
    static Map<EquipmentType, Integer> countEquipment() {
        Map<EquipmentType, Integer> counts = new EnumMap<>(EquipmentType.class);
        for (Object batch : EquipmentManager.findEquipmentList(ButtonWindow.query(new CardFilter() {
            @Override
            public boolean accepts(EquipmentInfo equipmentInfo) {
                return true;
            }

            @Override
            public boolean combinesPerDay() {
                return false;
            }
        }))) {
            // Each listed element is cast to EquipmentBatch; its children are the downloads
            // counted.
            for (DownloadBatch equipment : ((EquipmentBatch) batch).getChildren()) {
                // The first file of a type stores 1 and each further one adds 1, so three
                // downloads of one type give 3; types without files never get a key.
                counts.merge(equipment.getInfo().getType(), 1, Integer::sum);
            }
        }
        return counts;
    }
}
