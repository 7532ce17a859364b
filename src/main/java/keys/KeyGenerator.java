package keys;

import java.util.Locale;

/**
 * Turns a workshop card number into the key its records are stored under, so the card's own
 * number ("D12345678901230 1") and its printed form ("D123456789012 3 0 1") give one key.
 */
public final class KeyGenerator {

    private KeyGenerator() {
    }

    /** The card number without any blanks, in upper case; "" for none. */
    public static String toKey(String cardId) {
        if (cardId == null) {
            return "";
        }
        // All whitespace is removed, e.g. "D123456789012 3 0 1" becomes "D123456789012301".
        // Locale.ROOT keeps the upper-casing the same in every locale.
        return cardId.replaceAll("\\s+", "").toUpperCase(Locale.ROOT);
    }
}
