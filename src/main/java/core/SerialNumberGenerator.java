package core;

import config.OptionStore;
import config.ServiceType;
import context.AppContext;

import java.time.LocalDate;

/**
 * Numbers the calibration reports: a letter for the kind of report, the year and the running
 * number of that kind within the year, e.g. "D2024-00017". The last number of each kind is kept
 * in the WORKSHOPREPORT settings; a new year starts again at 1.
 */
public final class SerialNumberGenerator {

    public enum Type {
        REPORT_ANALOG("A"),
        REPORT_DIGITAL("D");

        private final String prefix;

        Type(String prefix) {
            this.prefix = prefix;
        }
    }

    private SerialNumberGenerator() {
    }

    /**
     * The next number of the kind; a current number that is already set is kept as it is.
     */
    public static synchronized String generate(Type type, String current) {
        // A report that already has a number keeps it, and nothing is stored.
        if (current != null && !current.isEmpty()) {
            return current;
        }
        OptionStore store = AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT);
        String key = "workshop.calibration.lastSerial." + type.name();
        int year = LocalDate.now().getYear();
        // stored as "<year>-<number>"
        String last = store.getString(key, "");
        int number = 1;
        // No stored value, or one from another year, starts again at 1.
        if (last.startsWith(year + "-")) {
            // The number follows the first dash, e.g. "2024-16" gives 17.
            number = Integer.parseInt(last.substring(last.indexOf('-') + 1)) + 1;
        }
        store.setString(key, year + "-" + number);
        // Saved before the number is returned, so a restart does not hand it out again.
        store.save();
        // Padded to five digits, e.g. 17 becomes 00017; above 99999 it just grows longer.
        return String.format("%s%d-%05d", type.prefix, year, number);
    }
}
