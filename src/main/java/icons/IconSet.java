package icons;

/**
 * The program's icons; each is looked up as icons/&lt;name in lower case&gt;.png.
 */
public enum IconSet {
    /**
     * Constant names become file names: PRINT_INSPECTION_REPORT looks up
     * print_inspection_report.png, so renaming a constant renames the file sought.
     */
    WORKSHOP,
    WORKSHOPCARD,
    OPTION,
    OPTION_CALIBRATION,
    ONLINE,
    STATISTIC,
    SIGNATURE_UNKNOWN,
    PRINT_INSPECTION_REPORT,
    PRINT_DOWNLOADCERT_OK,
    PRINT_DOWNLOADCERT_NON,
    PRINT_QUICKCHECK_REPORT,
    PRINT_QUICKCHECK_ANALYSIS,
    PRINT_ACTIONS,
    PLOMBERING,
    ERROR,
    UPDATER
}
