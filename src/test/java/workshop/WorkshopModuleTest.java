/*
 * Starts the whole application once, in a temporary home, with card-image terminals and a card
 * file that does not exist yet. Two downloads are stored first: a signed one and one made only of
 * an overview. The tests then use the one shared frame through the Swing event thread, by
 * selecting tabs and list rows, pressing bar buttons and answering the dialogs they open. A card
 * counts as inserted when the image file exists and as removed when it is deleted; everything the
 * tests check waits on polling.
 */
package workshop;

import static org.junit.jupiter.api.Assertions.*;

import app.equipment.EquipmentType;
import config.ServiceType;
import context.AppContext;
import de.vdo.workshopreport.WorkshopReport;
import devicecheck.DeviceSignatureCheckTest;
import equipment.store.EquipmentBatch;
import keys.KeyGenerator;
import massmemory.DownloadCertStore;
import quickcheck.QuickCheckStore;
import valrotix.download.DownloadBuilder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The workshop module as the start shows it, used as a person would: list, tabs and buttons. */
class WorkshopModuleTest {

    /**
     * Static, so all tests share one home, matching the single application started in start.
     */
    @TempDir
    static Path home;
    static Path card;
    static Container frame;
    static JTabbedPane tabs;

    @BeforeAll
    static void start() throws Exception {
        // These properties are set before WorkshopReport.main, which runs at the end of this
        // method.
        System.setProperty("workshopreport.home", home.toString());
        System.setProperty("workshopreport.terminals", "pcsc.CardImageTerminals");
        card = home.resolve("card.ddd");
        System.setProperty("workshopreport.cardimage", card.toString());
        // a download signed as in DeviceSignatureCheckTest and a quick check (a download without activity days)
        Path downloads = Files.createDirectories(home.resolve("download/download"));
        // Fills DeviceSignatureCheckTest.download, which the next line writes, so this call must
        // come first.
        DeviceSignatureCheckTest.keysAndDownload(Files.createDirectories(home.resolve("keys")));
        Files.write(downloads.resolve("M_20220109_0000_VRN_VIN.DDD"), DeviceSignatureCheckTest.download);
        long now = System.currentTimeMillis() / 1000;
        // The empty certificate array is padded to 388 zero bytes by the builder. The download
        // covers the last day up to now, in seconds.
        Files.write(downloads.resolve("M_20220109_0000_QC_QCVIN.DDD"), new DownloadBuilder(data -> new byte[128])
                .overview(new byte[0], "QCVIN", 13, "QC", now, now - DownloadBuilder.DAY, now).bytes());
        WorkshopReport.main(new String[0]);
        frame = (Container) WorkshopReport.getMainFrame();
        tabs = find(frame, JTabbedPane.class, t -> true);
        // Start-up fills the list later, so the test waits until both stored downloads are listed.
        await(() -> list().getModel().getSize() == 2);
    }

    @Test
    void tabsShowTheirButtonsAndTheirSelectedDownload() throws Exception {
        assertEquals(List.of("Quick check", "Mass memory", "Report"), edt(() -> {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.add(tabs.getTitleAt(i));
            }
            return titles;
        }));
        // Commands expected visible per tab; the Report tab shows none of them.
        String[][] shown = { { "QUICKCHECK_WIZARD", "PRINT" }, { "DOWNLOAD_WIZARD", "NONE_DOWNLOAD_WIZARD", "SIGNATURE_CHECKING" }, {} };
        for (int tab = 0; tab < 3; tab++) {
            select(tab);
            for (String command : new String[] { "QUICKCHECK_WIZARD", "PRINT", "DOWNLOAD_WIZARD", "NONE_DOWNLOAD_WIZARD", "SIGNATURE_CHECKING" }) {
                // The message names the tab and command when an assertion fails.
                assertEquals(List.of(shown[tab]).contains(command), edt(() -> button(command).isVisible()), tab + command);
            }
            assertTrue(edt(() -> button("OPTION").isVisible()));
        }

        // the quick check selected in the list reaches its tab, which makes its report, kept in the
        // quick check store and listed by the Report tab as the vehicle's stored PDF
        select(0);
        // The loop does not stop at the first hit, so the last row whose first child has this type
        // stays selected.
        choose(EquipmentType.QUICKCKECK);
        assertTrue(edt(() -> texts(tabs.getComponentAt(0))).contains("_QC_QCVIN.DDD"));
        assertTrue(press("QUICKCHECK_WIZARD", null).contains("Quick check report: stored"));
        assertEquals(1, QuickCheckStore.getInstance().getQuickChecks().size());
        select(2);
        // The Report tab's list is polled, since its text changes only after the report is stored.
        await(() -> texts(tabs.getComponentAt(2)).contains("Report\nRPT_QC_"));
        assertTrue(press("OPTION", "Cancel").contains("Workshop name"));
    }

    @Test
    void massMemoryCertificateAndSignatureCheckWithACardThenCardRemoved() throws Exception {
        select(1);
        choose(EquipmentType.MASSMEMORY);
        // The card file is not there yet, so the mass memory tab asks for a card and keeps the
        // download button disabled.
        assertTrue(edt(() -> texts(tabs.getComponentAt(1))).contains("Insert a workshop card."));
        assertFalse(edt(() -> button("DOWNLOAD_WIZARD").isEnabled()));
        // Copying the image to the configured card path is what inserts the card.
        Files.copy(Paths.get("src/test/resources/card/workshop_card.ddd"), card);
        await(() -> button("DOWNLOAD_WIZARD").isEnabled());
        assertTrue(edt(() -> texts(tabs.getComponentAt(1))).contains("M_20220109_0000_VRN_VIN.DDD"));

        assertTrue(press("SIGNATURE_CHECKING", null).contains("M_20220109_0000_VRN_VIN.DDD: all signatures valid"));
        assertTrue(press("DOWNLOAD_WIZARD", null).contains("Download certificate: stored"));
        // The card id is read back from the options and defaults to an empty string.
        String cardId = AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT).getString("workshop.lastcardid", "");
        assertEquals(1, DownloadCertStore.getInstance().getCerts(KeyGenerator.toKey(cardId)).size());
        select(2);
        await(() -> texts(tabs.getComponentAt(2)).contains("Download certificate\nDL_CERT_VRN_"));

        select(1);
        // Deleting the image removes the card; the tab is polled until it asks for a card again.
        Files.delete(card);
        await(() -> texts(tabs.getComponentAt(1)).contains("Insert a workshop card."));
        assertFalse(edt(() -> button("DOWNLOAD_WIZARD").isEnabled()));
    }

    /** Presses a button of the bar and answers the dialog it opens; gives the dialog's texts. */
    static String press(String command, String answer) throws Exception {
        // invokeLater lets the test thread go on to look for the dialog while the click runs on
        // the event thread.
        SwingUtilities.invokeLater(() -> button(command).doClick());
        AtomicReference<JDialog> dialog = new AtomicReference<>();
        await(() -> {
            // If several dialogs are showing, the last one in window order is kept.
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    dialog.set((JDialog) window);
                }
            }
            return dialog.get() != null;
        });
        String texts = edt(() -> texts(dialog.get()));
        // With a null answer the first button found depth-first is clicked. If no button matches,
        // find gives null and the click fails inside invokeAndWait.
        SwingUtilities.invokeAndWait(() -> find(dialog.get(), AbstractButton.class,
                b -> answer == null || answer.equals(b.getText())).doClick());
        await(() -> !dialog.get().isShowing());
        return texts;
    }

    static void choose(EquipmentType type) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < list().getModel().getSize(); i++) {
                if (((EquipmentBatch) list().getModel().getElementAt(i)).getChildren().get(0).getInfo().getType() == type) {
                    list().setSelectedIndex(i);
                }
            }
        });
    }

    static void select(int tab) throws Exception {
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tab));
    }

    static JList<?> list() {
        return find(frame, JList.class, l -> true);
    }

    static AbstractButton button(String command) {
        return find(frame, AbstractButton.class, b -> command.equals(b.getName()));
    }

    /**
     * Searches depth-first, testing each component before its children, and returns the first
     * match or null.
     */
    static <T> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            T found = (c instanceof Container) ? find((Container) c, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String texts(Component c) {
        // Strips HTML tags from a label's text and ends it with a newline, so a tab reads like
        // "Report\nRPT_QC_". A null text becomes "null".
        String text = (c instanceof JLabel) ? String.valueOf(((JLabel) c).getText()).replaceAll("<[^>]*>", "") + "\n" : "";
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                text += texts(child);
            }
        }
        return text;
    }

    static <T> T edt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                // invokeAndWait reports this wrapped exception to the caller as an
                // InvocationTargetException.
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // At most 200 tries 100 ms apart, about 20 seconds; the final assertion fails the test if
        // the condition is still false.
        for (int i = 0; i < 200 && !edt(condition); i++) {
            Thread.sleep(100);
        }
        assertTrue(edt(condition));
    }
}
