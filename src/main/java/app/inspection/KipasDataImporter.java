package app.inspection;

import com.jidesoft.dialog.JideOptionPane;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import workshop.IdType;

/**
 * Imports a KIPAS file, the list of workshops with their id numbers and addresses, into the
 * KIPAS table of the download database (KipasTable). The file is CSV in UTF-8, the fields
 * separated by semicolons and not quoted:
 * <pre>
 * KIPAS;1
 * id number;name;name 2;street;zip;city;country;phone;fax;email
 * ...
 * </pre>
 * The first line gives the format and its version (only 1 is known; another version answers
 * ERROR_WRONG_FILE_VERSION, another first line or a line with another count of fields
 * ERROR_WRONG_FILE_FORMAT). Each further line is one workshop with the fields of IdType in their
 * order, the id number first; fields may be empty and empty lines are skipped. Parsing shows a
 * progress dialog that can cancel it; write stores what was parsed.
 */
public class KipasDataImporter {

    public enum ParseResult {
        PARSING_OK, ERROR_WRONG_FILE_FORMAT, ERROR_WRONG_FILE_VERSION, ERROR_READING_FILE, CANCELLED
    }

    private static final String FORMAT = "KIPAS";
    private static final String VERSION = "1";

    private final Component owner;
    private final List<String[]> workshops = new ArrayList<>();
    private volatile boolean cancelled = false;

    public KipasDataImporter(Component owner) {
        this.owner = owner;
    }

    /**
     * Reads the file in a background thread while the modal progress dialog is shown.
     */
    public ParseResult parse(File file) {
        ProgressDialog progress = new ProgressDialog(owner);
        // An array, so the worker lambda can hand its result back. join makes the value visible
        // here.
        ParseResult[] result = { ParseResult.CANCELLED };
        Thread worker = new Thread(() -> {
            result[0] = read(file, progress);
            // Hiding goes through the event thread. Hiding the modal dialog lets progress.show()
            // return.
            SwingUtilities.invokeLater(progress::hide);
        }, "KIPAS import");
        worker.start();
        // Blocks until the dialog is hidden, either by the worker or by the user.
        progress.show();
        if (progress.getResult() == JideOptionPane.CANCEL_OPTION) {
            // Volatile flag. The worker's loop stops before its next line.
            cancelled = true;
        }
        try {
            // Waits for the worker, so workshops is not changed after parse returns. On interrupt,
            // the flag is restored and the method returns at once.
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // A cancel overrides the worker's result, even if the worker had already finished.
        return cancelled ? ParseResult.CANCELLED : result[0];
    }

    /**
     * The progress dialog may be null; then nothing is reported.
     */
    ParseResult read(File file, ProgressDialog progress) {
        // Cleared, so a second parse does not add to the first one.
        workshops.clear();
        if (progress != null) {
            progress.setMaximum((int) file.length());
        }
        int done = 0;
        try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            String line = in.readLine();
            // An empty file has no first line. The resulting empty header reads as a wrong format.
            String[] header = line == null ? new String[0] : line.trim().split(";");
            // The header must be exactly two fields after trimming, so " KIPAS;1 " passes and
            // "KIPAS;2" gives ERROR_WRONG_FILE_VERSION.
            if (header.length != 2 || !FORMAT.equals(header[0])) {
                return ParseResult.ERROR_WRONG_FILE_FORMAT;
            }
            if (!VERSION.equals(header[1])) {
                return ParseResult.ERROR_WRONG_FILE_VERSION;
            }
            while ((line = in.readLine()) != null && !cancelled) {
                // Counts characters plus one for the line break against the byte length, so the
                // progress is approximate. min keeps it within the maximum.
                done += line.length() + 1;
                if (progress != null) {
                    progress.setProgress(Math.min(done, (int) file.length()));
                }
                if (line.trim().isEmpty()) {
                    continue;
                }
                // Limit -1 keeps trailing empty fields. "123;;;;;;;;;" gives 10 columns, while
                // plain split would give 1.
                String[] columns = line.split(";", -1);
                if (columns.length != IdType.values().length) {
                    // One line with a wrong field count rejects the whole file.
                    return ParseResult.ERROR_WRONG_FILE_FORMAT;
                }
                workshops.add(columns);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return ParseResult.ERROR_READING_FILE;
        }
        return cancelled ? ParseResult.CANCELLED : ParseResult.PARSING_OK;
    }

    /**
     * Stores every parsed workshop in the KIPAS table; a workshop replaces the row of its id
     * number.
     */
    public void write() throws SQLException {
        // Stores whatever the last read collected, even after a cancel or an error.
        KipasTable.getInstance().write(workshops);
    }
}
