package config;

/**
 * The option stores the program keeps, one file each.
 */
public enum ServiceType {
    /**
     * The lower-cased name gives the store's file name, e.g. proxy.properties.
     */
    WORKSHOPREPORT,
    RUNTIME,
    DOWNLOAD,
    ADDRESSXML,
    PROXY
}
