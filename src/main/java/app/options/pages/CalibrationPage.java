package app.options.pages;

import java.awt.GridBagLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Options page for the calibration settings that the code reads and nothing else writes: the seal
 * number, the authority and the two extra lines every calibration of this workshop carries, and
 * the position of the validation plate on the calibration reports. They are kept in the
 * WORKSHOPREPORT store.
 */
public class CalibrationPage extends BasePage {

    private static final long serialVersionUID = 3140792561850257309L;

    /**
     * Keys with this prefix are plate positions. They default to "28" and are stored only as whole
     * numbers.
     */
    private static final String PLATE = "option.dialog.";

    private static final String[] KEYS = { "workshop.calibration.sealnumber", "workshop.calibration.nameAuthority",
            "workshop.calibration.option1", "workshop.calibration.option2", PLATE + "xParameterValidationPlate",
            PLATE + "yParameterValidationPlate" };

    /**
     * Insertion order is kept, so the rows follow the order of KEYS.
     */
    private final Map<String, JTextField> fields = new LinkedHashMap<>();

    public CalibrationPage(String title, Icon icon) {
        super(title, icon);
        for (String key : KEYS) {
            // the reports place the plate at 28 when nothing is set
            JTextField field = new JTextField(workshopSettings.getString(key, key.startsWith(PLATE) ? "28" : ""));
            field.setName(key);
            fields.put(key, field);
        }
    }

    @Override
    public void initContent() {
        super.initContent();
        JPanel contentPanel = new JPanel(new GridBagLayout());
        int row = 0;
        for (Map.Entry<String, JTextField> entry : fields.entrySet()) {
            String key = entry.getKey();
            // The label key is built from the last key segment in upper case. For example,
            // "workshop.calibration.sealnumber" gives "OPTION.CALIBRATION_SEALNUMBER".
            addRow(contentPanel, row++, messages.get("OPTION.CALIBRATION_"
                    + key.substring(key.lastIndexOf('.') + 1).toUpperCase()), entry.getValue());
        }
        addContent(contentPanel);
    }

    /**
     * Stores every field; a plate position is stored only as a whole number, as the reports
     * parse it.
     */
    public void save() {
        for (Map.Entry<String, JTextField> entry : fields.entrySet()) {
            String value = entry.getValue().getText().trim();
            // A plate value that is not 1 to 6 digits with an optional minus, such as "", "12.5"
            // or "x", is skipped and the stored value stays. Other fields are stored trimmed, even
            // when empty.
            if (!entry.getKey().startsWith(PLATE) || value.matches("-?\\d{1,6}")) {
                workshopSettings.setString(entry.getKey(), value);
            }
        }
        // Written once, after every field has been set.
        workshopSettings.save();
    }
}
