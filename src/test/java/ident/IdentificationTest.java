/*
 * Builds EF Identification records byte by byte and checks what Identification.parse reads from
 * them. The first 65 bytes hold the card part, which is the same in both tests. After it, a
 * 211-byte record holds four names, while a 143-byte one holds only the holder's two.
 */
package ident;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class IdentificationTest {

    static void put(byte[] data, int offset, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, data, offset, bytes.length);
    }

    /** A Name: code page 1, then 35 blank-padded bytes. */
    static void putName(byte[] data, int offset, String text) {
        // The code page byte comes first, then the text blank-padded to 35 bytes; the getters
        // return the text without the padding.
        data[offset] = 1;
        put(data, offset + 1, String.format("%-35s", text));
    }

    /**
     * Writes the low 32 bits of seconds, most significant byte first.
     */
    static void putTime(byte[] data, int offset, long seconds) {
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) (seconds >> (24 - 8 * i));
        }
    }

    /** The card identification part (65 bytes) of an EF Identification. */
    static byte[] card(int length) {
        byte[] data = new byte[length];
        data[0] = 13;
        put(data, 1, "D123456789012301");
        // The issuer name spans bytes 17 to 52, the issue time sits at 53 and the expiry time at
        // 61.
        putName(data, 17, "KBA Flensburg");
        putTime(data, 53, 1_600_000_000L);
        putTime(data, 61, 1_757_000_000L);
        return data;
    }

    @Test
    void workshopCardIdentificationGivesHolderWorkshopAndDatesInMillis() {
        byte[] data = card(211);
        // Workshop name, address, surname and first name follow the card part, each 36 bytes
        // apart.
        putName(data, 65, "Werkstatt Berg");
        putName(data, 101, "Hauptstr. 1, Kiel");
        putName(data, 137, "Berg");
        putName(data, 173, "Anna");
        Identification identification = new Identification();
        identification.parse(data, 0);
        assertEquals("D123456789012301", identification.getCardNumber());
        assertEquals("KBA Flensburg", identification.getCardIssuer());
        // The 4-byte seconds come back as milliseconds: 1,600,000,000 s gives 1,600,000,000,000
        // ms.
        assertEquals(1_600_000_000_000L, identification.getIssue());
        assertEquals(1_757_000_000_000L, identification.getExpiry());
        assertEquals("Werkstatt Berg", identification.getName());
        assertEquals("Hauptstr. 1, Kiel", identification.getAddress());
        assertEquals("Berg", identification.getSurname());
        assertEquals("Anna", identification.getFirstName());
    }

    @Test
    void driverCardIdentificationHasTheHolderRightAfterTheCard() {
        byte[] data = card(143);
        putName(data, 65, "Nowak");
        putName(data, 101, "Jan");
        Identification identification = new Identification();
        identification.parse(data, 0);
        assertEquals("Nowak", identification.getSurname());
        assertEquals("Jan", identification.getFirstName());
        // With no workshop names present, the name reads as an empty string.
        assertEquals("", identification.getName());
    }
}
