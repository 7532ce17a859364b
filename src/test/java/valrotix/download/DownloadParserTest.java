/*
 * Tests the vehicle-unit download parser on downloads that DownloadBuilder assembles in memory,
 * with every signature made of 128 zero bytes. Most tests write the bytes to a temporary file and
 * parse them through DeviceMasterFactory.create, then prepare, then run, in that order. They check
 * the overview fields, the activity days, card numbers and slot owners, and that damaged data
 * leaves a DownloadParseException. The company-lock test instead feeds two downloads in turn to
 * one DownloadFileParser, so it can check that the export uses only the second one.
 */
package valrotix.download;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import activity.ActivityBlock;
import device.DeviceMaster;
import overview.CompanyLock;
import overview.OverviewBlock;
import parsing.DownloadParseException;

class DownloadParserTest {

    static final long DAY = DownloadBuilder.DAY;
    /**
     * A whole multiple of DAY, so D1 and D2 both fall at the start of a day.
     */
    static final long D1 = 19000 * DAY;
    static final long D2 = D1 + DAY;
    /**
     * Sixteen characters, the length of the card number field that DownloadBuilder.activity
     * writes.
     */
    static final String CARD = "1234567890123400";

    @TempDir
    Path dir;

    /**
     * The first day has the card in from D1+3600 to D1+7200 and two changes, 0x0000 and 0x2000|130
     * = 8322. The second day has no card-out time (0xFFFFFFFF). The event, speed and technical
     * blocks are all zero content, signed from their first byte.
     */
    static DownloadBuilder sample() {
        return new DownloadBuilder(data -> new byte[128])
                .overview(new byte[388], "WDB9634031L123456", 13, "B-AB 123", D2 + 5000, D1, D2 + 4000)
                // one change with card (p = 0), one without (p = 1)
                .activity(D1, "Muster", "Hans", CARD, D1 + 3600, D1 + 7200, 0x0000, 0x2000 | 130)
                .activity(D2, "Muster", "Hans", CARD, D2 + 600, 0xFFFFFFFFL, 0x0000)
                .block(TachoDownloadParser.TREP_EVENTS_AND_FAULTS, new byte[1 + 1 + 9 + 1 + 1], 0)
                .block(TachoDownloadParser.TREP_DETAILED_SPEED, new DownloadBuilder.Buf().num(1, 2).num(D1, 4).num(0, 60).toByteArray(), 0)
                .block(TachoDownloadParser.TREP_TECHNICAL_DATA, new byte[116 + 20 + 1], 0);
    }

    /** As FileScanner does it: a file through DeviceMasterFactory.create, prepare and run. */
    DeviceMaster parseFile(byte[] data) throws Exception {
        // Each call writes the same file name, so a later call in the same test replaces the
        // earlier data.
        Path file = Files.write(dir.resolve("download.ddd"), data);
        DeviceMaster deviceMaster = DeviceMasterFactory.create(file.toFile().toString());
        deviceMaster.prepare();
        deviceMaster.run();
        return deviceMaster;
    }

    @Test
    void parsesDownloadFileAsFileScannerDoes() throws Exception {
        DeviceMaster master = parseFile(sample().bytes());

        // The message argument prints the stored parse error when the parse did not succeed.
        assertTrue(master.isDataParsed(), String.valueOf(master.getParseError()));
        assertTrue(master.hasOverview() && master.hasAllMainBlocks());
        // The sample has neither block that the last test adds, and with them hasSva becomes true.
        assertFalse(master.hasSva());
        OverviewBlock overview = master.getOverviewBlock();
        assertEquals("WDB9634031L123456", overview.getVin());
        assertEquals("B-AB 123", overview.getVrn());
        assertEquals(13, overview.getNationNumeric());
        assertEquals(D2 + 5000, overview.getTimestamp());
        assertEquals(D1, overview.getDownloadStart());
        assertEquals(D2 + 4000, overview.getDownloadEnd());

        ActivityBlock[] days = master.getActivities();
        // The days are sorted first, so the assertion does not depend on the order getActivities
        // returns.
        long[] times = Arrays.stream(days).mapToLong(ActivityBlock::getTimestamp).sorted().toArray();
        assertArrayEquals(new long[] { D1, D2 }, times);
        assertEquals("[D " + CARD + ", n/a]", master.getAllCardNumbers().toString());
        Calendar day2 = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Midnight UTC of the second day, given in milliseconds.
        day2.setTimeInMillis(D2 * 1000L);
        assertEquals("[D " + CARD + "]", master.getCardNumbersForDate(day2).toString());
        assertEquals("Muster, Hans", master.getDriverNameFormatted(CARD, true));

        // a calendar in local time at 01:30 UTC of day 1, while the card is inserted at 01:00
        Calendar at = new GregorianCalendar(TimeZone.getTimeZone("GMT+05:00"));
        // D1+5400 is 01:30 UTC, between card-in at D1+3600 and card-out at D1+7200. In GMT+05:00
        // the local time is 06:30, outside that window, so the expected card shows that the lookup
        // goes by the instant.
        at.setTimeInMillis((D1 + 5400) * 1000L);
        assertEquals(CARD, master.getSlotOwner(at, 0, false));
    }

    @Test
    void damagedDownloadsKeepParseError() throws Exception {
        byte[] good = sample().bytes();
        // no SID at the start, an unknown TREP, a block cut short
        byte[][] bad = { { 0x00, 0x01 }, { 0x76, 0x7F, 0 }, Arrays.copyOf(good, good.length - 300) };
        for (byte[] data : bad) {
            DeviceMaster master = parseFile(data);
            assertFalse(master.isDataParsed());
            assertTrue(master.getParseError() instanceof DownloadParseException, String.valueOf(master.getParseError()));
        }
    }

    @Test
    void companyLockExportTakesEachDayOnceFromTheCurrentDownload() throws Exception {
        // The data comes from the streams handed to parseDownload, one call per download.
        DownloadFileParser parser = new DownloadFileParser("unused.ddd");
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        first.writeBytes(sample().bytes());
        parser.parseDownload("first", first);
        // the same days, moved: the borders of the first download must not be used
        DownloadBuilder second = new DownloadBuilder(data -> new byte[128])
                .overview(new byte[388], "VIN2", 1, "X", D2, D1, D2, D1, D2)
                .block(TachoDownloadParser.TREP_TECHNICAL_DATA, new byte[116 + 20 + 1], 0)
                .activity(D2, "B", "A", CARD, D2, D2 + 60);
        // The expected export: overview, technical data and the D2 day, all inside the single lock
        // that runs from D1 to D2.
        byte[] insideLocks = second.bytes();
        // This day lies three days past the lock end and must be left out.
        second.activity(D2 + 3 * DAY, "B", "A", CARD, D2 + 3 * DAY, D2 + 3 * DAY + 60);
        ByteArrayOutputStream next = new ByteArrayOutputStream();
        next.writeBytes(second.bytes());
        parser.parseDownload("second", next);
        assertTrue(parser.isDataParsed());

        CompanyLock[] locks = parser.getOverviewBlock().getCompanyLocks();
        // The same lock twice checks that overlapping locks still give each day only once.
        CompanyLock[] overlapping = { locks[0], locks[0] };
        // An exact byte match also shows that the D1 day of the first download is not taken,
        // although it lies inside the lock.
        assertArrayEquals(insideLocks, parser.getMassData(overlapping));
    }

    @Test
    void additionalBlocksAreSkippedOrRead() throws Exception {
        // Content is one byte 0x80 (128), then 128 × 16 = 2048 zero bytes, then 4 more. The -1
        // passed to block means no signature is appended.
        DownloadBuilder.Buf skipped = new DownloadBuilder.Buf().num(0x80, 1).num(0, 0x80 * 16).num(0, 4);
        // The odometer header is 3 and 6, followed by three records of 4-byte time plus 2-byte
        // value, 6 bytes each.
        DownloadBuilder.Buf odometer = new DownloadBuilder.Buf().num(3, 2).num(6, 2);
        for (long t : new long[] { D1 + 10, D1 + 20, D2 + 10 }) {
            odometer.num(t, 4).num(777, 2);
        }
        DeviceMaster master = parseFile(sample().block(TachoDownloadParser.TREP_26, skipped.toByteArray(), -1)
                .block(TachoDownloadParser.TREP_ADDITIONAL_INPUT_STATES_AND_ODOMETER, odometer.toByteArray(), -1).bytes());

        assertTrue(master.isDataParsed(), String.valueOf(master.getParseError()));
        assertTrue(master.hasSva() && master.hasOdometerBlock());
        // From D1 to D1+20 in milliseconds takes the records at D1+10 and D1+20 but not D2+10, so
        // the upper bound counts as inside.
        assertEquals(2, master.getOdometerRecordsBetween(D1 * 1000L, (D1 + 20) * 1000L).size());
        // The three records lie at most a day apart and are expected to fall in a single month.
        assertEquals(1, master.getOdometerMonths().size());
    }
}
