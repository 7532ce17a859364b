package valrotix.download;

import device.DeviceMaster;

/**
 * Creates the parser for a vehicle-unit download file.
 */
public final class DeviceMasterFactory {

    private DeviceMasterFactory() {
    }

    /** @return a parser for the file; prepare() reads it, run() parses it */
    public static DeviceMaster create(String path) {
        // Creating the parser does not touch the file; prepare() reads it.
        return new DownloadFileParser(path);
    }
}
