package i18n;

import config.ServiceType;
import context.AppContext;

import java.util.Locale;

/**
 * The language the program's texts are shown in: the one chosen on the options' setup page
 * (read once, at the start), else the system's.
 */
public final class LocaleProvider {

    /** The WORKSHOPREPORT setting that keeps the chosen language as a language tag. */
    public static final String LANGUAGE_KEY = "option.dialog.language";

    private LocaleProvider() {
    }

    public static Locale getLocale() {
        String language = AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT).get(LANGUAGE_KEY);
        return language == null || language.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(language);
    }
}
