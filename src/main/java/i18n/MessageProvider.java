/*
 * Builds the Messages for the default locale's i18n.messages bundle on the first request and
 * returns that same instance on every later one.
 */
package i18n;

import java.util.ResourceBundle;

/**
 * Hands out the one Messages instance of the program's language.
 */
public final class MessageProvider {

    private static Messages messages;

    private MessageProvider() {
    }

    public static synchronized Messages getInstance() {
        // Synchronized, so two first callers build only one instance.
        if (messages == null) {
            messages = new Messages(ResourceBundle.getBundle("i18n.messages", LocaleProvider.getLocale()));
        }
        return messages;
    }

    public static Messages getMessages() {
        return getInstance();
    }
}
