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
 * editing of the options, and counts the online inspections kept offline against the number the
 * licence allows to keep before they reach the server. The password is kept as a salted SHA-256
 * hash in the RUNTIME option store; a stored password locks editing at every start until it is
 * unlocked.
 */
public class LicenseManager {

    /** Inspections that may be kept offline before they must be sent to the server. */
    public static final int OFFLINE_LIMIT = 50;

    private static final String OFFLINE_COUNT = "license.offline.count";
    private static final String PASSWORD_KEY = "license.password";

    /**
     * Not persisted, so it starts at 0 at every program start.
     */
    private int newCount = 0;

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
        // Decided once. A password stored at start locks editing until unlock is called in this
        // run.
        if (locked == null) {
            locked = hasPassword();
        }
        // A stored password is needed as well, so an emptied password entry never reports locked.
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
        // Throws before anything is stored when no password is set or the old one does not match.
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
        // A stored password starts locked, so it can only be removed after unlock in this run.
        if (isLocked()) {
            throw new LicenseException("The password is locked");
        }
        // An empty string is what hasPassword reads as no password.
        store().setString(PASSWORD_KEY, "");
        store().save();
    }

    /**
     * Inspections kept offline now, not yet sent to the server.
     */
    public synchronized int getOfflineCount() throws LicenseException {
        String value = store().getString(OFFLINE_COUNT, "0");
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new LicenseException("Unreadable offline count: " + value);
        }
    }

    /**
     * Inspections that may still be kept offline before they must reach the server.
     */
    public int getPendingCount() throws LicenseException {
        // Never negative: with 53 kept offline the result is 0, not -3.
        return Math.max(0, OFFLINE_LIMIT - getOfflineCount());
    }

    /**
     * Inspections kept offline since the program started.
     */
    public synchronized int getNewCount() throws LicenseException {
        return newCount;
    }

    /**
     * Counts one more inspection kept offline.
     */
    public synchronized void addOfflineReport() throws LicenseException {
        // Read and written back in one synchronized call, so two reports never count from the same
        // value.
        setOfflineCount(getOfflineCount() + 1);
        newCount++;
    }

    /**
     * Counts one inspection less once it has been sent; the count stays at least 0.
     */
    public synchronized void removeOfflineReport() throws LicenseException {
        setOfflineCount(Math.max(0, getOfflineCount() - 1));
    }

    private void setOfflineCount(int count) {
        OptionStore store = store();
        store.setString(OFFLINE_COUNT, Integer.toString(count));
        store.save();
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
        // Stored as base64(salt):base64(hash). Base64 never contains ':', so parts[0] and parts[1]
        // split cleanly.
        String[] parts = stored.split(":");
        byte[] salt = Base64.getDecoder().decode(parts[0]);
        byte[] expected = Base64.getDecoder().decode(parts[1]);
        // isEqual compares the whole digest regardless of where the bytes differ. A null password
        // counts as wrong.
        if (password == null || !MessageDigest.isEqual(expected, hash(salt, password))) {
            throw new LicenseException("Wrong password");
        }
    }

    private void storePassword(String password) throws LicenseException {
        if (password == null || password.isEmpty()) {
            throw new LicenseException("The password is empty");
        }
        // A fresh 16-byte salt per password, so equal passwords store different hashes.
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
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /** The store is asked for late: the licence manager is made while AppContext is made. */
    private static OptionStore store() {
        return AppContext.getInstance().getOptionStore(ServiceType.RUNTIME);
    }
}
