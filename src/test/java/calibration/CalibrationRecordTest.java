/*
 * Builds a 105-byte calibration record by hand behind an 8-byte offset, then checks each field
 * that CalibrationRecord.parse decodes from it, along with the error on short input. Two helpers
 * write text as ISO-8859-1 and numbers big-endian at fixed offsets.
 */
package calibration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import records.RecordException;

class CalibrationRecordTest {

    static void put(byte[] data, int offset, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, data, offset, bytes.length);
    }

    /**
     * Writes value big-endian into length bytes, highest byte first; for example, length 2 and
     * 8012 give 0x1F then 0x4C.
     */
    static void putNumber(byte[] data, int offset, int length, long value) {
        for (int i = 0; i < length; i++) {
            data[offset + i] = (byte) (value >> (8 * (length - 1 - i)));
        }
    }

    @Test
    void decodesAWorkshopCardCalibrationRecordBehindAHeader() throws Exception {
        // The record starts at offset 8, so parse must read from its offset argument and not from
        // index 0.
        int o = 8;
        byte[] data = new byte[o + 105];
        data[o] = 3;
        put(data, o + 1, "WDB9634031L123456");
        data[o + 18] = 13;
        data[o + 19] = 1;
        put(data, o + 20, "KI AB 123    ");
        putNumber(data, o + 33, 2, 8012);
        put(data, o + 39, "315/70 R22.5   ");
        // Times are stored in seconds and the getters return milliseconds, so 1,500,000,000 comes
        // back as 1,500,000,000,000.
        putNumber(data, o + 61, 4, 1_500_000_000L);
        putNumber(data, o + 65, 4, 1_600_000_000L);
        // All 32 bits set must read as the unsigned 4294967295 seconds, not as -1.
        putNumber(data, o + 69, 4, 0xFFFFFFFFL);
        put(data, o + 73, "1381.1234567890 ");
        // VU serial 123456, made 05/19, type 6, maker 0x21; sensor 654321, made 11/18
        putNumber(data, o + 89, 4, 123456);
        putNumber(data, o + 93, 4, 0x0519_0621L);
        putNumber(data, o + 97, 4, 654321);
        putNumber(data, o + 101, 2, 0x1118);

        CalibrationRecord record = new CalibrationRecord();
        record.parse(data, o, 105);

        assertEquals(3, record.getPurpose());
        assertEquals("WDB9634031L123456", record.getVin());
        // Trailing spaces of the fixed-width text field are trimmed, here and for the tyre size
        // and model.
        assertEquals("KI AB 123", record.getRegistrationNumber());
        assertEquals(13, record.getValrotixNation());
        assertEquals(8012, record.getWFactor());
        assertEquals("315/70 R22.5", record.getTyreSize());
        assertEquals(315, record.getTyreWidth());
        assertEquals(70, record.getTyreHeight());
        assertEquals(1_500_000_000_000L, record.getOldTime());
        assertEquals(1_600_000_000_000L, record.getNewTime());
        assertEquals(4294967295L, record.getNextCalibrationDate() / 1000);
        assertEquals("1381.1234567890", record.getValrotixModel());
        assertEquals(123456L, record.getValrotixSerialNumber());
        // The identification number is the 4-byte serial followed by the 4 bytes at offset 93:
        // 123456 is 0x0001E240, giving 0x0001E240_05190621.
        assertEquals(0x0001E240_05190621L, record.getValrotixIdentificationNumber());
        assertEquals("0519", record.getValrotixDate());
        assertEquals(0x21, record.getValrotixManufacturerCode());
        assertEquals(654321L, record.getSensorSerialNumber());
        assertEquals("1118", record.getSensorDate());
    }

    @Test
    void shortDataIsARecordException() {
        // 104 bytes for a 105-byte record must raise RecordException.
        assertThrows(RecordException.class, () -> new CalibrationRecord().parse(new byte[104], 0, 105));
    }
}
