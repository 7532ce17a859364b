package formatting;

/**
 * Formats a 16-character tachograph card number for display: the 13-character card
 * identification, then the replacement and renewal indices.
 */
public final class CardNumberFormatter {

    private CardNumberFormatter() {
    }

    public static String format(String cardNumber) {
        if (cardNumber == null) {
            return "";
        }
        String number = cardNumber.trim();
        if (number.length() != 16) {
            return number;
        }
        // For example, D123456789012001 becomes D123456789012 0 01. Other lengths come back
        // trimmed but not split.
        return number.substring(0, 13) + " " + number.charAt(13) + " " + number.substring(14);
    }
}
