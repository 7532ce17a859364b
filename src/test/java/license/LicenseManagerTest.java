package license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import config.OptionStore;
import config.ServiceType;
import context.AppContext;
import edit.LicenseDialogs;
import editing.EditStateListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LicenseManagerTest {

    @Test
    void passwordLocksEditingUntilUnlockedAndIsStoredHashed() throws Exception {
        OptionStore runtime = AppContext.getInstance().getOptionStore(ServiceType.RUNTIME);
        runtime.setString("license.password", "");
        List<String> events = new ArrayList<>();
        EditStateListener listener = new EditStateListener() {
            public void lockEditing() {
                events.add("lock");
            }

            public void unlockEditing() {
                events.add("unlock");
            }
        };
        LicenseDialogs.addEditStateListener(listener);
        try {
            LicenseManager manager = new LicenseManager();
            assertFalse(manager.isLocked());
            assertThrows(LicenseException.class, () -> manager.unlock("secret"));
            assertThrows(LicenseException.class, () -> manager.setPassword(""));

            manager.setPassword("secret");
            assertTrue(manager.hasPassword());
            assertTrue(manager.isLocked());
            assertFalse(runtime.get("license.password").contains("secret"));
            assertThrows(LicenseException.class, () -> manager.setPassword("other"));

            // a new start finds the stored password locked
            LicenseManager restarted = new LicenseManager();
            assertTrue(restarted.isLocked());
            LicenseDialogs.prepareEditing();
            assertFalse(LicenseDialogs.isEditingAllowed());

            assertThrows(LicenseException.class, () -> restarted.unlock("wrong"));
            assertTrue(restarted.isLocked());
            assertThrows(LicenseException.class, () -> restarted.removePassword());
            restarted.unlock("secret");
            assertFalse(restarted.isLocked());
            assertTrue(LicenseDialogs.isEditingAllowed());

            assertThrows(LicenseException.class, () -> restarted.changePassword("wrong", "next"));
            restarted.changePassword("secret", "next");
            assertTrue(restarted.isLocked());
            assertThrows(LicenseException.class, () -> restarted.unlock("secret"));
            restarted.unlock("next");
            restarted.removePassword();
            assertFalse(restarted.hasPassword());
            assertFalse(new LicenseManager().isLocked());
            assertEquals(List.of("lock", "unlock", "lock", "unlock"), events);
            assertFalse(restarted.hasLicense(21, 2));
        } finally {
            LicenseDialogs.removeEditStateListener(listener);
        }
    }

    @Test
    void offlineCountsComeFromTheStoreAndBadValuesAreRefused() throws Exception {
        OptionStore runtime = AppContext.getInstance().getOptionStore(ServiceType.RUNTIME);
        LicenseManager manager = new LicenseManager();
        runtime.setString("license.offline.count", "3");
        assertEquals(3, manager.getOfflineCount());
        runtime.setString("license.offline.count", "x");
        assertThrows(LicenseException.class, manager::getPendingCount);
    }
}
