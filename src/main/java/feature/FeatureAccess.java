package feature;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Decides which pages, panels and fields the calibration wizard offers. The defaults follow the
 * kind of calibration and the country of the default locale; pages may switch a feature while the
 * wizard runs. A field may be required only while it is offered.
 */
public final class FeatureAccess {

    /** The IMS and the M1/N1 adapter belong to digital tachographs only. */
    private static final Set<FeatureKey> DIGITAL_ONLY = EnumSet.of(FeatureKey.VEHICLE_IMS,
            FeatureKey.PAGE_IMS, FeatureKey.VEHICLE_M1N1, FeatureKey.PAGE_M1N1);

    private static final Map<FeatureKey, Boolean> enabled = new EnumMap<>(FeatureKey.class);

    static {
        setAnalog(false);
    }

    private FeatureAccess() {
    }

    /**
     * Resets every feature to its default for an analog or a digital calibration. The calibration
     * methods are offered only where the vehicle page handles them (GB and IE).
     */
    public static synchronized void setAnalog(boolean analog) {
        String country = Locale.getDefault().getCountry();
        boolean methods = country.equalsIgnoreCase("GB") || country.equals("IE");
        for (FeatureKey key : FeatureKey.values()) {
            boolean on = !(analog && DIGITAL_ONLY.contains(key));
            if (key.name().startsWith("VEHICLE_METHODE")) {
                on = methods;
            }
            enabled.put(key, on);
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
