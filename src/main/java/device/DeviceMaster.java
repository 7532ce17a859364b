/*
 * Declares the operations on one vehicle-unit download, from loading its raw bytes through parsing
 * to queries on the parsed blocks. Data is loaded by prepare and then split into blocks by run or
 * startParsing, which differ in how a failure reaches the caller. After that, has-methods report
 * which blocks exist and get-methods return them. Query methods answer by day, month, time range
 * or card number across activities, additional-block records and card holders. Times are seconds
 * except in the millisecond record queries, so callers must convert between the two groups.
 */
package device;

import activity.ActivityBlock;
import cardactivity.CardIwRecord;
import events.EventsAndFaultsBlock;
import highresspeed.HighResSpeedBlock;
import inputstates.InputStatesBlock;
import odometer.OdometerBlock;
import overview.CompanyLock;
import overview.OverviewBlock;
import parsing.DownloadBlock;
import parsing.DownloadParseException;
import revolutions.RevolutionProfilesBlock;
import sevendayspeed.SevenDaysSpeedBlock;
import speedprofiles.SpeedProfilesBlock;
import tacho.overview.DetailedSpeedBlock;
import technical.TechnicalDataBlock;
import tracebuffer.TraceBufferBlock;
import vehiclestop.VehicleStopBlock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;

/**
 * A vehicle-unit download split into its blocks, with the queries on them. Times are in seconds
 * unless a method says milliseconds.
 */
public interface DeviceMaster {

    /* loading and parsing */

    /** Loads the raw download data. */
    void prepare() throws IOException;

    /** Parses the loaded data; an exception is kept for {@link #getParseError()}. */
    void run();

    /** Parses the loaded data into its blocks. */
    void startParsing() throws DownloadParseException;

    void parseDownload(String name, ByteArrayOutputStream download);

    void reset();

    boolean isDataParsed();

    boolean isRunning();

    /**
     * Lets callers of run learn of a failure, because run declares no exception; startParsing
     * throws its DownloadParseException to the caller instead.
     */
    Exception getParseError();

    boolean hasRunException();

    boolean hasDownloadData();

    boolean hasDataAndBlocks();

    byte[] getDownloadData();

    String getDownloadName();

    /** @return the download limited to the activities within the company locks */
    byte[] getMassData(CompanyLock[] companyLocks);

    boolean isDriverFileMode();

    boolean isVehicleFileMode();

    /* blocks */

    boolean hasOverview();

    boolean hasActivities();

    boolean hasDetailedSpeedBlock();

    boolean hasEventsAndFaults();

    boolean hasTechnicalData();

    boolean hasVehicleStopBlock();

    boolean hasOdometerBlock();

    boolean hasInputStatesBlock();

    boolean hasTraceBufferBlock();

    boolean hasHighResSpeedBlock();

    boolean hasRevolutionProfilesBlock();

    boolean hasSevenDaysSpeedBlock();

    boolean hasSpeedProfilesBlock();

    boolean hasAllMainBlocks();

    boolean hasAnyBlock();

    boolean hasAnyDataBlock();

    boolean hasOnlyOverview();

    boolean hasOverviewOnly();

    /** @return true when the download holds additional (SVA) data blocks */
    boolean hasSva();

    OverviewBlock getOverviewBlock();

    DetailedSpeedBlock getDetailedSpeed();

    EventsAndFaultsBlock getEventsAndFaults();

    TechnicalDataBlock getTechnicalData();

    InputStatesBlock getAdditionalInputStates();

    OdometerBlock getAdditionalInputStatesAndOdometerBlock();

    VehicleStopBlock getAdditionalDataAtVehicleStopBlock();

    HighResSpeedBlock getHighResolutionSpeedBlock();

    RevolutionProfilesBlock getRevolutionProfilesBlock();

    TraceBufferBlock getBufferEntryData();

    SpeedProfilesBlock getSpeedProfilesBlock();

    SevenDaysSpeedBlock getSevenDaysSpeedRecordingBlock();

    /* the further signed blocks the signature check verifies */

    boolean hasDataK();

    /**
     * Returns the signed data the result log reports as DATA_K, which it notes as the events and
     * faults block.
     */
    DownloadBlock getDataK();

    boolean hasDataS();

    /**
     * Signed data the result log reports as DATA_S, which it notes as the detailed speed block.
     */
    DownloadBlock getDataS();

    boolean hasDataI();

    /**
     * Signed data the result log reports as DATA_I, which it notes as the technical data block.
     */
    DownloadBlock getDataI();

    /* activities */

    ActivityBlock getActivityFrom(long timereal) throws DeviceMasterException;

    ActivityBlock[] getActivities() throws DeviceMasterException;

    /**
     * Both bounds are in seconds, unlike the millisecond bounds of the record queries below; a
     * start of 1,600,000,000 s here must be passed as 1,600,000,000,000 ms there.
     */
    ActivityBlock[] getActivitiesBetween(long startTimereal, long endTimereal) throws DeviceMasterException;

    Collection getMonthsWithCard(String cardNumber);

    Collection getDaysWithCardInMonth(Calendar month, String cardNumber);

    /* records of the additional blocks; the bounds are in milliseconds */

    Collection getVehicleStopRecordsBetween(long startTimeReal, long endTimeReal);

    Collection getDaysInMonth(Calendar month);

    Collection getMonthsWithRecords();

    Collection getDaysOfMonthFromBlock(Calendar month);

    Collection getOdometerRecordsBetween(long startTimeReal, long endTimeReal);

    Collection getOdometerMonths();

    Collection getInputStateRecordsBetween(long startTimeReal, long endTimeReal);

    Collection getInputStateDays(Calendar month);

    Collection getInputStateMonths();

    Collection getHighResSpeedRecordsBetween(long startTimeReal, long endTimeReal);

    Collection getHighResSpeedDays(Calendar month);

    Collection getHighResSpeedMonths();

    Collection getTraceRecordsBetween(long startTimeReal, long endTimeReal);

    Collection getTraceDaysInMonth(Calendar month);

    Collection getTraceMonths();

    Collection getRevolutionRecordsBetween(long startTimeReal, long endTimeReal);

    Collection getRevolutionDaysInMonth(Calendar month);

    Collection getRevolutionMonths();

    /* cards and drivers */

    Collection getAllCardNumbers();

    CardIwRecord[] getRecordsByCardNumber(Calendar activityDate, String fullCardNumber);

    Collection getCardNumbersForDate(Calendar activityDate);

    String getDriverName(String cardNumber);

    String getDriverNameFormatted(String cardNumber, boolean lastNameFirst);

    String getCardNumberByOwnerName(String cardOwnerName);

    /**
     * startDate and endDate fall under the interface's seconds rule, since this method names no
     * milliseconds.
     */
    String getCardNumberByOwnerNameInPeriod(String cardOwnerName, long startDate, long endDate);

    String getSlotOwner(Calendar activityDate, int slotNumber, boolean convertToName);
}
