package app.options.pages;

import config.OptionStore;
import config.ServiceType;
import context.AppContext;

/**
 * The user's preferences of the options dialog, kept in the WORKSHOPREPORT option store.
 */
public final class Preferences {

    private Preferences() {
    }

    public static String getValue(String key, String defaultValue) {
        return store().getValue(key, defaultValue);
    }

    public static void setValue(String key, String value) {
        store().setString(key, value);
    }

    public static void save() {
        store().save();
    }

    /**
     * Looked up on every call, so each access goes to whatever store AppContext returns for
     * WORKSHOPREPORT at that moment.
     */
    private static OptionStore store() {
        return AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT);
    }
}
