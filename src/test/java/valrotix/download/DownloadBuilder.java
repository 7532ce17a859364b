package valrotix.download;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Function;

/** Builds the raw bytes of a small vehicle-unit download (Annex 1B blocks) for the tests. */
public class DownloadBuilder {

    public static final long DAY = TachoDownloadParser.SECONDS_PER_DAY;
    private final Buf out = new Buf();
    private final Function<byte[], byte[]> signer;

    /** @param signer makes the 128-byte signature of the signed data of a block */
    public DownloadBuilder(Function<byte[], byte[]> signer) {
        this.signer = signer;
    }

    /** Appends SID, TREP and content; signed blocks get the signature of content[signedFrom..]. */
    public DownloadBuilder block(int trep, byte[] content, int signedFrom) {
        // Every block starts with the SID 0x76 and a one-byte TREP, then its content.
        out.num(0x76, 1).num(trep, 1).writeBytes(content);
        if (signedFrom >= 0) {
            // A negative signedFrom leaves the block unsigned; otherwise the 128-byte signature
            // follows the content.
            out.writeBytes(signer.apply(Arrays.copyOfRange(content, signedFrom, content.length)));
        }
        return this;
    }

    /** The overview; locks are lock-in/lock-out pairs in seconds. */
    public DownloadBuilder overview(byte[] certificates, String vin, int nation, String vrn, long now, long min,
            long max, long... locks) {
        Buf b = new Buf();
        // Certificates are cut or zero-padded to 388 bytes, so the signed data always starts at
        // 388. An empty array gives 388 zero bytes.
        b.writeBytes(Arrays.copyOf(certificates, 388));
        b.text(vin, 17).num(nation, 1).num(1, 1).text(vrn, 13).num(now, 4).num(min, 4).num(max, 4);
        // locks must hold whole pairs: the count written is length / 2, and the loop reads locks[i
        // + 1].
        b.num(0, 1 + 58).num(locks.length / 2, 1);
        for (int i = 0; i < locks.length; i += 2) {
            b.num(locks[i], 4).num(locks[i + 1], 4).num(0, 90);
        }
        b.num(0, 1);
        return block(TachoDownloadParser.TREP_OVERVIEW, b.toByteArray(), 388);
    }

    /** One activity day with one card in the driver slot and the given activity changes. */
    public DownloadBuilder activity(long day, String surname, String firstName, String card, long in, long out,
            int... changes) {
        Buf b = new Buf();
        b.num(day, 4).num(1000, 3).num(1, 2);
        b.num(1, 1).text(surname, 35).num(1, 1).text(firstName, 35).num(1, 1).num(13, 1).text(card, 16);
        b.num(day + 900 * DAY, 4).num(in, 4).num(1000, 3).num(0, 1).num(out, 4).num(1010, 3).num(0, 20);
        b.num(changes.length, 2);
        for (int c : changes) {
            b.num(c, 2);
        }
        b.num(0, 1 + 2);
        // Activity days are signed over their whole content.
        return block(TachoDownloadParser.TREP_ACTIVITIES, b.toByteArray(), 0);
    }

    public byte[] bytes() {
        return out.toByteArray();
    }

    /** A byte buffer with big-endian numbers and padded ISO 8859-1 text. */
    public static class Buf extends ByteArrayOutputStream {

        public Buf num(long value, int length) {
            for (int i = length - 1; i >= 0; i--) {
                // Big-endian. Positions past the eighth byte of a long are zeros, so num(0x0102,
                // 3) writes 00 01 02 and num(0, 20) writes twenty zeros.
                write(i < 8 ? (int) (value >> (8 * i)) : 0);
            }
            return this;
        }

        public Buf text(String text, int length) {
            // Cut or zero-padded to length; characters outside ISO 8859-1 become '?'.
            writeBytes(Arrays.copyOf(text.getBytes(StandardCharsets.ISO_8859_1), length));
            return this;
        }
    }
}
