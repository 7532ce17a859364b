package valrotix.util;

import java.nio.charset.StandardCharsets;

/**
 * Reads big-endian numbers and fixed-length strings out of card and download data.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    public static int toUnsigned(byte value) {
        // Example: (byte) 0xF0, which Java holds as -16, gives 240.
        return value & 0xFF;
    }

    /** Big-endian unsigned value of length bytes (at most 4) starting at offset. */
    public static int readInt(byte[] data, int offset, int length) {
        // Four bytes from 0x80000000 up come out negative after the cast.
        return (int) readLong(data, offset, length);
    }

    /** Big-endian unsigned value of length bytes (at most 8) starting at offset. */
    public static long readLong(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            // Example: bytes 01 02 give 0x0102 = 258.
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    /** An ISO 8859-1 string of length bytes; trimmed of blanks and zero bytes when trim is set. */
    public static String readString(byte[] data, int offset, int length, boolean trim) {
        String text = new String(data, offset, length, StandardCharsets.ISO_8859_1);
        // Zero bytes inside the text also turn into blanks; only the ends are trimmed.
        return trim ? text.replace('\0', ' ').trim() : text;
    }

    /** The bytes of a binary serial number as upper-case hex digits. */
    public static String readCardNumber(byte[] data, int offset, int length) {
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Two digits per byte: 0A FF gives "0AFF".
            number.append(String.format("%02X", data[offset + i] & 0xFF));
        }
        return number.toString();
    }
}
