package i18n;

import java.util.Locale;

/**
 * The language the program's texts are shown in: the system's.
 */
public final class LocaleProvider {

    private LocaleProvider() {
    }

    public static Locale getLocale() {
        // Read on every call, but the messages keep the locale of their first load.
        return Locale.getDefault();
    }
}
