package app.options;

import static app.options.SwingDriver.find;
import static app.options.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import config.OptionStore;
import config.ServiceType;
import context.AppContext;
import i18n.LocaleProvider;

import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.jidesoft.dialog.AbstractDialogPage;

import org.junit.jupiter.api.Test;

class OptionDialogTest {

    private final OptionStore workshop = AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT);

    private static OptionStore reread() {
        return new OptionStore(ServiceType.WORKSHOPREPORT,
                Paths.get(System.getProperty("workshopreport.home"), "workshopreport.properties"));
    }

    /** Opens the options, changes a field on each of the three pages, then presses OK or Cancel. */
    private void change(boolean ok) throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            OptionDialog.show(null);
            closed.countDown();
        });
        OptionDialog dialog = (OptionDialog) waitFor(w -> w instanceof OptionDialog);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < dialog.getPageList().getSize(); i++) {
                dialog.getPageList().setCurrentPage((AbstractDialogPage) dialog.getPageList().getElementAt(i));
            }
            find(dialog, JTextComponent.class, "NAME").setText("Autodienst Nord");
            find(dialog, JComboBox.class, "language").setSelectedItem(new Locale("de"));
            find(dialog, JTextComponent.class, "option.dialog.xParameterValidationPlate").setText("31");
            find(dialog, JTextComponent.class, "workshop.calibration.sealnumber").setText("S-42");
            (ok ? dialog.getOkButton() : dialog.getCancelButton()).doClick();
        });
        if (ok) {
            // the changed language asks for a restart
            Window notice = waitFor(w -> find((Container) w, JOptionPane.class, null) != null);
            SwingUtilities.invokeAndWait(() -> find((Container) notice, AbstractButton.class, null).doClick());
        }
        assertEquals(true, closed.await(10, TimeUnit.SECONDS));
    }

    @Test
    void okSavesTheWorkshopSetupAndCalibrationPagesAndCancelSavesNothing() throws Exception {
        workshop.setString(LocaleProvider.LANGUAGE_KEY, "en");
        workshop.setString("workshop.calibration.sealnumber", "none");
        workshop.save();
        try {
            change(false);
            assertEquals("none", reread().get("workshop.calibration.sealnumber"));
            assertEquals("en", LocaleProvider.getLocale().getLanguage());

            change(true);
            OptionStore saved = reread();
            assertEquals("Autodienst Nord", saved.get("workshop.calibration.workshopName"));
            assertEquals("S-42", saved.get("workshop.calibration.sealnumber"));
            assertEquals("31", saved.get("option.dialog.xParameterValidationPlate"));
            // the next start shows the texts in the chosen language
            assertEquals("de", LocaleProvider.getLocale().getLanguage());
        } finally {
            workshop.setString(LocaleProvider.LANGUAGE_KEY, "");
            workshop.save();
        }
    }
}
