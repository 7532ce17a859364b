/*
 * Maps a numeric nation code to its distinguishing sign. Codes that fall inside the table index it
 * directly. Three codes above the table get fixed signs, and any other code gives "UNK".
 */
package nation;

/**
 * The numeric nation codes of the tachograph data dictionary (NationNumeric) and their
 * distinguishing signs (NationAlpha).
 */
public final class NationCodes {

    private static final String[] ALPHA = { "", "A", "AL", "AND", "ARM", "AZ", "B", "BG", "BIH", "BY",
            "CH", "CY", "CZ", "D", "DK", "E", "EST", "F", "FIN", "FL", "FR", "UK", "GE", "GR", "H", "HR",
            "I", "IRL", "IS", "KZ", "L", "LT", "LV", "M", "MC", "MD", "MK", "N", "NL", "P", "PL", "RO",
            "RSM", "RUS", "S", "SK", "SLO", "TM", "TR", "UA", "V", "YU", "MNE", "SRB", "UZ", "TJ" };

    private NationCodes() {
    }

    public static String fromNumeric(int code) {
        if (code >= 0 && code < ALPHA.length) {
            return ALPHA[code];
        }
        // Negative codes and codes past the table reach this switch: for example, 0xFE gives
        // "EUR", while 100 or -1 gives "UNK".
        switch (code) {
        case 0xFD:
            return "EC";
        case 0xFE:
            return "EUR";
        case 0xFF:
            return "WLD";
        default:
            return "UNK";
        }
    }
}
