package devicecheck;

import device.DeviceMaster;
import device.DeviceMasterException;
import activity.ActivityBlock;
import overview.OverviewBlock;
import certificates.Certificate;
import certificates.RsaPublicKeyCertificate;
import valrotix.util.ByteUtil;
import cardactivity.ActivityChangeInfo;
import cardactivity.CardIwRecord;
import parsing.DownloadBlock;

/**
 * Implementation of certificate chain verification
 *
 */
public class DeviceSignatureCheck extends DeviceCheckBase {

    /**
     * Verification of the member state certificate
     */
    private static final int STATE_MEMBER = 0;

    /**
     * Verification of the VU certificate
     */
    private static final int STATE_VU = 1;

    /**
     * Start of the state machine of cascaded signature verification
     */
    private static final int STATE_OVERVIEW = 100;

    /**
     * Start of the activity blocks signature verification
     */
    private static final int STATE_VU_CHECK = 101;

    /**
     * Verification of digital signature at the level K
     */
    private static final int STATE_DATA_K = 102;

    /**
     * Verification of digital signature at the level S
     */
    private static final int STATE_DATA_S = 103;

    /**
     * Verification of digital signature at the level I
     */
    private static final int STATE_DATA_I = 104;

    /**
     * End of state machine
     */
    private static final int STATE_END = 105;

    /**
     * Collects the per-stage results; each stage sets its own entry, so later stages do not
     * overwrite earlier ones.
     */
    MassmemoryResultLog resultRecorder = new MassmemoryResultLog();

    /**
     * The known service IDs in a binary trace
     */
    private static final int[] knownSids = new int[]{
        30209,
        30210,
        30211,
        30212,
        30213,
        30214,
        30225,
        30226,
        30227,
        30228,
        30229,
        Integer.MAX_VALUE};

    /**
     * Reference to the DeviceMaster object holding the data to check
     */
    private DeviceMaster deviceMaster;

    /**
     * Main constructor of the class
     *
     * @param deviceMaster Reference to the DeviceMaster object holding the
     * data to check
     */
    public DeviceSignatureCheck(DeviceMaster deviceMaster) {
        // Must be set before runChecks, which reads it from inside the constructor.
        this.deviceMaster = deviceMaster;

        runChecks();
    }

    /**
     * Method verifies activity data blocks read from input information
     *
     * @param signature                  instance of class SignatureVerifier
     *                                   that should contain VU certificate
     * @return false if any block failed or reading the blocks failed
     */
    private boolean verifyBlocks(SignatureVerifier signature) {
        // Stays true when there are no activity blocks; false once any sub-block fails.
        boolean checkOK = true;
        byte[] data = new byte[]{};
        // Signatures are fixed at 128 bytes, the tail of every sub-block.
        byte[] signatureData = new byte[DownloadBlock.SIGNATURE_LENGTH];
        String checkingResultStr = "";
        int checkingResult;
        int k;
        int offset = 0;
        int startPos, end, len;

        try {
            if (deviceMaster.hasActivities()) {
                ActivityBlock[] activities = deviceMaster.getActivities();

                for (k = 0; k < activities.length; k++) {
                    // A day stays NOK once any of its sub-blocks fails.
                    boolean dayOK = true;
                    startPos = 0;
                    end = 0;
                    len = activities[k].getData().length;

                    data = activities[k].getData();

                    // One activity block may hold several signed sub-blocks back to back; the loop
                    // ends only when a sub-block ends exactly at the data length.
                    while (end != len) {
                        // A startPos of -1 from findValidPosition, or too little data for the two
                        // marker bytes, fails the block.
                        if (startPos < 0 || startPos + 1 >= len) {
                            checkOK = false;
                            resultRecorder.addActivityResult(activities[k].getTimeReal(), "NOK");
                            break;
                        }

                        // A leading 0x76 0x02 pair is skipped and excluded from the signed data.
                        if (activities[k].getData()[startPos] == 0x76 && activities[k].getData()[startPos + 1] == 0x02) {
                            offset = 2;
                        } else {
                            offset = 0;
                        }

                        end = computeBlockEnd(activities[k].getData(), startPos + offset);

                        // The sub-block must be at least 128 bytes long to hold its signature and
                        // must not run past the data; -1 from computeBlockEnd fails here too.
                        if (end < startPos + offset + DownloadBlock.SIGNATURE_LENGTH || end > len) {
                            checkOK = false;
                            resultRecorder.addActivityResult(activities[k].getTimeReal(), "NOK");
                            break;
                        }

                        // Example: startPos 0, offset 2, end 400 gives 270 signed bytes copied
                        // from index 2, with the signature at 272..399.
                        data = new byte[end - startPos - offset - DownloadBlock.SIGNATURE_LENGTH];
                        System.arraycopy(activities[k].getData(), startPos + offset, data, 0, end - startPos - offset - DownloadBlock.SIGNATURE_LENGTH);

                        System.arraycopy(activities[k].getData(), end - DownloadBlock.SIGNATURE_LENGTH, signatureData, 0, DownloadBlock.SIGNATURE_LENGTH);

                        boolean blockOK = signature.verify(data, signatureData);
                        checkOK = checkOK && blockOK;
                        dayOK = dayOK && blockOK;
                        checkingResultStr = (dayOK == true) ? "OK" : "NOK";
                        resultRecorder.addActivityResult(activities[k].getTimeReal(), checkingResultStr);

                        if (end != len) {
                            // The next sub-block start must be confirmed before it is parsed.
                            startPos = findValidPosition(offset, end, activities[k].getData(), activities[k].getTimeReal());
                        }
                    }
                }
            } else {
                checkOK = true;
            }
        } catch (DeviceMasterException ex) {
            checkOK = false;
        }

        // -1 is recorded when there are no activity blocks, distinguishing "nothing checked" from
        // pass (1) and fail (0).
        checkingResult = -1;

        if (deviceMaster.hasActivities()) {
            checkingResult = (checkOK == true) ? 1 : 0;
        }

        resultRecorder.setActivitiesResult(checkingResult);

        return checkOK;
    }

    /**
     * Calculate the end position of the block in binary trace, based on
     * length headers in data
     *
     * @param data          data of binary trace
     * @param startPos starting position to read length at
     * @return On valid input returns computed end, -1 if a length header
     * lies outside the data.
     */
    private int computeBlockEnd(byte[] data, int startPos) {
        // The first 2-byte count sits 7 bytes after the start; each count is followed by that many
        // fixed-size records.
        int pos = startPos + 7;

        if (pos < 0 || pos + 2 > data.length) {
            return -1;
        }
        // Each count is read only after checking its bytes lie inside the data; the final record
        // run is not bounds-checked here, so the caller compares the result to the length.
        pos += ByteUtil.readInt(data, pos, 2) * CardIwRecord.LENGTH + 2;
        if (pos + 2 > data.length) {
            return -1;
        }
        pos += ByteUtil.readInt(data, pos, 2) * ActivityChangeInfo.LENGTH + 2;
        if (pos + 1 > data.length) {
            return -1;
        }
        pos += ByteUtil.readInt(data, pos, 1) * 28 + 1;
        if (pos + 2 > data.length) {
            return -1;
        }
        pos += ByteUtil.readInt(data, pos, 2) * 5 + 2;

        // Trailing 128-byte signature.
        pos += DownloadBlock.SIGNATURE_LENGTH;

        return pos;
    }

    /**
     * Check if the block starts at a valid position.
     *
     * @param startoffset       offset of the first block in binary trace
     * @param position          current suspected position
     * @param data              data of binary trace
     * @param timeReal          time real value of the activity block
     * @return returns -1 on failure and beginning of block on success.
     */
    private int findValidPosition(int startoffset, int position, byte[] data, long timeReal) {
        // Returns position or a realigned position only when a record there passes the checks,
        // otherwise -1.
        int nextSid;
        int newPosition;
        long additionalTimeReal;
        long knownTimeReal;
        int i;
        int retVal = -1;
        boolean found;

        // Requires at least 142 bytes from position before anything is read.
        if (data.length >= position + 142) {
            // The time follows the 2-byte SID.
            additionalTimeReal = ByteUtil.readLong(data, position + 2, 4);
            // Times are compared by whole day (86400 seconds).
            additionalTimeReal /= 86400;
            knownTimeReal = timeReal / 86400;
            nextSid = ByteUtil.readInt(data, position, 2);
            // Rounds up to the next 251-byte boundary counted from startoffset, an aligned position
            // stays; example: startoffset 2, position 300 gives 300 + 251 - 47 = 504.
            newPosition = position + (251 - ((position - startoffset) % 251)) % 251;
            i = 0;
            found = false;

            // knownSids is sorted ascending and ends with Integer.MAX_VALUE, so this scan always
            // stops inside the array.
            while (nextSid >= knownSids[i]) {
                found = (nextSid == knownSids[i]);
                i++;
            }

            if (found) {
                if ((position != newPosition) || (additionalTimeReal != knownTimeReal)) {
                    retVal = -1;
                } else {
                    retVal = position;
                }
            } else if (newPosition + 4 <= data.length) {
                additionalTimeReal = ByteUtil.readLong(data, newPosition, 4);
                additionalTimeReal /= 86400;
                retVal = additionalTimeReal == knownTimeReal ? newPosition : -1;
            }
        }

        return retVal;
    }

    /**
     * This method sequentially checks the certificates and signatures of the
     * device data and records the results
     */
    private void runChecks() {
        // checkStatus: 1 while running, 2 once any check fails, 0 when there is no overview block.
        checkStatus = 1;

        if (deviceMaster.hasOverview()) {
            boolean checkOK;
            OverviewBlock overviewBlock = deviceMaster.getOverviewBlock();

            Certificate memberStateCertificate = new Certificate(overviewBlock.getMemberStateCertificate());

            /* check the member state certificate */
            checkOK = memberStateCertificate.isValid();

            // Each chain step runs only if the previous one passed, so later results stay unset
            // after a failure.
            reportCheckResult(STATE_MEMBER, resultRecorder, checkOK);

            if (checkOK) {
                RsaPublicKeyCertificate rSAPublicKeyCertificate = memberStateCertificate.getPublicKeyCertificate();

                Certificate vuCertificate = new Certificate(overviewBlock.getVuCertificate());

                // check the vehicle unit certificate
                checkOK = vuCertificate.verify(rSAPublicKeyCertificate.getModulus(), rSAPublicKeyCertificate.getExponent());

                // Placeholder verifier; it is replaced before use whenever the VU certificate
                // verifies.
                SignatureVerifier signature = new SignatureVerifier(new byte[128], new byte[8]);

                reportCheckResult(STATE_VU, resultRecorder, checkOK);

                if (checkOK) {
                    rSAPublicKeyCertificate = vuCertificate.getPublicKeyCertificate();
                    signature = new SignatureVerifier(rSAPublicKeyCertificate.getModulus(),
                            rSAPublicKeyCertificate.getExponent());

                    byte[] data = new byte[]{};
                    byte[] convData = new byte[]{};
                    byte[] signatureData = new byte[]{};
                    int state = STATE_OVERVIEW;
                    int oldState = 0;
                    boolean dataToCheckExists = false;

                    while (state < STATE_END) {
                        // The result is reported under the state that produced the data, not the
                        // state it moved on to.
                        oldState = state;

                        switch (state) {
                            case STATE_OVERVIEW:
                                dataToCheckExists = true;
                                signatureData = overviewBlock.getSignature();
                                if (overviewBlock.getData().length < 390) {
                                    data = new byte[]{};
                                } else {
                                    // Example: 600 bytes of overview data gives 212 bytes, filled
                                    // from index 390 into index 2 onward; the first two bytes stay
                                    // zero and are dropped by the shared skip below.
                                    data = new byte[overviewBlock.getData().length - 194 - 194];
                                    System.arraycopy(overviewBlock.getData(), 390, data, 2, data.length - 2);
                                }
                                state = STATE_VU_CHECK;
                                break;
                            case STATE_VU_CHECK:
                                checkOK = verifyBlocks(signature);
                                // The activity blocks report their own result, so the shared
                                // verification below is skipped for this stage.
                                dataToCheckExists = false;

                                if (!checkOK) {
                                    checkStatus = 2;
                                }

                                state = STATE_DATA_K;
                                break;
                            case STATE_DATA_K:
                                if (deviceMaster.hasDataK()) {
                                    dataToCheckExists = true;
                                    data = deviceMaster.getDataK().getData();
                                    signatureData = deviceMaster.getDataK().getSignature();
                                }

                                state = STATE_DATA_S;
                                break;
                            case STATE_DATA_S:
                                if (deviceMaster.hasDataS()) {
                                    dataToCheckExists = true;
                                    data = deviceMaster.getDataS().getData();
                                    signatureData = deviceMaster.getDataS().getSignature();
                                }

                                state = STATE_DATA_I;
                                break;
                            case STATE_DATA_I:
                                if (deviceMaster.hasDataI()) {
                                    dataToCheckExists = true;
                                    data = deviceMaster.getDataI().getData();
                                    signatureData = deviceMaster.getDataI().getSignature();
                                }

                                state = STATE_END;
                                break;
                            default:
                                break;
                        }

                        if (dataToCheckExists) {
                            /* skip the 2 leading bytes and the trailing signature */
                            if (data.length < 2 + DownloadBlock.SIGNATURE_LENGTH) {
                                checkOK = false;
                            } else {
                                convData = new byte[(data.length - 2) - DownloadBlock.SIGNATURE_LENGTH];
                                System.arraycopy(data, 2, convData, 0, convData.length);
                                checkOK = signature.verify(convData, signatureData);
                            }

                            if (!checkOK) {
                                checkStatus = 2;
                            }

                            reportCheckResult(oldState, resultRecorder, checkOK);
                        }

                        // Cleared every pass so a stage without data does not reuse the previous
                        // stage's buffers.
                        dataToCheckExists = false;
                    }
                } else {
                    checkStatus = 2;
                }
            } else {
                checkStatus = 2;
            }
        } else {
            checkStatus = 0;
        }
    }

    /**
     * Records the result of the actual state of check in resultLog.
     *
     * @param state           actual state of checks
     * @param resultLog       reference to MassmemoryResultLog class
     * @param checkOK         result of actual state
     */
    private void reportCheckResult(int state, MassmemoryResultLog resultLog, boolean checkOK) {
        // The result log stores 1 for pass and 0 for fail.
        int checkingState = (checkOK == true) ? 1 : 0;

        switch (state) {
            case STATE_MEMBER:
                resultLog.setMemberStateCertificateResult(checkingState);
                break;
            case STATE_VU:
                resultLog.setVuCertificateResult(checkingState);
                break;
            case STATE_OVERVIEW:
                resultLog.setOverviewResult(checkingState);
                break;
            case STATE_DATA_K:
                resultLog.setDataKResult(checkingState);
                break;
            case STATE_DATA_S:
                resultLog.setDataSResult(checkingState);
                break;
            case STATE_DATA_I:
                resultLog.setDataIResult(checkingState);
                break;
            default:
                break;
        }
    }
}
