package devicecheck;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import certificates.Certificate;

/**
 * The results of the signature check of a download, in the order they were found, each also
 * written to the log. Certificates and blocks are 1 (passed) or 0 (failed), the activities overall
 * -1 (none), 0 or 1, each activity day "OK" or "NOK"; a missing European root key is named.
 */
public class MassmemoryResultLog {

    private static final Logger LOGGER = Logger.getLogger(MassmemoryResultLog.class.getName());
    /**
     * LinkedHashMap keeps the order the results arrived in. A second result for the same item
     * replaces the value but keeps its first position.
     */
    private final Map<String, String> results = new LinkedHashMap<String, String>();

    public void setMemberStateCertificateResult(int result) {
        add("MEMBER_STATE_CERTIFICATE", result);
        // Checked each time the member-state result is set. When readRootKey gives null, the log
        // names the setting to fix.
        if (Certificate.readRootKey() == null) {
            add("EUROPEAN_ROOT_KEY", "not set: the setting " + Certificate.ROOT_KEY_SETTING + " names no 144-byte key file");
        }
    }

    public void setVuCertificateResult(int result) {
        add("VU_CERTIFICATE", result);
    }

    public void setOverviewResult(int result) {
        add("OVERVIEW", result);
    }

    /** @param timeReal the activity day in seconds */
    public void addActivityResult(long timeReal, String result) {
        // UTC keeps the day from shifting with the local time zone: timeReal 86400 gives
        // 1970-01-02.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        add("ACTIVITY " + day.format(new Date(timeReal * 1000L)), result);
    }

    public void setActivitiesResult(int result) {
        add("ACTIVITIES", result);
    }

    /** @param result of the events and faults block */
    public void setDataKResult(int result) {
        add("DATA_K", result);
    }

    /** @param result of the detailed speed block */
    public void setDataSResult(int result) {
        add("DATA_S", result);
    }

    /** @param result of the technical data block */
    public void setDataIResult(int result) {
        add("DATA_I", result);
    }

    /** @return each checked item and its result */
    public Map<String, String> getResults() {
        // A read-only view: callers see later results but cannot change them.
        return Collections.unmodifiableMap(results);
    }

    private void add(String item, Object result) {
        // String.valueOf turns a null result into "null" rather than failing.
        results.put(item, String.valueOf(result));
        LOGGER.info(item + ": " + result);
    }
}
