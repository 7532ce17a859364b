package i18n;

import java.util.Locale;

/**
 * The language the program's texts are shown in.
 */
public final class LocaleProvider {

    private LocaleProvider() {
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
