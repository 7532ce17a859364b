/*
 * Drives the options dialog through SwingDriver: changes a field on each of its pages and checks,
 * by reading the property files back from disk, that OK saves the changes and Cancel saves
 * nothing. The modal dialog is opened from a queued event-thread task and a latch records when
 * show returns, while the test thread finds and presses the controls.
 */
package app.options;

import static app.options.SwingDriver.find;
import static app.options.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import app.cache.EquipmentManager;
import app.equipment.FileNameScheme;
import config.OptionStore;
import config.ServiceType;
import context.AppContext;

import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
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

    private final OptionStore download = AppContext.getInstance().getOptionStore(ServiceType.DOWNLOAD);

    /**
     * A new store read from the file under workshopreport.home, so the checks see what was saved
     * rather than the shared store in memory.
     */
    private static OptionStore reread(ServiceType type) {
        return new OptionStore(type,
                Paths.get(System.getProperty("workshopreport.home"), type.name().toLowerCase() + ".properties"));
    }

    /** Opens the options, changes a field on each of the three pages, then presses OK or Cancel. */
    private void change(boolean ok) throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        // show blocks until the modal dialog closes, so it runs in a queued task and the latch
        // counts down once it returns.
        SwingUtilities.invokeLater(() -> {
            OptionDialog.show(null);
            closed.countDown();
        });
        OptionDialog dialog = (OptionDialog) waitFor(w -> w instanceof OptionDialog);
        SwingUtilities.invokeAndWait(() -> {
            // Each page is selected in turn so its fields have been shown before find searches the
            // dialog for them.
            for (int i = 0; i < dialog.getPageList().getSize(); i++) {
                dialog.getPageList().setCurrentPage((AbstractDialogPage) dialog.getPageList().getElementAt(i));
            }
            find(dialog, JTextComponent.class, "NAME").setText("Autodienst Nord");
            find(dialog, JComboBox.class, "namingconvention").setSelectedItem("FR");
            find(dialog, JTextComponent.class, "option.dialog.xParameterValidationPlate").setText("31");
            find(dialog, JTextComponent.class, "workshop.calibration.sealnumber").setText("S-42");
            (ok ? dialog.getOkButton() : dialog.getCancelButton()).doClick();
        });
        if (ok) {
            // the changed naming scheme asks for a restart
            Window notice = waitFor(w -> find((Container) w, JOptionPane.class, null) != null);
            SwingUtilities.invokeAndWait(() -> find((Container) notice, AbstractButton.class, null).doClick());
        }
        assertEquals(true, closed.await(10, TimeUnit.SECONDS));
    }

    @Test
    void okSavesTheWorkshopSetupAndCalibrationPagesAndCancelSavesNothing() throws Exception {
        // The seal number is set to none and saved first, so an unchanged value after Cancel can
        // be recognized.
        workshop.setString("workshop.calibration.sealnumber", "none");
        workshop.save();
        try {
            change(false);
            assertEquals("none", reread(ServiceType.WORKSHOPREPORT).get("workshop.calibration.sealnumber"));
            assertEquals(FileNameScheme.FILENAME_SCHEME_EUR, EquipmentManager.getFilenameScheme());

            change(true);
            OptionStore saved = reread(ServiceType.WORKSHOPREPORT);
            assertEquals("Autodienst Nord", saved.get("workshop.calibration.workshopName"));
            assertEquals("S-42", saved.get("workshop.calibration.sealnumber"));
            assertEquals("31", saved.get("option.dialog.xParameterValidationPlate"));
            assertEquals("FR", reread(ServiceType.DOWNLOAD).get("namingconvention"));
            assertEquals(FileNameScheme.FILENAME_SCHEME_FRANCE, EquipmentManager.getFilenameScheme());
        } finally {
            // The naming convention goes back to EUR and is saved even when an assertion fails, so
            // later runs start from EUR.
            download.setString("namingconvention", "EUR");
            download.save();
        }
    }
}
