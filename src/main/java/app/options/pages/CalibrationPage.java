package app.options.pages;

import java.awt.GridBagLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Options page for the texts that every calibration of this workshop carries: the seal number,
 * the authority and the two extra lines. They are kept in the WORKSHOPREPORT store.
 */
public class CalibrationPage extends BasePage {

    private static final long serialVersionUID = 3140792561850257309L;

    private static final String[] KEYS = { "sealnumber", "nameAuthority", "option1", "option2" };

    private final Map<String, JTextField> fields = new LinkedHashMap<>();

    public CalibrationPage(String title, Icon icon) {
        super(title, icon);
        for (String key : KEYS) {
            fields.put(key, new JTextField(workshopSettings.getString("workshop.calibration." + key, "")));
        }
    }

    @Override
    public void initContent() {
        super.initContent();
        JPanel contentPanel = new JPanel(new GridBagLayout());
        int row = 0;
        for (Map.Entry<String, JTextField> entry : fields.entrySet()) {
            addRow(contentPanel, row++, messages.get("OPTION.CALIBRATION_" + entry.getKey().toUpperCase()),
                    entry.getValue());
        }
        addContent(contentPanel);
    }

    public void save() {
        for (Map.Entry<String, JTextField> entry : fields.entrySet()) {
            workshopSettings.setString("workshop.calibration." + entry.getKey(), entry.getValue().getText().trim());
        }
        workshopSettings.save();
    }
}
