package app.options.pages;

import config.PathConstants;

import java.awt.GridBagLayout;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Options page for the folders the program stores and scans (archive, downloads, SD card) and the
 * naming convention of downloaded files. The folders are read at the start, so a changed folder
 * needs a restart.
 */
public class SetupPage extends BasePage {

    private static final long serialVersionUID = -1460968262380466187L;

    private static final PathConstants[] FOLDERS = { PathConstants.ARCHIVE_PATH, PathConstants.DOWNLOAD_PATH,
            PathConstants.SDCARD_PATH };

    private final Map<PathConstants, JTextField> folderFields = new EnumMap<>(PathConstants.class);

    private final JComboBox<String> namingBox = new JComboBox<>(new String[] { "EUR", "FR", "E" });

    private boolean restart = false;

    /**
     * The workshop page is built first; the setup fields do not depend on it.
     */
    public SetupPage(KipasImportPage workshopPage, String title, Icon icon) {
        super(title, icon);
        for (PathConstants folder : FOLDERS) {
            folderFields.put(folder, new JTextField(runtimeSettings.getPath(folder).toString()));
        }
        namingBox.setSelectedItem(downloadSettings.getString("namingconvention", "EUR"));
    }

    @Override
    public void initContent() {
        super.initContent();
        JPanel contentPanel = new JPanel(new GridBagLayout());
        int row = 0;
        for (Map.Entry<PathConstants, JTextField> entry : folderFields.entrySet()) {
            addRow(contentPanel, row++, messages.get("OPTION.SETUP_" + entry.getKey().name()), entry.getValue());
        }
        addRow(contentPanel, row, messages.get("OPTION.SETUP_NAMING_CONVENTION"), namingBox);
        addContent(contentPanel);
    }

    /**
     * Stores the naming convention and every folder that was changed.
     */
    public void save() {
        for (Map.Entry<PathConstants, JTextField> entry : folderFields.entrySet()) {
            String folder = entry.getValue().getText().trim();
            if (!folder.isEmpty() && !folder.equals(runtimeSettings.getPath(entry.getKey()).toString())) {
                runtimeSettings.setString(entry.getKey().name(), folder);
                restart = true;
            }
        }
        runtimeSettings.save();
        downloadSettings.setString("namingconvention", (String) namingBox.getSelectedItem());
        downloadSettings.save();
    }

    /** True when save changed a folder. */
    public boolean needsRestart() {
        return restart;
    }

    public void applyEditState(boolean licensed, boolean editable) {
        for (JTextField field : folderFields.values()) {
            field.setEditable(editable);
        }
        namingBox.setEnabled(editable);
    }
}
