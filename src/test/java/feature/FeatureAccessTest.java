/*
 * Checks that feature switches follow both the analog flag and the default locale. German analog
 * settings turn off the IMS page and the vehicle method, while UK digital settings turn on the IMS
 * page and the six-year method.
 */
package feature;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class FeatureAccessTest {

    @Test
    void featuresFollowTheKindOfCalibrationAndTheCountry() {
        Locale locale = Locale.getDefault();
        // The locale and the analog flag are both global, so the finally block restores them.
        try {
            Locale.setDefault(Locale.GERMANY);
            FeatureAccess.setAnalog(true);
            assertFalse(FeatureAccess.isEnabled(FeatureKey.PAGE_IMS));
            assertFalse(FeatureAccess.isEnabled(FeatureKey.VEHICLE_METHODE));

            Locale.setDefault(Locale.UK);
            FeatureAccess.setAnalog(false);
            assertTrue(FeatureAccess.isEnabled(FeatureKey.PAGE_IMS));
            assertTrue(FeatureAccess.isEnabled(FeatureKey.VEHICLE_METHODE_6YEAR));
        } finally {
            Locale.setDefault(locale);
            FeatureAccess.setAnalog(false);
        }
    }
}
