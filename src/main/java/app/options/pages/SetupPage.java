package app.options.pages;

import i18n.LocaleProvider;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Options page for the language of the program's texts: one of the languages the message files
 * offer (the base file is English). The texts are loaded at the start, so a changed language
 * needs a restart.
 */
public class SetupPage extends BasePage {

    private static final long serialVersionUID = -1460968262380466187L;

    private final JComboBox<Locale> languageBox = new JComboBox<>();

    private final Locale shownLanguage;

    private boolean restart = false;

    /**
     * The workshop page is built first; the language does not depend on it.
     */
    public SetupPage(KipasImportPage workshopPage, String title, Icon icon) {
        super(title, icon);
        languageBox.setName("language");
        languageBox.addItem(Locale.ENGLISH);
        for (String language : Locale.getISOLanguages()) {
            if (!language.equals("en") && getClass().getResource("/i18n/messages_" + language + ".properties") != null) {
                languageBox.addItem(new Locale(language));
            }
        }
        languageBox.setSelectedItem(new Locale(LocaleProvider.getLocale().getLanguage()));
        if (languageBox.getSelectedIndex() < 0) {
            languageBox.setSelectedIndex(0);
        }
        shownLanguage = (Locale) languageBox.getSelectedItem();
        languageBox.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
                    boolean focus) {
                return super.getListCellRendererComponent(list, ((Locale) value).getDisplayLanguage((Locale) value),
                        index, selected, focus);
            }
        });
    }

    @Override
    public void initContent() {
        super.initContent();
        JPanel contentPanel = new JPanel(new GridBagLayout());
        addRow(contentPanel, 0, messages.get("OPTION.SETUP_LANGUAGE"), languageBox);
        addContent(contentPanel);
    }

    /**
     * Stores the chosen language when it differs from the one the page opened with.
     */
    public void save() {
        Locale language = (Locale) languageBox.getSelectedItem();
        if (!language.equals(shownLanguage)) {
            workshopSettings.setString(LocaleProvider.LANGUAGE_KEY, language.getLanguage());
            workshopSettings.save();
            restart = true;
        }
    }

    /** True when save changed the language. */
    public boolean needsRestart() {
        return restart;
    }

    public void applyEditState(boolean licensed, boolean editable) {
        languageBox.setEnabled(editable);
    }
}
