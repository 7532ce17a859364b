package valrotix.data;

import valrotix.util.ByteUtil;

/**
 * The header of EF Calibration (050A): the number of calibrations ever stored (2 bytes) and the
 * slot of the newest record (1 byte), followed by the cyclic 105-byte records.
 */
public class CalibrationFile {
	public static final int RECORD_SIZE = 105;

	private final int totalRecords;
	private final int newestRecord;
	private final int recordCount;

	public CalibrationFile(byte[] data) {
		// data must hold at least the 3 header bytes.
		totalRecords = ByteUtil.readInt(data, 0, 2);
		newestRecord = ByteUtil.toUnsigned(data[2]);
		// Bytes that do not fill a whole record are not counted: 215 bytes give (215 - 3) / 105 =
		// 2 slots.
		recordCount = (data.length - 3) / RECORD_SIZE;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public int getNewestRecord() {
		return newestRecord;
	}

	/** The number of record slots in the file. */
	public int getRecordCount() {
		return recordCount;
	}
}
