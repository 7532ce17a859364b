package overview;

import java.util.Arrays;

import parsing.DownloadBlock;
import parsing.DownloadParseException;
import valrotix.text.TextUtil;
import valrotix.util.ByteUtil;

/**
 * The overview block of a vehicle-unit download (TREP 01): the member state and VU certificates,
 * the vehicle, the VU time and downloadable period, the card slots, the last download, the
 * company locks and the controls, then the signature over everything after the certificates.
 */
public class OverviewBlock extends DownloadBlock {

    /**
     * The two certificates lie back to back, 388 bytes in all.
     */
    private static final int CERTIFICATE_LENGTH = 194;
    /**
     * These defaults stand until parseContent reads a block.
     */
    private byte[] memberStateCertificate = new byte[0];
    private byte[] vuCertificate = new byte[0];
    private String vin = "";
    private int nationNumeric = 0;
    private String vrn = "";
    private long timestamp = 0;
    private long downloadStart = 0;
    private long downloadEnd = 0;
    private CompanyLock[] companyLocks = new CompanyLock[0];

    public OverviewBlock(boolean driverMode) {
        // Signed, so parse expects a 128-byte signature after the controls.
        super(driverMode, true);
    }

    @Override
    protected int parseContent(byte[] data, int position) throws DownloadParseException {
        // certificates 2 * 194, VIN 17, nation 1, VRN 14, current time 4, downloadable period 8,
        // card slots status 1, last download (time 4, card number 18, company 36)
        require(data, position + 491);
        // Copies, so later changes to data do not reach the certificates.
        memberStateCertificate = Arrays.copyOfRange(data, position, position + CERTIFICATE_LENGTH);
        vuCertificate = Arrays.copyOfRange(data, position + CERTIFICATE_LENGTH, position + 2 * CERTIFICATE_LENGTH);
        vin = ByteUtil.readString(data, position + 388, 17, true);
        // An unsigned byte in the range 0 to 255, as NationCodes.fromNumeric takes it.
        nationNumeric = ByteUtil.toUnsigned(data[position + 405]);
        // The VRN is one code-page byte at offset 406 followed by 13 bytes of text.
        vrn = TextUtil.readText(data, position + 407, 13, data[position + 406]);
        timestamp = ByteUtil.readLong(data, position + 420, 4);
        downloadStart = ByteUtil.readLong(data, position + 424, 4);
        downloadEnd = ByteUtil.readLong(data, position + 428, 4);
        // The card slots status and the last download are skipped, not kept.
        position += 491;

        // The count is one byte, so a block holds at most 255 company locks.
        int count = readCount(data, position, 1);
        position++;
        // All locks are checked to fit before any of them is read.
        require(data, position + count * CompanyLock.LENGTH);
        companyLocks = new CompanyLock[count];
        for (int i = 0; i < count; i++, position += CompanyLock.LENGTH) {
            companyLocks[i] = new CompanyLock(data, position);
        }
        // VuControlActivityRecord 31 bytes
        return position + 1 + readCount(data, position, 1) * 31;
    }

    public byte[] getMemberStateCertificate() {
        return memberStateCertificate;
    }

    public byte[] getVuCertificate() {
        return vuCertificate;
    }

    public String getVin() {
        return vin;
    }

    /** @return the NationNumeric of the registering member state */
    public int getNationNumeric() {
        return nationNumeric;
    }

    public String getVrn() {
        return vrn;
    }

    /** @return the VU time of the download in seconds */
    public long getTimestamp() {
        return timestamp;
    }

    /** @return the oldest downloadable time in seconds */
    public long getDownloadStart() {
        return downloadStart;
    }

    /** @return the latest downloadable time in seconds */
    public long getDownloadEnd() {
        return downloadEnd;
    }

    /** @return the company locks stored in the VU */
    public CompanyLock[] getCompanyLocks() {
        return companyLocks;
    }
}
