package app.options.pages;

import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Options page for the naming scheme of stored files (the DOWNLOAD setting namingconvention: EUR,
 * FR or E). The folders are scanned and named at the start, so a changed scheme needs a restart.
 */
public class SetupPage extends BasePage {

    private static final long serialVersionUID = -1460968262380466187L;

    /**
     * The items are the stored values. The renderer shows their texts instead.
     */
    private final JComboBox<String> namingBox = new JComboBox<>(new String[] { "EUR", "FR", "E" });

    private boolean restart = false;

    /**
     * The workshop page is built first; the naming scheme does not depend on it.
     */
    public SetupPage(KipasImportPage workshopPage, String title, Icon icon) {
        super(title, icon);
        namingBox.setName("namingconvention");
        // A stored value other than the three items leaves the first item, "EUR", selected. In
        // that case save would store "EUR".
        namingBox.setSelectedItem(downloadSettings.getString("namingconvention", "EUR"));
        namingBox.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
                    boolean focus) {
                // The message key is built from the item. For example, "FR" shows the text of
                // "OPTION.SETUP_NAMING_FR".
                return super.getListCellRendererComponent(list, messages.get("OPTION.SETUP_NAMING_" + value), index,
                        selected, focus);
            }
        });
    }

    @Override
    public void initContent() {
        super.initContent();
        JPanel contentPanel = new JPanel(new GridBagLayout());
        addRow(contentPanel, 0, messages.get("OPTION.SETUP_NAMING_CONVENTION"), namingBox);
        addContent(contentPanel);
    }

    /**
     * Stores the chosen naming scheme when it differs from the stored one.
     */
    public void save() {
        String scheme = (String) namingBox.getSelectedItem();
        // An unchanged choice neither writes the store nor asks for a restart. The default "EUR"
        // must match the one used in the constructor.
        if (!scheme.equals(downloadSettings.getString("namingconvention", "EUR"))) {
            downloadSettings.setString("namingconvention", scheme);
            downloadSettings.save();
            // Stays true after a later save, even if that save chooses the old scheme again.
            restart = true;
        }
    }

    /** True when save changed the naming scheme. */
    public boolean needsRestart() {
        return restart;
    }

    /**
     * Only editable is used here. The licence state has no effect on this page.
     */
    public void applyEditState(boolean licensed, boolean editable) {
        namingBox.setEnabled(editable);
    }
}
