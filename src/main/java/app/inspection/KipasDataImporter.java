package app.inspection;

import com.jidesoft.dialog.JideOptionPane;

import config.OptionStore;
import config.ServiceType;
import context.AppContext;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import workshop.IdType;

/**
 * Imports a KIPAS file, the list of workshops with their id numbers and addresses, into the
 * address store. The file is CSV with semicolons: a first line "KIPAS;1" (format and version),
 * then one line per workshop with the columns of IdType in their order, the id number first.
 * Parsing shows a progress dialog that can cancel it; write stores what was parsed.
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
        ParseResult[] result = { ParseResult.CANCELLED };
        Thread worker = new Thread(() -> {
            result[0] = read(file, progress);
            SwingUtilities.invokeLater(progress::hide);
        }, "KIPAS import");
        worker.start();
        progress.show();
        if (progress.getResult() == JideOptionPane.CANCEL_OPTION) {
            cancelled = true;
        }
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return cancelled ? ParseResult.CANCELLED : result[0];
    }

    ParseResult read(File file, ProgressDialog progress) {
        workshops.clear();
        if (progress != null) {
            progress.setMaximum((int) file.length());
        }
        int done = 0;
        try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            String line = in.readLine();
            String[] header = line == null ? new String[0] : line.trim().split(";");
            if (header.length != 2 || !FORMAT.equals(header[0])) {
                return ParseResult.ERROR_WRONG_FILE_FORMAT;
            }
            if (!VERSION.equals(header[1])) {
                return ParseResult.ERROR_WRONG_FILE_VERSION;
            }
            while ((line = in.readLine()) != null && !cancelled) {
                done += line.length() + 1;
                if (progress != null) {
                    progress.setProgress(Math.min(done, (int) file.length()));
                }
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] columns = line.split(";", -1);
                if (columns.length != IdType.values().length) {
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
     * Stores every parsed workshop in the address store under its id number and saves the store.
     */
    public void write() {
        OptionStore addresses = AppContext.getInstance().getOptionStore(ServiceType.ADDRESSXML);
        for (String[] columns : workshops) {
            String workshopId = columns[0].trim();
            for (IdType type : IdType.values()) {
                addresses.setString(type.getAddressKey(workshopId), columns[type.ordinal()].trim());
            }
        }
        addresses.save();
    }
}
