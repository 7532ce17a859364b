package parsing;

import java.util.Arrays;

import valrotix.util.ByteUtil;

/**
 * One block of a vehicle-unit download: the SID 0x76, the TREP byte, the content and, for the
 * signed blocks, a 128-byte signature over the content.
 */
public abstract class DownloadBlock {

    /** length of the RSA signature that ends a signed block */
    public static final int SIGNATURE_LENGTH = 128;
    /** true for a driver download, false for a vehicle download */
    protected final boolean driverMode;
    private final boolean signed;
    private byte[] data = new byte[0];
    private boolean valid = false;

    protected DownloadBlock(boolean driverMode, boolean signed) {
        this.driverMode = driverMode;
        this.signed = signed;
    }

    /** Parses the block that starts at position (the 0x76 byte).
     * @return the position just after the block
     * @throws DownloadParseException if the block runs past the end of the data
     */
    public int parse(byte[] data, int position) throws DownloadParseException {
        // The content begins after the two bytes of SID and TREP.
        int end = parseContent(data, position + 2);
        if (signed) {
            end += SIGNATURE_LENGTH;
        }
        // Checked after the signature length is added, so a block with a cut-short signature
        // fails.
        require(data, end);
        // valid is set last, so a failed parse leaves isValid false and data unchanged.
        this.data = Arrays.copyOfRange(data, position, end);
        valid = true;
        return end;
    }

    /** Decodes the content that starts at position (after SID and TREP).
     * @return the position just after the content (before the signature)
     */
    protected abstract int parseContent(byte[] data, int position) throws DownloadParseException;

    public boolean isValid() {
        return valid;
    }

    /** @return the raw block, from the SID up to and including the signature */
    public byte[] getData() {
        return data;
    }

    /** @return the last 128 bytes of the block */
    public byte[] getSignature() {
        // The max keeps blocks shorter than 128 bytes in bounds; an unparsed block gives an empty
        // array.
        return Arrays.copyOfRange(data, Math.max(0, data.length - SIGNATURE_LENGTH), data.length);
    }

    /** Reads a big-endian count of length bytes, failing when it lies outside the data. */
    protected static int readCount(byte[] data, int position, int length) throws DownloadParseException {
        // With length 2, the bytes 0x01 0x02 give 258.
        require(data, position + length);
        return ByteUtil.readInt(data, position, length);
    }

    /** Fails when the data ends before end. */
    protected static void require(byte[] data, int end) throws DownloadParseException {
        // An end equal to the data length passes, because a block may end on the last byte.
        if (end > data.length) {
            throw new DownloadParseException("PARSING_ERROR_DL");
        }
    }
}
