package valrotix.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.Files;
import java.util.logging.Logger;

import parsing.DownloadBlock;
import parsing.DownloadParseException;

/**
 * A vehicle-unit download read from a file (the raw Annex 1B blocks, as the VU sends them).
 */
public class DownloadFileParser extends TachoDownloadParser {

    private final Path path;

    public DownloadFileParser(String path) {
        this.path = Paths.get(path);
        // Logger and name go into the fields of the parent parser; the name is the file name
        // without its folders.
        className = DownloadFileParser.class.getName();
        logger = Logger.getLogger(className);
        downloadName = this.path.getFileName().toString();
    }

    /** Reads the file into the download buffer. */
    @Override
    public void prepare() throws IOException {
        reset();
        // Reads the whole file at once; an unreadable file fails with IOException before any
        // parsing.
        setDownloadData(Files.readAllBytes(path));
    }

    @Override
    public void startParsing() throws DownloadParseException {
        // Parses the data already loaded, so prepare() must come first.
        parseMassData();
    }

    /** Replaces the download by the given data and parses it. */
    @Override
    public void parseDownload(String name, ByteArrayOutputStream download) {
        // The stream's bytes replace any earlier download; run() is called directly, on the
        // calling thread.
        reset();
        downloadName = name;
        setDownloadData(download.toByteArray());
        run();
    }

    /** @return true when the download holds any of the additional blocks (TREP 0x11 and above) */
    @Override
    public boolean hasSva() {
        return hasAnyDataBlock();
    }

    @Override
    public boolean hasDataK() {
        return hasEventsAndFaults();
    }

    /** @return the events and faults block */
    @Override
    public DownloadBlock getDataK() {
        return getEventsAndFaults();
    }

    @Override
    public boolean hasDataS() {
        return hasDetailedSpeedBlock();
    }

    /** @return the detailed speed block */
    @Override
    public DownloadBlock getDataS() {
        return getDetailedSpeed();
    }

    @Override
    public boolean hasDataI() {
        return hasTechnicalData();
    }

    /** @return the technical data block */
    @Override
    public DownloadBlock getDataI() {
        return getTechnicalData();
    }
}
