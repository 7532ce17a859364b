package parsing;

import java.util.ArrayList;
import java.util.List;

/**
 * An additional download block (TREP 0x11 and above). These blocks are not part of Annex 1B and
 * carry no signature; their content is the number of records (2 bytes), the length of one record
 * (2 bytes, at least the 4-byte TimeReal it begins with) and the records.
 */
public abstract class RecordBlock<R extends TimedRecord> extends DownloadBlock {

    protected final List<R> records = new ArrayList<R>();

    protected RecordBlock(boolean driverMode) {
        // Unsigned, so parse adds no signature length.
        super(driverMode, false);
    }

    @Override
    protected int parseContent(byte[] data, int position) throws DownloadParseException {
        int count = readCount(data, position, 2);
        int length = readCount(data, position + 2, 2);
        // A record shorter than its 4-byte time is rejected; a length of 0 would also read every
        // record at one position.
        if (length < 4) {
            throw new DownloadParseException("PARSING_ERROR_DL");
        }
        position += 4;
        // All records must fit before any is made; 3 records of 10 bytes need 30 bytes after the
        // 4-byte header.
        require(data, position + count * length);
        // Cleared, so parsing again does not append to the old records.
        records.clear();
        for (int i = 0; i < count; i++, position += length) {
            records.add(createRecord(data, position));
        }
        return position;
    }

    /** Decodes one record that starts at position. */
    protected abstract R createRecord(byte[] data, int position);
}
