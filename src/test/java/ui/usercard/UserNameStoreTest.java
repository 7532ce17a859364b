/*
 * Exercises UserNameStore, the technician name list, together with its card status events, on
 * Derby in-memory databases and a temporary storage folder. Names are stored trimmed and once
 * regardless of case, and setting the static userNames cache to null makes the next read come from
 * the table. Card tests replay images through CardImageTerminal or CardDumpReader and compare the
 * whole sequence of listener calls, the holder taken into UserSelectPanel and the image archived
 * through EquipmentManager. Removing a name shows a confirmation that a background thread answers.
 */
package ui.usercard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.cache.EquipmentManager;
import app.equipment.CardInfo;
import calibration.CalibrationRecord;
import config.OptionStore;
import config.PathConstants;
import config.ServiceType;
import database.DbType;
import equipment.store.EquipmentRegistry;
import ident.Identification;
import listener.ReaderEvent;
import pcsc.CardImageTerminal;
import service.OptionChangeEvent;
import valrotix.reader.CardDumpReader;
import valrotix.reader.CardReader;
import valrotix.reader.CardReaderTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserNameStoreTest {

    /**
     * Shared temporary folder set once in openDatabases; the archive test later looks for stored
     * files beneath it.
     */
    static Path root;

    /** Hands in-memory databases and a temporary storage folder to the store and the equipment manager. */
    @BeforeAll
    static void openDatabases(@TempDir Path dir) throws Exception {
        root = dir;
        // The store gets its own in-memory database, handed over as a download database;
        // create=true makes Derby create it on first connect.
        UserNameStore.getInstance().onDatabaseOpened(DriverManager.getConnection("jdbc:derby:memory:usercard;create=true"), 0,
                DbType.DB_TYPE_DOWNLOAD);
        // The runtime option store is backed by a file in the temporary folder, so the path
        // settings below point there.
        OptionStore runtime = new OptionStore(ServiceType.RUNTIME, root.resolve("runtime.properties"));
        // Each path option is set to a freshly created subfolder named after its constant, for
        // example ARCHIVE_PATH.
        for (PathConstants path : new PathConstants[] { PathConstants.ARCHIVE_PATH, PathConstants.DOWNLOAD_PATH, PathConstants.SDCARD_PATH }) {
            runtime.setString(path.name(), Files.createDirectories(root.resolve(path.name())).toString());
        }
        // The callback receives the manager's listener, opens one in-memory database per DbType
        // named by its ordinal, and then sends an option change event so the registry picks up the
        // paths set above; usercard0 belongs to the first DbType and is queried in the archive
        // test.
        EquipmentManager.init(listener -> {
            try {
                for (DbType type : DbType.values()) {
                    listener.onDatabaseOpened(DriverManager.getConnection("jdbc:derby:memory:usercard" + type.ordinal() + ";create=true"), 1, type);
                }
            } catch (SQLException e) {
                // The callback does not declare SQLException, so a failed connection is rethrown
                // unchecked and stops the setup.
                throw new IllegalStateException(e);
            }
            ((EquipmentRegistry) listener).onEvent(new OptionChangeEvent(runtime, ServiceType.RUNTIME));
        });
    }

    /**
     * Counts names equal to the given one ignoring case, so a result of 1 shows that no case
     * variant was stored as well.
     */
    static long count(String name) {
        return UserNameStore.getUserNames().stream().filter(n -> ((String) n).equalsIgnoreCase(name)).count();
    }

    @Test
    void namesAreStoredTrimmedAndOnceWhateverTheirCase() {
        UserNameStore.addUserName("  Bert, Meier ");
        UserNameStore.addUserName("BERT, MEIER");
        // A blank name trims to nothing and is not stored, as count("") confirms.
        UserNameStore.addUserName("   ");
        assertEquals(1, count("Bert, Meier"));
        assertEquals(0, count(""));
        // read back from the table
        UserNameStore.userNames = null;
        assertTrue(UserNameStore.getUserNames().contains("Bert, Meier"));
        assertEquals(1, count("Bert, Meier"));
    }

    /**
     * Each listener call is recorded as short text so a test can compare the whole sequence with
     * one list; JUnit creates a new test instance per method, so each test starts with an empty
     * list.
     */
    final List<String> events = new ArrayList<>();
    final CardStatusListener recorder = new CardStatusListener() {
        public void onCardDetected() { events.add("detected"); }
        public void onReadingStarted() { events.add("reading"); }
        public void onCardLoaded(CardInfo cardInfo) { events.add("loaded " + cardInfo.getSureName()); }
        public void onIdentificationLoaded(Identification id) { events.add("identification " + id.getFirstName() + " " + id.getSurname()); }
        public void onCalibrationRecordLoaded(CalibrationRecord record, int pos) { events.add("record " + pos); }
        public void onError(String message) { events.add("error"); }
        public void onCardRemoved() { events.add("removed"); }
    };

    @BeforeEach
    void listen() {
        // Adding the recorder before each test and removing it after keeps one test's recorder out
        // of another's events.
        UserNameStore.addListener(recorder);
    }

    @AfterEach
    void stopListening() {
        UserNameStore.removeListener(recorder);
    }

    /**
     * Writes the image to card.ddd in the given folder and wraps a CardImageTerminal on that file
     * in a reader event.
     */
    static ReaderEvent insert(Path dir, byte[] image) throws Exception {
        return new ReaderEvent(new CardImageTerminal(Files.write(dir.resolve("card.ddd"), image)));
    }

    @Test
    void cardEventsReachTheListenersInOrderAndThePanelStoresTheHolder(@TempDir Path dir) throws Exception {
        UserSelectPanel panel = UserSelectPanel.getInstance();
        ReaderEvent event = insert(dir, getClass().getResourceAsStream("/card/workshop_card.ddd").readAllBytes());
        CardReader reader = new CardReader();
        assertTrue(reader.onCardInserted(event));
        assertTrue(UserNameStore.isCardReady());
        assertEquals("W000012345678 1 00", panel.getSerialNumber());
        assertEquals("ANNA, SAMPLE", panel.getSelectedUserName());
        reader.onCardRemoved(event);
        // Three calibration records are reported, from position 4 down to 2, after the
        // identification and before the card counts as loaded.
        assertEquals(List.of("detected", "reading", "identification ANNA SAMPLE", "record 4", "record 3", "record 2",
                "loaded SAMPLE", "removed"), events);
        // the holder is among the technicians read afresh from the table
        UserNameStore.userNames = null;
        assertEquals(1, count("ANNA, SAMPLE"));
        // Once the card is removed, the store holds no card info.
        assertEquals(null, UserNameStore.getCardInfo());
        // the card image went to the archive through the equipment manager
        try (var stored = Files.list(root.resolve("ARCHIVE_PATH/CardDownload"));
                var rows = DriverManager.getConnection("jdbc:derby:memory:usercard0").createStatement()
                        .executeQuery("SELECT COUNT(*) FROM TBL_EQUIPMENT WHERE CARDNO = 'W000012345678100'")) {
            // Exactly one file in CardDownload carries the card number, and TBL_EQUIPMENT has
            // exactly one row for the card.
            assertEquals(1, stored.filter(f -> f.toString().contains("W0000123456781")).count());
            assertTrue(rows.next());
            assertEquals(1, rows.getInt(1));
        }
    }

    @Test
    void driverCardGivesItsIdentificationAndNoCalibrationRecords(@TempDir Path dir) throws Exception {
        ReaderEvent event = insert(dir, CardReaderTest.driverImage());
        CardReader reader = new CardReader();
        assertTrue(reader.onCardInserted(event));
        reader.onCardRemoved(event);
        // A driver card yields identification and loaded but no record events.
        assertEquals(List.of("detected", "reading", "identification ANNA SAMPLE", "loaded SAMPLE", "removed"), events);
    }

    @Test
    void aCardImageThatCannotBeStoredEndsTheReadWithAnError(@TempDir Path dir) throws Exception {
        byte[] image = getClass().getResourceAsStream("/card/workshop_card.ddd").readAllBytes();
        // card type 0 in EF Application_Identification: read and replayed, but not stored
        image[48] = 0;
        // CardDumpReader is given the file directly and is called here without a reader event.
        new CardDumpReader(Files.write(dir.resolve("card.ddd"), image)).onCardInserted(null);
        // After the failed store the read is over, and the sequence ends in error instead of
        // loaded and removed.
        assertFalse(UserNameStore.isReading());
        assertEquals(List.of("detected", "reading", "identification ANNA SAMPLE", "record 4", "record 3", "record 2",
                "error"), events);
    }

    /** Answers Yes to each confirmation shown until interrupted. */
    static Thread answerYes() {
        // Polls every 100 ms over all windows, looking for a showing dialog that contains a
        // JOptionPane.
        Thread thread = new Thread(() -> {
            // a dialog is answered on the poll after it was first seen: an answer before its shown event is reset
            List<JOptionPane> seen = new ArrayList<>();
            while (!Thread.interrupted()) {
                for (Window window : Window.getWindows()) {
                    JOptionPane pane = window instanceof JDialog && window.isShowing() ? find((JDialog) window) : null;
                    if (pane != null && seen.contains(pane)) {
                        // The answer is set on the event dispatch thread, where Swing components
                        // are to be changed.
                        SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.YES_OPTION));
                    } else if (pane != null) {
                        seen.add(pane);
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt during sleep clears the flag the loop checks, so the thread
                    // ends here instead.
                    return;
                }
            }
        });
        // As a daemon the thread cannot keep the JVM running if it is never interrupted.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * Searches the container's descendants depth first and returns the first JOptionPane found, or
     * null if there is none.
     */
    static JOptionPane find(Container container) {
        for (Component child : container.getComponents()) {
            JOptionPane found = child instanceof JOptionPane ? (JOptionPane) child
                    : child instanceof Container ? find((Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void removingATechnicianAsksAndDeletesItWhateverCaseItIsTypedIn() {
        UserNameStore.addUserName("Carl, Vogt");
        UserNameStore.addUserName("Dora, Lenz");
        Thread yes = answerYes();
        try {
            // Both confirmations are answered Yes; the second name has a leading space and
            // different case yet still matches.
            assertTrue(UserNameStore.removeUserName("Carl, Vogt"));
            assertTrue(UserNameStore.removeUserName(" dora, LENZ"));
        } finally {
            // Interrupting in finally stops the answering thread even when an assertion fails.
            yes.interrupt();
        }
        UserNameStore.userNames = null;
        assertEquals(0, count("Carl, Vogt"));
        assertEquals(0, count("Dora, Lenz"));
    }
}
