package feature;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Decides which pages, panels and fields the calibration wizard offers. The defaults come from the
 * settings file features.properties beside this class, for the kind of calibration and the country
 * of the default locale; pages may switch a feature while the wizard runs. A field may be required
 * only while it is offered.
 */
public final class FeatureAccess {

    private static final Properties defaults = new Properties();

    private static final Map<FeatureKey, Boolean> enabled = new EnumMap<>(FeatureKey.class);

    static {
        // The file must lie in the feature package beside this class. A read failure stops the
        // class from loading.
        try (InputStream in = FeatureAccess.class.getResourceAsStream("features.properties")) {
            defaults.load(in);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        // Fills every key once, so isEnabled finds a value before any page sets one.
        setAnalog(false);
    }

    private FeatureAccess() {
    }

    /**
     * Resets every feature to its default for an analog or a digital calibration.
     */
    public static synchronized void setAnalog(boolean analog) {
        // Upper-cased with Locale.ROOT so the match does not depend on the default language's case
        // rules.
        String country = Locale.getDefault().getCountry().toUpperCase(Locale.ROOT);
        for (FeatureKey key : FeatureKey.values()) {
            // A key missing from the file is on. A value is "true" or a comma list of countries
            // without spaces. With "DE,AT", the feature is on only where the default country is DE
            // or AT. An "analog." entry overrides it for analog calibrations.
            String value = defaults.getProperty(key.name(), "true");
            if (analog) {
                value = defaults.getProperty("analog." + key.name(), value);
            }
            enabled.put(key, value.equals("true") || Arrays.asList(value.split(",")).contains(country));
        }
    }

    public static synchronized boolean isEnabled(FeatureKey key) {
        return enabled.get(key);
    }

    public static synchronized void setEnabled(FeatureKey key, Boolean on) {
        enabled.put(key, on);
    }

    /**
     * Whether the field of the key may be mandatory; the page decides whether it is.
     */
    public static boolean isRequired(FeatureKey key) {
        return isEnabled(key);
    }
}
