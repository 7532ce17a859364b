package wizard;

import config.OptionStore;
import config.ServiceType;

import context.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * The values entered before in the calibration wizard, offered again as completions. The wizard
 * pages add new values to the lists; reload() keeps them in the WORKSHOPREPORT settings.
 */
public class AutoCompletion2 {

    private static final String PREFIX = "workshop.autocompletion.";

    private static AutoCompletion2 instance;

    private final OptionStore store;
    private final Map<String, ArrayList<String>> lists = new LinkedHashMap<>();

    AutoCompletion2(OptionStore store) {
        this.store = store;
        // Loads at once, so every list exists before the first getter call.
        load();
    }

    public static synchronized AutoCompletion2 getInstance() {
        if (instance == null) {
            // Created on first use, from the WORKSHOPREPORT settings.
            instance = new AutoCompletion2(AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT));
        }
        return instance;
    }

    /**
     * Stores the lists with what the wizard added and reads them back sorted, without blanks or
     * repeats.
     */
    public synchronized void reload() {
        for (Map.Entry<String, ArrayList<String>> entry : lists.entrySet()) {
            // One value per line, so a value holding a line break comes back as several.
            store.setString(PREFIX + entry.getKey(), String.join("\n", entry.getValue()));
        }
        store.save();
        // Sorting and the removal of repeats and blanks happen only here and at start; between
        // reloads the lists hold values as the wizard added them.
        load();
    }

    private void load() {
        for (String name : new String[] {"workshopNames", "workshopAddresses", "technicianNames",
                "vehicleManufacturers", "vehicleTypes", "tachoTypes", "customers", "manipulationKinds"}) {
            // A missing setting reads as "", whose split gives one empty value, removed next. The
            // TreeSet sorts case-sensitively and drops repeats.
            TreeSet<String> values = new TreeSet<>(Arrays.asList(store.getString(PREFIX + name, "").split("\n")));
            values.remove("");
            // The same list objects are refilled, so lists handed out earlier show the reloaded
            // values.
            ArrayList<String> list = lists.computeIfAbsent(name, k -> new ArrayList<>());
            list.clear();
            list.addAll(values);
        }
    }

    /** The technicians' names; the card holders' names join them. */
    public ArrayList getEntries() {
        return getTechnicianNames();
    }

    public ArrayList getWorkshopNames() {
        return lists.get("workshopNames");
    }

    public ArrayList getWorkshopAddresses() {
        return lists.get("workshopAddresses");
    }

    public ArrayList getTechnicianNames() {
        return lists.get("technicianNames");
    }

    public ArrayList getVehicleManufacturers() {
        return lists.get("vehicleManufacturers");
    }

    public ArrayList getVehicleTypes() {
        return lists.get("vehicleTypes");
    }

    public ArrayList getTachoTypes() {
        return lists.get("tachoTypes");
    }

    public ArrayList getCustomers() {
        return lists.get("customers");
    }

    public ArrayList getManipulationKinds() {
        return lists.get("manipulationKinds");
    }
}
