package valrotix.download;

import activity.ActivityBlock;
import valrotix.util.ByteUtil;
import cardactivity.ActivityChangeInfo;
import cardactivity.CardIwRecord;
import tacho.overview.DetailedSpeedBlock;
import device.DeviceMaster;
import device.DeviceMasterException;
import events.EventsAndFaultsBlock;
import highresspeed.HighResSpeedBlock;
import highresspeedrecords.HighResSpeedRecord;
import inputstaterecords.InputStateRecord;
import inputstates.InputStatesBlock;
import odometer.OdometerBlock;
import odometerrecords.OdometerRecord;
import overview.CompanyLock;
import overview.OverviewBlock;
import overview.VehicleOverviewBlock;
import parsing.DownloadParseException;
import revolutionrecords.RevolutionRecord;
import revolutions.RevolutionProfilesBlock;
import sevendayspeed.SevenDaysSpeedBlock;
import speedprofilerecords.SpeedProfileRecord;
import speedprofiles.SpeedProfilesBlock;
import technical.TechnicalDataBlock;
import tracebuffer.TraceBufferBlock;
import vehiclestop.VehicleStopBlock;
import vehiclestoprecords.VehicleStopRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * Each Tachodownload that needs to be parsed should extend this class.
 * Contains the main parsing instructions which can be extended when necessary.
 */
public abstract class TachoDownloadParser extends Thread implements DeviceMaster {

    /**
     * Read by isReady; no method shown here changes it.
     */
    protected boolean ready = false;
    /* Logging */
    protected Logger logger;
    /**
     * Used as the source class name in every logger entering, exiting and throwing call; logger
     * itself is used without a null check, so it must be assigned before reset, run, parsing or
     * any getter that logs.
     */
    protected String className;
    /**
     * Block type codes, compared with the byte that follows the 0x76 start byte of each block in
     * parseData.
     */
    protected static final int TREP_OVERVIEW = 0x01;
    /** the {@link BlockBorder} of the {@link OverviewBlock} in the raw data */
    BlockBorder overviewBorder = null;
    /** the {@link BlockBorder}s of the {@link ActivityBlock}s, keyed by the activity date */
    Hashtable activityBorders = new Hashtable();
    /** the {@link BlockBorder}s of the events and faults, detailed speed and technical data blocks */
    ArrayList blockBorders = new ArrayList();
    /** further {@link BlockBorder}s; only cleared on reset */
    ArrayList emptyBorders = new ArrayList();
    /** the {@link BlockBorder}s of the higher download blocks (TREP >= 0x11) */
    ArrayList higherBlockBorders = new ArrayList();
    /** 24 hours * 60 minutes * 60 seconds */
    protected static final int SECONDS_PER_DAY = 86400;
    /**
     * Holds the same value as TREP_OVERVIEW.
     */
    protected static final int TREP_OVERVIEW_ALT = 0x01;
    /**
     * An overview with this code switches the parser to vehicle mode, and every block parsed after
     * it is built with isDriverFile false.
     */
    protected static final int TREP_OVERVIEW_VEHICLE = 0x81;
    /**
     * Codes 0x02 to 0x05 are the main blocks; their borders go to activityBorders or blockBorders,
     * which getMassData writes out.
     */
    protected static final int TREP_ACTIVITIES = 0x02;
    protected static final int TREP_EVENTS_AND_FAULTS = 0x03;
    protected static final int TREP_DETAILED_SPEED = 0x04;
    protected static final int TREP_TECHNICAL_DATA = 0x05;
    /**
     * Codes from 0x11 on go to higherBlockBorders, which getMassData never writes, so company-lock
     * exports leave these blocks out.
     */
    protected static final int TREP_SPEED_PROFILES = 0x11;
    protected static final int TREP_HIGH_RESOLUTION_SPEED = 0x12;
    protected static final int TREP_REVOLUTION_PROFILES = 0x13;
    /** type {@link InputStatesBlock} */
    protected static final int TREP_ADDITIONAL_INPUT_STATES = 0x14;
    /** type {@link TraceBufferBlock} */
    protected static final int TREP_TRACE_BUFFER_ENTRY = 0x15;
    /**
     * Parsed into odometerBlock, not into inputStatesBlock.
     */
    protected static final int TREP_ADDITIONAL_INPUT_STATES_AND_ODOMETER = 0x16;
    /**
     * Parsed into vehicleStopBlock.
     */
    protected static final int TREP_ADDITIONAL_DATA_AT_VEHICLE_STOP = 0x18;
    /** the seven days speed recording block */
    protected static final int TREP_SEVEN_DAY_SPEED_RECORDING = 0x19;
    /**
     * Codes 0x1A to 0x1C have no block class; parseData only steps over their bytes by the length
     * fields they carry.
     */
    protected static final int TREP_26 = 0x1A;
    protected static final int TREP_27 = 0x1B;
    protected static final int TREP_28 = 0x1C;
    /** An Exception that was thrown while running    */
    private Exception runException = null;
    /**
     * Set only by the overview cases in parseData and passed to every block constructor, including
     * the empty blocks the getters return, so blocks parsed before any overview use the last mode,
     * true by default.
     */
    private boolean isDriverFile = true;
    /** the name of this download */
    String downloadName;
    /* The TachoBlocks */
    OverviewBlock overviewBlock = null;
    /**
     * Maps an activity's getTimeReal value in seconds, boxed as Long, to its ActivityBlock; a
     * second activity with the same time replaces the first. Lookups elsewhere compute this key
     * from a day's UTC midnight in seconds.
     */
    Hashtable activitiesByTime = new Hashtable();
    /**
     * Each block field holds the last block of its type that parseData met; a later block with the
     * same code replaces it.
     */
    DetailedSpeedBlock detailedSpeedBlock = null;
    EventsAndFaultsBlock eventsAndFaultsBlock = null;
    TechnicalDataBlock technicalDataBlock = null;
    InputStatesBlock inputStatesBlock = null;
    OdometerBlock odometerBlock = null;
    VehicleStopBlock vehicleStopBlock = null;
    HighResSpeedBlock highResSpeedBlock = null;
    SevenDaysSpeedBlock sevenDaysSpeedBlock = null;
    RevolutionProfilesBlock revolutionProfilesBlock = null;
    SpeedProfilesBlock speedProfilesBlock = null;
    TraceBufferBlock traceBufferBlock = null;
    /* Raw download data */
    protected ByteArrayOutputStream downloadBuffer = new ByteArrayOutputStream();
    /** is the data parsed?    */
    protected boolean parsed = false;

    /**
     * Checks whether the tachodownload extended from this class
     * has an overview block or not.
     *
     * @return true if block exists, false otherwise
     */
    @Override
    public boolean hasOverview() {
        // A block that parsed but reports itself invalid counts as absent, the same rule the other
        // has methods use.
        return overviewBlock != null && overviewBlock.isValid();
    }

    /**
     * Checks whether the tachodownload extended from this class
     * has an activities block or not.
     *
     * @return true if block exists, false otherwise
     */
    @Override
    public boolean hasActivities() {
        // Counts every stored activity block, valid or not, unlike the other has methods.
        return activitiesByTime != null && activitiesByTime.values().size() > 0;
    }

    /**
     * Checks whether the tachodownload extended from this class
     * has a detailed speed block or not.
     *
     * @return true if block exists, false otherwise
     */
    @Override
    public boolean hasDetailedSpeedBlock() {
        return detailedSpeedBlock != null && detailedSpeedBlock.isValid();
    }

    /**
     * Checks whether the tachodownload extended from this class
     * has an events and faults block or not.
     *
     * @return true if block exists, false otherwise
     */
    @Override
    public boolean hasEventsAndFaults() {
        return eventsAndFaultsBlock != null && eventsAndFaultsBlock.isValid();
    }

    /**
     * Checks whether the tachodownload extended from this class
     * has a technical data block or not.
     *
     * @return true if block exists, false otherwise
     */
    @Override
    public boolean hasTechnicalData() {
        return technicalDataBlock != null && technicalDataBlock.isValid();
    }

    /** Checks if this parser has a vehicle stop block.
     * @return true if vehiclestop block exists, false otherwise
     */
    @Override
    public boolean hasVehicleStopBlock() {
        return vehicleStopBlock != null && vehicleStopBlock.isValid();
    }

    /** Checks if this parser has a odometer block.
     * @return true if odometer block exists, false otherwise
     */
    @Override
    public boolean hasOdometerBlock() {
        return odometerBlock != null && odometerBlock.isValid();
    }

    /**
     * Checks whether the tachodownload extended from this class
     * has a block for additional input states or not.
     *
     * @return true if block exists, false otherwise
     */
    @Override
    public boolean hasInputStatesBlock() {
        return inputStatesBlock != null && inputStatesBlock.isValid();
    }

    /**
     * Checks whether the tachodownload extended from this class
     * has a trace buffer block.
     *
     * @return true if block exists, false otherwise
     */
    @Override
    public boolean hasTraceBufferBlock() {
        return traceBufferBlock != null && traceBufferBlock.isValid();
    }

    /** Checks if this parser has all of the following blocks:
     *  Overview, Activities, DetailedSpeed, EventsAndFaults and TechnicalData.
     * @return true if all blocks are present, false otherwise
     */
    @Override
    public boolean hasAllMainBlocks() {
        // True only when all five main blocks are present and valid; the higher blocks from 0x11
        // on are not checked.
        return hasOverview() && hasActivities() && hasDetailedSpeedBlock() &&
                hasEventsAndFaults() && hasTechnicalData();
    }

    /**
     * Looks only at the five main block types; a download holding only higher blocks gives false
     * here, see hasAnyDataBlock.
     */
    @Override
    public boolean hasAnyBlock() {
        return hasOverview() || hasActivities() || hasDetailedSpeedBlock() ||
                hasEventsAndFaults() || hasTechnicalData();
    }

    /** Checks whether the this parser has any additional block
     * like trace buffer, revolution profiles, etc.
     * @return true if at least one of these blocks is present, false otherwise
     */
    @Override
    public boolean hasAnyDataBlock() {
        // Covers the eight higher block types; hasOverviewOnly relies on this method.
        return hasTraceBufferBlock() || hasInputStatesBlock() ||
                hasHighResSpeedBlock() || hasRevolutionProfilesBlock() ||
                hasSpeedProfilesBlock() || hasVehicleStopBlock() ||
                hasOdometerBlock() || hasSevenDaysSpeedBlock();
    }

    /** Cuts the seconds off a time value, optionally rounding up to the next minute.
     * @param timeReal the time in seconds
     * @param roundUp whether to add one minute
     * @return the time in seconds with exact minutes
     */
    private long roundToMinute(long timeReal, boolean roundUp) {
        // Works in UTC so that clearing the seconds field gives a whole-minute offset from the
        // epoch regardless of the default time zone.
        GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone(
                "UTC"));
        // Seconds are turned into milliseconds for the calendar and back at the end; for example
        // 90 gives 60, or 120 when roundUp is set.
        gc.setTimeInMillis(timeReal * 1000L);
        // Only SECOND is cleared; the millisecond field is already zero, because the input is a
        // whole number of seconds times 1000.
        gc.set(Calendar.SECOND, 0);
        if (roundUp) {
            gc.add(Calendar.MINUTE, 1);
        }

        return gc.getTimeInMillis() / 1000L;
    }

    /** Rounds the value down to a multiple of the offset.
     * @return the rounded down value
     */
    protected long roundDownToOffset(long timeValue, long offset) {
        // Subtracts the remainder, so 100 with offset 30 gives 90; an offset of zero throws
        // ArithmeticException, and a negative value such as -10 with offset 30 goes up to 0.
        return (timeValue) - (timeValue % offset);
    }

    /** Resets this parser:
     * Removes all parsed data blocks and the raw data of the download
     */
    @Override
    public void reset() {
        logger.entering(className, "reset");

        // Borders are cleared along with the blocks, because they index the buffer that is emptied
        // below; downloadName, isDriverFile and ready keep their values.
        overviewBorder = null;
        activityBorders.clear();
        blockBorders.clear();
        emptyBorders.clear();
        higherBlockBorders.clear();
        overviewBlock = null;
        activitiesByTime.clear();
        detailedSpeedBlock = null;
        eventsAndFaultsBlock = null;
        technicalDataBlock = null;
        inputStatesBlock = null;
        vehicleStopBlock = null;
        odometerBlock = null;
        highResSpeedBlock = null;
        revolutionProfilesBlock = null;
        speedProfilesBlock = null;
        traceBufferBlock = null;
        sevenDaysSpeedBlock = null;
        // Empties the buffer but keeps its allocated capacity, so later setDownloadData calls
        // start again at offset zero.
        downloadBuffer.reset();
        // Clearing the flag and the stored exception lets a thread-based caller tell a fresh run
        // apart from an earlier failed one.
        this.parsed = false;
        runException = null;
        logger.exiting(className, "reset");
    }

    /** Runs the parsing and keeps any exception that occurs */
    @Override
    public void run() {
        logger.entering(className, "run");
        // Catches every exception so the thread ends normally. Callers must check getParseError
        // or hasRunException after the thread finishes.
        try {
            // Any Exception from startParsing ends up in runException; Errors are not caught and
            // still end the thread.
            startParsing();
        }
        catch (Exception ex) {
            // Only the latest exception is kept, and it stays until reset or clearException.
            runException = ex;
        }
        logger.exiting(className, "run");
    }

    /** Returns the {@link Exception} that could have happened while parsing.
     * @return the exception or null if there was none
     */
    @Override
    public Exception getParseError() {
        // Null both when parsing succeeded and when run has not been called yet, so callers should
        // also check isDataParsed.
        return runException;
    }

    /** Clears the exception of a parsing run
     */
    public void clearException() {
        runException = null;
    }

    /** Appends download data to this parser and marks it as not parsed.
     * @param data the raw data
     */
    protected void setDownloadData(byte[] data) {
        logger.entering(className, "setDownloadData");

        // A null array is ignored without logging the exit, and the parsed flag keeps its value.
        if (data == null) {
            return;
        }

        try {
            // Appends to any earlier data rather than replacing it; ByteArrayOutputStream writes
            // to memory, and the catch only satisfies the IOException that OutputStream.write
            // declares.
            downloadBuffer.write(data);
        }
        catch (IOException e) {
        }
        // Any new data makes earlier parse results stale until parseMassData runs again.
        this.parsed = false;
        logger.exiting(className, "setDownloadData");
    }

    /** Parses the downloaded data that was previously loaded by use of setDownloadData
     * @throws DownloadParseException if the downloaddata could not be parsed
     */
    protected void parseMassData() throws DownloadParseException {
        logger.entering(className, "parseMassData");
        // Parses the whole buffer from offset zero, so borders recorded during this call index
        // into the buffer's current contents.
        parseData(downloadBuffer.toByteArray());
        // Set only when parseData returns normally; on a DownloadParseException the flag keeps its
        // previous value and the blocks parsed before the error remain in their fields.
        parsed = true;
        logger.exiting(className, "parseMassData");
    }

    /** Is the data parsed ?
     * @return true if the data is parsed, false otherwise
     */
    @Override
    public boolean isDataParsed() {
        return this.parsed;
    }

    /** Clears the parsed flag     */
    public void clearParsedFlag() {
        this.parsed = false;
    }

    /** Parses the given raw download data into its blocks
     * @throws DownloadParseException if the downloaddata could not be parsed
     */
    protected void parseData(byte[] data) throws DownloadParseException {
        // position always points at the start of the next block, or at data.length when the buffer
        // is used up, which ends the loop.
        int position = 0;
        int startBorder = 0;
        int trep = 0;

        // A null or empty array parses nothing and raises no error.
        while (data != null && (position) < data.length) {
            // Every block must begin with byte 0x76, the value the warning below calls the SID;
            // anything else stops the whole parse.
            if ((data[position]) == 0x76) {
                startBorder = position;
                // The byte after the start byte is read unsigned, so the vehicle overview code
                // 0x81 compares as 129 rather than a negative value.
                trep = ByteUtil.toUnsigned(data[position + 1]);
                switch (trep) {
                    case TREP_OVERVIEW:
                        logger.info("ID_OVERVIEW at position" +
                                Integer.toString(startBorder));
                        isDriverFile = true;
                        // A driver-mode overview sets isDriverFile before the block is built, so
                        // every following block is parsed in driver mode.
                        overviewBlock = new OverviewBlock(isDriverFile);
                        // parsing the block and keep the end position for
                        // the border
                        position = overviewBlock.parse(data, position);
                        overviewBorder = new BlockBorder(startBorder,
                                position - 1, TREP_OVERVIEW);
                        break;

                    case TREP_OVERVIEW_VEHICLE:
                        logger.info("ID_OVERVIEW at position" +
                                Integer.toString(startBorder));
                        isDriverFile = false;
                        // Same handling as the driver overview, except that a VehicleOverviewBlock
                        // is built and vehicle mode is kept for the blocks that follow.
                        overviewBlock = new VehicleOverviewBlock(isDriverFile);
                        // parsing the block and keep the end position for
                        // the border
                        position = overviewBlock.parse(data, position);
                        // The border is tagged TREP_OVERVIEW, not TREP_OVERVIEW_VEHICLE, so
                        // getMassData treats both overview kinds the same way.
                        overviewBorder = new BlockBorder(startBorder,
                                position - 1, TREP_OVERVIEW);
                        break;

                    case TREP_ACTIVITIES:
                        logger.info("ID_ACTIVITIES at position" +
                                Integer.toString(startBorder));
                        // Activities are the only block kind kept in several copies, one per day,
                        // keyed by the time the block reports after parsing.
                        ActivityBlock activity = new ActivityBlock(isDriverFile);
                        position = activity.parse(data, position);
                        // The block and its border share one key, which getMassData relies on when
                        // it selects days by company lock.
                        activitiesByTime.put(activity.getTimeReal(),
                                activity);
                        activityBorders.put(activity.getTimeReal(),
                                new BlockBorder(startBorder,
                                position - 1, TREP_ACTIVITIES));
                        break;

                    case TREP_EVENTS_AND_FAULTS:
                        logger.info("ID_EVENTS_AND_FAULTS at position" +
                                Integer.toString(startBorder));
                        // Events and faults, detailed speed and technical data borders are
                        // appended to blockBorders in the order met, and getMassData writes them
                        // out in that order.
                        eventsAndFaultsBlock = new EventsAndFaultsBlock(isDriverFile);
                        position = eventsAndFaultsBlock.parse(data,
                                position);
                        blockBorders.add(new BlockBorder(startBorder,
                                position - 1, TREP_EVENTS_AND_FAULTS));
                        break;

                    case TREP_DETAILED_SPEED:
                        logger.info("ID_DETAILED_SPEED at position" +
                                Integer.toString(startBorder));
                        detailedSpeedBlock = new DetailedSpeedBlock(isDriverFile);
                        position = detailedSpeedBlock.parse(data,
                                position);
                        blockBorders.add(new BlockBorder(startBorder,
                                position - 1, TREP_DETAILED_SPEED));
                        break;

                    case TREP_TECHNICAL_DATA:
                        logger.info("ID_TECHNICAL_DATA at position" +
                                Integer.toString(startBorder));
                        technicalDataBlock = new TechnicalDataBlock(isDriverFile);
                        position = technicalDataBlock.parse(data,
                                position);
                        blockBorders.add(new BlockBorder(startBorder,
                                position - 1, TREP_TECHNICAL_DATA));
                        break;

                    case TREP_SEVEN_DAY_SPEED_RECORDING:
                        logger.info(
                                "ID_SEVEN_DAY_SPEED_RECORDING at position" +
                                Integer.toString(startBorder));
                        // From here on each border goes to higherBlockBorders, which the export by
                        // company locks does not use.
                        sevenDaysSpeedBlock = new SevenDaysSpeedBlock(isDriverFile);
                        position = sevenDaysSpeedBlock.parse(data,
                                position);
                        higherBlockBorders.add(new BlockBorder(startBorder,
                                position - 1, TREP_SEVEN_DAY_SPEED_RECORDING));
                        break;

                    case TREP_SPEED_PROFILES:
                        logger.info(
                                "ID_DATA_SPEED_PROFILES at position" +
                                Integer.toString(startBorder));
                        // As with every block, a second block of this type replaces the field but
                        // adds another border.
                        speedProfilesBlock = new SpeedProfilesBlock(isDriverFile);
                        position = speedProfilesBlock.parse(data,
                                position);
                        higherBlockBorders.add(new BlockBorder(startBorder,
                                position - 1, TREP_SPEED_PROFILES));
                        break;

                    case TREP_REVOLUTION_PROFILES:
                        logger.info(
                                "ID_DATA_REVOLUTION_PROFILES at position" +
                                Integer.toString(startBorder));
                        // Revolution profiles become revolutionProfilesBlock, which the revolution
                        // query methods read.
                        revolutionProfilesBlock = new RevolutionProfilesBlock(isDriverFile);
                        position = revolutionProfilesBlock.parse(data,
                                position);
                        higherBlockBorders.add(new BlockBorder(startBorder,
                                position - 1, TREP_REVOLUTION_PROFILES));
                        break;

                    case TREP_HIGH_RESOLUTION_SPEED:
                        logger.info(
                                "ID_HIGH_RESOLUTION_SPEED at position" +
                                Integer.toString(startBorder));
                        highResSpeedBlock = new HighResSpeedBlock(isDriverFile);
                        // The high resolution speed block feeds the high-res speed query methods.
                        position = highResSpeedBlock.parse(data, position);
                        higherBlockBorders.add(new BlockBorder(startBorder,
                                position - 1, TREP_HIGH_RESOLUTION_SPEED));
                        break;

                    case TREP_ADDITIONAL_INPUT_STATES:
                        logger.info(
                                "ID_ADDITIONAL_INPUT_STATES at position" +
                                Integer.toString(startBorder));
                        inputStatesBlock = new InputStatesBlock(
                                isDriverFile);
                        // Input states records are read by getInputStateRecordsBetween,
                        // getInputStateDays and getInputStateMonths.
                        position = inputStatesBlock.parse(data, position);
                        higherBlockBorders.add(new BlockBorder(startBorder, position - 1, TREP_ADDITIONAL_INPUT_STATES));
                        break;

                    case TREP_TRACE_BUFFER_ENTRY:
                        logger.info("ID_TRACE_BUFFER_ENTRY at position" + Integer.toString(startBorder));
                        traceBufferBlock = new TraceBufferBlock(isDriverFile);
                        // The trace buffer block is stored, but the trace query methods read
                        // speedProfilesBlock instead.
                        position = traceBufferBlock.parse(data, position);
                        higherBlockBorders.add(new BlockBorder(startBorder, position - 1, TREP_TRACE_BUFFER_ENTRY));
                        break;

                    case TREP_ADDITIONAL_INPUT_STATES_AND_ODOMETER:
                        logger.info(
                                "ID_ADDITIONAL_INPUT_STATES_AND_ODOMETER_VALUE at position" +
                                Integer.toString(startBorder));
                        odometerBlock = new OdometerBlock(
                                isDriverFile);
                        // The odometer block feeds getOdometerRecordsBetween, getOdometerMonths
                        // and getDaysOfMonthFromBlock.
                        position = odometerBlock.parse(data, position);
                        higherBlockBorders.add(new BlockBorder(startBorder,
                                position - 1,
                                TREP_ADDITIONAL_INPUT_STATES_AND_ODOMETER));
                        break;

                    case TREP_ADDITIONAL_DATA_AT_VEHICLE_STOP:
                        logger.info(
                                "ID_ADDITIONAL_DATA_AT_VEHICLE_STOP at position" +
                                Integer.toString(startBorder));
                        vehicleStopBlock = new VehicleStopBlock(isDriverFile);
                        // Vehicle stop records feed getVehicleStopRecordsBetween, getDaysInMonth
                        // and getMonthsWithRecords.
                        position = vehicleStopBlock.parse(data, position);
                        higherBlockBorders.add(new BlockBorder(startBorder,
                                position - 1, TREP_ADDITIONAL_DATA_AT_VEHICLE_STOP));
                        break;
                        // TREP_26, TREP_27 and TREP_28 are only skipped, not parsed
                    case TREP_26:
                        // 2 header bytes (SID and TREP)
                        position += 2;
                        // Skips five groups. Each group has a count byte followed by count * 16
                        // bytes. For example, a count of 3 skips 1 + 48 bytes.
                        for (int k = 0; k < 5; ++k) {
                            // The mask reads the count byte unsigned, so a group holds 0 to 255
                            // entries of 16 bytes.
                            int num = data[position] & 0x00FF;
                            position += 1 + (num * 16);
                        }
                        break;

                    case TREP_27:
                        // After the two header bytes comes a count byte, then one two-byte entry
                        // per field whose second byte adds to the record length; for two entries
                        // with second bytes 4 and 6 the length is 10, and a following record count
                        // of 3 skips 2 + 30 bytes.
                        position += 2;
                        // num and len are declared in this case; switch cases share one scope, so
                        // the TREP_28 case reuses num by plain assignment.
                        int len = 0;
                        int num = data[position] & 0x00FF;
                        ++position;
                        for (int k = 0; k < num; ++k) {
                            len += data[position + 1] & 0x00FF;
                            position += 2;
                        }
                        // The record count is a big-endian 16-bit value, high byte first.
                        num = ((data[position] & 0x00FF) << 8) | (data[position + 1] & 0x00FF);
                        position += 2 + num * len;
                        break;

                    case TREP_28:
                        // Header bytes first, then a count byte followed by that many 6-byte
                        // entries; a count of 4 skips 1 + 24 bytes.
                        position += 2;
                        num = data[position] & 0x00FF;
                        position += 1 + (num * 6);
                        break;
                    default:
                        // An unknown code stops parsing here; blocks and borders read before it
                        // stay set.
                        DownloadParseException ex = new DownloadParseException(
                                "Unknown TREP" + trep + " at position " +
                                position);
                        logger.throwing(className, "parseMassData", ex);
                        throw ex;
                }

            }
            else {
                // A byte other than 0x76 at a block start means the previous block's length did
                // not match, or the data is not a download.
                logger.warning("SID 0x76 expected!");
                logger.warning(
                        "Error at position " + Integer.toString(position));
                DownloadParseException ex = new DownloadParseException(
                        "PARSING_ERROR_DL");
                logger.throwing(className, "parseMassData", ex);
                throw ex;
            }
        }
    }

    /** Returns the download buffer.
     * @return the download buffer
     */
    protected byte[] getDownloadBytes() {
        // Returns a copy of the buffer, so changes to the array do not reach the parser.
        return this.downloadBuffer.toByteArray();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isRunning() {
        // Always false here, whatever the thread's state; subclasses may override it.
        return false;
    }

    /** is Ready?     */
    public boolean isReady() {
        return ready;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasDownloadData() {
        // True as soon as any bytes were appended, whether or not they were parsed.
        return downloadBuffer.size() > 0;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasDataAndBlocks() {
        // Needs both raw bytes and at least one valid main block; higher blocks alone are not
        // enough.
        return downloadBuffer.size() > 0 && hasAnyBlock();
    }

    /** {@inheritDoc} */
    @Override
    public byte[] getDownloadData() {
        // Same copy as getDownloadBytes, exposed through the public interface.
        return downloadBuffer.toByteArray();
    }

    /** {@inheritDoc} */
    @Override
    public String getDownloadName() {
        return downloadName;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] getMassData(CompanyLock[] companyLocks) {
        logger.entering(className, "getMassData");

        ByteArrayOutputStream bos = null;
        // Sized to the whole buffer, since the export is at most the full download.
        bos = new ByteArrayOutputStream(this.downloadBuffer.size());
        try {
            // Without locks the whole buffer is copied, higher blocks included; with locks only
            // overview, main blocks and the matching activity days are written.
            if (companyLocks == null || companyLocks.length == 0) {
                // Return all data
                bos.write(this.downloadBuffer.toByteArray());
            }
            else {
                // prepare data for export by company locks
                // The overview comes first
                bos.write(this.downloadBuffer.toByteArray(),
                        this.overviewBorder.getStart(),
                        this.overviewBorder.getEnd() -
                        this.overviewBorder.getStart() +
                        1);
                // then the events and faults, detailed speed and technical data blocks
                Enumeration keys;
                BlockBorder border = null;
                // These borders come from the same buffer, so they are only meaningful after
                // parseMassData has run on its current contents.
                for (int i = 0; i < this.blockBorders.size(); i++) {
                    border = (BlockBorder) this.blockBorders.get(i);
                    bos.write(this.downloadBuffer.toByteArray(),
                            border.getStart(),
                            border.getEnd() -
                            border.getStart() +
                            1);
                }
                // then the activities that lie within the given company locks
                Long activityDate = null;
                // The format only feeds log lines, and uses the JVM's default locale and time
                // zone.
                DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(
                        DateFormat.SHORT,
                        DateFormat.SHORT,
                        Locale.getDefault());
                long activityTimeReal = 0;
                long lockInTimeReal = 0;
                long lockOutTimeReal = 0;
                CompanyLock companyLock;
                // an activity that lies inside two overlapping locks is written once
                Hashtable processedActivities = new Hashtable();
                // Locks are handled in array order, so activities appear grouped by the first lock
                // that covers them, each group in hashtable order rather than by date.
                for (int j = 0; j < companyLocks.length; j++) {
                    companyLock = companyLocks[j];
                    // A fresh enumeration per lock is needed, because an Enumeration cannot be
                    // rewound.
                    keys = this.activityBorders.keys();
                    int counter = 0;
                    while (keys.hasMoreElements()) {
                        activityDate = (Long) keys.nextElement();
                        // All three values are cut to whole days since the epoch, so the lock
                        // times of day do not matter; lockIn 100000 gives day 1, lockOut 300000
                        // gives day 3, and the activity key 172800 gives day 2, which lies inside.
                        activityTimeReal = activityDate / SECONDS_PER_DAY;
                        lockInTimeReal = companyLock.getLockIn() / SECONDS_PER_DAY;
                        lockOutTimeReal = companyLock.getLockOut() / SECONDS_PER_DAY;
                        // Both lock days are inclusive, so an activity on the lock-out day is
                        // still exported.
                        if (activityTimeReal >= lockInTimeReal &&
                                activityTimeReal <= lockOutTimeReal &&
                                processedActivities.get(activityDate) ==
                                null) {

                            counter++;
                            processedActivities.put(activityDate, activityDate);
                            border =
                                    (BlockBorder) this.activityBorders.get(
                                    activityDate);
                            // Copies the bytes start to end inclusive, hence the + 1 in the
                            // length.
                            bos.write(this.downloadBuffer.toByteArray(),
                                    border.getStart(),
                                    border.getEnd() -
                                    border.getStart() +
                                    1);

                            logger.info(
                                    "****************************************************************************************************");
                            logger.info("LockIn / Activity / Lockout:" +
                                    "\t\t" +
                                    dateFormat.format(new Date(companyLock.getLockIn() *
                                    1000L)) +
                                    "\t" +
                                    dateFormat.format(new Date(activityDate.longValue() *
                                    1000L)) +
                                    "\t" +
                                    dateFormat.format(new Date(companyLock.getLockOut() *
                                    1000L)));
                            logger.info("StartBorder / EndBorder:" +
                                    "\t\t" +
                                    Integer.toString(border.getStart()) +
                                    "\t\t" +
                                    Integer.toString(border.getEnd()));
                        }
                    }
                    // Prints the count of days this lock added to standard output, apart from the
                    // logger.
                    System.out.println("Counter: " + counter);
                }
            }
        }
        catch (Exception ex) {
            // Any failure, for example a missing overview border when locks are given, is only
            // logged, and the bytes written so far are returned.
            logger.throwing(this.className, "getMassData", ex);
        }
        logger.exiting(className, "getMassData");

        // Never null; it may be empty or hold only part of the export after an error.
        return bos.toByteArray();
    }

    /** {@inheritDoc} */
    @Override
    public OverviewBlock getOverviewBlock() {
        logger.entering(className, "getOverviewBlock");

        // When there is no valid overview, a new empty block in the current file mode is returned,
        // so callers never get null; most of the block getters below follow the same pattern.
        OverviewBlock retVal = new OverviewBlock(isDriverFile);

        if (hasOverview()) {
            retVal = overviewBlock;
        }
        logger.exiting(className, "getOverviewBlock");

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public DetailedSpeedBlock getDetailedSpeed() {
        logger.entering(className, "getDetailedSpeed");

        DetailedSpeedBlock retVal = new DetailedSpeedBlock(isDriverFile);

        if (hasDetailedSpeedBlock()) {
            retVal = detailedSpeedBlock;
        }
        logger.exiting(className, "getDetailedSpeed");

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public EventsAndFaultsBlock getEventsAndFaults() {
        logger.entering(className, "getEventsAndFaults");

        EventsAndFaultsBlock retVal = new EventsAndFaultsBlock(isDriverFile);

        if (hasEventsAndFaults()) {
            retVal = eventsAndFaultsBlock;
        }
        logger.exiting(className, "getEventsAndFaults");

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public TechnicalDataBlock getTechnicalData() {
        logger.entering(className, "getTechnicalData");

        TechnicalDataBlock retVal = new TechnicalDataBlock(isDriverFile);

        if (hasTechnicalData()) {
            retVal = technicalDataBlock;
        }
        logger.exiting(className, "getTechnicalData");

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public InputStatesBlock getAdditionalInputStates() {
        logger.entering(className, "getAdditionalInputStates");

        InputStatesBlock retVal = new InputStatesBlock(isDriverFile);

        if (hasInputStatesBlock()) {
            retVal = inputStatesBlock;
        }
        logger.exiting(className, "getAdditionalInputStates");

        return retVal;
    }

    /**
     * Returns the odometer block parsed from code 0x16, or an empty one.
     */
    @Override
    public OdometerBlock getAdditionalInputStatesAndOdometerBlock() {
        logger.entering(className, "getAdditionalInputStatesAndOdometerBlock");
        OdometerBlock retVal = new OdometerBlock(isDriverFile);

        if (hasOdometerBlock()) {
            retVal = odometerBlock;
        }
        logger.exiting(className, "getAdditionalInputStatesAndOdometerBlock");

        return retVal;
    }

    @Override
    public VehicleStopBlock getAdditionalDataAtVehicleStopBlock() {
        logger.entering(className, "getAddionalDataAtVehicleStopBlock");
        // Unlike the other block getters, this one returns null when there is no valid vehicle
        // stop block.
        VehicleStopBlock retVal = null;

        if (hasVehicleStopBlock()) {
            retVal = this.vehicleStopBlock;
        }
        logger.exiting(className, "getAddionalDataAtVehicleStopBlock");

        return retVal;
    }

    @Override
    public HighResSpeedBlock getHighResolutionSpeedBlock() {
        logger.entering(className, "getHighResolutionSpeedBlock");
        HighResSpeedBlock retVal = new HighResSpeedBlock(isDriverFile);

        if (hasHighResSpeedBlock()) {
            retVal = this.highResSpeedBlock;
        }
        logger.exiting(className, "getHighResolutionSpeedBlock");

        return retVal;
    }

    @Override
    public boolean hasOnlyOverview() {
        // Checks only the main blocks, so higher blocks may still be present; hasOverviewOnly
        // checks the higher blocks instead.
        return hasOverview() && !hasActivities() && !hasDetailedSpeedBlock() && !hasEventsAndFaults() &&
                !hasTechnicalData();
    }

    @Override
    public boolean hasOverviewOnly() {
        // Checks only the higher blocks, so main blocks such as activities may still be present.
        return hasOverview() && !hasAnyDataBlock();
    }

    @Override
    public boolean isDriverFileMode() {
        // Reflects the last overview parsed, or true if none was seen.
        return isDriverFile;
    }

    @Override
    public boolean isVehicleFileMode() {
        return !isDriverFile;
    }

    @Override
    public boolean hasHighResSpeedBlock() {
        return this.highResSpeedBlock != null && highResSpeedBlock.isValid();
    }

    @Override
    public boolean hasRevolutionProfilesBlock() {
        return revolutionProfilesBlock != null && revolutionProfilesBlock.isValid();
    }

    @Override
    public RevolutionProfilesBlock getRevolutionProfilesBlock() {
        logger.entering(className, "getRevolutionProfilesBlock");
        RevolutionProfilesBlock retVal = new RevolutionProfilesBlock(
                isDriverFile);

        if (hasRevolutionProfilesBlock()) {
            retVal = this.revolutionProfilesBlock;
        }
        logger.exiting(className, "getRevolutionProfilesBlock");

        return retVal;
    }

    @Override
    public TraceBufferBlock getBufferEntryData() {
        logger.entering(className, "getBufferEntryData");
        TraceBufferBlock retVal = new TraceBufferBlock(isDriverFile);

        if (hasTraceBufferBlock()) {
            retVal = traceBufferBlock;
        }
        logger.exiting(className, "getBufferEntryData");

        return retVal;
    }

    @Override
    public boolean hasSevenDaysSpeedBlock() {
        return sevenDaysSpeedBlock !=
                null &&
                sevenDaysSpeedBlock.isValid();

    }

    @Override
    public boolean hasSpeedProfilesBlock() {
        return speedProfilesBlock != null &&
                speedProfilesBlock.isValid();

    }

    /** Returns the activity of a given day.
     * @param timereal the day in seconds
     * @return the activity or null if none exists for the given day
     */
    @Override
    public ActivityBlock getActivityFrom(long timereal) throws
            DeviceMasterException {

        logger.entering(className, "getActivitieFrom", timereal);

        // The range check runs only with a valid overview; without one any day is looked up.
        if (this.overviewBlock != null && this.overviewBlock.isValid()) {
            if (timereal < this.overviewBlock.getDownloadStart() ||
                    timereal >
                    this.overviewBlock.getDownloadEnd()) {
                DeviceMasterException ex = null;
                ex = new DeviceMasterException(
                        "ACTIVITY_NOT_CONTAINED_IN_DOWNLOAD");
                logger.throwing(className, "getActivitieFrom", ex);
                throw ex;
            }
        }
        ActivityBlock retVal = null;
        // The key must equal the stored activity time exactly, so a value that is not the day's
        // stored key finds nothing.
        retVal = (ActivityBlock) this.activitiesByTime.get(
                timereal);
        // Invalid blocks are reported as null, like missing ones.
        if (!(retVal != null && retVal.isValid())) {
            retVal = null;
        }
        logger.exiting(className, "getActivitieFrom");

        return retVal;
    }

    /** Returns a collection of all months that have activities for a given card
     * @param cardNumber the card number. Can also be an empty or null string
     * in order to have all data
     * @return a list of all months in question. Empty if no activity exists for the
     * given card
     */
    @Override
    public Collection getMonthsWithCard(String cardNumber) {
        ActivityBlock activity;
        // Walks activities in hashtable order; the TreeSet below restores time order.
        Iterator it = this.activitiesByTime.values().iterator();
        boolean notFound = true;
        CardIwRecord[] vuCardIwRecords = null;
        long timeReal;
        Calendar cal;
        Hashtable monthGroups = new Hashtable();
        while (it.hasNext()) {
            activity = (ActivityBlock) it.next();
            // A null or empty card number accepts every activity; otherwise only days whose
            // records carry that card number count.
            if ((cardNumber != null) && (cardNumber.length() > 0)) {
                vuCardIwRecords = activity.getCardIwRecords();
                notFound = true;
                // Matches on getCardNumber, not getFullCardNumber; an activity without records
                // never matches a given card.
                for (int i = 0; (notFound && (i < vuCardIwRecords.length));
                        i++) {
                    notFound = !cardNumber.equals(
                            vuCardIwRecords[
                            i].getCardNumber());
                }
            }
            else {
                notFound = false;
            }
            if (!notFound) {
                // Activity times are seconds, turned into milliseconds for the calendar.
                timeReal = activity.getTimeReal() * 1000L;
                cal = new GregorianCalendar();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal.setTimeInMillis(timeReal);
                //in order to get unique values for months, the calendar fields year/month
                // is put as key in the hashtable
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                // The key is year and zero-based month, so any day in February of year Y gives
                // "Y/1"; a later activity in that month replaces the stored calendar, which keeps
                // its own time of day.
                monthGroups.put(Integer.toString(cal.get(Calendar.YEAR)) + "/" +
                        cal.get(Calendar.MONTH),
                        cal);
            }
        }

        // Calendars sort by time in the TreeSet, so months come out in ascending order.
        TreeSet retVal = new TreeSet();
        retVal.addAll(monthGroups.values());


        return retVal;
    }

    /** Returns a collection of all days in a given month that have activities for a given card
     * @param month the month of interest
     * @param cardNumber the card number. Can also be an empty or null string
     * in order to have all data
     * @return a list of all days. Empty if no day that has activities exists for the
     * given card
     */
    @Override
    public Collection getDaysWithCardInMonth(Calendar month,
            String cardNumber) {
        TreeSet retVal = new TreeSet();
        ActivityBlock activity;
        Iterator it = this.activitiesByTime.values().iterator();
        boolean notFound = true;
        CardIwRecord[] vuCardIwRecords = null;
        long timeReal;
        long calStartValue = 0;
        long calEndValue = Long.MAX_VALUE;
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The month is taken from the caller's instant read in UTC, so a calendar in another zone
        // near a month edge may select the neighbouring month.
        cal.setTimeInMillis(month.getTimeInMillis());
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // The range runs from the first day's midnight to the last day's midnight, the time an
        // activity day starts, whatever the time of day of month.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Both bounds are milliseconds, the same unit as timeReal below.
        calStartValue = cal.getTime().getTime();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        calEndValue = cal.getTime().getTime();

        while (it.hasNext()) {
            activity = (ActivityBlock) it.next();
            // Seconds to milliseconds, to compare with the month bounds.
            timeReal = activity.getTimeReal() * 1000L;
            // only process activities that are within the month in question
            if (timeReal >= calStartValue &&
                    timeReal <= calEndValue) {
                // Same card rule as getMonthsWithCard: null or empty accepts all, otherwise
                // getCardNumber must match a record.
                if ((cardNumber != null) &&
                        (cardNumber.length() > 0)) {
                    vuCardIwRecords = activity.getCardIwRecords();
                    notFound = true;
                    for (int i = 0;
                            (notFound &&
                            (i < vuCardIwRecords.length));
                            i++) {
                        notFound =
                                !cardNumber.equals(
                                vuCardIwRecords[
                                i].getCardNumber());
                    }
                }
                else {
                    notFound = false;
                }
                if (!notFound) {
                    // Each matching day is added at its activity instant; the TreeSet sorts them
                    // and drops equal instants.
                    cal = new GregorianCalendar();
                    cal.setTimeZone(TimeZone.getTimeZone(
                            "UTC"));
                    cal.setTimeInMillis(timeReal);
                    retVal.add(cal);
                }
            }
        }

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getVehicleStopRecordsBetween(long startTimeReal,
            long endTimeReal) {
        ArrayList retVal = new ArrayList();
        long timeReal = 0;
        // Needs a parsed vehicle stop block; without one the field is null and this throws
        // NullPointerException, so callers check hasVehicleStopBlock first.
        VehicleStopRecord[] records = this.vehicleStopBlock.getRecords();
        for (int i = 0; i < records.length; i++) {
            // Record seconds become milliseconds, so both bounds are given in milliseconds and are
            // inclusive; a record at 60 seconds passes bounds 0 and 60000.
            timeReal = records[i].getTimeReal() * 1000L;
            // only process entries that are within the given period
            if (timeReal >= startTimeReal &&
                    timeReal <= endTimeReal) {
                retVal.add(records[i]);
            }
        }

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getDaysInMonth(Calendar month) {
        TreeSet retVal = new TreeSet();
        long calStartValue = 0;
        long calEndValue = Long.MAX_VALUE;
        long timeReal = 0;
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Unlike getDaysWithCardInMonth, the range ends at 23:59:59 of the last day, so records
        // late that day are included.
        cal.setTimeInMillis(month.getTimeInMillis());
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        calStartValue = cal.getTime().getTime();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        calEndValue = cal.getTime().getTime();
        // Reads vehicle stop records, so the same null-block rule as getVehicleStopRecordsBetween
        // applies.
        VehicleStopRecord[] records =
                this.vehicleStopBlock.getRecords();
        Hashtable dateGroups = new Hashtable();

        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimeReal() * 1000L;
            // only process entries that are within the month in question
            if (timeReal >= calStartValue &&
                    timeReal <= calEndValue) {
                cal = new GregorianCalendar();
                cal.setTimeZone(TimeZone.getTimeZone(
                        "UTC"));
                cal.setTimeInMillis(timeReal);
                // The key is year, zero-based month and day, so several records on one day
                // collapse into one entry; the last such record in array order supplies the stored
                // instant.
                dateGroups.put(Integer.toString(cal.get(Calendar.YEAR)) + "/" +
                        cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DAY_OF_MONTH),
                        cal);
            }
        }
        retVal = new TreeSet();
        // Replaces the set made at the start; the TreeSet orders the days by time.
        retVal.addAll(dateGroups.values());

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getMonthsWithRecords() {
        Collection retVal = new TreeSet();

        // Vehicle stop records again; a null block throws here.
        VehicleStopRecord[] records =
                this.vehicleStopBlock.getRecords();
        Hashtable monthGroups = new Hashtable();
        for (int i = 0; i < records.length; i++) {
            long timeReal = records[i].getTimeReal() * 1000L;
            Calendar cal = new GregorianCalendar();
            cal.setTimeZone(TimeZone.getTimeZone(
                    "UTC"));
            cal.setTimeInMillis(timeReal);
            // Moving to the last day of the month keeps the time of day, so the stored calendar
            // belongs to the last record of that month in array order.
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            monthGroups.put(Integer.toString(cal.get(
                    Calendar.YEAR)) +
                    "/" +
                    cal.get(Calendar.MONTH),
                    cal);
        }
        retVal.addAll(monthGroups.values());

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getDaysOfMonthFromBlock(Calendar month) {
        TreeSet retVal = new TreeSet();
        long calStartValue = 0;
        long calEndValue = Long.MAX_VALUE;
        long timeReal = 0;
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(month.getTimeInMillis());
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        calStartValue = cal.getTime().getTime();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        calEndValue = cal.getTime().getTime();
        // Reads the odometer block, which must have been parsed; check hasOdometerBlock first.
        OdometerRecord[] records =
                this.odometerBlock.getRecords();
        Hashtable dateGroups = new Hashtable();

        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimeReal() * 1000L;
            // only process entries that are within the month in question
            if (timeReal >= calStartValue &&
                    timeReal <= calEndValue) {
                cal = new GregorianCalendar();
                cal.setTimeZone(TimeZone.getTimeZone(
                        "UTC"));
                cal.setTimeInMillis(timeReal);
                // One entry per UTC day, built the same way as the vehicle stop days.
                dateGroups.put(Integer.toString(cal.get(Calendar.YEAR)) + "/" +
                        cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DAY_OF_MONTH),
                        cal);
            }
        }
        retVal = new TreeSet();
        retVal.addAll(dateGroups.values());

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getOdometerRecordsBetween(long startTimeReal,
            long endTimeReal) {
        ArrayList retVal = new ArrayList();
        long timeReal = 0;

        // Bounds are milliseconds and inclusive, as in the other record range methods.
        OdometerRecord[] records =
                this.odometerBlock.getRecords();
        for (int i = 0; i < records.length; i++) {
            timeReal = records[
                    i].getTimeReal() * 1000L;
            // only process entries that are within the given period
            if (timeReal >= startTimeReal &&
                    timeReal <= endTimeReal) {
                retVal.add(records[i]);
            }
        }

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getOdometerMonths() {
        Collection retVal = new TreeSet();

        // Same month grouping as getMonthsWithRecords, applied to odometer records.
        OdometerRecord[] records =
                this.odometerBlock.getRecords();
        Hashtable monthGroups = new Hashtable();
        for (int i = 0; i < records.length; i++) {
            long timeReal = records[i].getTimeReal() * 1000L;
            Calendar cal = new GregorianCalendar();
            cal.setTimeZone(TimeZone.getTimeZone(
                    "UTC"));
            cal.setTimeInMillis(timeReal);
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            monthGroups.put(Integer.toString(cal.get(
                    Calendar.YEAR)) + "/" +
                    cal.get(Calendar.MONTH),
                    cal);
        }
        retVal.addAll(monthGroups.values());

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getInputStateRecordsBetween(long startTimeReal,
            long endTimeReal) {

        ArrayList retVal = new ArrayList();
        long timeReal = 0;
        // Needs inputStatesBlock; with none parsed this throws NullPointerException.
        InputStateRecord[] records =
                this.inputStatesBlock.getRecords();
        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimeReal() * 1000L;
            // only process entries that are within the given period
            if (timeReal >= startTimeReal &&
                    timeReal <= endTimeReal) {
                retVal.add(records[i]);
            }
        }

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getInputStateDays(Calendar month) {
        TreeSet retVal = new TreeSet();
        long calStartValue = 0;
        long calEndValue = Long.MAX_VALUE;
        long timeReal = 0;
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(month.getTimeInMillis());
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        calStartValue = cal.getTime().getTime();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        calEndValue = cal.getTime().getTime();
        // Same day grouping as the other block day methods, over input state records.
        InputStateRecord[] records =
                this.inputStatesBlock.getRecords();
        Hashtable dateGroups = new Hashtable();

        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimeReal() * 1000L;
            // only process entries that are within the month in question
            if (timeReal >= calStartValue &&
                    timeReal <= calEndValue) {
                cal = new GregorianCalendar();
                cal.setTimeZone(TimeZone.getTimeZone(
                        "UTC"));
                cal.setTimeInMillis(timeReal);
                dateGroups.put(Integer.toString(cal.get(Calendar.YEAR)) + "/" +
                        cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DAY_OF_MONTH),
                        cal);
            }
        }
        retVal = new TreeSet();
        retVal.addAll(dateGroups.values());

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getInputStateMonths() {
        Collection retVal = new TreeSet();

        // Month grouping keyed by year and zero-based month, last record in array order wins.
        InputStateRecord[] records =
                this.inputStatesBlock.getRecords();
        Hashtable monthGroups = new Hashtable();
        for (int i = 0; i < records.length; i++) {
            long timeReal = records[i].getTimeReal() * 1000L;
            Calendar cal = new GregorianCalendar();
            cal.setTimeZone(TimeZone.getTimeZone(
                    "UTC"));
            cal.setTimeInMillis(timeReal);
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            monthGroups.put(Integer.toString(cal.get(
                    Calendar.YEAR)) + "/" +
                    cal.get(Calendar.MONTH),
                    cal);
        }
        retVal.addAll(monthGroups.values());

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public ActivityBlock[] getActivities() throws
            DeviceMasterException {
        logger.entering(className, "getActivities");
        // The values come in hashtable order, so the array is not sorted by day.
        Collection col = activitiesByTime.values();
        Iterator it = col.iterator();
        // One slot per stored block, including invalid ones, which are returned as null entries.
        ActivityBlock[] activityRange = new ActivityBlock[col.size()];
        ActivityBlock retVal = null;
        int i = 0;
        while (it.hasNext()) {
            retVal = (ActivityBlock) it.next();
            if (!(retVal != null && retVal.isValid())) {
                retVal = null;
            }
            activityRange[i] = retVal;
            i++;
        }
        logger.exiting(className, "getActivities");

        return activityRange;
    }

    /** {@inheritDoc} */
    @Override
    public ActivityBlock[] getActivitiesBetween(long startTimereal,
            long endTimereal) throws
            DeviceMasterException {
        Long[] timerange = {
            startTimereal, endTimereal
        };
        logger.entering(className, "getActivitiesBetween", timerange);

        // With a valid overview, both ends must lie within its download start and end, or the call
        // throws; without one no check is made.
        if (this.overviewBlock != null && this.overviewBlock.isValid()) {
            if (startTimereal < this.overviewBlock.getDownloadStart() ||
                    endTimereal >
                    this.overviewBlock.getDownloadEnd()) {
                DeviceMasterException ex = null;
                ex = new DeviceMasterException(
                        "ACTIVITY_NOT_CONTAINED_IN_DOWNLOAD");
                logger.throwing(className, "getActivitiesBetween", ex);
                throw ex;
            }
        }
        // One slot per day, inclusive of both ends: start 86400 and end 259200 give 2 + 1 = 3
        // slots, looked up at 86400, 172800 and 259200.
        int noOfElements =
                (int) ((endTimereal - startTimereal) / SECONDS_PER_DAY);
        noOfElements++;

        ActivityBlock[] activityRange = new ActivityBlock[noOfElements];
        ActivityBlock retVal = null;
        // Unlike the record range methods, these bounds are in seconds and step by whole days from
        // start, so start must equal a stored day key for any slot to match.
        long timereal = startTimereal;
        for (int i = 0;
                i < noOfElements;
                i++, timereal += SECONDS_PER_DAY) {
            // Days without a valid activity stay null in the result.
            retVal = (ActivityBlock) this.activitiesByTime.get(
                    timereal);
            if (!(retVal != null && retVal.isValid())) {
                retVal = null;
            }
            activityRange[i] = retVal;
        }
        logger.exiting(className, "getActivitiesBetween");

        return activityRange;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getHighResSpeedRecordsBetween(long startTimeReal,
            long endTimeReal) {

        ArrayList retVal = new ArrayList();
        long timeReal = 0;
        // Needs highResSpeedBlock; inclusive bounds in milliseconds, as in the other range
        // methods.
        HighResSpeedRecord[] records =
                this.highResSpeedBlock.getRecords();

        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimeReal() * 1000L;
            // only process entries that are within the given period
            if (timeReal >= startTimeReal &&
                    timeReal <= endTimeReal) {
                retVal.add(records[i]);
            }
        }

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getHighResSpeedDays(Calendar month) {
        TreeSet retVal = new TreeSet();
        long calStartValue = 0;
        long calEndValue = Long.MAX_VALUE;
        long timeReal = 0;
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(month.getTimeInMillis());
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        calStartValue = cal.getTime().getTime();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        calEndValue = cal.getTime().getTime();
        // High-res speed records grouped by UTC day within the month.
        HighResSpeedRecord[] records =
                this.highResSpeedBlock.getRecords();
        Hashtable dateGroups = new Hashtable();

        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimeReal() * 1000L;
            // only process entries that are within the month in question
            if (timeReal >= calStartValue &&
                    timeReal <= calEndValue) {
                cal = new GregorianCalendar();
                cal.setTimeZone(TimeZone.getTimeZone(
                        "UTC"));
                cal.setTimeInMillis(timeReal);
                dateGroups.put(Integer.toString(cal.get(Calendar.YEAR)) + "/" +
                        cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DAY_OF_MONTH),
                        cal);
            }
        }
        retVal = new TreeSet();
        retVal.addAll(dateGroups.values());

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getHighResSpeedMonths() {
        Collection retVal = new TreeSet();

        // High-res speed records grouped by year and zero-based month.
        HighResSpeedRecord[] records =
                this.highResSpeedBlock.getRecords();
        Hashtable monthGroups = new Hashtable();
        for (int i = 0; i < records.length; i++) {
            long timeReal = records[i].getTimeReal() * 1000L;
            Calendar cal = new GregorianCalendar();
            cal.setTimeZone(TimeZone.getTimeZone(
                    "UTC"));
            cal.setTimeInMillis(timeReal);
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            monthGroups.put(Integer.toString(cal.get(
                    Calendar.YEAR)) + "/" +
                    cal.get(Calendar.MONTH),
                    cal);
        }
        retVal.addAll(monthGroups.values());

        return retVal;
    }


    @Override
    public SpeedProfilesBlock getSpeedProfilesBlock() {
        logger.entering(className, "getSpeedProfilesBlock");
        // Returns the valid speed profiles block or a new empty one.
        SpeedProfilesBlock retVal =
                new SpeedProfilesBlock(isDriverFile);

        if (hasSpeedProfilesBlock()) {
            retVal = this.speedProfilesBlock;
        }
        logger.exiting(className, "getSpeedProfilesBlock");

        return retVal;
    }

    @Override
    public SevenDaysSpeedBlock getSevenDaysSpeedRecordingBlock() {
        logger.entering(className, "getSevenDaysSpeedRecordingBlock");
        // Returns the valid seven days speed block or a new empty one.
        SevenDaysSpeedBlock retVal =
                new SevenDaysSpeedBlock(isDriverFile);

        if (hasSevenDaysSpeedBlock()) {
            retVal = this.sevenDaysSpeedBlock;
        }
        logger.exiting(className, "getSevenDaysSpeedRecordingBlock");

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getTraceRecordsBetween(long startTimeReal,
            long endTimeReal) {
        ArrayList retVal = new ArrayList();
        long timeReal = 0;
        // Trace records are read from speedProfilesBlock, so this needs a parsed speed profiles
        // block rather than the trace buffer block.
        SpeedProfileRecord[] records =
                this.speedProfilesBlock.getRecords();

        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimeReal() * 1000L;
            // only process entries that are within the given period
            if (timeReal >= startTimeReal &&
                    timeReal <= endTimeReal) {
                retVal.add(records[i]);
            }
        }

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getTraceDaysInMonth(Calendar month) {
        TreeSet retVal = new TreeSet();
        long calStartValue = 0;
        long calEndValue = Long.MAX_VALUE;
        long timeReal = 0;
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(month.getTimeInMillis());
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        calStartValue = cal.getTime().getTime();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        calEndValue = cal.getTime().getTime();
        // Also reads speedProfilesBlock, grouping its records by UTC day of the given month.
        SpeedProfileRecord[] records =
                this.speedProfilesBlock.getRecords();
        Hashtable dateGroups = new Hashtable();

        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimeReal() * 1000L;

            // only process entries that are within the month in question
            if (timeReal >= calStartValue &&
                    timeReal <= calEndValue) {
                cal = new GregorianCalendar();
                cal.setTimeZone(TimeZone.getTimeZone(
                        "UTC"));
                cal.setTimeInMillis(timeReal);
                dateGroups.put(Integer.toString(cal.get(Calendar.YEAR)) + "/" +
                        cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DAY_OF_MONTH),
                        cal);
            }

        }

        retVal = new TreeSet();
        retVal.addAll(dateGroups.values());

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getTraceMonths() {
        Collection retVal = new TreeSet();

        // Month grouping over speedProfilesBlock records.
        SpeedProfileRecord[] records =
                this.speedProfilesBlock.getRecords();
        Hashtable monthGroups = new Hashtable();

        for (int i = 0; i < records.length; i++) {
            long timeReal = records[i].getTimeReal() * 1000L;
            Calendar cal = new GregorianCalendar();
            cal.setTimeZone(TimeZone.getTimeZone(
                    "UTC"));
            cal.setTimeInMillis(timeReal);
            cal.set(Calendar.DAY_OF_MONTH,
                    cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            monthGroups.put(Integer.toString(cal.get(Calendar.YEAR)) + "/" +
                    cal.get(Calendar.MONTH), cal);
        }
        retVal.addAll(monthGroups.values());

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getRevolutionRecordsBetween(long startTimeReal,
            long endTimeReal) {

        ArrayList retVal = new ArrayList();
        long timeReal = 0;
        // Needs revolutionProfilesBlock; inclusive bounds in milliseconds.
        RevolutionRecord[] records =
                this.revolutionProfilesBlock.
                getRecords();

        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimeReal() * 1000L;
            // only process entries that are within the given period
            if (timeReal >= startTimeReal &&
                    timeReal <= endTimeReal) {
                retVal.add(records[i]);
            }
        }

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getRevolutionDaysInMonth(Calendar month) {
        TreeSet retVal = new TreeSet();
        long calStartValue = 0;
        long calEndValue = Long.MAX_VALUE;
        long timeReal = 0;
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(month.getTimeInMillis());
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        calStartValue = cal.getTime().getTime();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        calEndValue = cal.getTime().getTime();
        // Revolution records grouped by UTC day within the month.
        RevolutionRecord[] records =
                this.revolutionProfilesBlock.
                getRecords();
        Hashtable dateGroups = new Hashtable();

        for (int i = 0; i < records.length; i++) {
            timeReal = records[i].getTimeReal() * 1000L;
            // only process entries that are within the month in question
            if (timeReal >= calStartValue &&
                    timeReal <= calEndValue) {
                cal = new GregorianCalendar();
                cal.setTimeZone(TimeZone.getTimeZone(
                        "UTC"));
                cal.setTimeInMillis(timeReal);
                dateGroups.put(Integer.toString(cal.get(Calendar.YEAR)) + "/" +
                        cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DAY_OF_MONTH),
                        cal);
            }
        }
        retVal = new TreeSet();
        retVal.addAll(dateGroups.values());

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getRevolutionMonths() {
        Collection retVal = new TreeSet();

        // Revolution records grouped by year and zero-based month.
        RevolutionRecord[] records =
                this.revolutionProfilesBlock.
                getRecords();
        Hashtable monthGroups = new Hashtable();
        for (int i = 0; i < records.length; i++) {
            long timeReal = records[i].getTimeReal() * 1000L;
            Calendar cal = new GregorianCalendar();
            cal.setTimeZone(TimeZone.getTimeZone(
                    "UTC"));
            cal.setTimeInMillis(timeReal);
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            monthGroups.put(Integer.toString(cal.get(
                    Calendar.YEAR)) + "/" +
                    cal.get(Calendar.MONTH),
                    cal);
        }
        retVal.addAll(monthGroups.values());

        return retVal;
    }

    @Override
    public boolean hasRunException() {
        // True after run caught an exception, until reset or clearException.
        return runException != null;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getAllCardNumbers() {
        TreeSet retVal = new TreeSet();
        Hashtable cardNumbers = new Hashtable();
        Collection col = activitiesByTime.values();
        Iterator it = col.iterator();
        ActivityBlock activitiesBlock;
        CardIwRecord[] vuCardIWRecords;
        ActivityChangeInfo[] activityChangeInfos;
        // The search for a card-less activity stops at the first one in the whole download, since
        // a single "n/a" entry is enough.
        boolean drivingWithoutCardFound = false;
        int i;
        while (it.hasNext()) {
            activitiesBlock = (ActivityBlock) it.next();
            //check for driving without a card
            if (!drivingWithoutCardFound) {
                activityChangeInfos = activitiesBlock.getActivityChangeInfos();
                i = 0;
                while (!drivingWithoutCardFound && i < activityChangeInfos.length) {
                    // Any activity change without a card present adds the "n/a" placeholder to the
                    // set.
                    drivingWithoutCardFound = !activityChangeInfos[i].isCardPresent();
                    i++;
                }
                if (drivingWithoutCardFound) {
                    cardNumbers.put("n/a", "n/a");
                }
            }
            vuCardIWRecords = activitiesBlock.getCardIwRecords();
            for (i = 0; i < vuCardIWRecords.length; i++) {

                // Full card numbers are used here, and the hashtable keeps each one once.
                cardNumbers.put(vuCardIWRecords[i].getFullCardNumber(), vuCardIWRecords[i].getFullCardNumber());
            }
            // The TreeSet also drops duplicates, so adding inside the loop gives the same result
            // as adding once at the end.
            retVal.addAll(cardNumbers.values());
        }
        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public CardIwRecord[] getRecordsByCardNumber(Calendar activityDate,
            String fullCardNumber) {
        // Cards with same number can be given to more drivers at the same date. So a collection is needed.
        Collection cardIwRecords = new TreeSet();
        // Turned into seconds below; the calendar must hold exactly the stored day key, usually
        // midnight UTC, or nothing is found.
        long timeReal = activityDate.getTimeInMillis();
        Object activity = this.activitiesByTime.get(timeReal / 1000);
        CardIwRecord[] vuCardIWRecords;
        if (activity != null) {
            vuCardIWRecords = ((ActivityBlock) activity).getCardIwRecords();
            for (int i = 0; i < vuCardIWRecords.length; i++) {
                // Matches on full card numbers; several records with the same number on one day
                // are all collected.
                if (vuCardIWRecords[i].getFullCardNumber().equals(
                        fullCardNumber)) {
                    cardIwRecords.add(vuCardIWRecords[i]);
                }
            }
        }
        // Copies the sorted set into an array of exactly its size; it is empty when the day or
        // card is not found.
        CardIwRecord[] retVal = new CardIwRecord[cardIwRecords.size()];

        Iterator it = cardIwRecords.iterator();
        int i = 0;

        while (it.hasNext()) {
            retVal[i] = (CardIwRecord) it.next();
            i++;
        }
        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getCardNumbersForDate(Calendar activityDate) {
        TreeSet retVal = new TreeSet();
        Hashtable cardNumbers = new Hashtable();
        long timeReal = activityDate.getTimeInMillis();
        // The same exact-key lookup as getRecordsByCardNumber.
        Object activity = this.activitiesByTime.get(timeReal / 1000);
        ActivityBlock activitiesBlock;
        CardIwRecord[] vuCardIWRecords;
        ActivityChangeInfo[] activityChangeInfos;
        boolean drivingWithoutCardFound = false;
        int i;
        if (activity != null) {
            activitiesBlock = (ActivityBlock) activity;
            //check for driving without a card
            drivingWithoutCardFound = false;
            activityChangeInfos = activitiesBlock.getActivityChangeInfos();
            i = 0;
            while (!drivingWithoutCardFound &&
                    i < activityChangeInfos.length) {
                drivingWithoutCardFound =
                        !activityChangeInfos[i].isCardPresent();
                i++;
            }
            if (drivingWithoutCardFound) {
                // A day with any card-less activity change lists "n/a" alongside the real card
                // numbers.
                cardNumbers.put("n/a", "n/a");
            }
            // process all cards in slots
            vuCardIWRecords = activitiesBlock.getCardIwRecords();
            for (i = 0; i < vuCardIWRecords.length; i++) {

                cardNumbers.put(vuCardIWRecords[i].getFullCardNumber(),
                        vuCardIWRecords[i].getFullCardNumber());
            }
            // Empty when no activity is stored for that day.
            retVal.addAll(cardNumbers.values());
        }
        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public String getDriverName(String cardNumber) {
        // First name before last name.
        return getDriverNameFormatted(cardNumber, false);
    }

    /** {@inheritDoc} */
    @Override
    public String getDriverNameFormatted(String cardNumber,
            boolean lastNameFirst) {
        // When no record matches, the card number itself is returned.
        String retVal = cardNumber;
        ActivityBlock activitiesBlocks;
        CardIwRecord[] vuCardIWRecords;
        Iterator it = activitiesByTime.values().iterator();
        boolean notFound = true;
        int i;
        // Stops at the first record, in hashtable order, whose getCardNumber equals the argument.
        while (it.hasNext() && notFound) {
            activitiesBlocks = (ActivityBlock) it.next();
            vuCardIWRecords = activitiesBlocks.getCardIwRecords();
            for (i = 0; notFound && i < vuCardIWRecords.length; i++) {
                notFound = !cardNumber.equals(vuCardIWRecords[i].getCardNumber());
                if (!notFound) {
                    if (lastNameFirst) {
                        retVal = vuCardIWRecords[i].getLastName();
                        // The separator is added only when the first part is not empty; last name
                        // "B" and first name "A" give "B, A", an empty last name gives just "A".
                        retVal =
                                retVal +
                                ((retVal.length() > 0) ? ", " : "");
                        retVal = retVal +
                                vuCardIWRecords[i].getFirstName();
                    }
                    else {
                        // Same rule in first-name order: "A B", or just "B" when the first name is
                        // empty.
                        retVal = vuCardIWRecords[i].getFirstName();
                        retVal =
                                retVal +
                                ((retVal.length() > 0) ? " " : "");
                        retVal = retVal +
                                vuCardIWRecords[i].getLastName();
                    }
                }
            }
        }
        return retVal;
    }

    /** returns the full card number of a driver card holder
     * @param cardOwnerName e.g. "xyz, ff"
     * @return the full card number if found, the string supplied with cardOwnerName otherwise
     */
    @Override
    public String getCardNumberByOwnerName(String cardOwnerName) {
        // When no record matches, the given name is returned unchanged.
        String retVal = cardOwnerName;
        boolean notFound = true;
        CardIwRecord[] vuCardIWRecords = null;
        ActivityBlock activitiesBlocks;
        Iterator it = activitiesByTime.values().iterator();
        int i;
        while (it.hasNext() && notFound) {
            activitiesBlocks = (ActivityBlock) it.next();
            vuCardIWRecords = activitiesBlocks.getCardIwRecords();
            for (i = 0; notFound && i < vuCardIWRecords.length; i++) {
                // A record matches when both its first and its last name occur somewhere in the
                // given string, in either order, so "B, A" and "A B" both match first name "A" and
                // last name "B".
                notFound =
                        ((cardOwnerName.indexOf(vuCardIWRecords[i].getFirstName()) ==
                        -1) ||
                        (cardOwnerName.indexOf(vuCardIWRecords[i].getLastName()) ==
                        -1));

                if (!notFound) {
                    // The full card number of the first match, in hashtable order, is returned.
                    retVal = vuCardIWRecords[i].getFullCardNumber();
                }
            }
        }
        return retVal;
    }

    /** returns the full card number of a driver card holder within a period
     * @param cardOwnerName e.g. "xyz, ff"
     * @return the full card number if found, the string supplied with cardOwnerName otherwise
     */
    @Override
    public String getCardNumberByOwnerNameInPeriod(String cardOwnerName, long startDate,
            long endDate) {
        String retVal = cardOwnerName;
        boolean notFound = true;
        CardIwRecord[] vuCardIWRecords = null;
        ActivityBlock[] activitiesBlocks = null;
        int i;
        try {
            // Only days inside the period are searched, in date order; a period outside the
            // download throws, the catch below swallows it, and the input name is returned.
            activitiesBlocks = getActivitiesBetween(startDate, endDate);
            for (int j = 0; notFound && j < activitiesBlocks.length; j++) {
                // Days without a valid activity are null entries and are skipped.
                if (activitiesBlocks[j] != null) {
                    vuCardIWRecords = activitiesBlocks[j].getCardIwRecords();
                    for (i = 0; notFound && i < vuCardIWRecords.length; i++) {
                        notFound =
                                ((cardOwnerName.indexOf(
                                vuCardIWRecords[i].getFirstName()) ==
                                -1) ||
                                (cardOwnerName.indexOf(
                                vuCardIWRecords[i].getLastName()) ==
                                -1));

                        if (!notFound) {
                            retVal = vuCardIWRecords[i].getFullCardNumber();
                        }
                    }
                }
            }
        }
        catch (DeviceMasterException ex) {
        }
        // Either the matched full card number or the unchanged input.
        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public String getSlotOwner(Calendar activityDate, int slotNumber,
            boolean convertToName) {
        // Returned when no activity or no matching slot record is found.
        String retVal = "n/a";
        // in order to prevent modified dates
        GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        gc.setTimeInMillis(activityDate.getTimeInMillis());
        // Clearing hour, minute and second gives the day's UTC midnight; the integer division by
        // 1000 below drops any milliseconds, so the key matches a midnight-keyed activity.
        gc.set(Calendar.HOUR_OF_DAY, 0);
        gc.set(Calendar.MINUTE, 0);
        gc.set(Calendar.SECOND, 0);
        // The exact instant, in seconds, is what gets compared with the insertion and withdrawal
        // times.
        long timeReal =
                activityDate.getTimeInMillis() / 1000;
        ActivityBlock activity =
                (ActivityBlock) this.activitiesByTime.get(gc.getTimeInMillis() / 1000);
        int i;
        if (activity != null) {
            CardIwRecord[] vuCardIWRecords = activity.getCardIwRecords();
            boolean notFound = true;
            long insertionTime = 0;
            long withDrawalTime = 0;
            for (i = 0; notFound && i < vuCardIWRecords.length; i++) {
                // Both ends are cut down to whole minutes, so an instant in the same minute as the
                // insertion already counts as inserted.
                insertionTime =
                        roundToMinute(vuCardIWRecords[i].getInsertionTime(), false);
                withDrawalTime =
                        roundToMinute(vuCardIWRecords[i].getWithdrawalTime(),
                        false);
                // The card must be in the requested slot with insertion <= time < withdrawal; a
                // withdrawal time of 4294967295, all 32 bits set, lifts the upper bound, so that
                // card counts as still inserted.
                if (timeReal >= insertionTime && (timeReal <
                        withDrawalTime || withDrawalTime == 4294967295L) &&
                        vuCardIWRecords[i].getSlotNumber() == slotNumber) {
                    notFound = false;
                    if (convertToName) {
                        retVal = vuCardIWRecords[i].getFirstName();
                        retVal =
                                retVal +
                                ((retVal.length() > 0) ? " " : "");
                        retVal = retVal +
                                vuCardIWRecords[i].getLastName();
                    }
                    else {
                        // Without conversion the short card number is returned, not the full one.
                        retVal = vuCardIWRecords[i].getCardNumber();
                    }
                }
            }
        }
        if (convertToName) {
            // The result, including the "n/a" default, is passed through getDriverName, which
            // returns it unchanged unless it equals the card number of some record.
            retVal = getDriverName(retVal);
        }
        return retVal;
    }

    /**
     * Each concrete parser supplies its own way to take a named download stream; the methods above
     * work on whatever it puts into the buffer and blocks.
     */
    @Override
    public abstract void parseDownload(String name,
            ByteArrayOutputStream download);
}
