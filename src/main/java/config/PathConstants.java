package config;

/**
 * Folder and file settings of the RUNTIME store, with the folder each defaults to below the
 * program's home.
 */
public enum PathConstants {
    /**
     * No default folder: when unset, getPath gives null and creates nothing.
     */
    LICENSE_KEY(null),
    UPDATE_DIR("update"),
    REPORT_DIR("reports"),
    CALIBRATION_DIR("calibration"),
    ARCHIVE_PATH("archive"),
    DOWNLOAD_PATH("download"),
    SDCARD_PATH("sdcard");

    private final String folder;

    PathConstants(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }
}
