package app.options.pages;

import i18n.MessageProvider;

/**
 * Short access to the message texts for the option pages.
 */
public final class Texts {

    private Texts() {
    }

    public static String get(String key) {
        // Asks MessageProvider on each call rather than keeping the messages here.
        return MessageProvider.getMessages().get(key);
    }
}
