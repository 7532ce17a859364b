package license;

import config.OptionStore;
import config.ServiceType;
import context.AppContext;
import edit.LicenseDialogs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Answers which licensed features this installation may use, keeps the password that locks the
 * editing of the options and the counts of offline inspection reports. The password is kept as a
 * salted SHA-256 hash in the RUNTIME option store; a stored password locks editing at every
 * start until it is unlocked.
 */
public class LicenseManager {

    private static final String PASSWORD_KEY = "license.password";
    private static final String OFFLINE_COUNT_KEY = "inspection.offline.count";
    private static final String PENDING_COUNT_KEY = "inspection.pending.count";
    private static final String NEW_COUNT_KEY = "inspection.new.count";

    /** Null until first asked; then true while a stored password has not been unlocked. */
    private Boolean locked = null;

    /**
     * Feature licences come with a licence file signed by the vendor; this build has none and
     * can verify none, so no feature is licensed.
     */
    public boolean hasLicense(int feature, int level) {
        return false;
    }

    public synchronized boolean hasPassword() {
        return !store().getString(PASSWORD_KEY, "").isEmpty();
    }

    public synchronized boolean isLocked() {
        if (locked == null) {
            locked = hasPassword();
        }
        return locked && hasPassword();
    }

    /**
     * Sets the first password; editing is locked with it at once.
     */
    public synchronized void setPassword(String password) throws LicenseException {
        if (hasPassword()) {
            throw new LicenseException("A password is set already");
        }
        storePassword(password);
        setLocked(true);
    }

    /**
     * Replaces the password when the old one matches; editing is locked with the new one.
     */
    public synchronized void changePassword(String oldPassword, String newPassword) throws LicenseException {
        checkPassword(oldPassword);
        storePassword(newPassword);
        setLocked(true);
    }

    public synchronized void unlock(String password) throws LicenseException {
        checkPassword(password);
        setLocked(false);
    }

    /**
     * Removes the password; only an unlocked password can be removed.
     */
    public synchronized void removePassword() throws LicenseException {
        if (!hasPassword()) {
            throw new LicenseException("No password is set");
        }
        if (isLocked()) {
            throw new LicenseException("The password is locked");
        }
        store().setString(PASSWORD_KEY, "");
        store().save();
    }

    public int getOfflineCount() throws LicenseException {
        return getCount(OFFLINE_COUNT_KEY);
    }

    public int getPendingCount() throws LicenseException {
        return getCount(PENDING_COUNT_KEY);
    }

    public int getNewCount() throws LicenseException {
        return getCount(NEW_COUNT_KEY);
    }

    private int getCount(String key) throws LicenseException {
        String value = store().getString(key, "0");
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new LicenseException("Unreadable count " + key + "=" + value);
        }
    }

    private void setLocked(boolean lock) {
        locked = lock;
        LicenseDialogs.fireEditState(lock);
    }

    private void checkPassword(String password) throws LicenseException {
        String stored = store().getString(PASSWORD_KEY, "");
        if (stored.isEmpty()) {
            throw new LicenseException("No password is set");
        }
        String[] parts = stored.split(":");
        byte[] salt = Base64.getDecoder().decode(parts[0]);
        byte[] expected = Base64.getDecoder().decode(parts[1]);
        if (password == null || !MessageDigest.isEqual(expected, hash(salt, password))) {
            throw new LicenseException("Wrong password");
        }
    }

    private void storePassword(String password) throws LicenseException {
        if (password == null || password.isEmpty()) {
            throw new LicenseException("The password is empty");
        }
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        store().setString(PASSWORD_KEY, Base64.getEncoder().encodeToString(salt) + ":"
                + Base64.getEncoder().encodeToString(hash(salt, password)));
        store().save();
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store is asked for late: the licence manager is made while AppContext is made. */
    private static OptionStore store() {
        return AppContext.getInstance().getOptionStore(ServiceType.RUNTIME);
    }
}
