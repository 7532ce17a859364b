package valrotix.text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Decodes the code-page strings of the tachograph data dictionary: the code page byte n names
 * ISO/IEC 8859-n.
 */
public final class TextUtil {

    private TextUtil() {
    }

    public static String readText(byte[] data, int offset, int length, byte codePage) {
        Charset charset = StandardCharsets.ISO_8859_1;
        try {
            // The byte is signed, so 0x80 and above are negative and, like 0 and 1, read as
            // Latin-1. Example: 5 selects ISO-8859-5.
            if (codePage > 1) {
                charset = Charset.forName("ISO-8859-" + codePage);
            }
        } catch (IllegalArgumentException e) {
            // a code page Java does not know is read as Latin-1
        }
        // Zero padding becomes blanks and is trimmed off with them.
        return new String(data, offset, length, charset).replace('\0', ' ').trim();
    }
}
