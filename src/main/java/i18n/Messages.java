package i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The program's texts, looked up by key in the message file i18n/messages.
 */
public class Messages {

    private final ResourceBundle bundle;

    Messages(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /** The text of a key, or the key itself where the message file lacks it. */
    public String get(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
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
