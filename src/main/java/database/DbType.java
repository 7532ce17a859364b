package database;

/**
 * The embedded databases the program keeps, one per kind of storage.
 */
public enum DbType {
    /**
     * The lower-cased name names the database folder under db in the program's home. Without the
     * DB_TYPE_ prefix it forms the status bar key.
     */
    DB_TYPE_ARCHIVE,
    DB_TYPE_DOWNLOAD,
    DB_TYPE_SDCARD
}
