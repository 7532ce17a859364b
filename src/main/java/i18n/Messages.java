package i18n;

import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * The program's texts, looked up by key in the message file i18n/messages.
 */
public class Messages {

    private final ResourceBundle bundle;
    private final Properties added = new Properties();

    Messages(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /** The text of a key, or the key itself where the message file lacks it. */
    public String get(String key) {
        // Added texts are checked first, so they override the bundle. A later addTranslations
        // replaces an earlier text of the same key.
        if (added.containsKey(key)) {
            return added.getProperty(key);
        }
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            // A missing key never throws; the key itself is shown instead.
            return key;
        }
    }

    /** Adds texts (such as those of the wildcard pages); they win over the message file. */
    public void addTranslations(Properties translations) {
        added.putAll(translations);
    }

    public String getString(String key) {
        return get(key);
    }

    public String getText(String key) {
        return get(key);
    }

    public String translate(String key) {
        return get(key);
    }
}
